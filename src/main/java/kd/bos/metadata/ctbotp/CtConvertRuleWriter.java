/*
 * Saves, deletes and versions cross-tenant conversion rule metadata. A save stamps the business
 * app id and a fresh version id, writes the rule through MetadataWriter, and may first re-save
 * rules that inherit from it. A delete removes the design rows, then the status rows and the
 * version rows, and then writes a log entry per rule. saveRuleVer stores a JSON snapshot of a
 * rule's element once per pair of version ids. The save and delete paths, and saveDefaultStatus,
 * clear the whole conversion rule cache, so readers reload from the database afterwards.
 */
package kd.bos.metadata.ctbotp;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.ctbotp.CtConvertPath;
import kd.bos.entity.ctbotp.CtConvertRuleCache;
import kd.bos.entity.ctbotp.CtConvertRuleElement;
import kd.bos.entity.ctbotp.runtime.CtConvertRuleElementSerializer;
import kd.bos.isv.ISVService;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaLogType;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataLogService;

/**
 * 转换规则保存
 *
 */
public class CtConvertRuleWriter {

	/**
	 * Resource project name passed to ResManager for every localized message built here.
	 */
	private static final String BOS_BOTP_METADATA = "bos-botp-metadata";
	/**
	 * Keys of the result maps returned by both delete methods: a Boolean outcome and a localized
	 * text.
	 */
	private static final String SUCCESS_STR = "success";
	private static final String MESSAGE_STR = "message";

	/**
	 * Rebuilds the metadata object from its map form through the template, passing null as the
	 * second argument, then takes the normal versioned save path.
	 */
	public static Map<String, Object> save(Map<String, Object> metaMap) {
		CtConvertRuleTemplate template = new CtConvertRuleTemplate();
		CtConvertRuleMetadata ruleMetadata = template.deserializeFromMap(metaMap, null);
		return save(ruleMetadata);
	}

	/**
	 * Order matters here: updateVersion runs before writer.save, so the stored element already
	 * carries the new version id. For a rule whose dev type is not "2", inheriting rules are
	 * re-saved inside updateVersion, before this rule itself is written.
	 */
	public static Map<String, Object> save(CtConvertRuleMetadata ruleMetadata) {
		ruleMetadata.setBizappId(ruleMetadata.getRuleElement().getsBizAppId());
		MetadataWriter writer = new MetadataWriter("CtConvertRuleModel");
		updateVersion(ruleMetadata);
		Map<String, Object> result = writer.save(new AbstractMetadata[] { ruleMetadata });
		// 保存之后清空缓存
		clearCache();
		// 应返回提示是否成功
		return result;
	}

	/**
	 * Unlike save, this skips updateVersion. Version ids stay as loaded, inheriting rules are not
	 * re-saved, and only the modify date is refreshed.
	 */
	public static Map<String, Object> syncRuleSave(CtConvertRuleMetadata ruleMetadata) {
		ruleMetadata.setBizappId(ruleMetadata.getRuleElement().getsBizAppId());
		MetadataWriter writer = new MetadataWriter("CtConvertRuleModel");
		ruleMetadata.setModifyDate(new Date());
		Map<String, Object> result = writer.save(new AbstractMetadata[] { ruleMetadata });
		// 保存之后清空缓存
		clearCache();
		return result;
	}

	/**
	 * Marks the rule as default by setting FIsDefault to '1' on its row in the status table. A
	 * rule with no row there is left unchanged, because an UPDATE does not insert. Rules whose dev
	 * type is "2" are skipped before the cache is touched.
	 */
	public static void saveDefaultStatus(CtConvertRuleMetadata meta) {
		if (StringUtils.isNotBlank(meta.getDevType()) && meta.getDevType().equals("2")) {
			// 跳过非开发节点
			return;
		}
		clearCache();
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("Update T_CTBOTP_ConvertRule_S Set FIsDefault = ? ");
		sBuilder.append("WHERE FId = ? ");
		SqlParameter[] params = { new SqlParameter(":FIsDefault", Types.CHAR, "1"), new SqlParameter(":FId", Types.VARCHAR, meta.getId()) };
		// TX.required joins the caller's transaction or opens one for the duration of the update.
		try (TXHandle txHandle = TX.required()) {
			DB.execute(DBRoute.base, sBuilder.toString(), params);
		}
	}

	/**
	 * Writes one BotpDelete log entry per id that has loaded metadata; ids missing from rulesMap
	 * get no entry. The log number joins the source and target entity numbers, so "a" and "b" give
	 * "a-b". The diff XML is built against null, meaning nothing remains after the delete.
	 */
	private static void writeDeleteMetaDataLog(String[] ruleIds, Map<String, CtConvertRuleMetadata> rulesMap) {
		MetadataLogService logService = (MetadataLogService) ServiceFactory.getService(MetadataLogService.class);
		for (String ruleId : ruleIds) {
			long trackId = DB.genGlobalLongId();
			if (rulesMap.get(ruleId) != null) {
				String metaNumber = rulesMap.get(ruleId).getRuleElement().getSourceEntityNumber() + "-" + rulesMap.get(ruleId).getRuleElement().getTargetEntityNumber();
				CtConvertRuleTemplate template = new CtConvertRuleTemplate();
				logService.addBotpMetaLog(ruleId, metaNumber, template.buildDiffXml(rulesMap.get(ruleId), null, false),
						MetaLogType.BotpDelete.getValue(), trackId, rulesMap.get(ruleId).getBizappId(),
						ResManager.loadKDString("转换规则", "ConvertRuleWriter_4", BOS_BOTP_METADATA));
			}
		}
	}

	/**
	 * The rules are loaded before anything is deleted, because the log written at the end needs
	 * their content. Collectors.toMap throws IllegalStateException if the loaded list holds two
	 * entries with the same id.
	 */
	public static Map<String, Object> delete(String[] ruleIds) {
		CtConvertRuleReader reader = new CtConvertRuleReader();
		List<CtConvertRuleMetadata> rules = reader.batchLoadMeta(ruleIds, false);
		Map<String, CtConvertRuleMetadata> rulesMap = rules.stream()
				.collect(Collectors.toMap(CtConvertRuleMetadata::getId, item -> item));

		IDataEntityType dType = OrmUtils.getDataEntityType(DesignCtConvertRuleMeta.class);
		// Removes the design rows first, then the status and version rows keyed by the same ids.
		// The result reports success whenever none of these calls throws.
		BusinessDataWriter.delete(dType, ruleIds);
		// 删除规则的默认记录
		deleteRuleStatus(ruleIds);
		deleteRuleVersions(ruleIds);
		clearCache();
		Map<String, Object> result = new HashMap<>();
		result.put(SUCCESS_STR, true);
		result.put(MESSAGE_STR, ResManager.loadKDString("删除成功。", "ConvertRuleWriter_0", BOS_BOTP_METADATA));

		writeDeleteMetaDataLog(ruleIds, rulesMap);

		return result;
	}

	/**
	 * 删除规则的状态记录
	 *
	 */
	private static void deleteRuleStatus(String[] ruleIds) {
		// An empty array returns early, since "IN ()" would not be valid SQL.
		if (ruleIds.length == 0) {
			return;
		}
		String sql = "DELETE FROM T_CTBOTP_ConvertRule_S WHERE FID IN (%s)";
		// One placeholder per id, so three ids give "IN (?,?,?)".
		List<String> list = new ArrayList<>(10);
		SqlParameter[] params = new SqlParameter[ruleIds.length];
		for (int i = 0; i < ruleIds.length; i++) {
			list.add("?");
			// Parameter names run ":FId0", ":FId1" and so on, matching the placeholders by
			// position.
			params[i] = new SqlParameter(":FId" + i, Types.VARCHAR, ruleIds[i]);
		}
		sql = String.format(sql, StringUtils.join(list.toArray(), ","));
		DB.execute(DBRoute.base, sql, params);
	}

	/**
	 * 删除规则的版本记录
	 *
	 */
	private static void deleteRuleVersions(String[] ruleIds) {
		// Same placeholder pattern as deleteRuleStatus, applied to FRuleId in the version table.
		if (ruleIds.length == 0) {
			return;
		}
		String sql = "DELETE FROM T_CTBOTP_ConvertRuleVer WHERE FRuleId IN (%s)";
		List<String> list = new ArrayList<>(10);
		SqlParameter[] params = new SqlParameter[ruleIds.length];
		for (int i = 0; i < ruleIds.length; i++) {
			list.add("?");
			params[i] = new SqlParameter(":FId" + i, Types.VARCHAR, ruleIds[i]);
		}
		sql = String.format(sql, StringUtils.join(list.toArray(), ","));
		DB.execute(DBRoute.base, sql, params);
	}

	/**
	 * Deletes every rule on a source-to-target path, or none at all. The first rule that fails a
	 * check returns a failure before any row is removed. Rules with dev type "2" are never
	 * collected. If no other rules exist, the method reports that the path has no conversion
	 * rules.
	 */
	public static Map<String, Object> delete(CtConvertPath path, boolean existSourceEntity,
			boolean existTargetEntity) {
		CtConvertRuleReader reader = new CtConvertRuleReader();
		List<CtConvertRuleMetadata> rules = reader.loadMetas(path.getSourceTenant(), path.getSourceAccountId(),
				path.getSourceEntityNumber(), path.getTargetTenant(), path.getTargetAccountId(),
				path.getTargetEntityNumber());
		List<String> ruleIds = new ArrayList<>(16);
		String currentIsv = ISVService.getISVInfo().getId();
		// When the current developer id is "kingdee", the developer ownership check below never
		// blocks.
		boolean isKingdee = StringUtils.equals(currentIsv, "kingdee");
		for (CtConvertRuleMetadata ruleMetadata : rules) {
			boolean isExtRule = StringUtils.equals("2", ruleMetadata.getDevType());
			// An enabled rule blocks deletion only while both the source and the target entity
			// still exist. If either is gone, enabled rules are removed as well.
			if (!isExtRule && ruleMetadata.getRuleElement().isEnabled() && existSourceEntity && existTargetEntity) {
				Map<String, Object> result = new HashMap<>();
				result.put(SUCCESS_STR, false);
				result.put(MESSAGE_STR,
						ResManager.loadKDString(
								"删除失败：有启用的转换规则，不允许删除路线。请先停用规则后再删除", "ConvertRuleWriter_2", BOS_BOTP_METADATA));
				return result;
			}

			// Example: with current id "x", a rule owned by "y" fails, while one owned by "X" or
			// with a blank owner passes.
			if ((!StringUtils.equalsIgnoreCase(currentIsv, ruleMetadata.getIsv()) && !isKingdee)
					&& !StringUtils.isBlank(ruleMetadata.getIsv())) {
				Map<String, Object> result = new HashMap<>();
				result.put(SUCCESS_STR, false);
				result.put(MESSAGE_STR,
						ResManager.loadKDString("删除失败：路线中包含有非本开发商开发的规则，不允许删除路线",
								"ConvertRuleWriter_3", BOS_BOTP_METADATA));
				return result;
			}
			if (!isExtRule) {
				ruleIds.add(ruleMetadata.getId());
			}
		}
		if (!ruleIds.isEmpty()) {
			return delete(ruleIds.toArray(new String[ruleIds.size()]));
		}
		Map<String, Object> result = new HashMap<>();
		result.put(SUCCESS_STR, false);
		result.put(MESSAGE_STR, ResManager.loadKDString("删除失败：源单与目标单之间，没有转换规则",
				"ConvertRuleWriter_1", BOS_BOTP_METADATA));
		return result;
	}

	/**
	 * The ids are ignored; the whole cache is cleared.
	 */
	public static void clearCache(String[] ruleIds) {
		clearCache();
	}

	/**
	 * Only when no app id is set, it reads the source entity's subsystem id and app id from
	 * t_meta_entitydesign. Only the first row is used, and with no row the metadata keeps its
	 * values.
	 */
	private static void setBizappId(CtConvertRuleMetadata ruleMetadata) {
		if (StringUtils.isBlank(ruleMetadata.getBizappId())) {
			String sql = "SELECT FNumber, FSubsysId, FBizAppId FROM t_meta_entitydesign WHERE FNumber = ?";
			SqlParameter[] params = {
					new SqlParameter(":FNumber", Types.VARCHAR, ruleMetadata.getRuleElement().getSourceEntityNumber()) };
			ResultSetHandler<Object> action = new ResultSetHandler<Object>() {
				public Object handle(ResultSet rs) throws Exception {
					if (rs.next()) {
						int subSysId = rs.getInt("FSubsysId");
						String bizAppId = rs.getString("FBizAppId");
						ruleMetadata.setSubSysId(subSysId);
						ruleMetadata.setBizappId(bizAppId);
					}
					return null;
				}
			};
			DB.query(DBRoute.base, sql, params, action);
		}
	}

	/**
	 * Each call draws a new global id. A dev type "2" rule keeps its parent's current version id
	 * and stores the new id as its extension version, so base changes and extension changes are
	 * tracked apart. Any other rule gets the new id as its current version, and its inheriting
	 * rules are re-saved.
	 */
	private static void updateVersion(CtConvertRuleMetadata ruleMetadata) {
		long version = DB.genGlobalLongId();
		if (ruleMetadata.getDevType().equals("2")) {
			CtConvertRuleReader reader = new CtConvertRuleReader();
			CtConvertRuleMetadata parent = reader.loadMeta(ruleMetadata.getParentId(), false);
			ruleMetadata.getRuleElement().setCurrentVerId(parent.getRuleElement().getCurrentVerId());
			ruleMetadata.getRuleElement().setExtVerId(version);
		} else {
			ruleMetadata.getRuleElement().setCurrentVerId(version);
			updateInheritRuleVer(ruleMetadata.getId());
		}
	}

	/**
	 * 改动基础单据转换规则, 需要通知一下所有继承自这个基础规则的扩展规则
	 * 
	 */
	public static void updateInheritRuleVer(String parentRuleId) {
		// Finds rules whose parent is this rule and whose type is not "2". Each is saved again so
		// it gets a new version id from updateVersion.
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("SELECT FID ");
		sBuilder.append("FROM T_CTBOTP_ConvertRule ");
		sBuilder.append("WHERE FParentId = ? and FType <> ? ");
		SqlParameter[] params = { new SqlParameter(":FParentId", Types.VARCHAR, parentRuleId),
				new SqlParameter(":FType", Types.CHAR, "2") };
		ResultSetHandler<List<String>> action = new ResultSetHandler<List<String>>() {
			public List<String> handle(ResultSet rs) throws Exception {
				List<String> ids = new ArrayList<>(10);
				while (rs.next()) {
					String id = rs.getString("FID");
					ids.add(id);
				}
				return ids;
			}
		};
		List<String> ruleIds = DB.query(DBRoute.base, sBuilder.toString(), params, action);
		if (ruleIds.isEmpty()) {
			return;
		}
		// Each save runs updateVersion on the child. If the child's dev type is not "2", that in
		// turn re-saves the child's own children, so a change cascades down the inheritance tree.
		// Each save also clears the cache again.
		CtConvertRuleReader reader = new CtConvertRuleReader();
		for (String ruleId : ruleIds) {
			CtConvertRuleMetadata ruleMeta = reader.loadMeta(ruleId, false);
			save(ruleMeta);
		}
	}

	/**
	 * 保存规则版本, 如果存在返回已有的版本id
	 * 
	 */
	public static Long saveRuleVer(String ruleId) {
		CtConvertRuleReader reader = new CtConvertRuleReader();
		CtConvertRuleMetadata ruleMetadata = reader.loadMeta(ruleId, true);
		CtConvertRuleElement ruleElement = ruleMetadata.getRuleElement();
		// The pair of current version and extension version identifies one snapshot. For example,
		// current 100 and extension 0 look up the row with rule id, 100 and 0.
		long oriVersion = ruleElement.getCurrentVerId();
		long extVersion = ruleElement.getExtVerId();
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("SELECT Fid ");
		sBuilder.append("FROM T_CTBOTP_ConvertRuleVer ");
		sBuilder.append("WHERE FRuleId = ? ");
		sBuilder.append("and FOriVersion = ? ");
		sBuilder.append("and FExtVersion = ? ");

		SqlParameter[] params = { new SqlParameter(":FRuleId", Types.VARCHAR, ruleId),
				new SqlParameter(":FOriVersion", Types.BIGINT, oriVersion),
				new SqlParameter(":FExtVersion", Types.BIGINT, extVersion) };

		ResultSetHandler<Long> action = new ResultSetHandler<Long>() {
			public Long handle(ResultSet rs) throws Exception {
				// Starts at 0 so that an empty result reads as "not found"; only the first
				// matching row's id is used.
				Long id = 0L;
				if (rs.next()) {
					id = rs.getLong("Fid");
				}
				return id;
			}
		};
		Long verId = DB.query(DBRoute.base, sBuilder.toString(), params, action);
		// Zero means no matching row. In that case a new row is written and its id is returned.
		if (verId == 0L) {
			CtConvertRuleVer ver = new CtConvertRuleVer();
			verId = DB.genGlobalLongId();
			ver.setFid(verId);
			ver.setRuleId(ruleId);
			ver.setOriVersion(oriVersion);
			ver.setExtVersion(extVersion);
			ver.setCreateDate(new Date());
			ver.setModifyDate(new Date());
			ver.setModifier(RequestContext.get().getCurrUserId());
			// The snapshot is the element as loaded above, serialized to JSON with null as the
			// second argument.
			String json = CtConvertRuleElementSerializer.serializeToString(ruleElement, null);
			ver.setData(json);
			IDataEntityType dType = OrmUtils.getDataEntityType(CtConvertRuleVer.class);
			BusinessDataWriter.save(dType, new Object[] { ver });
		}
		return verId;
	}

	/**
	 * Clears all cached conversion rules rather than only those of the affected ids.
	 */
	private static void clearCache() {
		CtConvertRuleCache.clearAllConvertRuleCache();
	}

}
