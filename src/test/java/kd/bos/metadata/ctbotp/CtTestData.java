/*
 * Seeds the shared database for the convert-rule tests: each instance inserts two tenant rows and
 * a tenant-path row linking them, all keyed by fresh global ids, and saveRule saves an enabled
 * convert rule on that path. The static sql and count helpers run on the base route and bind every
 * argument as a VARCHAR parameter named :p0, :p1 and so on. count returns the first column of the
 * first row.
 */
package kd.bos.metadata.ctbotp;

import java.sql.Types;

import kd.bos.dataentity.SqlParameter;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/** The host's data the tests start from: tenants and the tenant path between them. */
final class CtTestData {
    final String source = "t" + DB.genGlobalLongId();
    final String target = "t" + DB.genGlobalLongId();
    final String pathNumber = "p" + DB.genGlobalLongId();

    CtTestData() {
        String sourceRow = tenant(source);
        String targetRow = tenant(target);
        // The path stores the tenant rows' FId values returned by tenant, not the "t"-prefixed
        // tenant ids held in source and target.
        sql("INSERT INTO T_CTBOTP_TenantPath (FId, FNumber, FSourceTenantId, FTargetTenantId) VALUES (?, ?, ?, ?)",
                String.valueOf(DB.genGlobalLongId()), pathNumber, sourceRow, targetRow);
    }

    private static String tenant(String tenantId) {
        String id = String.valueOf(DB.genGlobalLongId());
        sql("INSERT INTO ctsy_tenant (FId, FTenantId, FAccountId, FAccountNumber) VALUES (?, ?, ?, ?)",
                id, tenantId, tenantId + "_acc", tenantId + "_no");
        return id;
    }

    static void sql(String sql, Object... values) {
        SqlParameter[] params = new SqlParameter[values.length];
        for (int i = 0; i < values.length; i++) {
            // Every value, numbers included, is sent as VARCHAR, and the statements use ?
            // placeholders, so values must be passed in placeholder order.
            params[i] = new SqlParameter(":p" + i, Types.VARCHAR, values[i]);
        }
        DB.execute(DBRoute.base, sql, params);
    }

    static int count(String sql, Object... values) {
        SqlParameter[] params = new SqlParameter[values.length];
        for (int i = 0; i < values.length; i++) {
            params[i] = new SqlParameter(":p" + i, Types.VARCHAR, values[i]);
        }
        return DB.query(DBRoute.base, sql, params, rs -> {
            // COUNT(*) yields one row, so next() is called without checking its result.
            rs.next();
            return rs.getInt(1);
        });
    }

    /** A new, enabled convert rule on this tenant path, saved. */
    CtConvertRuleMetadata saveRule(String sourceEntity, String targetEntity) {
        CtConvertRuleMetadata rule = new CtConvertRuleTemplate().CreateBlankRule();
        rule.getRuleElement().setSourceEntityNumber(sourceEntity);
        rule.getRuleElement().setTargetEntityNumber(targetEntity);
        rule.getRuleElement().setTenantPath(pathNumber);
        rule.getRuleElement().setEnabled(true);
        CtConvertRuleWriter.save(rule);
        return rule;
    }
}
