// Stand-in for the host platform: stores BOTP metadata logs in table T_META_BOTPLOG.
package kd.bos.service.metadata;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.SqlParameter;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class MetadataLogServiceImpl implements MetadataLogService {

    public MetadataLogServiceImpl() {
    }

    @Override
    public void addBotpMetaLog(String metaId, String metaNumber, String data, int logType, long logId,
            String bizAppId, String remark) {
        String sql = "INSERT INTO T_META_BOTPLOG (FId, FMetaId, FNumber, FData, FType, FBizAppId, FRemark, FCreateDate)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
        SqlParameter[] params = {
            new SqlParameter(":FId", Types.BIGINT, logId),
            new SqlParameter(":FMetaId", Types.VARCHAR, metaId),
            new SqlParameter(":FNumber", Types.VARCHAR, metaNumber),
            new SqlParameter(":FData", Types.CLOB, data),
            new SqlParameter(":FType", Types.INTEGER, logType),
            new SqlParameter(":FBizAppId", Types.VARCHAR, bizAppId),
            new SqlParameter(":FRemark", Types.VARCHAR, remark),
            new SqlParameter(":FCreateDate", Types.TIMESTAMP, new Timestamp(System.currentTimeMillis()))
        };
        DB.execute(DBRoute.base, sql, params);
    }

    @Override
    public List<String> queryMetaIds(List<String> metaIds) {
        if (metaIds == null || metaIds.isEmpty()) {
            return new ArrayList<>();
        }
        Set<String> distinct = new LinkedHashSet<>(metaIds);
        StringBuilder sql = new StringBuilder("SELECT DISTINCT FMetaId FROM T_META_BOTPLOG WHERE FMetaId IN (");
        SqlParameter[] params = new SqlParameter[distinct.size()];
        int i = 0;
        for (String id : distinct) {
            sql.append(i == 0 ? "?" : ",?");
            params[i] = new SqlParameter(":FMetaId", Types.VARCHAR, id);
            i++;
        }
        sql.append(')');
        Set<String> found = DB.query(DBRoute.base, sql.toString(), params, rs -> {
            Set<String> ids = new HashSet<>();
            while (rs.next()) {
                ids.add(rs.getString(1));
            }
            return ids;
        });
        List<String> result = new ArrayList<>();
        for (String id : distinct) {
            if (found != null && found.contains(id)) {
                result.add(id);
            }
        }
        return result;
    }
}
