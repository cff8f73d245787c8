/*
 * Tests for building a CtRuleTreeNode tree from convert rules, for the labels and rebuilt metadata
 * that tree produces, for a rule's locale items, and for deploying and importing a rule as files
 * and design metadata. namedRule supplies a blank rule with Chinese and English texts on its name,
 * entities and apps. It also gives the rule a fresh source entity number and the fixture tenant
 * path. kd.isv is cleared after each test.
 */
package kd.bos.metadata.ctbotp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.deploy.DeployFile;

class CtRuleTreeTest {
    private final CtTestData data = new CtTestData();

    @AfterEach
    void resetIsv() {
        System.clearProperty("kd.isv");
    }

    private CtConvertRuleMetadata namedRule() {
        CtConvertRuleMetadata rule = new CtConvertRuleTemplate().CreateBlankRule();
        rule.getName().setItem("en_US", "Rule");
        rule.getRuleElement().getSourceEntityName().setItem("zh_CN", "源单");
        rule.getRuleElement().getSourceEntityName().setItem("en_US", "Source");
        rule.getRuleElement().getTargetEntityName().setItem("zh_CN", "目标单");
        rule.getRuleElement().getsBizAppName().setItem("zh_CN", "源应用");
        rule.getRuleElement().gettBizAppName().setItem("zh_CN", "目标应用");
        rule.getRuleElement().setSourceEntityNumber("a" + DB.genGlobalLongId());
        rule.getRuleElement().setTenantPath(data.pathNumber);
        return rule;
    }

    @Test
    void buildsTreeWithLabelsAndRebuildsChildOverParent() {
        CtConvertRuleMetadata parent = namedRule();
        parent.getRuleElement().setEnabled(true);
        CtConvertRuleMetadata child = namedRule();
        child.setDevType("1");
        child.setParentId(parent.getId());
        child.getRuleElement().setSourceEntityNumber(parent.getRuleElement().getSourceEntityNumber());
        child.getRuleElement().setSyncType("S");
        // The orphan names a parent id that no rule has. The tree therefore leaves it out, and
        // searchRule finds nothing for it.
        CtConvertRuleMetadata orphan = namedRule();
        orphan.setParentId("missing");

        // Only the parent sits directly under the root, and the child nests beneath the parent.
        // The parent node is modifiable, its locale ids combine zh_CN and en_US, and
        // mergeAllChildren counts two rules: the parent and the child.
        CtRuleTreeNode root = CtRuleTreeNode.BuildRuleTree(List.of(parent, child, orphan));
        assertEquals(Set.of(parent.getId()), root.getChildren().keySet());
        CtRuleTreeNode parentNode = root.getChildren().get(parent.getId());
        assertEquals(Set.of(child.getId()), parentNode.getChildren().keySet());
        assertTrue(parentNode.isCanModify());
        assertEquals(Set.of("zh_CN", "en_US"), parentNode.getLocaleIds());
        assertNull(root.searchRule(orphan.getId()));
        assertEquals(2, root.mergeAllChildren().size());

        // The labels reflect each node's state. The root's label and the enabled parent's label
        // differ in their enabled status, and the child's label marks it as both inherited and
        // disabled. The child's tree node points to the parent's id.
        TreeNode tree = root.buildTreeNodes();
        assertEquals("全部规则(原始,已停用)", tree.getText());
        assertEquals("转换规则(原始,已启用)", tree.getChildren().get(0).getText());
        TreeNode childNode = root.searchRule(child.getId()).buildTreeNode();
        assertEquals("转换规则(继承,已停用)", childNode.getText());
        assertEquals(parent.getId(), childNode.getParentid());

        // Rebuilding the child through the tree keeps its own id, parent id, sync type "S" and
        // English source name. The root has no rule of its own, so rebuilding it gives null.
        CtConvertRuleMetadata rebuilt = root.searchRule(child.getId()).deserialize(root);
        assertEquals(child.getId(), rebuilt.getId());
        assertEquals(parent.getId(), rebuilt.getParentId());
        assertEquals("S", rebuilt.getRuleElement().getSyncType());
        assertEquals("Source", rebuilt.getRuleElement().getSourceEntityName().getItem("en_US"));
        assertNull(root.deserialize(root));

        // When kd.isv and the rule's isv differ, buildRuleNode marks the node as not modifiable.
        System.setProperty("kd.isv", "mine");
        orphan.setIsv("theirs");
        assertFalse(CtRuleTreeNode.buildRuleNode(null, orphan, "mine").isCanModify());
    }

    @Test
    void localeItemsHoldNameAndEntityAndAppNames() {
        Set<String> texts = new HashSet<>();
        // Gathers every text from every locale item. The expected set shows that the blank rule's
        // default name, the English name, and all the entity and app names are included.
        for (Map<String, ILocaleValue<?>> item : namedRule().getLocaleItems()) {
            for (ILocaleValue<?> value : item.values()) {
                value.values().forEach(text -> texts.add(String.valueOf(text)));
            }
        }
        assertEquals(Set.of("转换规则", "Rule", "源单", "Source", "目标单", "源应用", "目标应用"), texts);
    }

    @Test
    void deployFilesAndImport() {
        CtConvertRuleMetadata rule = namedRule();
        rule.getRuleElement().setTargetEntityNumber("b");
        CtConvertRuleWriter.save(rule);
        // The first deploy file is named source entity, "_b_" and the id, with suffix ".ctcr".
        // Each remaining file is that same name plus one locale and ".ctcrx", one file for each of
        // zh_CN and en_US. The file at index 1 contains the rule id.
        List<DeployFile> files = CtMetadataDao.getCtConvertRuleDeployFile(rule.getId());
        String name = rule.getRuleElement().getSourceEntityNumber() + "_b_" + rule.getId();
        assertEquals(name + ".ctcr", files.get(0).getFileName());
        Set<String> localeFiles = new HashSet<>();
        files.subList(1, files.size()).forEach(file -> localeFiles.add(file.getFileName()));
        assertEquals(Set.of(name + ".zh_CN.ctcrx", name + ".en_US.ctcrx"), localeFiles);
        assertTrue(files.get(1).getContent().contains(rule.getId()));

        CtConvertRuleMetadata imported = namedRule();
        // Converts a rule that was never saved into design metadata, using a diff built against a
        // null base.
        DesignCtConvertRuleMeta design = (DesignCtConvertRuleMeta) imported
                .convertToDesignMeta(new CtConvertRuleTemplate().buildDiffXml(imported, null, false));
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
                .getDistributeSessionlessCache("CtConvertRule", new DistributeCacheHAPolicy(true, true));
        // Seeds the cache so the assertion after the deploy shows the entry was evicted.
        cache.put(imported.getId(), "cached");
        // The first deploy sets a positive modifier id and stores a design row that
        // BusinessDataReader can load.
        design.deployMetadata();
        assertTrue(design.getModifierId() > 0);
        assertTrue(BusinessDataReader.read(imported.getId(),
                OrmUtils.getDataEntityType(DesignCtConvertRuleMeta.class), false) != null);
        assertNull(cache.get(imported.getId()));
        // After two deploys, the log holds one row of type 1 and two rows of type 2 for this id.
        design.deployMetadata();
        assertEquals(1, CtTestData.count("SELECT COUNT(*) FROM T_META_BOTPLOG WHERE FMetaId = ? AND FType = ?",
                imported.getId(), 1));
        assertEquals(2, CtTestData.count("SELECT COUNT(*) FROM T_META_BOTPLOG WHERE FMetaId = ? AND FType = ?",
                imported.getId(), 2));
    }
}
