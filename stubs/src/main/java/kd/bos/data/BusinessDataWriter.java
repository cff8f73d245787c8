// Stand-in for the host platform: saves (insert or replace) and deletes annotated objects by
// primary key in their table.
package kd.bos.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class BusinessDataWriter {

    public static void save(IDataEntityType type, Object[] dataEntities) {
        List<ISimpleProperty> props = type.getProperties().getSimpleProperties(true);
        List<String> columns = new ArrayList<>();
        for (ISimpleProperty p : props) {
            columns.add(p.getAlias());
        }
        String sql = "MERGE INTO " + type.getAlias() + " (" + String.join(",", columns) + ") KEY ("
                + type.getPrimaryKey().getAlias() + ") VALUES ("
                + String.join(",", Collections.nCopies(columns.size(), "?")) + ")";
        for (Object entity : dataEntities) {
            SqlParameter[] params = new SqlParameter[props.size()];
            for (int i = 0; i < params.length; i++) {
                ISimpleProperty p = props.get(i);
                params[i] = new SqlParameter(":" + p.getAlias(), p.getDbType(), p.getValue(entity));
            }
            DB.execute(new DBRoute(type.getDBRouteKey()), sql, params);
        }
    }

    public static void delete(IDataEntityType type, Object[] pks) {
        if (pks.length == 0) {
            return;
        }
        ISimpleProperty pk = type.getPrimaryKey();
        SqlParameter[] params = new SqlParameter[pks.length];
        for (int i = 0; i < pks.length; i++) {
            params[i] = new SqlParameter(":" + pk.getAlias() + i, pk.getDbType(), pks[i]);
        }
        String sql = "DELETE FROM " + type.getAlias() + " WHERE " + pk.getAlias() + " IN ("
                + String.join(",", Collections.nCopies(pks.length, "?")) + ")";
        DB.execute(new DBRoute(type.getDBRouteKey()), sql, params);
    }
}
