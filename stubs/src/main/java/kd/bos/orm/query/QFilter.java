// Stand-in for the host platform: query filter on an entity property ("=" or "in"), rendered as parameterized SQL.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.SqlParameter;
import kd.bos.entity.EntityDefinition;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        if (property == null || cp == null) {
            throw new IllegalArgumentException("QFilter needs a property and a compare operator");
        }
        String op = cp.trim().toLowerCase();
        if (!"=".equals(op) && !"in".equals(op)) {
            throw new IllegalArgumentException("Unsupported compare operator: " + cp);
        }
        this.property = property.trim();
        this.cp = op;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Renders the filters (ANDed, null entries skipped) of the entity as a WHERE fragment without
     * the WHERE keyword, using "?" placeholders whose values are appended to params in order.
     * Returns an empty string when there is nothing to filter on.
     */
    public static String toWhereSql(String entityName, QFilter[] filters, List<SqlParameter> params) {
        EntityDefinition def = EntityDefinition.get(entityName);
        List<String> parts = new ArrayList<>();
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null) {
                    parts.add(filter.toSql(def, params));
                }
            }
        }
        return String.join(" AND ", parts);
    }

    private String toSql(EntityDefinition def, List<SqlParameter> params) {
        String column = def.getColumn(property);
        if ("=".equals(cp)) {
            if (value == null) {
                return column + " IS NULL";
            }
            params.add(newParam(column, params.size(), value));
            return column + " = ?";
        }
        List<Object> values = toList(value);
        if (values.isEmpty()) {
            return "1 = 0";
        }
        StringBuilder sql = new StringBuilder(column).append(" IN (");
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                sql.append(',');
            }
            sql.append('?');
            params.add(newParam(column, params.size(), values.get(i)));
        }
        return sql.append(')').toString();
    }

    private static List<Object> toList(Object value) {
        List<Object> values = new ArrayList<>();
        if (value == null) {
            return values;
        }
        if (value instanceof Collection) {
            values.addAll((Collection<?>) value);
        } else if (value.getClass().isArray()) {
            int length = Array.getLength(value);
            for (int i = 0; i < length; i++) {
                values.add(Array.get(value, i));
            }
        } else {
            values.add(value);
        }
        return values;
    }

    private static SqlParameter newParam(String column, int index, Object value) {
        return new SqlParameter(":" + column + index, sqlType(value), value);
    }

    private static int sqlType(Object value) {
        if (value == null) {
            return Types.NULL;
        } else if (value instanceof String) {
            return Types.VARCHAR;
        } else if (value instanceof Character) {
            return Types.CHAR;
        } else if (value instanceof Integer) {
            return Types.INTEGER;
        } else if (value instanceof Long) {
            return Types.BIGINT;
        } else if (value instanceof Short) {
            return Types.SMALLINT;
        } else if (value instanceof Byte) {
            return Types.TINYINT;
        } else if (value instanceof BigDecimal) {
            return Types.DECIMAL;
        } else if (value instanceof Double) {
            return Types.DOUBLE;
        } else if (value instanceof Float) {
            return Types.REAL;
        } else if (value instanceof Boolean) {
            return Types.BOOLEAN;
        } else if (value instanceof java.sql.Date) {
            return Types.DATE;
        } else if (value instanceof java.util.Date) {
            return Types.TIMESTAMP;
        }
        return Types.JAVA_OBJECT;
    }
}
