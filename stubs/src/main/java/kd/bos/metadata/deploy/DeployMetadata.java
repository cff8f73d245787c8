// Stand-in for the host platform: design rows packed into a deploy file (XML of their properties).
package kd.bos.metadata.deploy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import kd.bos.dataentity.serialization.SerializationUtils;

public class DeployMetadata {
    private String id;
    private final List<Object> designMetas = new ArrayList<>();

    public void setId(String id) {
        this.id = id;
    }

    public List<Object> getDesignMetas() {
        return designMetas;
    }

    public DeployFile toDeployFile(String fileName) {
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("id", id);
        List<Object> metas = new ArrayList<>();
        try {
            for (Object designMeta : designMetas) {
                Map<String, Object> meta = new LinkedHashMap<>();
                meta.put("type", designMeta.getClass().getName());
                meta.put("properties", new ObjectMapper().readValue(SerializationUtils.toJsonString(designMeta), Map.class));
                metas.add(meta);
            }
            root.put("designMeta", metas);
            return new DeployFile(fileName, new XmlMapper().writer().withRootName("DeployMetadata").writeValueAsString(root));
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }
}
