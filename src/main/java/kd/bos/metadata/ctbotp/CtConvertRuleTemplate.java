/*
 * Serializes and deserializes cross-tenant conversion rule metadata through a MetadataSerializer
 * bound to the "CtConvertRuleModel" domain model, as XML diffs, maps or JSON, and creates new
 * blank rules. An instance holds one serializer that every method except the ignore-PK XML path
 * shares.
 */
package kd.bos.metadata.ctbotp;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.db.DB;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.svc.util.SystemParamUtil;

/**
 * 单据跨租户单据转换规则模板
 */
public class CtConvertRuleTemplate {

	/**
	 * Set once in the constructor; its binder is reused by the JSON methods.
	 */
	private MetadataSerializer metaSerializer = null;

	public CtConvertRuleTemplate() {
		this.metaSerializer = new MetadataSerializer("CtConvertRuleModel");
	}

	/***
	 * 创建空白转换规则
	 * 
	 * @return
	 */
	public CtConvertRuleMetadata CreateBlankRule() {
		CtConvertRuleMetadata ruleMetadata = new CtConvertRuleMetadata();
		// Each blank rule gets a new global id, so two calls never return the same id.
		ruleMetadata.setId(String.valueOf(DB.genGlobalLongId()));

		LocaleString name = new LocaleString();
		String localeValue = ResManager.loadKDString("转换规则", "ConvertRuleTemplate_0", "bos-botp-metadata");
		// Only the zh_CN text of the name is set.
		name.setItem("zh_CN", localeValue);
		ruleMetadata.setName(name);
		ruleMetadata.setDevType("0");
		ruleMetadata.setSubSysId(0);
		ruleMetadata.setBizappId("");
		// A new rule starts disabled.
		ruleMetadata.getRuleElement().setEnabled(false);

		return ruleMetadata;
	}

	/**
	 * 将元数据对象以字典形式序列化
	 * 
	 * @param meta     元数据对象
	 * @return
	 */
	public Map<String, Object> serializeToMap(CtConvertRuleMetadata meta) {
		return this.metaSerializer.serializeToMap(meta);
	}

	/**
	 * 字典数据反序列化为元数据对象
	 * 
	 * @param metaMap    字典数据
	 * @param baseObject 以此元数据对象为基础对象进行补齐
	 * @return
	 */
	public CtConvertRuleMetadata deserializeFromMap(Map<String, Object> metaMap, Object baseObject) {
		return (CtConvertRuleMetadata) this.metaSerializer.deserializeFromMap(metaMap, baseObject);
	}

	public String buildDiffXml(CtConvertRuleMetadata metadata, CtConvertRuleMetadata baseMetadata,
			boolean onlyLocaleValue) {
		// The result holds only what differs from baseMetadata.
		return this.metaSerializer.buildDiffXml(metadata, baseMetadata, onlyLocaleValue);
	}

	public CtConvertRuleMetadata getMetadata(String diffXml, CtConvertRuleMetadata baseMetadata) {
		// The platform parameter picks the reader: when true, a separate serializer is built that
		// ignores collection primary keys and does not expect full locale values; otherwise the
		// shared serializer is used.
		boolean ignorePk = (Boolean) SystemParamUtil.getMcParam("BOTP_METADATA_DESERIALIZE_IGNORE_PK");
		if (ignorePk) {
			DomainModelBinder binder = new DomainModelBinder(
					DomainModelType.getDomainModelType("CtConvertRuleModel", false));

			DcxmlSerializer xmlSerializer = new DcxmlSerializer(binder);
			xmlSerializer.setIsLocaleValueFull(false);
			xmlSerializer.setColloctionIgnorePKValue(true);
			return (CtConvertRuleMetadata) xmlSerializer.deserializeFromString(diffXml, baseMetadata);
		}
		return (CtConvertRuleMetadata) this.metaSerializer.deserializeFromXml(diffXml, baseMetadata);
	}

	public String serializeToJSONString(CtConvertRuleMetadata metadata, CtConvertRuleMetadata baseMetadata) {
		DcJsonSerializer jsonSerializer = new DcJsonSerializer(this.metaSerializer.getBinder());
		// All locale values are written, not just the current one.
		jsonSerializer.setIsLocaleValueFull(true);
		return jsonSerializer.serializeToString(metadata, baseMetadata);

	}

	/**
	 * 反序列化转换规则元数据
	 * 
	 * @param json         json数据
	 * @param baseMetadata 基础元数据对象
	 * @return
	 */
	public Object deserializeFromJSONString(String json, CtConvertRuleMetadata baseMetadata) {
		DcJsonSerializer jsonSerializer = new DcJsonSerializer(this.metaSerializer.getBinder());

		// Returns Object, so the caller casts to CtConvertRuleMetadata.
		return jsonSerializer.deserializeFromString(json, baseMetadata);
	}

}
