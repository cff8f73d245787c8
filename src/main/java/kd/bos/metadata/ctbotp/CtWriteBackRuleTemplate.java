/*
 * Creates blank write-back rule metadata and converts rule metadata to and from maps, XML diffs
 * and JSON. All of this goes through one MetadataSerializer bound to the "WriteBackRuleModel"
 * model, which the constructor creates. The JSON methods build a DcJsonSerializer on that
 * serializer's binder, so the JSON, map and XML forms share one type mapping. The serializer is
 * the only state, and no method depends on another having been called first.
 */
package kd.bos.metadata.ctbotp;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.db.DB;
import kd.bos.metadata.dao.MetadataSerializer;

/**
 * CT-反写规则元数据模板
 * 规则元数据模板的入口，提供元数据的新建、序列化等统一入口
 */
public class CtWriteBackRuleTemplate {

  /**
   * The constructor assigns this serializer, and every conversion method uses it.
   */
  private MetadataSerializer metaSerializer = null;


  public CtWriteBackRuleTemplate() {
    metaSerializer = new MetadataSerializer("WriteBackRuleModel");
  }


  /** 创建一个空的CT-反写规则元数据 */
  public CtWriteBackRuleMetadata CreateBlankRule() {
    CtWriteBackRuleMetadata ruleMetadata = new CtWriteBackRuleMetadata();
    // The id is a global long id from DB.genGlobalLongId, stored as its decimal string.
    ruleMetadata.setId(String.valueOf(DB.genGlobalLongId()));

    LocaleString name = new LocaleString();
    // Only the zh_CN entry is filled, with text loaded from the resource key and project given
    // here.
    name.setItem("zh_CN", ResManager.loadKDString("反写规则", "WriteBackRuleTemplate_0", "bos-botp-metadata"));
    ruleMetadata.setName(name);
    // A dev type of "0" is not "2", so CtWriteBackRuleWriter.updateVersion bumps the original
    // version on save and re-saves inheriting rules.
    ruleMetadata.setDevType("0");
    ruleMetadata.setSubSysId(0);
    // An empty bizappId is blank, so CtWriteBackRuleWriter.setBizappId looks up the subsystem and
    // app from the target entity on the first save.
    ruleMetadata.setBizappId("");
    ruleMetadata.getRuleElement().setCustStatus("2");

    return ruleMetadata;
  }


  /**
   * 将一个反写规则元数据的对象序列化为字典对象
   * 
   * @param ruleMetadata 要序列化的元数据对象
   * @return 序列化后的字典对象
   */
  public Map<String, Object> serializeToMap(CtWriteBackRuleMetadata ruleMetadata) {
    return metaSerializer.serializeToMap(ruleMetadata);
  }


  /**
   * 将一个反写规则元数据对象字典对象反序列化成元数据对象
   * 
   * @param map 要反序列化的map对象
   * @param rootObj 如果元数据对象是在已有对象的基础上，合并字典对象，则传入有自动源数据对象
   * @return 反序列化后的元数据对象
   */
  public CtWriteBackRuleMetadata deserializeFromMap(Map<String, Object> map, Object rootObj) {
    // The serializer returns Object, and the cast fails with ClassCastException if the map yields
    // a different metadata type.
    return (CtWriteBackRuleMetadata) metaSerializer.deserializeFromMap(map, rootObj);
  }


  /**
   * 获取当前元数据与基础元数据之间的差异
   * 
   * @param now 当前元数据
   * @param base 基础元数据
   * @param onlyXmlOrig 是否只输出多语言值
   * @return 差异XML
   */
  public String buildDiffXml(CtWriteBackRuleMetadata now, CtWriteBackRuleMetadata base, boolean onlyXmlOrig) {
    // Delegates to the serializer, which compares now against base.
    return metaSerializer.buildDiffXml(now, base, onlyXmlOrig);
  }


  /**
   * Deserializes the XML onto basemetadata as the starting object and casts the result, as
   * deserializeFromMap does.
   */
  public CtWriteBackRuleMetadata getMetadata(String xml, CtWriteBackRuleMetadata basemetadata) {
    return (CtWriteBackRuleMetadata) this.metaSerializer.deserializeFromXml(xml, basemetadata);
  }


  /** 将元数据序列化成JSON */
  public String serializeToJSONString(CtWriteBackRuleMetadata ruleMetadata, CtWriteBackRuleMetadata baseRule) {
    DcJsonSerializer jsonSerializer = new DcJsonSerializer(metaSerializer.getBinder());
    // Asks for full locale values in the JSON. baseRule is passed along as the base for
    // serialization.
    jsonSerializer.setIsLocaleValueFull(true);
    return jsonSerializer.serializeToString(ruleMetadata, baseRule);
  }


  /**
   * Unlike the map and XML readers, this returns the result uncast, and it does not set the
   * full-locale flag.
   */
  public Object deserializeFromJSONString(String jsonString, CtWriteBackRuleMetadata baseRule) {
    DcJsonSerializer jsonSerializer = new DcJsonSerializer(metaSerializer.getBinder());
    return jsonSerializer.deserializeFromString(jsonString, baseRule);
  }
}
