/*
 * Exercises saving, reading, versioning, caching and serializing of write-back rules against the
 * database. saveRule builds a blank rule with an en_US name "WB", source "src" and the given
 * target and dev type, and uses the parent id as both parent and master. Most tests use a fresh
 * target number so that loadRuleIds sees only their own rules. The reader field serves a test's
 * steps in order, while appGroupReadsItsOwnTableFirst builds its own reader after setting
 * kd.appGroup, which resetAppGroup clears after each test.
 */
package kd.bos.metadata.ctbotp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.entity.ctbotp.runtime.CtWriteBackRuleCache;
import kd.bos.entity.ctbotp.runtime.CtWriteBackRuleElement;
import kd.bos.service.botp.BOTPServiceFactory;
import kd.bos.service.botp.metadata.IWriteBackRuleReaderProxy;
import kd.bos.service.botp.metadata.IWriteBackRuleWriterProxy;

class CtWriteBackRuleTest {
    private final CtWriteBackRuleReader reader = new CtWriteBackRuleReader();

    @AfterEach
    void resetAppGroup() {
        System.clearProperty("kd.appGroup");
    }

    /**
     * A null parentId gives a top-level rule. In the tests below, devType "2" with a parent id
     * makes an extension of that rule, and "1" makes a rule whose original version is renewed with
     * the parent's.
     */
    static CtWriteBackRuleMetadata saveRule(String target, String devType, String parentId) {
        CtWriteBackRuleMetadata rule = new CtWriteBackRuleTemplate().CreateBlankRule();
        rule.getName().setItem("en_US", "WB");
        rule.setDevType(devType);
        rule.setParentId(parentId);
        rule.setMasterId(parentId);
        rule.getRuleElement().setSourceEntityNumber("src");
        rule.getRuleElement().setTargetEntityNumber(target);
        CtWriteBackRuleWriter.save(rule);
        return rule;
    }

    @Test
    void saveFillsBizAppVersionsAndStatus() {
        String target = "t" + DB.genGlobalLongId();
        // The entity-design row for the target supplies subsystem 7 and biz app "app1", and the
        // test expects save to copy both onto the rule.
        CtTestData.sql("INSERT INTO t_meta_entitydesign (FId, FNumber, FSubsysId, FBizAppId) VALUES (?, ?, ?, ?)",
                target, target, 7, "app1");
        CtWriteBackRuleMetadata rule = saveRule(target, "0", null);
        assertEquals("app1", rule.getBizappId());
        assertEquals(7, rule.getSubSysId());
        assertTrue(rule.getRuleElement().getOriVersion() > 0);
        // A newly saved rule gets a status row with "2".
        assertEquals(1, CtTestData.count("SELECT COUNT(*) FROM T_BOTP_WriteBackRule_S WHERE FId = ? AND FCustStatus = ?",
                rule.getId(), "2"));

        CtWriteBackRuleMetadata ext = saveRule(target, "2", rule.getId());
        assertTrue(ext.getRuleElement().getExtVersion() > 0);
        CtWriteBackRuleMetadata child = saveRule(target, "1", rule.getId());
        long childVersion = child.getRuleElement().getOriVersion();
        long extVersion = reader.loadMeta(ext.getId(), false).getRuleElement().getExtVersion();
        // Re-saving the parent renews the original version of the devType "1" child but leaves the
        // extension's ext version unchanged.
        CtWriteBackRuleWriter.save(reader.loadMeta(rule.getId(), false));
        assertNotEquals(childVersion, reader.loadMeta(child.getId(), false).getRuleElement().getOriVersion());
        assertEquals(extVersion, reader.loadMeta(ext.getId(), false).getRuleElement().getExtVersion());
    }

    @Test
    void readsStatusAndLeavesExtensionsOutAtRuntime() {
        String target = "t" + DB.genGlobalLongId();
        CtWriteBackRuleMetadata rule = saveRule(target, "0", null);
        CtWriteBackRuleMetadata ext = saveRule(target, "2", rule.getId());
        assertEquals("2", reader.loadMeta(rule.getId(), false).getRuleElement().getCustStatus());
        // An unknown code such as "X" reads back as "1", and so does a rule whose status row has
        // been deleted.
        CtTestData.sql("UPDATE T_BOTP_WriteBackRule_S SET FCustStatus = ? WHERE FId = ?", "X", rule.getId());
        assertEquals("1", reader.loadMeta(rule.getId(), false).getRuleElement().getCustStatus());
        CtTestData.sql("DELETE FROM T_BOTP_WriteBackRule_S WHERE FId = ?", rule.getId());
        assertEquals("1", reader.loadMeta(rule.getId(), false).getRuleElement().getCustStatus());

        // Passing false includes the extension; passing true leaves it out, and loadRules likewise
        // returns only the one rule.
        assertEquals(Set.of(rule.getId(), ext.getId()), new HashSet<>(reader.loadRuleIds(target, false)));
        assertEquals(List.of(rule.getId()), reader.loadRuleIds(target, true));
        assertEquals(1, reader.loadRules(target).size());
        // loadMetas keeps the order of the ids and puts null for an id with no rule; a null list
        // gives an empty list.
        List<CtWriteBackRuleMetadata> metas = reader.loadMetas(Arrays.asList(rule.getId(), "missing"), false, false);
        assertEquals(rule.getId(), metas.get(0).getId());
        assertNull(metas.get(1));
        assertTrue(reader.loadMetas(null, false, false).isEmpty());
    }

    @Test
    void appGroupReadsItsOwnTableFirst() {
        String target = "t" + DB.genGlobalLongId();
        CtWriteBackRuleMetadata rule = saveRule(target, "0", null);
        // The g2 table is created empty with the main table's columns. While it has no rows for
        // the target, the app-group reader falls back to the main table.
        CtTestData.sql("CREATE TABLE IF NOT EXISTS T_BOTP_WriteBackRule_g2 AS SELECT * FROM T_BOTP_WriteBackRule WHERE 1 = 0");
        System.setProperty("kd.appGroup", "g2");
        CtWriteBackRuleReader grayReader = new CtWriteBackRuleReader();
        assertEquals(List.of(rule.getId()), grayReader.loadRuleIds(target, true));
        assertEquals(rule.getId(), grayReader.loadMeta(rule.getId(), true).getId());

        // The row is copied into g2 under id "g" plus the rule id, with FSysStatus "G". Once g2
        // has rows they replace the main table's: only the g-prefixed id is listed, and its status
        // comes from g2.
        CtTestData.sql("INSERT INTO T_BOTP_WriteBackRule_g2 SELECT * FROM T_BOTP_WriteBackRule WHERE FId = ?", rule.getId());
        CtTestData.sql("UPDATE T_BOTP_WriteBackRule_g2 SET FId = ?, FSysStatus = ? WHERE FId = ?", "g" + rule.getId(),
                "G", rule.getId());
        assertEquals(List.of("g" + rule.getId()), grayReader.loadRuleIds(target, true));
        assertEquals("G", grayReader.loadMeta("g" + rule.getId(), true).getRuleElement().getSysStatus());
    }

    @Test
    void versionRowsAreSavedOnceAndReadBackWithLanguages() {
        CtWriteBackRuleMetadata rule = saveRule("t" + DB.genGlobalLongId(), "0", null);
        CtWriteBackRuleElement element = reader.loadMeta(rule.getId(), true).getRuleElement();
        LocaleString zhOnly = new LocaleString();
        zhOnly.setItem("zh_CN", "反写规则");
        // The element now carries only a zh_CN name, yet the version read back still has the en_US
        // name "WB".
        element.setName(zhOnly);
        // saveRuleVar returns the version row id and caches it under the rule id, the original
        // version and ext version 0.
        long verId = CtWriteBackRuleWriter.saveRuleVar(element);
        assertEquals(verId, CtWriteBackRuleCache.loadRuleVerId(rule.getId(), element.getOriVersion(), 0L));
        CtWriteBackRuleCache.clearAllRuleCache();
        // After the cache is cleared, saving the same element returns the same id and leaves one
        // row for the rule, so an existing version row is found in the table rather than
        // duplicated.
        assertEquals(verId, CtWriteBackRuleWriter.saveRuleVar(element));
        assertEquals(1, CtTestData.count("SELECT COUNT(*) FROM T_BOTP_WriteBackRuleVer WHERE FRuleId = ?", rule.getId()));

        CtWriteBackRuleElement version = reader.loadRuleVer(verId);
        assertEquals(element.getOriVersion(), version.getOriVersion());
        assertEquals("WB", version.getName().getItem("en_US"));
        // An unknown version id gives an element whose id is null, not a null element.
        assertNull(reader.loadRuleVer(-1L).getId());
    }

    @Test
    void hadExtRulesForExtensionOrMaster() {
        String target = "t" + DB.genGlobalLongId();
        CtWriteBackRuleMetadata rule = saveRule(target, "0", null);
        // hadExtRules becomes true once an extension exists, whether asked with the master's id or
        // with the extension's own id.
        assertFalse(reader.hadExtRules(rule.getId()));
        CtWriteBackRuleMetadata ext = saveRule(target, "2", rule.getId());
        assertTrue(reader.hadExtRules(rule.getId()));
        assertTrue(reader.hadExtRules(ext.getId()));
    }

    @Test
    void proxiesFromServiceFactory() {
        String target = "t" + DB.genGlobalLongId();
        CtWriteBackRuleMetadata rule = saveRule(target, "0", null);
        CtWriteBackRuleMetadata child = saveRule(target, "1", rule.getId());
        IWriteBackRuleReaderProxy readerProxy = (IWriteBackRuleReaderProxy) BOTPServiceFactory
                .getSingletonService(IWriteBackRuleReaderProxy.class);
        // buildXml returns XML containing the target number, and an empty string for an unknown
        // id.
        assertTrue(readerProxy.buildXml(rule.getId(), false, false).contains(target));
        assertEquals("", readerProxy.buildXml("missing", false, false));

        IWriteBackRuleWriterProxy writerProxy = (IWriteBackRuleWriterProxy) BOTPServiceFactory
                .getSingletonService(IWriteBackRuleWriterProxy.class);
        // Puts version id 5 in the cache under the rule id, original version 1 and ext version 0,
        // so that clearCache can be seen removing it.
        CtWriteBackRuleCache.cacheRuleVerId(rule.getId(), 1L, 0L, 5L);
        writerProxy.clearCache(new String[] { rule.getId() });
        assertNull(CtWriteBackRuleCache.loadRuleVerId(rule.getId(), 1L, 0L));
        // updateInheritRuleVer on the parent renews the child's original version, as re-saving the
        // parent does.
        writerProxy.updateInheritRuleVer(rule.getId());
        assertNotEquals(child.getRuleElement().getOriVersion(),
                reader.loadMeta(child.getId(), false).getRuleElement().getOriVersion());
    }

    @Test
    void deleteAndDisabledExtensions() {
        String target = "t" + DB.genGlobalLongId();
        CtWriteBackRuleMetadata disabled = saveRule(target, "0", null);
        CtWriteBackRuleMetadata enabled = new CtWriteBackRuleTemplate().CreateBlankRule();
        enabled.getRuleElement().setCustStatus("1");
        CtWriteBackRuleWriter.save(enabled);
        HashSet<String> ids = new HashSet<>(Set.of(disabled.getId(), enabled.getId()));
        // From the two ids, loadDisableExtend returns only the rule saved with status "2" and
        // drops the one saved with "1".
        assertEquals(Set.of(disabled.getId()), new CtWriteBackRuleMetaDaoPlugin().loadDisableExtend(ids));

        // delete returns a map whose "success" entry is Boolean.TRUE once the rule is removed.
        assertEquals(Boolean.TRUE, CtWriteBackRuleWriter.delete(new String[] { disabled.getId() }).get("success"));
        assertNull(reader.loadMeta(disabled.getId(), false));
    }

    @Test
    void templateRoundTrips() {
        CtWriteBackRuleTemplate template = new CtWriteBackRuleTemplate();
        CtWriteBackRuleMetadata rule = saveRule("t" + DB.genGlobalLongId(), "0", null);
        Map<String, Object> map = template.serializeToMap(rule);
        CtWriteBackRuleMetadata fromMap = template.deserializeFromMap(map, null);
        assertEquals(rule.getRuleElement().getOriVersion(), fromMap.getRuleElement().getOriVersion());
        assertEquals("WB", fromMap.getName().getItem("en_US"));

        CtWriteBackRuleMetadata changed = template.deserializeFromMap(map, null);
        changed.getRuleElement().setSourceEntityNumber("other");
        // The diff holds only what differs from rule, so the unchanged target number is absent.
        // getMetadata applies the diff to rule and yields the new source with the base's target.
        String diff = template.buildDiffXml(changed, rule, false);
        assertFalse(diff.contains(rule.getRuleElement().getTargetEntityNumber()));
        CtWriteBackRuleMetadata merged = template.getMetadata(diff, rule);
        assertEquals("other", merged.getRuleElement().getSourceEntityNumber());
        assertEquals(rule.getRuleElement().getTargetEntityNumber(), merged.getRuleElement().getTargetEntityNumber());

        String json = template.serializeToJSONString(rule, null);
        // The JSON form deserializes to a rule with the same id.
        CtWriteBackRuleMetadata fromJson = (CtWriteBackRuleMetadata) template.deserializeFromJSONString(json, null);
        assertEquals(rule.getId(), fromJson.getId());
    }
}
