/*
 * Holds one conversion rule as a serializable tree node, and turns a flat list of
 * CtConvertRuleMetadata into a tree under a synthetic root whose id is "0". BuildRuleTree calls
 * buildRuleNode for each rule. That call stores the rule's diff XML against its parent rule inside
 * a JSON design string, together with the rule's locale values; BuildRuleTree then links the nodes
 * by parentId. buildTreeNodes and buildTreeNode turn nodes into display TreeNodes. deserialize
 * goes the other way: it rebuilds the metadata from designJson, first rebuilding the parent found
 * through searchRule on the root, then writes the stored locale values back. The newed, changed
 * and deleted flags start false in the full constructor and change only through their setters.
 */
package kd.bos.metadata.ctbotp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.isv.ISVService;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.lang.LangWriter;
import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class CtRuleTreeNode implements Serializable {
    /**
     * Resource project name passed to ResManager for every label this class loads.
     */
    private final static String BOS_DESIGNER_PLUGIN = "bos-botp-formplugin";

    private static final long serialVersionUID = -83360075095010596L;

    @ApiParam("规则唯一标识")
    private String id;

    @ApiParam("名称")
    private String name;

    @ApiParam("父ID")
    private String parentId;

    @ApiParam("类型")
    private String devType;

    @ApiParam("设计时字符串")
    private String designJson;

    @ApiParam("开启状态")
    private boolean enabled;

    @ApiParam("是否能修改")
    private boolean canModify;

    @ApiParam("新建")
    private boolean newed;

    @ApiParam("修改")
    private boolean changed;

    @ApiParam("删除")
    private boolean deleted;

    /**
     * Each list entry maps a property key to its per-locale values, copied from the rule's
     * ILocaleValue maps in buildRuleNode; deserialize hands the list to LangWriter.
     */
    @ApiParam("多语言词条")
    private List<Map<String, Map<String, Object>>> localeItems = new ArrayList<>();

    /**
     * Union of the locale ids found across localeItems; deserialize removes null and the current
     * request language from this set in place.
     */
    @ApiParam("词条中含有的语种")
    private Set<String> localeIds = new HashSet<>();


    /**
     * Keyed by child rule id, so a second child with the same id replaces the first; HashMap
     * iteration gives no fixed order to buildTreeNodes or mergeAllChildren.
     */
    private Map<String, CtRuleTreeNode> children = new HashMap<>();

    /**
     * Leaves id, name and the other strings null, with the collections as their field initializers
     * create them.
     */
    @Deprecated
    public CtRuleTreeNode() {
    }

    /**
     * 创建实例。
     */
    public CtRuleTreeNode(String id, String name, String parentId, String devType, String designJson) {
        this.id = id;
        this.name = name;
        this.parentId = parentId;
        this.devType = devType;
        this.designJson = designJson;
        this.newed = false;
        this.changed = false;
        this.deleted = false;
        this.children = new HashMap<>();
    }

    public List<Map<String, Map<String, Object>>> getLocaleItems() {
        return this.localeItems;
    }

    public void setLocaleItems(List<Map<String, Map<String, Object>>> localeItems) {
        this.localeItems = localeItems;
    }


    /**
     * 唯一ID
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * 名称
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 父ID
     */
    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }


    /**
     * 开发生成类型
     */
    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    /**
     * 序列化后的json
     */
    public String getDesignJson() {
        return this.designJson;
    }

    public void setDesignJson(String xml) {
        this.designJson = xml;
    }

    /**
     * 子节点
     */
    public Map<String, CtRuleTreeNode> getChildren() {
        return this.children;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Set<String> getLocaleIds() {
        return this.localeIds;
    }

    public void setLocaleIds(Set<String> localeIds) {
        this.localeIds = localeIds;
    }

    public boolean isCanModify() {
        return this.canModify;
    }

    public void setCanModify(boolean canModify) {
        this.canModify = canModify;
    }

    public boolean isNewed() {
        return newed;
    }

    public void setNewed(boolean newed) {
        this.newed = newed;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * 构建规则树
     */
    public static CtRuleTreeNode BuildRuleTree(List<CtConvertRuleMetadata> ruleMetadatas) {
        // Synthetic root with id "0", devType "0" and empty parentId and designJson, so calling
        // deserialize on it returns null.
        CtRuleTreeNode rootNode = new CtRuleTreeNode("0", ResManager.loadKDString("全部规则", "ConvertRuleEdit_48", BOS_DESIGNER_PLUGIN), "", "0", "");
        String currentIsv = ISVService.getISVInfo().getId();
        // Id index so each rule can find its parent metadata for the diff; when two rules share an
        // id, the later one wins.
        Map<String, CtConvertRuleMetadata> ruleMap = new HashMap<>(16);
        for (CtConvertRuleMetadata ruleMetadata : ruleMetadatas) {
            ruleMap.put(ruleMetadata.getId(), ruleMetadata);
        }
        Map<String, CtRuleTreeNode> nodes = new HashMap<>(16);
        //生成节点
        CtConvertRuleMetadata parentRuleMeta;
        for (CtConvertRuleMetadata ruleMetadata : ruleMetadatas) {
            // Reset on each pass so a rule whose parent is blank or absent from the list is diffed
            // against null, not against the previous rule's parent.
            parentRuleMeta = null;
            if (StringUtils.isNotBlank(ruleMetadata.getParentId())) {
                parentRuleMeta = ruleMap.get(ruleMetadata.getParentId());
            }
            CtRuleTreeNode node = buildRuleNode(parentRuleMeta, ruleMetadata, currentIsv);
            nodes.put(ruleMetadata.getId(), node);
        }

        //建立父子关系
        for (CtRuleTreeNode node : nodes.values()) {
            if (StringUtils.isBlank(node.getParentId())) {
                rootNode.children.put(node.getId(), node);
            } else {
                CtRuleTreeNode parentNode = nodes.get(node.getParentId());
                if (parentNode != null) {
                    parentNode.getChildren().put(node.getId(), node);
                }
            }
        }
        return rootNode;
    }

    /**
     * Besides building the node, this can modify the passed metadata by setting its ISV.
     */
    public static CtRuleTreeNode buildRuleNode(CtConvertRuleMetadata parentRuleMeta, CtConvertRuleMetadata ruleMetadata, String currentIsv) {
        CtConvertRuleTemplate template = new CtConvertRuleTemplate();
        //kingdee 环境保存
        boolean isKingdee = StringUtils.equals(currentIsv,"kingdee");
        // When the current ISV equals the checked literal and the rule has no ISV, the rule is
        // stamped with the current ISV, which also makes canModify true further down.
        if (isKingdee && StringUtils.isBlank(ruleMetadata.getIsv())) {
            ruleMetadata.setIsv(currentIsv);
        }

        // The XML records only how the rule differs from parentRuleMeta; deserialize later merges
        // it back onto the rebuilt parent through CtConvertRuleTemplate.getMetadata.
        String xml = template.buildDiffXml(ruleMetadata, parentRuleMeta, false);
        //设计时字符串
        DesignCtConvertRuleMeta designMeta = (DesignCtConvertRuleMeta) ruleMetadata.convertToDesignMeta(xml);
        String designJson = SerializationUtils.toJsonString(designMeta);
        CtRuleTreeNode node = new CtRuleTreeNode(ruleMetadata.getId(), ruleMetadata.getName().toString(), ruleMetadata.getParentId(), ruleMetadata.getDevType(), designJson);
        node.setEnabled(ruleMetadata.getRuleElement().isEnabled());
        List<Map<String, ILocaleValue<?>>> localeItems = ruleMetadata.getLocaleItems();
        Set<String> localeIds = new HashSet<>(10);
        List<Map<String, Map<String, Object>>> list = new ArrayList<>(10);
        // Each ILocaleValue's keySet supplies locale ids, and the same object is stored as a plain
        // map. For example, {name: {L1: a, L2: b}} adds L1 and L2 to localeIds.
        for (Map<String, ILocaleValue<?>> localeMap : localeItems) {
            Map<String, Map<String, Object>> localeMapValues = new HashMap<>(16);
            for (Map.Entry<String, ILocaleValue<?>> localeEntry : localeMap.entrySet()) {
                localeIds.addAll(localeEntry.getValue().keySet());
                Map<String, Object> map = (Map<String, Object>) localeEntry.getValue();
                localeMapValues.put(localeEntry.getKey(), map);
            }
            list.add(localeMapValues);
        }
        node.setLocaleItems(list);
        node.setLocaleIds(localeIds);
        // Editing is allowed only when the rule's ISV string equals the current ISV.
        node.setCanModify(StringUtils.equals(ruleMetadata.getIsv(),currentIsv));
        return node;
    }

    /**
     * Recurses through the whole subtree, marking every node opened; unlike buildTreeNode it sets
     * no parentid, because nesting already carries the hierarchy.
     */
    public TreeNode buildTreeNodes() {
        TreeNode currNode = new TreeNode();
        currNode.setId(id);
        currNode.setText(buildTreeNodeName());
        currNode.setIsOpened(true);
        currNode.setChildren(new ArrayList<>());
        for (CtRuleTreeNode child : children.values()) {
            TreeNode childNode = child.buildTreeNodes();
            currNode.addChild(childNode);
        }
        return currNode;
    }

    /**
     * Builds just this node with an empty child list and its parentid filled in, leaving any
     * linking to the caller.
     */
    public TreeNode buildTreeNode() {
        TreeNode currNode = new TreeNode();
        currNode.setId(id);
        currNode.setText(buildTreeNodeName());
        currNode.setParentid(getParentId());
        currNode.setChildren(new ArrayList<>());
        currNode.setIsOpened(true);
        return currNode;
    }


    /**
     * rootNode must contain this node's parent for the parent to be resolved. Each level recurses
     * to its own parent, so a rule three levels deep deserializes its two ancestors from JSON
     * first.
     */
    public CtConvertRuleMetadata deserialize(CtRuleTreeNode rootNode) {
        if (StringUtils.isBlank(designJson)) {
            return null;
        }
        DesignCtConvertRuleMeta designMeta = (DesignCtConvertRuleMeta) SerializationUtils.fromJsonString(designJson, DesignCtConvertRuleMeta.class);
        String xml = designMeta.getDataXml();


        CtConvertRuleMetadata parentRuleMeta = null;
        if (StringUtils.isNotBlank(this.getParentId())) {
            // If the parent is not in the tree, parentRuleMeta stays null and the diff is merged
            // onto nothing, matching how buildRuleNode handles unresolved parents.
            CtRuleTreeNode parentRuleNode = rootNode.searchRule(this.getParentId());
            if (parentRuleNode != null) {
                parentRuleMeta = parentRuleNode.deserialize(rootNode);
            }
        }

        CtConvertRuleTemplate template = new CtConvertRuleTemplate();
        CtConvertRuleMetadata ruleMetadata = template.getMetadata(xml, parentRuleMeta);

        String modelType = ruleMetadata.getModelType();
        MetadataSerializer serializer = new MetadataSerializer(modelType);
        String curLocaleId = RequestContext.get().getLang().name();
        LangWriter writer = new LangWriter(serializer.getBinder(), ruleMetadata, this.localeItems);
        // This changes the node's own localeIds set. For example, with {L1, L2, null} and current
        // language L1, only [L2] is passed to setLoaceValue.
        this.localeIds.remove(null);
        this.localeIds.remove(curLocaleId);
        writer.setLoaceValue(new ArrayList<>(this.localeIds));
        //保存设计时字符串相关信息
        ruleMetadata.convertFromDesignMeta(designMeta);
        return ruleMetadata;
    }

    /**
     * Depth-first pre-order: each child comes right before its own descendants, and the receiver
     * itself is excluded.
     */
    public List<CtRuleTreeNode> mergeAllChildren() {
        List<CtRuleTreeNode> allList = new ArrayList<>();
        for (CtRuleTreeNode rule : children.values()) {
            allList.add(rule);
            allList.addAll(rule.mergeAllChildren());
        }
        return allList;
    }

    /**
     * The receiver's id is compared ignoring case, descendants with exact equals. The whole
     * subtree is flattened on every call, and null is returned when nothing matches.
     */
    public CtRuleTreeNode searchRule(String ruleId) {
        if (id.equalsIgnoreCase(ruleId)) {
            return this;
        }
        List<CtRuleTreeNode> allChildren = this.mergeAllChildren();
        for (CtRuleTreeNode rule : allChildren) {
            if (rule.getId().equals(ruleId)) {
                return rule;
            }
        }
        return null;
    }

    /**
     * Produces "name(dev,status)". For example, devType "1" on an enabled rule gives the name
     * followed by the ConvertRuleEdit_56 and ConvertRuleEdit_49 labels; any devType other than "1"
     * or "2", including null, uses ConvertRuleEdit_57.
     */
    private String buildTreeNodeName() {
        String status = "";
        if (this.isEnabled()) {
            status = ResManager.loadKDString("已启用", "ConvertRuleEdit_49", BOS_DESIGNER_PLUGIN);
        } else {
            status = ResManager.loadKDString("已停用", "ConvertRuleEdit_50", BOS_DESIGNER_PLUGIN);
        }

        String dev = "";
        if(StringUtils.equals(this.getDevType(), "2")) {
            dev = ResManager.loadKDString("扩展", "ConvertRuleEdit_55", BOS_DESIGNER_PLUGIN);
        }else if(StringUtils.equals(this.getDevType(), "1")) {
            dev = ResManager.loadKDString("继承", "ConvertRuleEdit_56", BOS_DESIGNER_PLUGIN);
        }else {
            dev = ResManager.loadKDString("原始", "ConvertRuleEdit_57", BOS_DESIGNER_PLUGIN);
        }
        return String.format("%s(%s,%s)", this.getName(), dev, status);
    }
}
