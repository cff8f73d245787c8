// Stand-in for the host platform: the base of a design-time metadata row.
package kd.bos.metadata;

import java.sql.Types;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.OrmUtils;

public class DesignMeta {
    private String id;
    private String devType;
    private String parentId;
    private String masterId;
    private String isv;
    private String bizappId;
    private String number;
    private Integer subSysId;
    private String dataXml;

    @SimplePropertyAttribute(isPrimaryKey = true, alias = "FId", dbType = Types.VARCHAR)
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute(alias = "FType", dbType = Types.CHAR)
    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    @SimplePropertyAttribute(alias = "FParentId", dbType = Types.VARCHAR)
    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    @SimplePropertyAttribute(alias = "FMasterId", dbType = Types.VARCHAR)
    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    @SimplePropertyAttribute(alias = "FIsv", dbType = Types.VARCHAR)
    public String getIsv() {
        return isv;
    }

    public void setIsv(String isv) {
        this.isv = isv;
    }

    @SimplePropertyAttribute(alias = "FBizAppId", dbType = Types.VARCHAR)
    public String getBizappId() {
        return bizappId;
    }

    public void setBizappId(String bizappId) {
        this.bizappId = bizappId;
    }

    @SimplePropertyAttribute(alias = "FNumber", dbType = Types.VARCHAR)
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @SimplePropertyAttribute(alias = "FSubSysId", dbType = Types.INTEGER)
    public Integer getSubSysId() {
        return subSysId;
    }

    public void setSubSysId(Integer subSysId) {
        this.subSysId = subSysId;
    }

    @SimplePropertyAttribute(alias = "FData", dbType = Types.NCLOB)
    public String getDataXml() {
        return dataXml;
    }

    public void setDataXml(String dataXml) {
        this.dataXml = dataXml;
    }

    /** Writes this row to its table. */
    public void deployMetadata() {
        BusinessDataWriter.save(OrmUtils.getDataEntityType(getClass()), new Object[] { this });
    }
}
