/*
 * Reads cross-tenant conversion rule data from the T_CTBOTP_ConvertRuleVer table on the base
 * database route. CtConvertRuleReader finds the rule ids that match a source and a target tenant,
 * data center and entity. Each id is then resolved to the FData_tag text of its highest-FID
 * version row. A specific version can also be fetched by its original and extension version
 * numbers. Clearing the cache only forwards to CtConvertRuleCache.
 */
package kd.bos.service.metadata;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.ctbotp.CtConvertRuleCache;
import kd.bos.metadata.ctbotp.CtConvertRuleReader;
import kd.bos.metadata.ctbotp.CtConvertRuleVer;

/**
 * 转化依赖元数据读取服务
 */
public class CtBOTPMetadataReader {

    /**
     * 读取指定ID的单据转化规则
     *
     * @param ruleId 规则ID
     * @return java.lang.String
     */
    public static String loadCtConvertRule(String ruleId) {
        // TOP 1 together with ORDER BY FID DESC picks the newest version row of the rule. For
        // example, with rows FID 10 and FID 12, the data of FID 12 is returned.
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("SELECT TOP 1 FID,FData_tag ");
        sBuilder.append("FROM T_CTBOTP_ConvertRuleVer ");
        sBuilder.append("WHERE FRuleId = ? ");
        sBuilder.append("ORDER BY FID DESC ");

        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(":FRuleId", Types.VARCHAR, ruleId);

        ResultSetHandler<String> action = new ResultSetHandler<String>() {
            @Override
            public String handle(ResultSet rs) throws Exception {
                // An unknown rule id yields an empty string rather than null.
                String data = "";
                if (rs.next()) {
                    data = rs.getString("FData_tag");
                }
                return data;
            }
        };
        return DB.query(DBRoute.base, sBuilder.toString(), params, action);
    }

    /**
     * verId must be numeric, because Long.valueOf throws NumberFormatException on null or
     * non-numeric text. A blank extVerId maps to 0, so "" queries FExtVersion 0 and "5" queries
     * FExtVersion 5.
     */
    public static CtConvertRuleVer loadCtConvertRuleByVerId(String ruleId, String verId, String extVerId) {
        SqlParameter[] params = new SqlParameter[3];
        params[0] = new SqlParameter(":FRuleId", Types.VARCHAR, ruleId);
        // 该版本有值的情况，说明是扩展实体版本，版本值为扩展实体版本，否则为0
        params[1] = new SqlParameter(":FOriVersion", Types.BIGINT, Long.valueOf(verId));
        params[2] = new SqlParameter(":FExtVersion", Types.BIGINT, StringUtils.isNotBlank(extVerId) ? Long.parseLong(extVerId) : 0L);

        ResultSetHandler<CtConvertRuleVer> action = new ResultSetHandler<CtConvertRuleVer>() {
            @Override
            public CtConvertRuleVer handle(ResultSet rs) throws Exception {
                // When no row matches, the object is still returned with data and fid left unset,
                // so callers get no null.
                CtConvertRuleVer ruleVer = new CtConvertRuleVer();
                if (rs.next()) {
                    String data = rs.getString("FData_tag");
                    Long fid = rs.getLong("FID");
                    ruleVer.setData(data);
                    ruleVer.setFid(fid);
                }
                return ruleVer;
            }
        };
        String sql = "SELECT TOP 1 FID,FData_tag FROM T_CTBOTP_ConvertRuleVer " +
                "WHERE FRuleId = ?  " +
                "AND  FOriVersion = ?  AND  FExtVersion = ? ";
        return DB.query(DBRoute.base, sql, params, action);
    }

    /**
     * 读取符合条件的转化规则
     *
     * @param sourceTenant        源单租户ID
     * @param sourceDataCenter    源单数据中心ID
     * @param sourceEntityNumber  源单实体编码
     * @param targetTenant        目标单租户ID
     * @param targetDataCenter    目标单数据中心ID
     * @param targetEntityNumber  目标单实体编码
     * @return java.util.List<java.lang.String>
     */
    public static List<String> loadCtConvertRules(String sourceTenant, String sourceDataCenter, String sourceEntityNumber, String targetTenant, String targetDataCenter, String targetEntityNumber) {
        // Runs one extra query per rule id. The result list keeps the order of the ids, and it
        // holds an empty string for any id that has no version row.
        CtConvertRuleReader reader = new CtConvertRuleReader();
        List<String> ruleIds = reader.loadRuleIds(sourceTenant, sourceDataCenter, sourceEntityNumber, targetTenant, targetDataCenter, targetEntityNumber, true);
        List<String> ruleStrings = new ArrayList<>(10);
        for (String ruleId : ruleIds) {
            String ruleString = loadCtConvertRule(ruleId);
            ruleStrings.add(ruleString);
        }
        return ruleStrings;
    }

    /**
     * 读取符合条件的转化规则ID列表
     *
     * @param sourceTenant        源单租户ID
     * @param sourceDataCenter    源单数据中心ID
     * @param sourceEntityNumber  源单实体编码
     * @param targetTenant        目标单租户ID
     * @param targetDataCenter    目标单数据中心ID
     * @param targetEntityNumber  目标单实体编码
     * @return java.util.List<java.lang.String>
     */
    public static List<String> loadCtConvertRuleIds(String sourceTenant, String sourceDataCenter, String sourceEntityNumber, String targetTenant, String targetDataCenter, String targetEntityNumber) {
        CtConvertRuleReader reader = new CtConvertRuleReader();
        // This is the same id lookup that loadCtConvertRules uses, with the same flag, so both
        // methods see the same set of rules.
        return reader.loadRuleIds(sourceTenant, sourceDataCenter, sourceEntityNumber, targetTenant, targetDataCenter, targetEntityNumber, true);
    }

    public static void clearAllCtConvertRuleCache(){
        CtConvertRuleCache.clearAllConvertRuleCache();
    }
}
