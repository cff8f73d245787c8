// Stand-in for the host platform: query filter on an entity property ("=" or "in"), rendered as parameterized SQL.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.SqlParameter;
import kd.bos.entity.EntityDefinition;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /**
     * Renders the filters (ANDed) of the entity as a WHERE fragment without
     * the WHERE keyword, using "?" placeholders whose values are appended to params in order.
     * Returns an empty string when there is nothing to filter on.
     */
    public static String toWhereSql(String entityName, QFilter[] filters, List<SqlParameter> params) {
        EntityDefinition def = EntityDefinition.get(entityName);
        List<String> parts = new ArrayList<>();
        for (QFilter filter : filters) {
            parts.add(filter.toSql(def, params));
        }
        return String.join(" AND ", parts);
    }

    private String toSql(EntityDefinition def, List<SqlParameter> params) {
        String column = def.getColumn(property);
        if ("=".equals(cp)) {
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
        int length = Array.getLength(value);
        for (int i = 0; i < length; i++) {
            values.add(Array.get(value, i));
        }
        return values;
    }

    private static SqlParameter newParam(String column, int index, Object value) {
        return new SqlParameter(":" + column + index, Types.VARCHAR, value);
    }
}
