/*
 * ORM entity for table T_BOTP_WriteBackRuleVer on the sys.meta route. Each row stores a JSON
 * snapshot of a write-back rule element, keyed by rule id, original version and extension version.
 * CtWriteBackRuleWriter.saveRuleVar creates these rows, and the getter annotations supply the
 * column aliases and SQL types.
 */
package kd.bos.metadata.ctbotp;

import java.sql.Types;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/** T_BOTP_WriteBackRuleVer */
@DataEntityTypeAttribute(tableName = "T_BOTP_WriteBackRuleVer", dbRouteKey = "sys.meta")
public class CtWriteBackRuleVer {

  /** FVerId */
  private long verId;

  /** FRuleId */
  private String ruleId;

  /** FOriVersion */
  private long oriVersion;

  /** FExtVersion */
  private long extVersion;

  /** FDATA */
  private String data;


  /**
   * Primary key. saveRuleVar assigns it from DB.genGlobalLongId before saving, rather than leaving
   * it to the database.
   */
  @SimplePropertyAttribute(isPrimaryKey = true, alias = "FVerId", dbType = Types.BIGINT)
  public long getVerId() {
    return verId;
  }


  public void setVerId(long verId) {
    this.verId = verId;
  }


  @SimplePropertyAttribute(alias = "FRuleId", dbType = Types.VARCHAR)
  public String getRuleId() {
    return ruleId;
  }


  public void setRuleId(String ruleId) {
    this.ruleId = ruleId;
  }


  @SimplePropertyAttribute(alias = "FOriVersion", dbType = Types.BIGINT)
  public long getOriVersion() {
    return oriVersion;
  }


  public void setOriVersion(long oriVersion) {
    this.oriVersion = oriVersion;
  }


  @SimplePropertyAttribute(alias = "FExtVersion", dbType = Types.BIGINT)
  public long getExtVersion() {
    return extVersion;
  }


  public void setExtVersion(long extVersion) {
    this.extVersion = extVersion;
  }


  /**
   * Stored as NCLOB because it holds the full JSON from CtWriteBackRuleElementSerializer.
   */
  @SimplePropertyAttribute(alias = "FDATA", dbType = Types.NCLOB)
  public String getData() {
    return data;
  }


  public void setData(String data) {
    this.data = data;
  }

}
