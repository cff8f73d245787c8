/*
 * A serializable bean describing one cross-tenant convert rule. It holds the rule's id, localized
 * name and enabled flag; the source and target entity and business app; the tenant, data center
 * and account number of each side; the tenant path; two status strings; and two version ids. Every
 * getter carries SimplePropertyAttribute, and getId is flagged as the primary key, so
 * CtConvertRuleElementSerializer can bind the element through DcBinder. The setters only store
 * their value and never validate it.
 */
package kd.bos.entity.ctbotp;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 跨租户单据转换规则: the rule itself, serialized whole with its metadata and into each version row.
 * The entity and app names are never null.
 */
public class CtConvertRuleElement implements Serializable {
    /**
     * Fixed serial version. Changing it stops Java deserialization of instances that were written
     * under the old value.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * The localized fields start out as empty LocaleString objects, not null, so callers can add
     * items at once. The tree tests do this with getSourceEntityName().setItem on a blank rule. A
     * setter given null still replaces the object with null.
     */
    private LocaleString name = new LocaleString();
    /**
     * Defaults to false. A blank rule stays disabled until it is explicitly enabled.
     */
    private boolean enabled;
    private String sourceEntityNumber;
    private String targetEntityNumber;
    private LocaleString sourceEntityName = new LocaleString();
    private LocaleString targetEntityName = new LocaleString();
    /**
     * The accessors for this field are named getsBizAppId and setsBizAppId, with a lower-case s
     * after get or set. Renaming them to getSBizAppId would change the Java bean property name
     * derived from them. The target-side tBizAppId accessors follow the same pattern.
     */
    private String sBizAppId;
    private LocaleString sBizAppName = new LocaleString();
    private String tBizAppId;
    private LocaleString tBizAppName = new LocaleString();
    private String sourceTenant;
    private String sourceDataCenter;
    private String sourceAccountNumber;
    private String targetTenant;
    private String targetDataCenter;
    private String targetAccountNumber;
    /**
     * The tests save rules with only this path number set. They then expect the reader to fill in
     * the tenant, data center and account number fields from it.
     */
    private String tenantPath;
    private String sysStatus;
    private String syncType;
    /**
     * Zero until a save assigns it. The tests expect a positive value after saving and a new value
     * after a later save. An extension rule carries its parent's value here.
     */
    private long currentVerId;
    /**
     * Stays zero for a base rule. The tests expect an extension rule to get a positive value when
     * it is saved, and to keep that value after reloading.
     */
    private long extVerId;

    /**
     * Marks id as the primary key for serialization binding. Only this getter is marked this way.
     */
    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute
    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    @SimplePropertyAttribute
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @SimplePropertyAttribute
    public String getSourceEntityNumber() {
        return sourceEntityNumber;
    }

    public void setSourceEntityNumber(String sourceEntityNumber) {
        this.sourceEntityNumber = sourceEntityNumber;
    }

    @SimplePropertyAttribute
    public String getTargetEntityNumber() {
        return targetEntityNumber;
    }

    public void setTargetEntityNumber(String targetEntityNumber) {
        this.targetEntityNumber = targetEntityNumber;
    }

    @SimplePropertyAttribute
    public LocaleString getSourceEntityName() {
        return sourceEntityName;
    }

    public void setSourceEntityName(LocaleString sourceEntityName) {
        this.sourceEntityName = sourceEntityName;
    }

    @SimplePropertyAttribute
    public LocaleString getTargetEntityName() {
        return targetEntityName;
    }

    public void setTargetEntityName(LocaleString targetEntityName) {
        this.targetEntityName = targetEntityName;
    }

    @SimplePropertyAttribute
    public String getsBizAppId() {
        return sBizAppId;
    }

    public void setsBizAppId(String sBizAppId) {
        this.sBizAppId = sBizAppId;
    }

    @SimplePropertyAttribute
    public LocaleString getsBizAppName() {
        return sBizAppName;
    }

    public void setsBizAppName(LocaleString sBizAppName) {
        this.sBizAppName = sBizAppName;
    }

    @SimplePropertyAttribute
    public String gettBizAppId() {
        return tBizAppId;
    }

    public void settBizAppId(String tBizAppId) {
        this.tBizAppId = tBizAppId;
    }

    @SimplePropertyAttribute
    public LocaleString gettBizAppName() {
        return tBizAppName;
    }

    public void settBizAppName(LocaleString tBizAppName) {
        this.tBizAppName = tBizAppName;
    }

    @SimplePropertyAttribute
    public String getSourceTenant() {
        return sourceTenant;
    }

    public void setSourceTenant(String sourceTenant) {
        this.sourceTenant = sourceTenant;
    }

    @SimplePropertyAttribute
    public String getSourceDataCenter() {
        return sourceDataCenter;
    }

    public void setSourceDataCenter(String sourceDataCenter) {
        this.sourceDataCenter = sourceDataCenter;
    }

    @SimplePropertyAttribute
    public String getSourceAccountNumber() {
        return sourceAccountNumber;
    }

    public void setSourceAccountNumber(String sourceAccountNumber) {
        this.sourceAccountNumber = sourceAccountNumber;
    }

    @SimplePropertyAttribute
    public String getTargetTenant() {
        return targetTenant;
    }

    public void setTargetTenant(String targetTenant) {
        this.targetTenant = targetTenant;
    }

    @SimplePropertyAttribute
    public String getTargetDataCenter() {
        return targetDataCenter;
    }

    public void setTargetDataCenter(String targetDataCenter) {
        this.targetDataCenter = targetDataCenter;
    }

    @SimplePropertyAttribute
    public String getTargetAccountNumber() {
        return targetAccountNumber;
    }

    public void setTargetAccountNumber(String targetAccountNumber) {
        this.targetAccountNumber = targetAccountNumber;
    }

    @SimplePropertyAttribute
    public String getTenantPath() {
        return tenantPath;
    }

    public void setTenantPath(String tenantPath) {
        this.tenantPath = tenantPath;
    }

    @SimplePropertyAttribute
    public String getSysStatus() {
        return sysStatus;
    }

    public void setSysStatus(String sysStatus) {
        this.sysStatus = sysStatus;
    }

    @SimplePropertyAttribute
    public String getSyncType() {
        return syncType;
    }

    public void setSyncType(String syncType) {
        this.syncType = syncType;
    }

    @SimplePropertyAttribute
    public long getCurrentVerId() {
        return currentVerId;
    }

    public void setCurrentVerId(long currentVerId) {
        this.currentVerId = currentVerId;
    }

    @SimplePropertyAttribute
    public long getExtVerId() {
        return extVerId;
    }

    public void setExtVerId(long extVerId) {
        this.extVerId = extVerId;
    }
}
