/*
 * Reads write-back rule metadata, rule ids and stored rule versions for the app group captured at
 * construction. When that group is non-blank and not "defaultGroup", table names and entity
 * aliases get "_<group>" appended. A gray read that finds nothing is repeated against the base
 * table or type. Version reads deserialize stored JSON and then copy locale values from the
 * current rule when both share the same original version.
 */
package kd.bos.metadata.ctbotp;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.ctbotp.runtime.CtWriteBackRuleElement;
import kd.bos.entity.ctbotp.runtime.CtWriteBackRuleElementDcBinder;
import kd.bos.entity.ctbotp.runtime.CtWriteBackRuleElementSerializer;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.botp.DesignWriteBackRuleMeta;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.lang.LangItemBuilder;
import kd.bos.metadata.lang.LangWriter;

public class CtWriteBackRuleReader
{
    private static final Log log = LogFactory.getLog(CtWriteBackRuleReader.class);
    /**
     * Fixed at construction, so one instance keeps reading the same group even if the current
     * group later changes.
     */
    private String appGroup;

    private String getAppGroup() {
        return this.appGroup;
    }

    public CtWriteBackRuleReader() {
        this.appGroup = AppGroupUtils.getCurrentAppGroup();
    }

    public CtWriteBackRuleMetadata loadMeta(String id, boolean runtime)
    {
        return loadMeta(id, runtime, false);
    }

    /**
     * Returns null when neither the group read nor the fallback read in readRuleMetadata finds the
     * id.
     */
    public CtWriteBackRuleMetadata loadMeta(String id, boolean runtime, boolean isBaseMeta)
    {
        IDataEntityType designerMetaType = OrmUtils.getDataEntityType(DesignWriteBackRuleMeta.class);
        return (CtWriteBackRuleMetadata)readRuleMetadata(id, designerMetaType, runtime, isBaseMeta);
    }

    /**
     * Yields one entry per id in input order, including null where loadMeta finds nothing; callers
     * must filter nulls themselves.
     */
    public List<CtWriteBackRuleMetadata> loadMetas(List<String> ids, boolean runtime, boolean isBaseMeta)
    {
        if (CollectionUtils.isEmpty(ids)) {
            return new ArrayList<>(0);
        }

        List<CtWriteBackRuleMetadata> metas = new ArrayList<>(ids.size());
        for (String id : ids) {
            metas.add(loadMeta(id, runtime, isBaseMeta));
        }

        return metas;
    }

    /**
     * Takes only runtime ids, where FType is not '2', reads each as runtime metadata and keeps the
     * rule elements of those found.
     */
    public List<CtWriteBackRuleElement> loadRules(String targetEntityNumber)
    {
        IDataEntityType designerMetaType = OrmUtils.getDataEntityType(DesignWriteBackRuleMeta.class);

        List<String> ruleIds = loadRuleIds(targetEntityNumber, true);
        List<CtWriteBackRuleElement> rules = new ArrayList<>(10);
        for (String ruleId : ruleIds) {
            CtWriteBackRuleMetadata metadata = (CtWriteBackRuleMetadata)readRuleMetadata(ruleId, designerMetaType, true, false);
            if (metadata != null) {
                rules.add(metadata.getRuleElement());
            }
        }

        return rules;
    }

    public CtWriteBackRuleElement loadRuleVer(long verId)
    {
        IDataEntityType dType = OrmUtils.getDataEntityType(CtWriteBackRuleVer.class);
        // Tries the group-suffixed alias first and falls back to the base type only in a gray
        // group; if neither finds the version, a null JSON goes to the deserializer.
        CtWriteBackRuleVer ver = (CtWriteBackRuleVer)BusinessDataReader.read(verId, 
                getGrayDataEntityType(dType), false);
        if (ver == null && isGrayGroup()) {
            ver = (CtWriteBackRuleVer)BusinessDataReader.read(verId, dType, false);
        }

        String json = null;
        if (ver != null) {
            json = ver.getData();
        }
        CtWriteBackRuleElement ruleElement = CtWriteBackRuleElementSerializer.deserializeFromString(json, null);
        fillLocaleProp2RuleVer(ruleElement);
        return ruleElement;
    }

    /**
     * Loads the current runtime metadata for the same id. It gives up when the version's original
     * version differs from the rule's, so locale values come only from a matching rule. It builds
     * one property-to-locale-map per item and gathers every locale id seen. LangWriter then
     * applies them to the version element. Failures are logged and not thrown, so loadRuleVer
     * still returns the element without locale values.
     */
    private void fillLocaleProp2RuleVer(CtWriteBackRuleElement ruleElement) {
        try {
            String ruleId = ruleElement.getId();
            CtWriteBackRuleMetadata metadata = this.loadMeta(ruleId, true);
            CtWriteBackRuleElement rule = metadata.getRuleElement();
            if (ruleElement.getOriVersion() != rule.getOriVersion()) {
                return;
            }

            CtWriteBackRuleElementDcBinder binder = new CtWriteBackRuleElementDcBinder();
            LangItemBuilder builder = new LangItemBuilder(binder);
            builder.builderResouces(rule, null);
            List<Map<String, ILocaleValue<?>>> datas = builder.getLocaleItemValues();
            Set<String> localeIds = new HashSet<>(16);
            List<Map<String, Map<String, Object>>> items = new ArrayList<>(10);

            for (Map<String, ILocaleValue<?>> localeMap : datas) {
                Map<String, Map<String, Object>> itemMap = new HashMap<>(16);
                for (Map.Entry<String, ILocaleValue<?>> entry : localeMap.entrySet()) {
                    localeIds.addAll(entry.getValue().keySet());
                    Map<String, Object> map = (Map<String, Object>)entry.getValue();
                    itemMap.put(entry.getKey(), map);
                }
                items.add(itemMap);
            }

            LangWriter writer = new LangWriter(binder, ruleElement, items);
            // The writer gets the union of locale ids across all items, not just those of one
            // property.
            writer.setLoaceValue(new ArrayList<>(localeIds));
        } catch (Exception e) {
            log.error(String.format("Failed to populate writebackrulever multilingual attributes ,ruleId: %s ,errmsg = %s ", ruleElement.getId(), e.getMessage()));
        }
    }

    /**
     * Example: with group "g1" this first queries T_BOTP_WriteBackRule_g1, and runtime adds FType
     * <> '2'. Only an empty gray result triggers the same query on the base table, reusing the
     * same parameter; a gray table with any matching row hides base rows.
     */
    public List<String> loadRuleIds(String targetEntityNumber, boolean runtime) {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("SELECT FId ");
        sBuilder.append("FROM ").append(getGrayTableName("T_BOTP_WriteBackRule"));
        sBuilder.append(" WHERE FTargetEntityNumber = ? ");
        if (runtime) {
            sBuilder.append("and FType <> '2'");
        }
        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(":FTargetEntityNumber", Types.VARCHAR, targetEntityNumber);
        ResultSetHandler<List<String>> action = new ResultSetHandler<List<String>>() {
            public List<String> handle(ResultSet rs) throws Exception {
                List<String> ids = new ArrayList<>(10);
                while (rs.next()) {
                    String id = rs.getString("FId");
                    ids.add(id);
                }
                return ids;
            }
        };
        List<String> ruleIds = DB.query(DBRoute.meta, sBuilder.toString(), params, action);
        if (ruleIds.isEmpty() && isGrayGroup()) {
            sBuilder = new StringBuilder();
            sBuilder.append("SELECT FId ");
            sBuilder.append("FROM ").append("T_BOTP_WriteBackRule");
            sBuilder.append(" WHERE FTargetEntityNumber = ? ");
            if (runtime) {
                sBuilder.append("and FType <> '2'");
            }
            ruleIds = DB.query(DBRoute.meta, sBuilder.toString(), params, action);
        }
        return ruleIds;
    }

    /**
     * True straight away when the rule's own devtype is "2". Otherwise true when any row names
     * ruleId as its FMasterId, searching the gray table first and the base table only if that
     * finds none. A missing design record falls through to that query.
     */
    public boolean hadExtRules(String ruleId) {
        IDataEntityType dType = OrmUtils.getDataEntityType(DesignWriteBackRuleMeta.class);
        DesignWriteBackRuleMeta designMeta = (DesignWriteBackRuleMeta)BusinessDataReader.read(ruleId, 
                getGrayDataEntityType(dType), false);
        if (designMeta == null && isGrayGroup()) {
            designMeta = (DesignWriteBackRuleMeta)BusinessDataReader.read(ruleId, dType, false);
        }
        String devType = null;
        if (designMeta != null) {
            devType = designMeta.getDevType();
        }
        if ("2".equals(devType)) {
            return true;
        }

        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("SELECT FId ");
        sBuilder.append("FROM ").append(getGrayTableName("T_BOTP_WriteBackRule"));
        sBuilder.append(" WHERE FMasterId = ? ");
        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(":FMasterId", Types.VARCHAR, ruleId);
        ResultSetHandler<List<String>> action = new ResultSetHandler<List<String>>() {
            public List<String> handle(ResultSet rs) throws Exception {
                List<String> ids = new ArrayList<>(10);
                while (rs.next()) {
                    String id = rs.getString("FId");
                    ids.add(id);
                }
                return ids;
            }
        };
        List<String> extRuleIds = DB.query(DBRoute.meta, sBuilder.toString(), params, action);
        if (extRuleIds.isEmpty() && isGrayGroup()) {
            sBuilder = new StringBuilder();
            sBuilder.append("SELECT FId ");
            sBuilder.append("FROM ").append("T_BOTP_WriteBackRule");
            sBuilder.append(" WHERE FMasterId = ? ");

            extRuleIds = DB.query(DBRoute.meta, sBuilder.toString(), params, action);
        }
        if (extRuleIds.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns an empty string when the rule cannot be loaded.
     */
    public String buildXml(String ruleId, boolean runtime, boolean onlyLocaleValue) {
        CtWriteBackRuleMetadata writeBackRuleMetadata = loadMeta(ruleId, runtime);
        String xmlData = "";
        if (writeBackRuleMetadata != null) {
            CtWriteBackRuleTemplate template = new CtWriteBackRuleTemplate();
            xmlData = template.buildDiffXml(writeBackRuleMetadata, null, onlyLocaleValue);
        }
        return xmlData;
    }

    /**
     * The fallback condition uses AppGroupUtils.isGrayGroup() at call time rather than the group
     * stored on this instance.
     */
    private AbstractMetadata readRuleMetadata(String id, IDataEntityType designerMetaType, boolean runtime, boolean isBaseMeta)
    {
        MetadataReader reader = createMetaReader();
        AbstractMetadata meta = reader.readMeta(id, designerMetaType, runtime, isBaseMeta);

        if (meta == null && AppGroupUtils.isGrayGroup()) {
            // This reader has no app group set, so the retry goes to base metadata.
            reader = new MetadataReader();
            meta = reader.readMeta(id, designerMetaType, runtime, isBaseMeta);
        }
        return meta;
    }

    private MetadataReader createMetaReader()
    {
        MetadataReader reader = new MetadataReader();
        reader.setAppGroup(this.appGroup);
        return reader;
    }

    /**
     * Clones the type so the shared type's alias stays unchanged; example: alias "x" with group
     * "g1" becomes "x_g1". A clone failure is rethrown as KDException.
     */
    private IDataEntityType getGrayDataEntityType(IDataEntityType designerMetaType)
    {
        if (!isGrayGroup()) {
            return designerMetaType;
        }
        IDataEntityType grayEntityType = null;
        try {
            grayEntityType = (IDataEntityType)designerMetaType.clone();
        } catch (CloneNotSupportedException e) {
            throw new KDException(e, BosErrorCode.bOS, e.getMessage());
        }
        grayEntityType.setAlias(String.format("%s_%s", grayEntityType.getAlias(), this.appGroup));
        return grayEntityType;
    }

    private boolean isGrayGroup() {
        return StringUtils.isNotBlank(this.appGroup) && !"defaultGroup".equals(this.appGroup);
    }

    /**
     * Same test as isGrayGroup; example: "T_BOTP_WriteBackRule" with group "g1" becomes
     * "T_BOTP_WriteBackRule_g1".
     */
    private String getGrayTableName(String tabName) {
        if (StringUtils.isBlank(this.appGroup) || "defaultGroup".equals(this.appGroup)) {
            return tabName;
        }
        return String.format("%s_%s", tabName, this.appGroup);
    }
}
