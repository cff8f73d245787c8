-- The module's own tables: cross-tenant convert rules, their status, languages and versions, and
-- the tenant path entity.
CREATE TABLE IF NOT EXISTS T_CTBOTP_ConvertRule (
    FId VARCHAR(36) PRIMARY KEY,
    FType CHAR(1),
    FParentId VARCHAR(36),
    FMasterId VARCHAR(36),
    FIsv VARCHAR(50),
    FBizAppId VARCHAR(36),
    FData CLOB,
    FSourceEntityNumber VARCHAR(100),
    FSourceTenant VARCHAR(100),
    FSourceDataCenter VARCHAR(100),
    FTargetEntityNumber VARCHAR(100),
    FTargetTenant VARCHAR(100),
    FTargetDataCenter VARCHAR(100),
    FCreateDate TIMESTAMP,
    FModifierId BIGINT,
    FModifyDate TIMESTAMP,
    FSysStatus VARCHAR(10),
    FEnabled BOOLEAN,
    FCurrentVerId BIGINT,
    FSyncType VARCHAR(10),
    FSBizAppId VARCHAR(36),
    FTBizAppId VARCHAR(36),
    FSourceEntityName VARCHAR(255),
    FSourceAccountNumber VARCHAR(100),
    FTargetEntityName VARCHAR(255),
    FTargetAccountNumber VARCHAR(100),
    FTenantPath VARCHAR(100),
    FSBizAppName VARCHAR(255),
    FTBizAppName VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS T_CTBOTP_ConvertRule_S (
    FId VARCHAR(36) PRIMARY KEY,
    FEnabled CHAR(1),
    FIsDefault CHAR(1),
    FSourceTenant VARCHAR(100),
    FSourceDatacenter VARCHAR(100),
    FSourceAccountNumber VARCHAR(100),
    FTargetTenant VARCHAR(100),
    FTargetDatacenter VARCHAR(100),
    FTargetAccountNumber VARCHAR(100),
    FTenantPath VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS T_CTBOTP_ConvertRule_L (
    FPKId VARCHAR(36) PRIMARY KEY,
    FId VARCHAR(36),
    FLocaleId VARCHAR(10),
    FName VARCHAR(255),
    FSourceEntityName VARCHAR(255),
    FSbizAppName VARCHAR(255),
    FTargetEntityName VARCHAR(255),
    FTbizAppName VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS T_CTBOTP_ConvertRuleVer (
    FId BIGINT PRIMARY KEY,
    FRuleId VARCHAR(36),
    FOriVersion BIGINT,
    FExtVersion BIGINT,
    FData_Tag CLOB,
    FCreateDate TIMESTAMP,
    FModifyDate TIMESTAMP,
    FModifier BIGINT
);
CREATE TABLE IF NOT EXISTS T_CTBOTP_TenantPath (
    FId VARCHAR(36) PRIMARY KEY,
    FNumber VARCHAR(100),
    FSourceTenantId VARCHAR(36),
    FTargetTenantId VARCHAR(36)
);
