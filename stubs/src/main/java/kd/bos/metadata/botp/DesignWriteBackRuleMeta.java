// Stand-in for the host platform: the design-time row of a write-back rule (T_BOTP_WriteBackRule).
package kd.bos.metadata.botp;

import java.sql.Types;
import java.util.Date;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.DesignMeta;

@DataEntityTypeAttribute(tableName = "T_BOTP_WriteBackRule", dbRouteKey = "sys.meta")
public class DesignWriteBackRuleMeta extends DesignMeta {
    private String sourceEntityNumber;
    private String targetEntityNumber;
    private String sysStatus;
    private String custStatus;
    private Date createDate;
    private Long modifierId;
    private Date modifyDate;

    @SimplePropertyAttribute(alias = "FSourceEntityNumber", dbType = Types.VARCHAR)
    public String getSourceEntityNumber() {
        return sourceEntityNumber;
    }

    public void setSourceEntityNumber(String sourceEntityNumber) {
        this.sourceEntityNumber = sourceEntityNumber;
    }

    @SimplePropertyAttribute(alias = "FTargetEntityNumber", dbType = Types.VARCHAR)
    public String getTargetEntityNumber() {
        return targetEntityNumber;
    }

    public void setTargetEntityNumber(String targetEntityNumber) {
        this.targetEntityNumber = targetEntityNumber;
    }

    @SimplePropertyAttribute(alias = "FSysStatus", dbType = Types.VARCHAR)
    public String getSysStatus() {
        return sysStatus;
    }

    public void setSysStatus(String sysStatus) {
        this.sysStatus = sysStatus;
    }

    @SimplePropertyAttribute(alias = "FCustStatus", dbType = Types.VARCHAR)
    public String getCustStatus() {
        return custStatus;
    }

    public void setCustStatus(String custStatus) {
        this.custStatus = custStatus;
    }

    @SimplePropertyAttribute(alias = "FCreateDate", dbType = Types.DATE)
    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    @SimplePropertyAttribute(alias = "FModifierId", dbType = Types.BIGINT)
    public Long getModifierId() {
        return modifierId;
    }

    public void setModifierId(Long modifierId) {
        this.modifierId = modifierId;
    }

    @SimplePropertyAttribute(alias = "FModifyDate", dbType = Types.DATE)
    public Date getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }
}
