// Stand-in for the host platform: a property backed by a getter and a setter.
package kd.bos.dataentity.metadata;

import java.lang.reflect.Method;
import java.sql.Clob;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class DataEntityProperty implements ISimpleProperty {
    private final String name;
    private final Method getter;
    private final Method setter;
    private final SimplePropertyAttribute attr;

    public DataEntityProperty(String name, Method getter, Method setter, SimplePropertyAttribute attr) {
        this.name = name;
        this.getter = getter;
        this.setter = setter;
        this.attr = attr;
    }

    public String getName() {
        return name;
    }

    public Class<?> getPropertyType() {
        return getter.getReturnType();
    }

    public String getAlias() {
        return attr == null ? "" : attr.alias();
    }

    public int getDbType() {
        return attr == null ? java.sql.Types.OTHER : attr.dbType();
    }

    public boolean isPrimaryKey() {
        return attr != null && attr.isPrimaryKey();
    }

    public boolean isDbIgnore() {
        return attr != null && attr.isDbIgnore();
    }

    public Object getValue(Object entity) {
        try {
            return getter.invoke(entity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(name, e);
        }
    }

    public void setValue(Object entity, Object value) {
        if (setter == null) {
            return;
        }
        try {
            setter.invoke(entity, convert(value, getPropertyType()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(name, e);
        }
    }

    /** Converts a stored, parsed or serialized value to the given type. */
    public static Object convert(Object value, Class<?> type) {
        if (value instanceof Clob) {
            try {
                Clob clob = (Clob) value;
                value = clob.getSubString(1, (int) clob.length());
            } catch (java.sql.SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        if (value == null || (value instanceof String && ((String) value).isEmpty() && type != String.class)) {
            return null;
        }
        if (type.isInstance(value) && !(value instanceof Map) && !(value instanceof Timestamp)) {
            return value;
        }
        String text = String.valueOf(value);
        if (type == long.class || type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(text);
        } else if (type == boolean.class || type == Boolean.class) {
            return "1".equals(text) || "true".equalsIgnoreCase(text);
        } else if (type == Date.class) {
            if (value instanceof Date) {
                return new Date(((Date) value).getTime());
            }
            return new Date(Long.parseLong(text));
        }
        // What is left is a LocaleString's texts by language.
        LocaleString ls = new LocaleString();
        ((Map<?, ?>) value).forEach((k, v) -> ls.setItem(String.valueOf(k), v == null ? null : String.valueOf(v)));
        return ls;
    }
}
