// Stand-in for the host platform: the XML form of the serializer.
package kd.bos.dataentity.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

public class DcxmlSerializer extends DcSerializer {
    private static final XmlMapper MAPPER = new XmlMapper();

    public DcxmlSerializer(DcBinder binder) {
        super(binder);
    }

    @Override
    protected String render(Map<String, Object> tree, String rootName) {
        try {
            return MAPPER.writer().withRootName(rootName).writeValueAsString(tree);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Map<String, Object> parse(String text) {
        try {
            Map<String, Object> tree = MAPPER.readValue(text, LinkedHashMap.class);
            return tree == null ? new LinkedHashMap<>() : tree;
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
