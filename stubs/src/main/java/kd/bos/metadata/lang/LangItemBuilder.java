// Stand-in for the host platform: collects the LocaleString values of an object and its nested
// elements, one map per element, keyed by the property path from the root.
package kd.bos.metadata.lang;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.utils.OrmUtils;

public class LangItemBuilder {
    private final List<Map<String, ILocaleValue<?>>> items = new ArrayList<>();

    public LangItemBuilder(DcBinder binder) {
    }

    /** Collects the texts of obj; with a base, only those that differ from the base's. */
    public void builderResouces(Object obj, Object base) {
        collect(obj, base, "");
    }

    public List<Map<String, ILocaleValue<?>>> getLocaleItemValues() {
        return items;
    }

    private void collect(Object obj, Object base, String path) {
        IDataEntityType type = OrmUtils.getDataEntityType(obj.getClass());
        Map<String, ILocaleValue<?>> item = new LinkedHashMap<>();
        for (ISimpleProperty p : type.getProperties().getSimpleProperties(false)) {
            Object value = p.getValue(obj);
            if (value instanceof LocaleString && (base == null || !Objects.equals(value, p.getValue(base)))) {
                item.put(path + p.getName(), (LocaleString) value);
            }
        }
        if (!item.isEmpty()) {
            items.add(item);
        }
        for (IDataEntityProperty p : type.getProperties().getComplexProperties()) {
            Object value = p.getValue(obj);
            if (value != null) {
                collect(value, base == null ? null : p.getValue(base), path + p.getName() + ".");
            }
        }
    }
}
