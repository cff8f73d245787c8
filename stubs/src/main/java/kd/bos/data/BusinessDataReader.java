// Stand-in for the host platform: reads one annotated object by primary key from its table.
package kd.bos.data;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class BusinessDataReader {

    /** The object with this primary key, or null when there is no such row. */
    public static Object read(Object pk, IDataEntityType type, boolean loadReferenceData) {
        List<ISimpleProperty> props = type.getProperties().getSimpleProperties(true);
        List<String> columns = new ArrayList<>();
        for (ISimpleProperty p : props) {
            columns.add(p.getAlias());
        }
        ISimpleProperty pkProp = type.getPrimaryKey();
        String sql = "SELECT " + String.join(",", columns) + " FROM " + type.getAlias() + " WHERE "
                + pkProp.getAlias() + " = ?";
        SqlParameter[] params = { new SqlParameter(":" + pkProp.getAlias(), pkProp.getDbType(), pk) };
        return DB.query(new DBRoute(type.getDBRouteKey()), sql, params, rs -> {
            if (!rs.next()) {
                return null;
            }
            Object obj = type.createInstance();
            for (ISimpleProperty p : props) {
                p.setValue(obj, rs.getObject(p.getAlias()));
            }
            return obj;
        });
    }
}
