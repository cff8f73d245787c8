-- Stand-in for the host platform: the host's tables that this module reads and writes.
CREATE SEQUENCE IF NOT EXISTS SEQ_GLOBAL_ID START WITH 100000;
CREATE TABLE IF NOT EXISTS T_BOTP_WriteBackRule (
    FId VARCHAR(36) PRIMARY KEY,
    FType CHAR(1),
    FParentId VARCHAR(36),
    FMasterId VARCHAR(36),
    FIsv VARCHAR(50),
    FBizAppId VARCHAR(36),
    FNumber VARCHAR(100),
    FSubSysId INT,
    FData CLOB,
    FSourceEntityNumber VARCHAR(100),
    FTargetEntityNumber VARCHAR(100),
    FSysStatus VARCHAR(10),
    FCustStatus VARCHAR(10),
    FCreateDate TIMESTAMP,
    FModifierId BIGINT,
    FModifyDate TIMESTAMP
);
CREATE TABLE IF NOT EXISTS T_BOTP_WriteBackRule_S (
    FId VARCHAR(36) PRIMARY KEY,
    FCustStatus CHAR(1)
);
CREATE TABLE IF NOT EXISTS T_BOTP_WriteBackRule_L (
    FPKId VARCHAR(36) PRIMARY KEY,
    FId VARCHAR(36),
    FLocaleId VARCHAR(10),
    FName VARCHAR(255),
    FNumber VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS T_BOTP_WriteBackRuleVer (
    FVerId BIGINT PRIMARY KEY,
    FRuleId VARCHAR(36),
    FOriVersion BIGINT,
    FExtVersion BIGINT,
    FData CLOB
);
CREATE TABLE IF NOT EXISTS t_meta_entitydesign (
    FId VARCHAR(36) PRIMARY KEY,
    FNumber VARCHAR(100),
    FSubsysId INT,
    FBizAppId VARCHAR(36)
);
CREATE TABLE IF NOT EXISTS ctsy_tenant (
    FId VARCHAR(36) PRIMARY KEY,
    FTenantId VARCHAR(100),
    FAccountId VARCHAR(100),
    FAccountNumber VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS T_META_BOTPLOG (
    FId BIGINT PRIMARY KEY,
    FMetaId VARCHAR(36),
    FNumber VARCHAR(255),
    FData CLOB,
    FType INT,
    FBizAppId VARCHAR(36),
    FRemark VARCHAR(255),
    FCreateDate TIMESTAMP
);
