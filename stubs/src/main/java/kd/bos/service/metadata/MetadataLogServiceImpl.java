// Stand-in for the host platform: stores BOTP metadata logs in table T_META_BOTPLOG.
package kd.bos.service.metadata;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.SqlParameter;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class MetadataLogServiceImpl implements MetadataLogService {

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
        SqlParameter[] params = new SqlParameter[metaIds.size()];
        for (int i = 0; i < params.length; i++) {
            params[i] = new SqlParameter(":FMetaId" + i, Types.VARCHAR, metaIds.get(i));
        }
        String sql = "SELECT DISTINCT FMetaId FROM T_META_BOTPLOG WHERE FMetaId IN ("
                + String.join(",", Collections.nCopies(params.length, "?")) + ")";
        return DB.query(DBRoute.base, sql, params, rs -> {
            List<String> ids = new ArrayList<>();
            while (rs.next()) {
                ids.add(rs.getString(1));
            }
            return ids;
        });
    }
}
