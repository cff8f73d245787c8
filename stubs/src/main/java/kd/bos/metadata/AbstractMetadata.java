// Stand-in for the host platform: the base of a domain model's metadata, and its mapping to and
// from the design-time row.
package kd.bos.metadata;

import java.io.Serializable;
import java.util.Date;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;

public abstract class AbstractMetadata implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String modelType;
    private String devType;
    private String isv;
    private String parentId;
    private String masterId;
    private String bizappId;
    private int subSysId;
    private String modifierId;
    private Date modifyDate;

    public abstract IDataEntityType getDesingerMetaType();

    public abstract IDataEntityType getDesingerMetaLType();

    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute
    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    @SimplePropertyAttribute
    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    @SimplePropertyAttribute
    public String getIsv() {
        return isv;
    }

    public void setIsv(String isv) {
        this.isv = isv;
    }

    @SimplePropertyAttribute
    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    @SimplePropertyAttribute
    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    @SimplePropertyAttribute
    public String getBizappId() {
        return bizappId;
    }

    public void setBizappId(String bizappId) {
        this.bizappId = bizappId;
    }

    public int getSubSysId() {
        return subSysId;
    }

    public void setSubSysId(int subSysId) {
        this.subSysId = subSysId;
    }

    public String getModifierId() {
        return modifierId;
    }

    public void setModifierId(String modifierId) {
        this.modifierId = modifierId;
    }

    public Date getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }

    public void convertFromDesignMeta(DesignMeta designMeta) {
        setId(designMeta.getId());
        setDevType(designMeta.getDevType());
        setParentId(designMeta.getParentId());
        setMasterId(designMeta.getMasterId());
        setIsv(designMeta.getIsv());
        setBizappId(designMeta.getBizappId());
        if (designMeta.getSubSysId() != null) {
            setSubSysId(designMeta.getSubSysId());
        }
    }

    protected void setDesignMeta(DesignMeta designMeta) {
        designMeta.setId(getId());
        designMeta.setDevType(getDevType());
        designMeta.setParentId(getParentId());
        designMeta.setMasterId(getMasterId());
        designMeta.setIsv(getIsv());
        designMeta.setBizappId(getBizappId());
        designMeta.setSubSysId(getSubSysId());
    }

    protected void setDesignMetaL(String localeId, DesignMetaL designMetaL) {
        designMetaL.setId(getId());
        designMetaL.setLocaleId(localeId);
    }

    /** The design-time row of this metadata, holding the given XML. */
    public DesignMeta convertToDesignMeta(String xml) {
        DesignMeta designMeta = (DesignMeta) getDesingerMetaType().createInstance();
        setDesignMeta(designMeta);
        designMeta.setDataXml(xml);
        return designMeta;
    }

    /** The design-time locale row of this metadata for one language. */
    public DesignMetaL convertToDesignMetaL(String localeId) {
        DesignMetaL designMetaL = (DesignMetaL) getDesingerMetaLType().createInstance();
        setDesignMetaL(localeId, designMetaL);
        return designMetaL;
    }
}
