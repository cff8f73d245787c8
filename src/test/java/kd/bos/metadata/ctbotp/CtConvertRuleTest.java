/*
 * Integration tests for saving, reading, versioning and serializing cross-tenant convert rules.
 * They run through CtConvertRuleWriter, CtConvertRuleReader, CtConvertRuleTemplate and the reader
 * proxy, against the database and CtTestData fixtures. The saved rules are then found by id, by
 * tenants plus entities, and by entities alone. Extensions (devType "2") and inheriting children
 * (devType "1") are checked for the version ids they take from their parent. Two system properties
 * change reader and template behaviour, and both are cleared after each test.
 */
package kd.bos.metadata.ctbotp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.entity.ctbotp.CtConvertRuleElement;
import kd.bos.exception.KDBizException;
import kd.bos.service.botp.BOTPServiceFactory;
import kd.bos.service.botp.metadata.ICtBOTPMetadataReaderProxy;

class CtConvertRuleTest {
    private final CtTestData data = new CtTestData();
    private final CtConvertRuleReader reader = new CtConvertRuleReader();

    /**
     * Clears both properties so one test's app group or ignore-PK setting cannot change table
     * choice or deserialization in the next test.
     */
    @AfterEach
    void resetSettings() {
        System.clearProperty("kd.appGroup");
        System.clearProperty("kd.mc.BOTP_METADATA_DESERIALIZE_IGNORE_PK");
    }

    /**
     * A fresh entity number on every call keeps lookups by entity free of rows from other runs.
     */
    private String entity() {
        return "e" + DB.genGlobalLongId();
    }

    @Test
    void saveWritesVersionAndStatusAndSyncSaveKeepsVersion() {
        // A blank template rule starts out disabled. Saving it must write a status row with
        // FEnabled "0" and the tenant path, and must set a positive version id back on the object
        // that was passed in.
        CtConvertRuleMetadata rule = new CtConvertRuleTemplate().CreateBlankRule();
        assertFalse(rule.getRuleElement().isEnabled());
        rule.getRuleElement().setTenantPath(data.pathNumber);
        rule.getRuleElement().setSourceEntityNumber(entity());
        assertEquals(Boolean.TRUE, CtConvertRuleWriter.save(rule).get("success"));
        long version = rule.getRuleElement().getCurrentVerId();
        assertTrue(version > 0);
        assertEquals(1, CtTestData.count("SELECT COUNT(*) FROM T_CTBOTP_ConvertRule_S WHERE FId = ? AND FEnabled = ?"
                + " AND FTenantPath = ?", rule.getId(), "0", data.pathNumber));

        // Saving the same rule in map form creates a new version id.
        Map<String, Object> map = new CtConvertRuleTemplate().serializeToMap(rule);
        CtConvertRuleWriter.save(map);
        long mapVersion = reader.loadMeta(rule.getId(), false).getRuleElement().getCurrentVerId();
        assertNotEquals(version, mapVersion);

        CtConvertRuleMetadata loaded = reader.loadMeta(rule.getId(), false);
        // The modify date is zeroed first so the test can show that syncRuleSave writes a fresh
        // date while leaving the current version id unchanged.
        loaded.setModifyDate(new Date(0));
        CtConvertRuleWriter.syncRuleSave(loaded);
        CtConvertRuleMetadata synced = reader.loadMeta(rule.getId(), false);
        assertEquals(mapVersion, synced.getRuleElement().getCurrentVerId());
        assertTrue(synced.getModifyDate().getTime() > 0);
    }

    @Test
    void loadMetaFillsStatusAndTenantsFromTenantPath() {
        CtConvertRuleMetadata rule = data.saveRule(entity(), entity());
        // The unknown id "missing" is skipped rather than returned as null, so the batch holds
        // only one rule.
        List<CtConvertRuleMetadata> rules = reader.batchLoadMeta(new String[] { rule.getId(), "missing" }, false);
        assertEquals(1, rules.size());
        CtConvertRuleElement element = rules.get(0).getRuleElement();
        assertTrue(element.isEnabled());
        assertEquals(rule.getRuleElement().getSourceEntityNumber(), element.getSourceEntityNumber());
        // The tenant fields are derived from the tenant path. The source data center is expected
        // to be the source tenant plus "_acc", and the target account number the target tenant
        // plus "_no".
        assertEquals(data.source, element.getSourceTenant());
        assertEquals(data.source + "_acc", element.getSourceDataCenter());
        assertEquals(data.target + "_no", element.getTargetAccountNumber());
        assertEquals(rule.getName().getLocaleValue(), rules.get(0).getName().getLocaleValue());
    }

    @Test
    void findRulesBetweenTenantsAndEntities() {
        String source = entity();
        String target = entity();
        CtConvertRuleMetadata base = data.saveRule(source, target);
        CtConvertRuleMetadata ext = extensionOf(base);

        // With the final flag false, the lookup returns both the base rule and its extension. With
        // the flag true, only the base rule is returned. In the same way, loadRules yields one
        // rule while both forms of loadMetas yield two.
        Set<String> all = new HashSet<>(reader.loadRuleIds(data.source, data.source + "_acc", source, data.target,
                data.target + "_acc", target, false));
        assertEquals(Set.of(base.getId(), ext.getId()), all);
        assertEquals(List.of(base.getId()), reader.loadRuleIds(data.source, data.source + "_acc", source, data.target,
                data.target + "_acc", target, true));
        assertEquals(1, reader.loadRules(data.source, data.source + "_acc", source, data.target, data.target + "_acc",
                target).size());
        assertEquals(2, reader.loadMetas(data.source, data.source + "_acc", source, data.target, data.target + "_acc",
                target).size());
        assertEquals(2, reader.loadMetas(source, target).size());

        // Swapping the source and target tenant sides makes loadRuleIds throw KDBizException
        // instead of returning an empty list.
        assertThrows(KDBizException.class, () -> reader.loadRuleIds(data.target, data.target + "_acc", source,
                data.source, data.source + "_acc", target, true));
    }

    /**
     * Saves an extension of parent with devType "2". Its parent id and master id are both the
     * parent's id, and it copies the parent's entity numbers along with the fixture tenant path.
     */
    private CtConvertRuleMetadata extensionOf(CtConvertRuleMetadata parent) {
        CtConvertRuleMetadata ext = new CtConvertRuleTemplate().CreateBlankRule();
        ext.setDevType("2");
        ext.setParentId(parent.getId());
        ext.setMasterId(parent.getId());
        ext.getRuleElement().setSourceEntityNumber(parent.getRuleElement().getSourceEntityNumber());
        ext.getRuleElement().setTargetEntityNumber(parent.getRuleElement().getTargetEntityNumber());
        ext.getRuleElement().setTenantPath(data.pathNumber);
        CtConvertRuleWriter.save(ext);
        return ext;
    }

    @Test
    void versionSnapshotReadThroughProxy() {
        String source = entity();
        String target = entity();
        CtConvertRuleMetadata rule = data.saveRule(source, target);
        // saveRuleVer returns a positive id. Calling it again with no change returns the same id,
        // so a repeated call does not create a second version.
        long verId = CtConvertRuleWriter.saveRuleVer(rule.getId());
        assertTrue(verId > 0);
        assertEquals(verId, CtConvertRuleWriter.saveRuleVer(rule.getId()));

        ICtBOTPMetadataReaderProxy proxy = (ICtBOTPMetadataReaderProxy) BOTPServiceFactory
                .getSingletonService(ICtBOTPMetadataReaderProxy.class);
        // The latest rule text contains the current version id. Loading by that id with an empty
        // extension id yields the same text, while the unknown pair "1" and "2" yields null.
        String latest = proxy.loadCtConvertRule(rule.getId());
        assertTrue(latest.contains(String.valueOf(rule.getRuleElement().getCurrentVerId())));
        assertEquals(latest, proxy.loadCtConvertRuleByVerId(rule.getId(),
                String.valueOf(rule.getRuleElement().getCurrentVerId()), ""));
        assertNull(proxy.loadCtConvertRuleByVerId(rule.getId(), "1", "2"));
        assertEquals(List.of(latest), proxy.loadCtConvertRules(data.source, data.source + "_acc", source, data.target,
                data.target + "_acc", target));
        assertEquals(List.of(rule.getId()), proxy.loadCtConvertRuleIds(data.source, data.source + "_acc", source,
                data.target, data.target + "_acc", target));
        // Clears the cache through the proxy. It only needs to run without error, so nothing is
        // asserted.
        proxy.clearAllCtConvertRuleCache();
    }

    @Test
    void extensionTakesParentVersionAndParentSaveResavesInheritingRules() {
        CtConvertRuleMetadata parent = data.saveRule(entity(), entity());
        CtConvertRuleMetadata ext = extensionOf(parent);
        // An extension saved after its parent carries the parent's current version id and its own
        // positive extension version id. The extension version id survives a reload, and the
        // source entity number comes back matching the parent's.
        assertEquals(parent.getRuleElement().getCurrentVerId(), ext.getRuleElement().getCurrentVerId());
        assertTrue(ext.getRuleElement().getExtVerId() > 0);
        CtConvertRuleMetadata loadedExt = reader.loadMeta(ext.getId(), false);
        assertEquals(ext.getRuleElement().getExtVerId(), loadedExt.getRuleElement().getExtVerId());
        assertEquals(parent.getRuleElement().getSourceEntityNumber(), loadedExt.getRuleElement().getSourceEntityNumber());

        // A child with devType "1" under the same parent gets a new version id when the parent is
        // saved again. This shows that a parent save re-saves the rules that inherit from it.
        CtConvertRuleMetadata child = new CtConvertRuleTemplate().CreateBlankRule();
        child.setDevType("1");
        child.setParentId(parent.getId());
        child.getRuleElement().setTenantPath(data.pathNumber);
        CtConvertRuleWriter.save(child);
        long childVersion = reader.loadMeta(child.getId(), false).getRuleElement().getCurrentVerId();
        CtConvertRuleWriter.save(parent);
        assertNotEquals(childVersion, reader.loadMeta(child.getId(), false).getRuleElement().getCurrentVerId());
    }

    @Test
    void loadDisableExtendReturnsDisabledIds() {
        CtConvertRuleMetadata enabled = data.saveRule(entity(), entity());
        // Saved without being enabled, this rule is the only id returned from the three ids passed
        // in. The unknown "none" is ignored, and an empty input set gives an empty result.
        CtConvertRuleMetadata disabled = new CtConvertRuleTemplate().CreateBlankRule();
        CtConvertRuleWriter.save(disabled);
        HashSet<String> ids = new HashSet<>(Set.of(enabled.getId(), disabled.getId(), "none"));
        assertEquals(Set.of(disabled.getId()), new CtConvertRuleMetaDaoPlugin().loadDisableExtend(ids));
        assertTrue(new CtConvertRuleMetaDaoPlugin().loadDisableExtend(new HashSet<>()).isEmpty());
    }

    @Test
    void templateRoundTrips() {
        CtConvertRuleTemplate template = new CtConvertRuleTemplate();
        CtConvertRuleMetadata parent = data.saveRule(entity(), entity());
        CtConvertRuleMetadata rule = reader.loadMeta(parent.getId(), false);
        // Adds an English name and sync type "B" so each round trip below can show these values
        // survive.
        rule.getName().setItem("en_US", "Rule");
        rule.getRuleElement().setSyncType("B");

        // A round trip through the map form with a null base keeps both the English name and the
        // version id.
        CtConvertRuleMetadata fromMap = template.deserializeFromMap(template.serializeToMap(rule), null);
        assertEquals("Rule", fromMap.getName().getItem("en_US"));
        assertEquals(rule.getRuleElement().getCurrentVerId(), fromMap.getRuleElement().getCurrentVerId());

        // The diff against the parent leaves out the unchanged source entity number. getMetadata
        // restores it from the parent, and the test checks this under both settings of the
        // ignore-PK property.
        String diff = template.buildDiffXml(rule, parent, false);
        assertFalse(diff.contains(parent.getRuleElement().getSourceEntityNumber()));
        for (String ignorePk : new String[] { "true", "false" }) {
            System.setProperty("kd.mc.BOTP_METADATA_DESERIALIZE_IGNORE_PK", ignorePk);
            CtConvertRuleMetadata merged = template.getMetadata(diff, parent);
            assertEquals("B", merged.getRuleElement().getSyncType());
            assertEquals("Rule", merged.getName().getItem("en_US"));
            assertEquals(parent.getRuleElement().getSourceEntityNumber(), merged.getRuleElement().getSourceEntityNumber());
        }

        String json = template.serializeToJSONString(rule, null);
        CtConvertRuleMetadata fromJson = (CtConvertRuleMetadata) template.deserializeFromJSONString(json, null);
        assertEquals(rule.getRuleElement().getTenantPath(), fromJson.getRuleElement().getTenantPath());

        // The XML for a saved rule contains its source entity number. An unknown id yields an
        // empty string, not null.
        String xml = reader.buildXml(rule.getId(), false, false);
        assertTrue(xml.contains(rule.getRuleElement().getSourceEntityNumber()));
        assertEquals("", reader.buildXml("missing", false, false));
    }

    @Test
    void appGroupReadsItsOwnTablesFirst() {
        CtConvertRuleMetadata rule = data.saveRule(entity(), entity());
        // CREATE TABLE AS SELECT with WHERE 1 = 0 copies the columns of the rule table and the
        // status table into empty "_g1" tables.
        for (String table : new String[] { "T_CTBOTP_ConvertRule", "T_CTBOTP_ConvertRule_S" }) {
            CtTestData.sql("CREATE TABLE IF NOT EXISTS " + table + "_g1 AS SELECT * FROM " + table + " WHERE 1 = 0");
        }
        // With app group "g1" set and its tables still empty, the reader still finds the rule.
        // This shows it falls back to the base tables.
        System.setProperty("kd.appGroup", "g1");
        String source = rule.getRuleElement().getSourceEntityNumber();
        String target = rule.getRuleElement().getTargetEntityNumber();
        assertNotNull(reader.loadMeta(rule.getId(), false));
        assertEquals(List.of(rule.getId()), reader.loadRuleIds(source, target, false));

        // Copies the rule into the group table under id "gray" with status "G". The lookup by
        // entities then returns only "gray", so the group table wins whenever it holds a match.
        CtTestData.sql("INSERT INTO T_CTBOTP_ConvertRule_g1 SELECT * FROM T_CTBOTP_ConvertRule WHERE FId = ?", rule.getId());
        CtTestData.sql("UPDATE T_CTBOTP_ConvertRule_g1 SET FId = ?, FSysStatus = ? WHERE FId = ?", "gray", "G",
                rule.getId());
        assertEquals(List.of("gray"), reader.loadRuleIds(source, target, false));
        assertEquals("G", reader.loadMeta("gray", false).getRuleElement().getSysStatus());
    }
}
