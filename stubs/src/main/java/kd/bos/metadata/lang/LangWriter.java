// Stand-in for the host platform: writes the chosen languages of collected locale items back into
// the LocaleStrings of an object, following each item's property path.
package kd.bos.metadata.lang;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.utils.OrmUtils;

public class LangWriter {
    private final Object target;
    private final List<Map<String, Map<String, Object>>> items;

    public LangWriter(DcBinder binder, Object target, List<Map<String, Map<String, Object>>> items) {
        this.target = target;
        this.items = items;
    }

    public void setLoaceValue(List<String> localeIds) {
        for (Map<String, Map<String, Object>> item : items) {
            for (Map.Entry<String, Map<String, Object>> entry : item.entrySet()) {
                LocaleString text = localeString(entry.getKey());
                for (String localeId : localeIds) {
                    if (text != null && entry.getValue().containsKey(localeId)) {
                        text.setItem(localeId, (String) entry.getValue().get(localeId));
                    }
                }
            }
        }
    }

    /** The LocaleString at the path, created when missing; null when the path leads nowhere. */
    private LocaleString localeString(String path) {
        Object obj = target;
        String[] names = path.split("\\.");
        for (int i = 0; i < names.length - 1 && obj != null; i++) {
            obj = find(OrmUtils.getDataEntityType(obj.getClass()).getProperties().getComplexProperties(), names[i], obj);
        }
        if (obj == null) {
            return null;
        }
        for (ISimpleProperty p : OrmUtils.getDataEntityType(obj.getClass()).getProperties().getSimpleProperties(false)) {
            if (p.getName().equals(names[names.length - 1]) && p.getPropertyType() == LocaleString.class) {
                if (p.getValue(obj) == null) {
                    p.setValue(obj, new LocaleString());
                }
                return (LocaleString) p.getValue(obj);
            }
        }
        return null;
    }

    private static Object find(List<IDataEntityProperty> props, String name, Object obj) {
        for (IDataEntityProperty p : props) {
            if (p.getName().equals(name)) {
                return p.getValue(obj);
            }
        }
        return null;
    }
}
