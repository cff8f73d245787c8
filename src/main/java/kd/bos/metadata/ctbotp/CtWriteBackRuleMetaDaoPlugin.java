/*
 * Keeps each write-back rule's custom status in a side table whose name is the design meta type's
 * alias plus "_S", alongside the regular metadata storage. save runs the default
 * IMetadataDaoPlugIn save first and then inserts or updates each rule's status row. afterReadMeta
 * reads that status back into the rule element. loadDisableExtend queries the side table under a
 * fixed table name to find ids whose status is not "1". All statements run through DB on
 * DBRoute.meta with bound parameters.
 */
package kd.bos.metadata.ctbotp;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.botp.DesignWriteBackRuleMeta;
import kd.bos.metadata.dao.IMetadataDaoPlugIn;
import kd.bos.service.botp.metadata.IWriteBackRuleMetaDaoPlugin;

public class CtWriteBackRuleMetaDaoPlugin implements IMetadataDaoPlugIn, IWriteBackRuleMetaDaoPlugin {

    /**
     * Filled lazily by the synchronized getter below, so the ORM lookup runs once and concurrent
     * first callers see a single value.
     */
    private static IDataEntityType designMetaType = null;

    private static synchronized IDataEntityType getDesignMetaType() {
        if (designMetaType == null) {
            designMetaType = OrmUtils.getDataEntityType(DesignWriteBackRuleMeta.class);
        }
        return designMetaType;
    }

    public HashSet<String> loadDisableExtend(HashSet<String> extObjectIds) {

        HashSet<String> disableIds = new HashSet<>();
        // Returning early avoids building SQL with an empty IN () list.
        if (extObjectIds.size() == 0) {
            return disableIds;
        }
        // one bound parameter per id
        StringBuilder placeholders = new StringBuilder();
        List<SqlParameter> paramList = new ArrayList<>(extObjectIds.size());
        for (String extObjectId : extObjectIds) {
            if (placeholders.length() > 0) {
                placeholders.append(',');
            }
            placeholders.append('?');
            // Every parameter binds to one '?' in the order the placeholders are appended.
            paramList.add(new SqlParameter(":FId", Types.VARCHAR, extObjectId));
        }
        // Ids with no row, or with a NULL FCustStatus, are not returned, because NULL <> '1' is
        // not true in SQL.
        String sql = String.format("SELECT FId FROM T_BOTP_WriteBackRule_S WHERE FCustStatus <> '1' and FId IN (%s) ", placeholders);
        ResultSetHandler<List<String>> action = new ResultSetHandler<List<String>>() {

            @Override
            public List<String> handle(ResultSet rs) throws Exception {
                List<String> list = new ArrayList<>(10);
                while (rs.next()) {
                    String id = rs.getString("FId");
                    list.add(id);
                }
                return list;
            }
        };
        List<String> list = DB.query(DBRoute.meta, sql, paramList.toArray(new SqlParameter[0]), action);
        disableIds.addAll(list);
        return disableIds;
    }

    @Override
    public void save(AbstractMetadata[] metadatas) {
        // The cast in the loop throws ClassCastException for any metadata that is not a
        // CtWriteBackRuleMetadata, and by then the default save has already run.
        IMetadataDaoPlugIn.super.save(metadatas);
        for(AbstractMetadata metadata : metadatas) {
            saveStatus((CtWriteBackRuleMetadata)metadata);
        }
    }

    /**
     * The boolean from loadStatus is ignored; when the row is missing, the status is still set to
     * "1".
     */
    public void afterReadMeta(AbstractMetadata meta) {
        loadStatus((CtWriteBackRuleMetadata)meta);
    }

    /**
     * First selects to see whether a status row exists, then updates it or inserts one. The
     * parameter order differs between the two statements to match each statement's placeholder
     * order.
     */
    private void saveStatus(CtWriteBackRuleMetadata meta) {
        String sqlExists = String.format("select FID from %s_S where FId = ? ", getDesignMetaType().getAlias());
        SqlParameter[] paramsExists = new SqlParameter[]{
                new SqlParameter(":FId", Types.VARCHAR, meta.getId())
        };
        ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {

            @Override
            public Boolean handle(ResultSet rs) throws Exception {
                if(rs.next()) {
                    return true;
                }
                return false;
            }
        };
        boolean exists = DB.query(DBRoute.meta, sqlExists, paramsExists, action);
        String sql = null;
        SqlParameter[] params = null;
        if(exists) {
            sql = String.format("update %s_S set FCustStatus = ? where FId = ? ", getDesignMetaType().getAlias());
            params = new SqlParameter[]{
                    new SqlParameter(":FCustStatus", Types.CHAR, meta.getRuleElement().getCustStatus()),
                    new SqlParameter(":FId", Types.VARCHAR, meta.getId())
            };
        }else {
            sql = String.format("insert into %s_S (FID, FCustStatus) values (?, ?)", getDesignMetaType().getAlias());
            params = new SqlParameter[]{
                    new SqlParameter(":FId", Types.VARCHAR, meta.getId()),
                    new SqlParameter(":FCustStatus", Types.CHAR, meta.getRuleElement().getCustStatus())
            };
        }
        DB.execute(DBRoute.meta, sql, params);
    }

    /**
     * Normalizes the status: "2" is kept and any other value, including null, becomes "1". A
     * missing row also sets "1" and returns false; an existing row returns true.
     */
    private boolean loadStatus(CtWriteBackRuleMetadata meta) {
        String sql = String.format("select FCustStatus from %s_S where FId = ? ", getDesignMetaType().getAlias());
        SqlParameter[] params = new SqlParameter[]{
                new SqlParameter(":FId", Types.VARCHAR, meta.getId())
        };
        ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {

            @Override
            public Boolean handle(ResultSet rs) throws Exception {
                if(rs.next()) {
                    String custStatus = rs.getString(1);
                    if(!StringUtils.equals("2",custStatus)) {
                        custStatus = "1";
                    }
                    meta.getRuleElement().setCustStatus(custStatus);
                    return true;
                }
                meta.getRuleElement().setCustStatus("1");
                return false;
            }
        };
        return DB.query(DBRoute.meta, sql, params, action);
    }
}
