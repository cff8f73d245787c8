// Stand-in for the host platform: serializes the metadata of one domain model to a map, a diff XML
// or back.
package kd.bos.metadata.dao;

import java.util.Map;

import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;

public class MetadataSerializer {
    private final DcBinder binder;
    private final DcxmlSerializer xmlSerializer;

    public MetadataSerializer(String modelType) {
        this.binder = new DomainModelBinder(DomainModelType.getDomainModelType(modelType, false));
        this.xmlSerializer = new DcxmlSerializer(binder);
    }

    public DcBinder getBinder() {
        return binder;
    }

    public Map<String, Object> serializeToMap(Object metadata) {
        return xmlSerializer.serializeToMap(metadata, null, false);
    }

    public Object deserializeFromMap(Map<String, Object> map, Object base) {
        return xmlSerializer.deserializeFromMap(map, base);
    }

    public String buildDiffXml(Object metadata, Object base, boolean onlyLocaleValue) {
        return new DcxmlSerializer(binder) {
            @Override
            public String serializeToString(Object obj, Object baseObj) {
                return render(serializeToMap(obj, baseObj, onlyLocaleValue), binder.getRootType().getSimpleName());
            }
        }.serializeToString(metadata, base);
    }

    public Object deserializeFromXml(String xml, Object base) {
        return xmlSerializer.deserializeFromString(xml, base);
    }
}
