/*
 * Write-back rule metadata whose id and name are stored on the wrapped CtWriteBackRuleElement,
 * with the model type set to "WriteBackRuleModel". convertFromDesignMeta copies create and modify
 * dates, modifier, entity numbers and system status from a DesignWriteBackRuleMeta, and
 * setDesignMeta copies them the other way. setDesignMetaL writes the localized name for each
 * locale. setDesignMeta also writes the custom status, but convertFromDesignMeta does not read it
 * back; CtWriteBackRuleMetaDaoPlugin.loadStatus sets it after a read.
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
import kd.bos.entity.ctbotp.runtime.CtWriteBackRuleElement;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.DesignMetaL;
import kd.bos.metadata.botp.DesignWriteBackRuleMeta;
import kd.bos.metadata.botp.DesignWriteBackRuleMetaL;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.lang.LangItemBuilder;

public class CtWriteBackRuleMetadata extends AbstractMetadata {
    private static final long serialVersionUID = -1437128553480882745L;
    private CtWriteBackRuleElement ruleElement;
    /**
     * Defaults to construction time; convertFromDesignMeta overwrites it with the design meta's
     * date.
     */
    private Date createDate = new Date();

    /**
     * Set by beginInit and cleared by endInit, so isInitialized reports true only between those
     * two calls.
     */
    private boolean _isInitialize;

    public CtWriteBackRuleMetadata() {
        this.setModelType("WriteBackRuleModel");
        ruleElement = new CtWriteBackRuleElement();
    }

    /**
     * Id and name are delegated to ruleElement, so setRuleElement replaces them as well.
     */
    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getId() {
        return ruleElement.getId();
    }

    public void setId(String id) {
        ruleElement.setId(id);
    }

    @SimplePropertyAttribute
    public LocaleString getName() {
        return ruleElement.getName();
    }

    public void setName(LocaleString name) {
        ruleElement.setName(name);
    }

    @Override
    @SimplePropertyAttribute
    @DefaultValueAttribute("WriteBackRuleModel")
    public String getModelType() {
        return super.getModelType();
    }

    @ComplexPropertyAttribute
    public CtWriteBackRuleElement getRuleElement() {
        return this.ruleElement;
    }

    public void setRuleElement(CtWriteBackRuleElement ruleElement) {
        this.ruleElement = ruleElement;
    }

    @SimplePropertyAttribute
    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void beginInit() {
        _isInitialize = true;
    }

    public void endInit() {
        _isInitialize = false;
    }

    public boolean isInitialized() {
        return this._isInitialize;
    }


    /**
     * Looked up through OrmUtils on every call, with no cache as in the DAO plugin's getter.
     */
    public IDataEntityType getDesingerMetaType() {
        return OrmUtils.getDataEntityType(DesignWriteBackRuleMeta.class);
    }

    public IDataEntityType getDesingerMetaLType() {
        return OrmUtils.getDataEntityType(DesignWriteBackRuleMetaL.class);
    }


    @Override
    public void convertFromDesignMeta(DesignMeta designMeta) {
        super.convertFromDesignMeta(designMeta);
        CtWriteBackRuleElement rule = this.getRuleElement();
        // Any DesignMeta other than a write-back design meta fails the cast at runtime.
        DesignWriteBackRuleMeta designRuleMeta = (DesignWriteBackRuleMeta) designMeta;
        this.setCreateDate(designRuleMeta.getCreateDate());
        // A null modifier id becomes the string "0", matching setDesignMeta, which turns a blank
        // modifier back into 0L.
        this.setModifierId(designRuleMeta.getModifierId() == null ? "0" : String.valueOf(designRuleMeta.getModifierId()));
        this.setModifyDate(designRuleMeta.getModifyDate());
        rule.setSourceEntityNumber(designRuleMeta.getSourceEntityNumber());
        rule.setTargetEntityNumber(designRuleMeta.getTargetEntityNumber());
        rule.setSysStatus(designRuleMeta.getSysStatus());
    }

    @Override
    protected void setDesignMeta(DesignMeta designMeta) {
        super.setDesignMeta(designMeta);
        CtWriteBackRuleElement rule = this.getRuleElement();
        DesignWriteBackRuleMeta designRuleMeta = (DesignWriteBackRuleMeta) designMeta;
        designRuleMeta.setCreateDate(this.getCreateDate());
        // Blank becomes 0; any other modifier id must parse as a long, or Long.valueOf throws
        // NumberFormatException.
        designRuleMeta.setModifierId(StringUtils.isBlank(this.getModifierId()) ? Long.valueOf(0L) : Long.valueOf(this.getModifierId()));
        designRuleMeta.setModifyDate(this.getModifyDate());
        designRuleMeta.setSourceEntityNumber(rule.getSourceEntityNumber());
        designRuleMeta.setTargetEntityNumber(rule.getTargetEntityNumber());
        designRuleMeta.setSysStatus(rule.getSysStatus());
        designRuleMeta.setCustStatus(rule.getCustStatus());
    }

    @Override
    protected void setDesignMetaL(String localeId, DesignMetaL designMetaL) {
        super.setDesignMetaL(localeId, designMetaL);
        // The locale row gets the name item stored for exactly this localeId.
        designMetaL.setName(this.getName().getItem(localeId));
    }

    /**
     * Builds fresh resource items on every call from the domain model registered for the current
     * model type.
     */
    public List<Map<String, ILocaleValue<?>>> getLocaleItems() {
        DomainModelType domainModel = DomainModelType.getDomainModelType(this.getModelType(), false);
        LangItemBuilder builder = new LangItemBuilder(new DomainModelBinder(domainModel));
        builder.builderResouces(this, null);
        return builder.getLocaleItemValues();
    }
}
