// Stand-in for the host platform: the shared part of the XML and JSON serializers. An object
// becomes a tree of maps (its annotated properties, LocaleStrings as language maps, dates as
// milliseconds, nested elements as maps). Against a base object only what differs is written, and
// reading over a base merges the text into the base's tree.
package kd.bos.dataentity.serialization;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;

public abstract class DcSerializer {
    private final DcBinder binder;
    private boolean localeValueFull;

    protected DcSerializer(DcBinder binder) {
        this.binder = binder;
    }

    protected abstract String render(Map<String, Object> tree, String rootName);

    protected abstract Map<String, Object> parse(String text);

    public void setIsLocaleValueFull(boolean localeValueFull) {
        this.localeValueFull = localeValueFull;
    }

    /** Means something only for the host's collection properties; the elements here hold none. */
    public void setColloctionIgnorePKValue(boolean colloctionIgnorePKValue) {
    }

    public String serializeToString(Object obj, Object base) {
        return render(serializeToMap(obj, base, false), binder.getRootType().getSimpleName());
    }

    /** Blank text reads as an empty document. */
    public Object deserializeFromString(String text, Object base) {
        return deserializeFromMap(StringUtils.isBlank(text) ? new LinkedHashMap<>() : parse(text), base);
    }

    /** The tree of obj, or only what differs from base; with onlyLocaleValue only the texts. */
    public Map<String, Object> serializeToMap(Object obj, Object base, boolean onlyLocaleValue) {
        Class<?> type = obj.getClass();
        Map<String, Object> tree = toTree(obj, onlyLocaleValue);
        return base == null ? tree : diff(tree, toTree(base, onlyLocaleValue), type);
    }

    public Object deserializeFromMap(Map<String, Object> tree, Object base) {
        if (base == null) {
            return fromTree(tree, binder.getRootType());
        }
        return fromTree(merge(toTree(base, false), tree, base.getClass()), base.getClass());
    }

    private static Map<String, Object> toTree(Object obj, boolean onlyLocaleValue) {
        IDataEntityType type = OrmUtils.getDataEntityType(obj.getClass());
        Map<String, Object> tree = new LinkedHashMap<>();
        for (ISimpleProperty p : type.getProperties().getSimpleProperties(false)) {
            Object value = p.getValue(obj);
            if (value instanceof LocaleString) {
                if (!((LocaleString) value).isEmpty()) {
                    tree.put(p.getName(), new LinkedHashMap<>((LocaleString) value));
                }
            } else if (value != null && !onlyLocaleValue) {
                tree.put(p.getName(), value instanceof Date ? ((Date) value).getTime() : value);
            }
        }
        for (IDataEntityProperty p : type.getProperties().getComplexProperties()) {
            Object value = p.getValue(obj);
            if (value != null) {
                Map<String, Object> child = toTree(value, onlyLocaleValue);
                if (!child.isEmpty() || !onlyLocaleValue) {
                    tree.put(p.getName(), child);
                }
            }
        }
        return tree;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> diff(Map<String, Object> now, Map<String, Object> base, Class<?> type) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : now.entrySet()) {
            Object baseValue = base.get(e.getKey());
            Object value = e.getValue();
            IDataEntityProperty complex = complexProperty(type, e.getKey());
            if (complex != null && baseValue instanceof Map) {
                Map<String, Object> child = diff((Map<String, Object>) value, (Map<String, Object>) baseValue,
                        complex.getPropertyType());
                if (!child.isEmpty()) {
                    result.put(e.getKey(), child);
                }
            } else if (value instanceof Map && baseValue instanceof Map && !localeValueFull) {
                Map<String, Object> changed = new LinkedHashMap<>();
                ((Map<String, Object>) value).forEach((lang, text) -> {
                    if (!Objects.equals(text, ((Map<String, Object>) baseValue).get(lang))) {
                        changed.put(lang, text);
                    }
                });
                if (!changed.isEmpty()) {
                    result.put(e.getKey(), changed);
                }
            } else if (baseValue == null || !String.valueOf(value).equals(String.valueOf(baseValue))) {
                result.put(e.getKey(), value);
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> merge(Map<String, Object> base, Map<String, Object> diff, Class<?> type) {
        Map<String, Object> result = new LinkedHashMap<>(base);
        for (Map.Entry<String, Object> e : diff.entrySet()) {
            Object baseValue = base.get(e.getKey());
            Object value = e.getValue();
            IDataEntityProperty complex = complexProperty(type, e.getKey());
            if (value instanceof Map && baseValue instanceof Map) {
                result.put(e.getKey(), complex != null
                        ? merge((Map<String, Object>) baseValue, (Map<String, Object>) value, complex.getPropertyType())
                        : mergeTexts((Map<String, Object>) baseValue, (Map<String, Object>) value));
            } else if (!"".equals(value) || baseValue == null) {
                result.put(e.getKey(), value);
            }
        }
        return result;
    }

    private static Map<String, Object> mergeTexts(Map<String, Object> base, Map<String, Object> diff) {
        Map<String, Object> texts = new LinkedHashMap<>(base);
        texts.putAll(diff);
        return texts;
    }

    @SuppressWarnings("unchecked")
    private static Object fromTree(Map<String, Object> tree, Class<?> cls) {
        IDataEntityType type = OrmUtils.getDataEntityType(cls);
        Object obj = type.createInstance();
        for (ISimpleProperty p : type.getProperties().getSimpleProperties(false)) {
            if (tree.containsKey(p.getName())) {
                p.setValue(obj, tree.get(p.getName()));
            }
        }
        for (IDataEntityProperty p : type.getProperties().getComplexProperties()) {
            Object value = tree.get(p.getName());
            if (value instanceof Map) {
                p.setValue(obj, fromTree((Map<String, Object>) value, p.getPropertyType()));
            }
        }
        return obj;
    }

    private static IDataEntityProperty complexProperty(Class<?> type, String name) {
        for (IDataEntityProperty p : OrmUtils.getDataEntityType(type).getProperties().getComplexProperties()) {
            if (StringUtils.equals(p.getName(), name)) {
                return p;
            }
        }
        return null;
    }
}
