/*
 * ORM entity for one stored version record of a conversion rule in table T_CTBOTP_ConvertRuleVer
 * on the "sys" route. The column mapping sits on the getters, each naming its column alias and SQL
 * type, while the setters only store values.
 */
package kd.bos.metadata.ctbotp;

import java.util.Date;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * The dbRouteKey picks the database that holds this table.
 */
@DataEntityTypeAttribute(tableName = "T_CTBOTP_ConvertRuleVer", dbRouteKey = "sys")
public class CtConvertRuleVer {

	private long fid;

	private String ruleId;

	private long oriVersion;

	private long extVersion;

	private String data;

	private Date createDate;

	private Date modifyDate;

	private long modifier;

	/**
	 * FId is the primary key; being a primitive long, it reads 0 until set.
	 */
	@SimplePropertyAttribute(isPrimaryKey = true, alias = "FId", dbType = java.sql.Types.BIGINT)
	public long getFid() {
		return fid;
	}

	public void setFid(long fid) {
		this.fid = fid;
	}

	@SimplePropertyAttribute(alias = "FOriVersion", dbType = java.sql.Types.BIGINT)
	public long getOriVersion() {
		return oriVersion;
	}

	public void setOriVersion(long oriVersion) {
		this.oriVersion = oriVersion;
	}

	/**
	 * The rule id is stored as text, not as a number like FId.
	 */
	@SimplePropertyAttribute(alias = "FRuleId", dbType = java.sql.Types.VARCHAR)
	public String getRuleId() {
		return ruleId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}

	@SimplePropertyAttribute(alias = "FExtVersion", dbType = java.sql.Types.BIGINT)
	public long getExtVersion() {
		return extVersion;
	}

	public void setExtVersion(long extVersion) {
		this.extVersion = extVersion;
	}

	/**
	 * Version content kept as a large Unicode text column.
	 */
	@SimplePropertyAttribute(alias = "FDATA_TAG", dbType = java.sql.Types.NCLOB)
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	/**
	 * Mapped as DATE rather than TIMESTAMP.
	 */
	@SimplePropertyAttribute(alias = "FCREATEDATE", dbType = java.sql.Types.DATE)
	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	@SimplePropertyAttribute(alias = "FMODIFYDATE", dbType = java.sql.Types.DATE)
	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	@SimplePropertyAttribute(alias = "FMODIFIER", dbType = java.sql.Types.BIGINT)
	public long getModifier() {
		return modifier;
	}

	public void setModifier(long modifier) {
		this.modifier = modifier;
	}

}
