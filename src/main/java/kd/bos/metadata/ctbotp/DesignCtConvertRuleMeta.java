/*
 * Design-time ORM record for conversion rules, stored in T_CTBOTP_ConvertRule on the sys route.
 * Getter annotations map the source and target entity, tenant, data center, account and business
 * app fields to columns. The base class's number and subsystem id are kept out of this table.
 * deployMetadata runs the base deployment, stamps the modifier and time, and writes operation logs
 * outside the current transaction. It then clears the conversion rule cache for this id.
 * writeMetadataLog records a baseline log the first time a rule is logged, followed by an import
 * log.
 */
package kd.bos.metadata.ctbotp;

import java.sql.Types;
import java.util.Collections;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.dao.MetaLogType;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.service.botp.BOTPServiceFactory;
import kd.bos.service.botp.metadata.IConvertRuleReaderProxy;
import kd.bos.service.botp.metadata.IConvertRuleWriterProxy;
import kd.bos.service.metadata.MetadataLogService;

/**
 * 转换规则设计时元数据
 */

@DataEntityTypeAttribute(tableName = "T_CTBOTP_ConvertRule", dbRouteKey = "sys")
public class DesignCtConvertRuleMeta extends DesignMeta {

    /**
     * Used only to record failures from writing the operation log during deployment.
     */
    private static Log log = LogFactory.getLog(DesignCtConvertRuleMeta.class);

    private static final long serialVersionUID = 7694422362445119122L;

    /** 源实体标识 */
    private String sourceEntityNumber;

    /** 源实体名称 */
    private String sourceEntityName;

    /**
     * The source tenant, data center and account fields, and their target counterparts, are
     * persisted only through their getters' column aliases.
     */
    private String sourceTenant;

    private String sourceDataCenter;

    private String sourceAccountNumber;

    /** 目标实体标识 */
    private String targetEntityNumber;

    /** 目标实体名称 */
    private String targetEntityName;

    private String targetTenant;

    private String targetDataCenter;

    private String targetAccountNumber;

    /**
     * Persisted as FTenantPath; nothing in this class reads it.
     */
    private String tenantPath;

    /** 创建日期 */
    private Date createDate = new Date();

    /** 修改人 */
    private Long modifierId;

    /** 修改时间 */
    private Date modifyDate;

    /** 系统状态 */
    private String sysStatus;

    /** 是否启用 */
    private boolean enabled = true;

    /** 当前版本 */
    private Long currentVerId;

    /** 同步方式 */
    private String syncType;

    /** 源实体业务应用 */
    private String sBizAppId;
    /** 源实体业务应用名称*/
    private String sBizAppName;

    /** 目标实体业务应用 */
    private String tBizAppId;

    /**
     * Persisted under the column alias ftbizappname.
     */
    private String tBizAppName;


    /**
     * isDbIgnore keeps the inherited number out of this table's columns.
     */
    @Override
    @SimplePropertyAttribute(isDbIgnore = true)
    public String getNumber() {
        return super.getNumber();
    }

    /**
     * Likewise, the inherited subsystem id is not stored in this table.
     */
    @Override
    @SimplePropertyAttribute(isDbIgnore = true)
    public Integer getSubSysId() {
        return super.getSubSysId();
    }

    @SimplePropertyAttribute(alias = "FSourceEntityNumber", dbType = Types.VARCHAR)
    public String getSourceEntityNumber() {
        return sourceEntityNumber;
    }

    public void setSourceEntityNumber(String sourceEntityNumber) {
        this.sourceEntityNumber = sourceEntityNumber;
    }

    @SimplePropertyAttribute(alias = "FSourceTenant", dbType = Types.VARCHAR)
    public String getSourceTenant() {
        return sourceTenant;
    }

    public void setSourceTenant(String sourceTenant) {
        this.sourceTenant = sourceTenant;
    }

    @SimplePropertyAttribute(alias = "FSourceDataCenter", dbType = Types.VARCHAR)
    public String getSourceDataCenter() {
        return sourceDataCenter;
    }

    public void setSourceDataCenter(String sourceDataCenter) {
        this.sourceDataCenter = sourceDataCenter;
    }

    @SimplePropertyAttribute(alias = "FTargetEntityNumber", dbType = Types.VARCHAR)
    public String getTargetEntityNumber() {
        return targetEntityNumber;
    }

    public void setTargetEntityNumber(String targetEntityNumber) {
        this.targetEntityNumber = targetEntityNumber;
    }

    @SimplePropertyAttribute(alias = "FTargetTenant", dbType = Types.VARCHAR)
    public String getTargetTenant() {
        return targetTenant;
    }

    public void setTargetTenant(String targetTenant) {
        this.targetTenant = targetTenant;
    }

    @SimplePropertyAttribute(alias = "FTargetDataCenter", dbType = Types.VARCHAR)
    public String getTargetDataCenter() {
        return targetDataCenter;
    }

    public void setTargetDataCenter(String targetDataCenter) {
        this.targetDataCenter = targetDataCenter;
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

    @SimplePropertyAttribute(alias = "FSysStatus", dbType = Types.VARCHAR)
    public String getSysStatus() {
        return sysStatus;
    }

    public void setSysStatus(String sysStatus) {
        this.sysStatus = sysStatus;
    }

    /**
     * A boolean getter named getEnabled, mapped as a BOOLEAN column.
     */
    @SimplePropertyAttribute(alias = "FEnabled", dbType = Types.BOOLEAN)
    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @SimplePropertyAttribute(alias = "FCurrentVerId", dbType = Types.BIGINT)
    public Long getCurrentVerId() {
        return currentVerId;
    }


    @SimplePropertyAttribute(alias = "FSyncType", dbType = Types.VARCHAR)
    public String getSyncType() {
        return syncType;
    }

    public void setSyncType(String syncType) {
        this.syncType = syncType;
    }

    @SimplePropertyAttribute(alias = "FSBizAppId", dbType = Types.VARCHAR)
    public String getsBizAppId() {
        return sBizAppId;
    }

    public void setsBizAppId(String sBizAppId) {
        this.sBizAppId = sBizAppId;
    }

    @SimplePropertyAttribute(alias = "FTBizAppId", dbType = Types.VARCHAR)
    public String gettBizAppId() {
        return tBizAppId;
    }

    public void settBizAppId(String tBizAppId) {
        this.tBizAppId = tBizAppId;
    }

    public void setCurrentVerId(Long currentVerId) {
        this.currentVerId = currentVerId;
    }


    /**
     * The four display-name columns use lowercase aliases here. Their multilingual counterparts
     * live in DesignCtConvertRuleMetaL.
     */
    @SimplePropertyAttribute(alias = "fsourceentityname", dbType = Types.VARCHAR)
    public String getSourceEntityName() {
        return sourceEntityName;
    }

    public void setSourceEntityName(String sourceEntityName) {
        this.sourceEntityName = sourceEntityName;
    }

    @SimplePropertyAttribute(alias = "fsourceaccountnumber", dbType = Types.VARCHAR)
    public String getSourceAccountNumber() {
        return sourceAccountNumber;
    }

    public void setSourceAccountNumber(String sourceAccountNumber) {
        this.sourceAccountNumber = sourceAccountNumber;
    }

    @SimplePropertyAttribute(alias = "ftargetentityname", dbType = Types.VARCHAR)
    public String getTargetEntityName() {
        return targetEntityName;
    }

    public void setTargetEntityName(String targetEntityName) {
        this.targetEntityName = targetEntityName;
    }

    @SimplePropertyAttribute(alias = "ftargetaccountnumber", dbType = Types.VARCHAR)
    public String getTargetAccountNumber() {
        return targetAccountNumber;
    }

    public void setTargetAccountNumber(String targetAccountNumber) {
        this.targetAccountNumber = targetAccountNumber;
    }

    @SimplePropertyAttribute(alias = "FTenantPath", dbType = Types.VARCHAR)
    public String getTenantPath() {
        return tenantPath;
    }

    public void setTenantPath(String tenantPath) {
        this.tenantPath = tenantPath;
    }

    @SimplePropertyAttribute(alias = "fsbizappname", dbType = Types.VARCHAR)
    public String getsBizAppName() {
        return sBizAppName;
    }

    public void setsBizAppName(String sBizAppName) {
        this.sBizAppName = sBizAppName;
    }

    @SimplePropertyAttribute(alias = "ftbizappname", dbType = Types.VARCHAR)
    public String gettBizAppName() {
        return tBizAppName;
    }

    public void settBizAppName(String tBizAppName) {
        this.tBizAppName = tBizAppName;
    }

    @Override
    public void deployMetadata() {
        // The base deployment runs first. The modifier and time are stamped afterwards.
        super.deployMetadata();
      
        // The request's user id string is parsed with Long.valueOf, which throws if it is not
        // numeric.
        setModifierId(Long.valueOf(RequestContext.get().getUserId()));
        setModifyDate(new Date());

        // TX.notSupported runs the log writes outside any surrounding transaction. Any exception
        // is logged and swallowed, so deployment and cache clearing continue even when logging
        // fails.
        try (TXHandle h = TX.notSupported()) {
            writeMetadataLog(this.getId(), this.getSourceEntityNumber(), this.getTargetEntityNumber(),
                    this.getDataXml(), this.getBizappId());
        } catch (Exception ex) {
            log.error("导入转换规则记录操作日志异常", ex);
        }
        // 清缓存
        IConvertRuleWriterProxy convertRuleWriter =
                (IConvertRuleWriterProxy) BOTPServiceFactory.getSingletonService(IConvertRuleWriterProxy.class);
        // Clears only this rule's cache entry, through the singleton convert-rule writer proxy.
        convertRuleWriter.clearCache(new String[] {this.getId()});

    }

    /**
     * 记录转换规则元数据的操作日志
     *
     * @param ruleId 规则ID
     * @param sourceEntityNumber 源实体标识
     * @param targetEntityNumber 目标实体标识
     * @param xmlData 导入的元数据XML
     * @param bizappId 业务应用ID
     */
    private void writeMetadataLog(String ruleId, String sourceEntityNumber, String targetEntityNumber, String xmlData,
            String bizappId) {
        // Joins the two entity numbers with a hyphen, so source "A" and target "B" give "A-B".
        String metaNumber = sourceEntityNumber + "-" + targetEntityNumber;
        String remark = ResManager.loadKDString("转换规则", "DesignConvertRuleMeta_0", "bos-metadata");

        MetadataLogService logService = (MetadataLogService) ServiceFactory.getService(MetadataLogService.class);

        // 尚无日志时，先记录一条初始版本日志
        if (CollectionUtils.isEmpty(logService.queryMetaIds(Collections.singletonList(ruleId)))) {
            IConvertRuleReaderProxy reader =
                    (IConvertRuleReaderProxy) BOTPServiceFactory.getSingletonService(IConvertRuleReaderProxy.class);
            // Builds the XML of the rule as currently stored, to serve as the initial baseline. If
            // it is null, no baseline is logged.
            String sourceXmlData = reader.buildXml(ruleId, false, false);
            if (sourceXmlData != null) {
                long logId = DB.genGlobalLongId();
                logService.addBotpMetaLog(ruleId, metaNumber, sourceXmlData, MetaLogType.BotpInit.getValue(),
                        logId, bizappId, remark);
            }
        }
        // The import log is always written, using the XML handed in, which deployMetadata takes
        // from getDataXml.
        long logId = DB.genGlobalLongId();
        logService.addBotpMetaLog(ruleId, metaNumber, xmlData, MetaLogType.BotpImport.getValue(), logId, bizappId, remark);

    }

}
