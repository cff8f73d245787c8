// Stand-in for the host platform: runs entity queries against the database and returns their rows.
package kd.bos.orm;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.SqlParameter;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.EntityDefinition;
import kd.bos.orm.query.QFilter;

public class ORM {

    private ORM() {
    }

    public static ORM create() {
        return new ORM();
    }

    /**
     * Selects the comma separated fields ("id" is the pk) of the entity rows matching all filters,
     * ordered by pk. algoKey only names the caller.
     */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
        EntityDefinition def = EntityDefinition.get(entityName);
        Set<String> fields = new LinkedHashSet<>();
        for (String field : selectFields.split(",")) {
            if (!field.trim().isEmpty()) {
                fields.add(field.trim());
            }
        }
        List<String> fieldList = new ArrayList<>(fields);
        List<String> columns = new ArrayList<>();
        for (String field : fieldList) {
            columns.add(def.getColumn(field));
        }

        List<SqlParameter> params = new ArrayList<>();
        String where = QFilter.toWhereSql(entityName, filters, params);
        StringBuilder sql = new StringBuilder("SELECT ").append(String.join(", ", columns))
                .append(" FROM ").append(def.getTable());
        if (!where.isEmpty()) {
            sql.append(" WHERE ").append(where);
        }
        sql.append(" ORDER BY ").append(def.getPkColumn());

        ResultSetHandler<List<Row>> handler = new ResultSetHandler<List<Row>>() {
            @Override
            public List<Row> handle(ResultSet rs) throws Exception {
                List<Row> result = new ArrayList<>();
                while (rs.next()) {
                    Map<String, Object> values = new LinkedHashMap<>();
                    for (int i = 0; i < fieldList.size(); i++) {
                        values.put(fieldList.get(i), rs.getObject(i + 1));
                    }
                    result.add(new Row(values));
                }
                return result;
            }
        };
        List<Row> rows = DB.query(DBRoute.base, sql.toString(), params.toArray(new SqlParameter[0]), handler);
        return new DataSet(rows);
    }
}
