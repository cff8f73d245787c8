/*
 * Runs the enable, disable and delete operations on write-back rules through the operation service
 * and checks the outcome in the status table T_BOTP_WriteBackRule_S, the log table T_META_BOTPLOG
 * and what the reader can still load. Rules are created with CtWriteBackRuleTest.saveRule, each
 * under a fresh target number. The last test reads the ISV from two system properties, which
 * resetIsv clears after each test so later tests see neither.
 */
package kd.bos.metadata.ctbotp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.entity.operate.OperationResult;
import kd.bos.metadata.ctbotp.common.CtRuleIsvHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

class CtWriteBackRuleOpPlugTest {

    @AfterEach
    void resetIsv() {
        System.clearProperty("kd.param.BOS_EXTCONTROL_ISV_NAME");
        System.clearProperty("kd.isv");
    }

    /**
     * Operations run on botp_writebackrule with rule ids as primary keys; the result lists the
     * successful pks and one message per failing record.
     */
    private static OperationResult run(String op, String... ids) {
        return OperationServiceHelper.executeOperate(op, "botp_writebackrule", ids);
    }

    private static int status(String id, String custStatus) {
        return CtTestData.count("SELECT COUNT(*) FROM T_BOTP_WriteBackRule_S WHERE FId = ? AND FCustStatus = ?", id,
                custStatus);
    }

    private static int logs(String id, String remark) {
        return CtTestData.count("SELECT COUNT(*) FROM T_META_BOTPLOG WHERE FMetaId = ? AND FRemark = ?", id, remark);
    }

    @Test
    void enableChecksEntitiesAndWritesStatusAndLog() {
        CtWriteBackRuleMetadata valid = CtWriteBackRuleTest.saveRule("t" + DB.genGlobalLongId(), "0", null);
        CtWriteBackRuleMetadata blank = new CtWriteBackRuleTemplate().CreateBlankRule();
        blank.getRuleElement().setSourceEntityNumber("src");
        CtWriteBackRuleWriter.save(blank);
        // Removing the status row first shows that enable creates the row and does not only update
        // an existing one.
        CtTestData.sql("DELETE FROM T_BOTP_WriteBackRule_S WHERE FId = ?", valid.getId());

        OperationResult result = run("enable", valid.getId(), blank.getId());
        assertEquals(List.of(valid.getId()), result.getSuccessPkIds());
        // The blank rule has a source but no target, so it fails with a single message titled with
        // the field name, and only the valid rule succeeds.
        assertEquals("targetEntityNumber", result.getMessages().get(0).getTitle());
        assertEquals("目标单不能为空", result.getMessages().get(0).getMessage());
        assertEquals(1, result.getMessages().size());
        assertEquals(1, status(valid.getId(), "1"));
        assertEquals(1, logs(valid.getId(), "反写规则_启用"));

        // Enabling a second time still leaves exactly one status row with "1", so a repeat adds no
        // duplicate.
        run("enable", valid.getId());
        assertEquals(1, status(valid.getId(), "1"));
    }

    @Test
    void disableWritesStatusAndLog() {
        CtWriteBackRuleMetadata rule = CtWriteBackRuleTest.saveRule("t" + DB.genGlobalLongId(), "0", null);
        run("enable", rule.getId());
        assertTrue(run("disable", rule.getId()).isSuccess());
        assertEquals(1, status(rule.getId(), "2"));
        assertEquals(1, logs(rule.getId(), "反写规则_禁用"));
    }

    @Test
    void deleteRefusesParentsAndForeignRules() {
        String target = "t" + DB.genGlobalLongId();
        CtWriteBackRuleMetadata parent = CtWriteBackRuleTest.saveRule(target, "0", null);
        CtWriteBackRuleMetadata ext = CtWriteBackRuleTest.saveRule(target, "2", parent.getId());
        CtWriteBackRuleMetadata foreign = new CtWriteBackRuleTemplate().CreateBlankRule();
        foreign.setIsv("other");
        CtWriteBackRuleWriter.save(foreign);

        // Only ext can be deleted: parent still has an extension pointing at it and foreign
        // belongs to ISV "other". The batch reports failure but still deletes ext, and the other
        // two keep status "2".
        OperationResult result = run("delete", parent.getId(), ext.getId(), foreign.getId());
        assertFalse(result.isSuccess());
        assertEquals(List.of(ext.getId()), result.getSuccessPkIds());
        assertEquals(1, status(parent.getId(), "2"));
        assertEquals(1, status(foreign.getId(), "2"));
        assertEquals(0, CtTestData.count("SELECT COUNT(*) FROM T_BOTP_WriteBackRule_S WHERE FId = ?", ext.getId()));
        // Deleting ext writes one log row for it with FType 4.
        assertEquals(1, CtTestData.count("SELECT COUNT(*) FROM T_META_BOTPLOG WHERE FMetaId = ? AND FType = ?",
                ext.getId(), 4));
        CtWriteBackRuleReader reader = new CtWriteBackRuleReader();
        assertNull(reader.loadMeta(ext.getId(), false));
        assertNotNull(reader.loadMeta(foreign.getId(), false));
        // With ext gone, parent has no extensions left, so the later delete of parent succeeds.
        assertFalse(reader.hadExtRules(parent.getId()));

        assertTrue(run("delete", parent.getId()).isSuccess());
        assertNull(reader.loadMeta(parent.getId(), false));
    }

    @Test
    void userIsvPrefersCustomParameter() {
        // Without the custom parameter, getUserIsv falls back to kd.isv, and isKindeeIsv is true
        // for "kingdee".
        System.setProperty("kd.isv", "kingdee");
        assertEquals("kingdee", CtRuleIsvHelper.getUserIsv());
        assertTrue(CtRuleIsvHelper.isKindeeIsv());
        // Once set, kd.param.BOS_EXTCONTROL_ISV_NAME takes precedence over kd.isv.
        System.setProperty("kd.param.BOS_EXTCONTROL_ISV_NAME", "custom");
        assertEquals("custom", CtRuleIsvHelper.getUserIsv());
        assertFalse(CtRuleIsvHelper.isKindeeIsv());
    }
}
