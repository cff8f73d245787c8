/*
 * Integration tests for deleting cross-tenant convert rules and setting their default status, run
 * against the database and the shared "CtConvertRule" cache with CtTestData fixtures. One test
 * deletes by id and checks that the status and version rows disappear, the cached entry is
 * evicted, and one log row is written. Another steps through the cases where deleting by path is
 * refused. The last checks that only non-extension rules are marked as default.
 */
package kd.bos.metadata.ctbotp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.db.DB;
import kd.bos.entity.ctbotp.CtConvertPath;

class CtConvertRuleDeleteTest {
    private final CtTestData data = new CtTestData();

    /**
     * Clears kd.isv after every test. Otherwise the developer identity set in the path test would
     * carry over to later tests in the same JVM.
     */
    @AfterEach
    void resetIsv() {
        System.clearProperty("kd.isv");
    }

    /**
     * The account ids are each tenant with "_acc" appended. For example, tenant t1 gives "t1_acc"
     * on that side.
     */
    private CtConvertPath path(String source, String target) {
        return new CtConvertPath(data.source, data.source + "_acc", source, data.target, data.target + "_acc", target);
    }

    @Test
    void deleteByIdsRemovesRowsStatusVersionsAndLogs() {
        // A source entity number made unique by genGlobalLongId keeps rows from earlier runs out
        // of the counts below.
        CtConvertRuleMetadata rule = data.saveRule("a" + DB.genGlobalLongId(), "b");
        CtConvertRuleWriter.saveRuleVer(rule.getId());
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
                .getDistributeSessionlessCache("CtConvertRule", new DistributeCacheHAPolicy(true, true));
        // Seeds an entry in the cache so the assertion after the delete shows the entry was
        // evicted.
        cache.put(rule.getId(), "cached");

        Map<String, Object> result = CtConvertRuleWriter.delete(new String[] { rule.getId() });
        assertEquals(Boolean.TRUE, result.get("success"));
        assertNull(new CtConvertRuleReader().loadMeta(rule.getId(), false));
        // Each array entry is a table name followed by its key column. Concatenation produces, for
        // example, "SELECT COUNT(*) FROM T_CTBOTP_ConvertRuleVer WHERE FRuleId = ?".
        for (String table : new String[] { "T_CTBOTP_ConvertRule_S WHERE FId", "T_CTBOTP_ConvertRuleVer WHERE FRuleId" }) {
            assertEquals(0, CtTestData.count("SELECT COUNT(*) FROM " + table + " = ?", rule.getId()));
        }
        assertNull(cache.get(rule.getId()));
        // Expects exactly one log row of type 4. Its number is the source and target entity
        // numbers joined by "-", for example "a123-b".
        assertEquals(1, CtTestData.count("SELECT COUNT(*) FROM T_META_BOTPLOG WHERE FMetaId = ? AND FType = ?"
                + " AND FNumber = ?", rule.getId(), 4, rule.getRuleElement().getSourceEntityNumber() + "-b"));
    }

    @Test
    void deletePathRefusesEnabledRulesForeignIsvAndEmptyPaths() {
        String source = "a" + DB.genGlobalLongId();
        CtConvertRuleMetadata rule = data.saveRule(source, "b");
        // With the first flag true, the rule that saveRule left enabled blocks the delete, and the
        // error message refers to the enabled state.
        Map<String, Object> enabled = CtConvertRuleWriter.delete(path(source, "b"), true, true);
        assertEquals(Boolean.FALSE, enabled.get("success"));
        assertTrue(((String) enabled.get("message")).contains("启用"));

        // Assigning the rule to another developer and setting kd.isv to a different value makes
        // the delete refuse even with the first flag false.
        rule.setIsv("other");
        CtConvertRuleWriter.save(rule);
        System.setProperty("kd.isv", "mine");
        Map<String, Object> foreign = CtConvertRuleWriter.delete(path(source, "b"), false, true);
        assertEquals(Boolean.FALSE, foreign.get("success"));
        assertTrue(((String) foreign.get("message")).contains("非本开发商"));

        // Once kd.isv is changed, the delete succeeds. A second delete on the same path then finds
        // no rule and fails with a message saying so.
        System.setProperty("kd.isv", "kingdee");
        assertEquals(Boolean.TRUE, CtConvertRuleWriter.delete(path(source, "b"), false, true).get("success"));
        Map<String, Object> none = CtConvertRuleWriter.delete(path(source, "b"), true, true);
        assertEquals(Boolean.FALSE, none.get("success"));
        assertTrue(((String) none.get("message")).contains("没有转换规则"));
    }

    @Test
    void saveDefaultStatusMarksBaseRulesOnly() {
        CtConvertRuleMetadata rule = data.saveRule("a", "b");
        CtConvertRuleWriter.saveDefaultStatus(rule);
        assertEquals(1, CtTestData.count("SELECT COUNT(*) FROM T_CTBOTP_ConvertRule_S WHERE FId = ? AND FIsDefault = ?",
                rule.getId(), "1"));

        CtConvertRuleMetadata ext = data.saveRule("a", "b");
        ext.setDevType("2");
        CtConvertRuleWriter.saveDefaultStatus(ext);
        assertEquals(0, CtTestData.count("SELECT COUNT(*) FROM T_CTBOTP_ConvertRule_S WHERE FId = ? AND FIsDefault = ?",
                ext.getId(), "1"));
    }
}
