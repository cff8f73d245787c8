// Stand-in for the host platform: the JSON form of the serializer.
package kd.bos.dataentity.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class DcJsonSerializer extends DcSerializer {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public DcJsonSerializer(DcBinder binder) {
        super(binder);
    }

    @Override
    protected String render(Map<String, Object> tree, String rootName) {
        try {
            return MAPPER.writeValueAsString(tree);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Map<String, Object> parse(String text) {
        try {
            return MAPPER.readValue(text, LinkedHashMap.class);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
