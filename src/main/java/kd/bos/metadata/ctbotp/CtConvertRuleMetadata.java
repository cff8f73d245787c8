/*
 * Holds a cross-tenant conversion rule as metadata by wrapping a CtConvertRuleElement, which
 * carries the id, name and all rule properties. convertFromDesignMeta copies the stored design row
 * into the element. setDesignMeta copies the element's fields back into the design row, and
 * setDesignMetaL copies its per-locale names into the localized design row. The create date and
 * modifier id go through both directions, with null or blank modifier ids mapped to zero. A
 * separate flag marks the span between beginInit and endInit.
 */
package kd.bos.metadata.ctbotp;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ctbotp.CtConvertRuleElement;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.DesignMetaL;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.lang.LangItemBuilder;

public class CtConvertRuleMetadata extends AbstractMetadata {
    private static final long serialVersionUID = 3486457334516498841L;
    /**
     * Backing store for id and name; getId, setId, getName and setName all delegate here, so
     * replacing it via setRuleElement also changes the id and name.
     */
    private CtConvertRuleElement ruleElement;

    /**
     * Defaults to the construction time and is overwritten when loaded from a design row.
     */
    private Date createDate = new Date();
    /**
     * True only between beginInit and endInit; isInitialized returns this flag.
     */
    private boolean _isInitialize;
    private boolean syncRuleSave;


    /**
     * Fixes the model type used by getLocaleItems and the default value on getModelType, and
     * creates an empty element so delegating getters have a target.
     */
    public CtConvertRuleMetadata(){
        setModelType("CtConvertRuleModel");
        ruleElement = new CtConvertRuleElement();
    }


    /**
     * Marked as primary key for ORM serialization, yet the value lives in the rule element rather
     * than in this object.
     */
    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getId() {
        return this.ruleElement.getId();
    }

    public void setId(String id) {
       this.ruleElement.setId(id);
    }

    public LocaleString getName(){
        return this.ruleElement.getName();
    }

    public void setName(LocaleString name){
        this.ruleElement.setName(name);
    }

    @SimplePropertyAttribute
    @DefaultValueAttribute("CtConvertRuleModel")
    public String getModelType() {
        return super.getModelType();
    }

    @ComplexPropertyAttribute
    public CtConvertRuleElement getRuleElement() {
        return ruleElement;
    }

    public void setRuleElement(CtConvertRuleElement ruleElement) {
        this.ruleElement = ruleElement;
    }

    @SimplePropertyAttribute
    public java.util.Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(java.util.Date createDate) {
        this.createDate = createDate;
    }

    public void beginInit(){
        this._isInitialize = true;
    }

    public void endInit(){
        this._isInitialize = false;
    }

    public boolean isInitialized()  {
        return this._isInitialize;
    }

    public boolean isSyncRuleSave() {
        return syncRuleSave;
    }

    public void setSyncRuleSave(boolean syncRuleSave) {
        this.syncRuleSave = syncRuleSave;
    }


    /**
     * Builds the type on each call, unlike the DAO plugin which caches it statically.
     */
    public IDataEntityType getDesingerMetaType() {
        return OrmUtils.getDataEntityType(DesignCtConvertRuleMeta.class);
    }

    public IDataEntityType getDesingerMetaLType() {
        return OrmUtils.getDataEntityType(DesignCtConvertRuleMetaL.class);
    }

    /**
     * Only the source and target entity numbers, system status and tenant path reach the element
     * here. Enabled state and tenant details are loaded separately by the DAO plugin after
     * reading.
     */
    public void convertFromDesignMeta(DesignMeta designMeta) {
        super.convertFromDesignMeta(designMeta);
        CtConvertRuleElement rule = this.getRuleElement();
        DesignCtConvertRuleMeta designRuleMeta = (DesignCtConvertRuleMeta)designMeta;
        this.setCreateDate(designRuleMeta.getCreateDate());
        // A null modifier id becomes "0", matching the 0L that setDesignMeta writes for a blank
        // one.
        this.setModifierId(designRuleMeta.getModifierId()==null?"0":String.valueOf(designRuleMeta.getModifierId()));
        this.setModifyDate(designRuleMeta.getModifyDate());
        rule.setSourceEntityNumber(designRuleMeta.getSourceEntityNumber());
        rule.setTargetEntityNumber(designRuleMeta.getTargetEntityNumber());
        rule.setSysStatus(designRuleMeta.getSysStatus());
        rule.setTenantPath(designRuleMeta.getTenantPath());
    }

    protected void setDesignMeta(DesignMeta designMeta) {
        super.setDesignMeta(designMeta);
        CtConvertRuleElement rule = this.getRuleElement();
        DesignCtConvertRuleMeta designRuleMeta = (DesignCtConvertRuleMeta)designMeta;
        designRuleMeta.setCreateDate(this.getCreateDate());
        // A blank modifier id is stored as 0; a non-numeric value makes Long.valueOf throw
        // NumberFormatException.
        designRuleMeta.setModifierId(StringUtils.isBlank(this.getModifierId())?Long.valueOf(0L):Long.valueOf(this.getModifierId()));
        designRuleMeta.setModifyDate(this.getModifyDate());
        designRuleMeta.setSourceEntityNumber(rule.getSourceEntityNumber());
        designRuleMeta.setSourceTenant(rule.getSourceTenant());
        designRuleMeta.setSourceDataCenter(rule.getSourceDataCenter());
        designRuleMeta.setTargetEntityNumber(rule.getTargetEntityNumber());
        designRuleMeta.setTargetTenant(rule.getTargetTenant());
        designRuleMeta.setTargetDataCenter(rule.getTargetDataCenter());
        designRuleMeta.setSysStatus(rule.getSysStatus());
        designRuleMeta.setSyncType(rule.getSyncType());
        designRuleMeta.setEnabled(rule.isEnabled());
        designRuleMeta.setCurrentVerId(rule.getCurrentVerId());
        designRuleMeta.setsBizAppId(rule.getsBizAppId());
        designRuleMeta.settBizAppId(rule.gettBizAppId());
        // Localized names are flattened to the value returned by getLocaleValue; the per-locale
        // values are written by setDesignMetaL.
        designRuleMeta.setSourceEntityName(rule.getSourceEntityName().getLocaleValue());
        designRuleMeta.setSourceAccountNumber(rule.getSourceAccountNumber());

        designRuleMeta.setsBizAppName(rule.getsBizAppName().getLocaleValue());
        designRuleMeta.settBizAppName(rule.gettBizAppName().getLocaleValue());
        designRuleMeta.setTargetEntityName(rule.getTargetEntityName().getLocaleValue());
        designRuleMeta.setTargetAccountNumber(rule.getTargetAccountNumber());
        designRuleMeta.setTenantPath(rule.getTenantPath());
    }


    /**
     * Called per locale; each localized column takes that locale's item from the corresponding
     * LocaleString, e.g. the rule name and both app and entity names.
     */
    protected void setDesignMetaL(String localeId, DesignMetaL designMetaL) {
        super.setDesignMetaL(localeId, designMetaL);
        CtConvertRuleElement rule = this.getRuleElement();
        DesignCtConvertRuleMetaL designRuleMetal = (DesignCtConvertRuleMetaL)designMetaL;
        designRuleMetal.setName(this.getName().getItem(localeId));
        designRuleMetal.setSbizappname(rule.getsBizAppName().getItem(localeId));
        designRuleMetal.setSourceentityname(rule.getSourceEntityName().getItem(localeId));
        designRuleMetal.setTbizappname(rule.gettBizAppName().getItem(localeId));
        designRuleMetal.setTargetentityname(rule.getTargetEntityName().getItem(localeId));
    }

    /**
     * Builds the language items from the domain model registered for this object's model type,
     * normally "CtConvertRuleModel" as set by the constructor.
     */
    public List<Map<String, ILocaleValue<?>>> getLocaleItems() {
        DomainModelType domainModel = DomainModelType.getDomainModelType(this.getModelType(), false);
        LangItemBuilder builder = new LangItemBuilder(new DomainModelBinder(domainModel));
        builder.builderResouces(this, null);
        return builder.getLocaleItemValues();
    }
}
