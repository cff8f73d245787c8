/*
 * Loads cross-tenant conversion rule metadata by first finding rule ids in the rule tables by
 * source and target entity number, then reading each id through a MetadataReader as design
 * metadata of DesignCtConvertRuleMeta. The tenant-scoped lookups first resolve the source and
 * target tenants to a tenant path number and join the rule table with its path table on that
 * number. When the current app group is a gray group, table names and the reader carry the group,
 * and an empty result is retried against the ungrouped tables or reader. The runtime flag, when
 * true, leaves out rows whose FType is '2' and is also passed on to the metadata reader.
 */
package kd.bos.metadata.ctbotp;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.ctbotp.CtConvertRuleCache;
import kd.bos.entity.ctbotp.CtConvertRuleElement;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.orm.query.QFilter;
import kd.bos.service.botp.metadata.IConvertRuleReaderProxy;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Stateless apart from the static keys, so one instance can serve any number of calls.
 */
public class CtConvertRuleReader implements IConvertRuleReaderProxy {

	private static final Log log = LogFactory.getLog(CtConvertRuleCache.class);

	/**
	 * Resource project key under which the localized "no tenant path" message is looked up.
	 */
	private static final String BOS_CTBOTP_METADATA = "bos-ctbotp-metadata";

	private static String KEY_BOS_CTBOTP_TENANTPATH = "bos_ctbotp_tenantpath";// 租户路线实体编码
	private static String CTSY_TENANT = "ctsy_tenant";// 租户表
	private static String KEY_NUMBER = "number";// 编号属性

	public CtConvertRuleMetadata loadMeta(String id, boolean runtime) {
		// Reads the full rule metadata, not the base metadata.
		return loadMeta(id, runtime, false);
	}

	public List<CtConvertRuleMetadata> batchLoadMeta(String[] ids, boolean runtime) {

		List<CtConvertRuleMetadata> ruleMetaDatas = new ArrayList<CtConvertRuleMetadata>(16);

		// Ids that read back as null are skipped, so the list can be shorter than the array;
		// exceptions from a read are not caught here.
		for (String id : ids) {

			CtConvertRuleMetadata metadata = this.loadMeta(id, runtime);
			if (metadata != null) {
				ruleMetaDatas.add(metadata);
			}
		}
		return ruleMetaDatas;
	}

	/**
	 * 读取转换规则元数据
	 * 
	 * @param id
	 * @param runtime
	 * @param isBaseMeta
	 * @return
	 */
	public CtConvertRuleMetadata loadMeta(String id, boolean runtime, boolean isBaseMeta) {

		// Every read in this class uses this same designer type, so the reader returns
		// CtConvertRuleMetadata and the cast holds.
		IDataEntityType designerMetaType = OrmUtils.getDataEntityType(DesignCtConvertRuleMeta.class);
		return (CtConvertRuleMetadata) this.readRuleMetadata(id, designerMetaType, runtime, isBaseMeta);
	}

	/**
	 * 读取元数据
	 * 
	 * @param sourceTenant       源租户
	 * @param sourceDataCenter   源数据中心
	 * @param sourceEntityNumber 源实体编码
	 * @param targetTenant       目标租户
	 * @param targetDataCenter   目标数据中心
	 * @param targetEntityNumber 目标实体编码
	 * @return
	 */
	public List<CtConvertRuleMetadata> loadMetas(String sourceTenant, String sourceDataCenter, String sourceEntityNumber,
			String targetTenant, String targetDataCenter, String targetEntityNumber) {

		IDataEntityType designerMetaType = OrmUtils.getDataEntityType(DesignCtConvertRuleMeta.class);

		// Design-time lookup, so rows with FType '2' are kept.
		boolean runtime = false;
		List<String> ruleIds = this.loadRuleIds(sourceTenant, sourceDataCenter, sourceEntityNumber, targetTenant,
				targetDataCenter, targetEntityNumber, runtime);

		List<CtConvertRuleMetadata> ruleMetadatas = new ArrayList<CtConvertRuleMetadata>();
		for (String ruleId : ruleIds) {

			// A KDException on one rule is logged and that rule is left out, so the other rules
			// are still returned.
			try {

				AbstractMetadata metadata = this.readRuleMetadata(ruleId, designerMetaType, runtime, false);
				if (metadata != null) {
					ruleMetadatas.add((CtConvertRuleMetadata) metadata);
				}
			} catch (KDException exp) {
				log.error(exp);
			}

		}

		return ruleMetadatas;

	}

	/**
	 * 读取元数据
	 * 
	 * @param sourceEntityNumber 源实体编码
	 * @param targetEntityNumber 目标实体编码
	 * @return
	 * @see kd.bos.metadata.ctbotp.CtConvertRuleMetadata
	 */
	public List<CtConvertRuleMetadata> loadMetas(String sourceEntityNumber, String targetEntityNumber) {

		IDataEntityType designerMetaType = OrmUtils.getDataEntityType(DesignCtConvertRuleMeta.class);

		boolean runtime = false;
		List<String> ruleIds = this.loadRuleIds(sourceEntityNumber, targetEntityNumber, runtime);

		List<CtConvertRuleMetadata> ruleMetadatas = new ArrayList<CtConvertRuleMetadata>();
		for (String ruleId : ruleIds) {

			try {

				AbstractMetadata metadata = this.readRuleMetadata(ruleId, designerMetaType, runtime, false);
				if (metadata != null) {
					ruleMetadatas.add((CtConvertRuleMetadata) metadata);
				}
			} catch (KDException exp) {
				log.error(exp);
			}

		}

		return ruleMetadatas;

	}

	/**
	 * 读取转换规则集合
	 * 
	 * @param sourceTenant       源租户ID
	 * @param sourceDataCenter   源数据中心ID
	 * @param sourceEntityNumber 源单据编码
	 * @param targetTenant       目标租户ID
	 * @param targetDataCenter   目标数据中心ID
	 * @param targetEntityNumber 目标单据编码
	 * @return 转换转规则列表
	 */
	public List<CtConvertRuleElement> loadRules(String sourceTenant, String sourceDataCenter, String sourceEntityNumber,
			String targetTenant, String targetDataCenter, String targetEntityNumber) {

		IDataEntityType designerMetaType = OrmUtils.getDataEntityType(DesignCtConvertRuleMeta.class);

		// Runtime lookup: rows with FType '2' are excluded. Unlike loadMetas, a failing read is
		// not caught here, so it ends the whole call.
		boolean runtime = true;
		List<String> ruleIds = this.loadRuleIds(sourceTenant, sourceDataCenter, sourceEntityNumber, targetTenant,
				targetDataCenter, targetEntityNumber, runtime);
		List<CtConvertRuleElement> rules = new ArrayList<CtConvertRuleElement>(10);

		for (String ruleId : ruleIds) {

			CtConvertRuleMetadata metadata = (CtConvertRuleMetadata) this.readRuleMetadata(ruleId, designerMetaType,
					runtime, false);

			if (metadata != null) {

				// Only the rule element is kept from the metadata.
				rules.add(metadata.getRuleElement());
			}
		}

		return rules;
	}

	/**
	 * Returns the ids of rules for the given source and target entity and the tenant path between
	 * the two tenants. It throws KDBizException before any query when no path exists, and returns
	 * an empty list when no rule matches.
	 */
	public List<String> loadRuleIds(String sourceTenant, String sourceDataCenter, String sourceEntityNumber,
			String targetTenant, String targetDataCenter, String targetEntityNumber, boolean runtime) {

		String tenantPathNumber = getTenantPathNumber(sourceTenant, sourceDataCenter, targetTenant, targetDataCenter);

		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("SELECT a.FId ");
		sBuilder.append("FROM ").append(this.getGrayTableName("T_CTBOTP_ConvertRule")).append(" a ");
		// Although this is a LEFT JOIN, the WHERE test on s.FTenantPath drops rule rows that have
		// no path row.
		sBuilder.append("LEFT JOIN ").append(this.getGrayTableName("T_CTBOTP_ConvertRule_S")).append(" s ");
		sBuilder.append("ON ").append("a.fid =s.fid");
		sBuilder.append(" WHERE a.FSourceEntityNumber = ? and a.FTargetEntityNumber = ? ");
		sBuilder.append(" and s.FTenantPath = ? ");
		if (runtime) {

			sBuilder.append("and a.FType <> '2'");
		}
		// The parameters are bound in the order of the ? markers: source entity, target entity,
		// then tenant path.
		SqlParameter[] params = new SqlParameter[3];
		params[0] = new SqlParameter(":FSourceEntityNumber", java.sql.Types.VARCHAR, sourceEntityNumber);
		params[1] = new SqlParameter(":FTargetEntityNumber", java.sql.Types.VARCHAR, targetEntityNumber);
		params[2] = new SqlParameter(":FTenantPath", java.sql.Types.VARCHAR, tenantPathNumber);

		ResultSetHandler<List<String>> action = new ResultSetHandler<List<String>>() {
			@Override
			public List<String> handle(ResultSet rs) throws Exception {
				List<String> ids = new ArrayList<>(10);
				while (rs.next()) {

					String id = rs.getString("FId");
					ids.add(id);
				}

				return ids;
			}
		};

		// The handler reads only FId, so the result is a list of id strings in database order,
		// possibly empty.
		List<String> ruleIds = DB.query(DBRoute.base, sBuilder.toString(), params, action);

		// A gray group with no hits of its own falls back to the shared tables; the same
		// parameters fit because the markers are unchanged.
		if (ruleIds.isEmpty() && AppGroupUtils.isGrayGroup()) {

			sBuilder = new StringBuilder();
			sBuilder.append("SELECT a.FId ");
			sBuilder.append("FROM  ").append("T_CTBOTP_ConvertRule a ");
			sBuilder.append("LEFT JOIN ").append("T_CTBOTP_ConvertRule_S s ");
			sBuilder.append("ON ").append("a.fid =s.fid");
			sBuilder.append(" WHERE a.FSourceEntityNumber = ? and a.FTargetEntityNumber = ? ");
			sBuilder.append(" and s.FTenantPath = ? ");
			if (runtime) {

				sBuilder.append("and a.FType <> '2'");
			}

			ruleIds = DB.query(DBRoute.base, sBuilder.toString(), params, action);
		}
		return ruleIds;

	}

	/**
	 * Same as the tenant-scoped lookup but without a tenant path filter, so rules for every tenant
	 * path match.
	 */
	public List<String> loadRuleIds(String sourceEntityNumber, String targetEntityNumber, boolean runtime) {

		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("SELECT a.FId ");
		sBuilder.append("FROM ").append(this.getGrayTableName("T_CTBOTP_ConvertRule")).append(" a ");
		// This query has only two markers, so only two parameters are bound.
		sBuilder.append(" WHERE a.FSourceEntityNumber = ? and a.FTargetEntityNumber = ? ");
		if (runtime) {

			sBuilder.append("and a.FType <> '2'");
		}
		SqlParameter[] params = new SqlParameter[2];
		params[0] = new SqlParameter(":FSourceEntityNumber", java.sql.Types.VARCHAR, sourceEntityNumber);
		params[1] = new SqlParameter(":FTargetEntityNumber", java.sql.Types.VARCHAR, targetEntityNumber);

		ResultSetHandler<List<String>> action = new ResultSetHandler<List<String>>() {
			@Override
			public List<String> handle(ResultSet rs) throws Exception {
				List<String> ids = new ArrayList<>(10);
				while (rs.next()) {

					String id = rs.getString("FId");
					ids.add(id);
				}

				return ids;
			}
		};

		List<String> ruleIds = DB.query(DBRoute.base, sBuilder.toString(), params, action);
		if (ruleIds.isEmpty() && AppGroupUtils.isGrayGroup()) {

			sBuilder = new StringBuilder();
			sBuilder.append("SELECT a.FId ");
			sBuilder.append("FROM  ").append("T_CTBOTP_ConvertRule a ");
			sBuilder.append(" WHERE a.FSourceEntityNumber = ? and a.FTargetEntityNumber = ? ");
			if (runtime) {

				sBuilder.append("and a.FType <> '2'");
			}
			ruleIds = DB.query(DBRoute.base, sBuilder.toString(), params, action);

		}
		return ruleIds;

	}

	/**
	 * 将转换规则构建为差异化的xml
	 * 
	 * @param ruleId           规则id 标识符
	 * @param runtime          是否运行时
	 * @param onlyLocaleValue  是否只序列化多语言字段
	 * @return
	 * @see kd.bos.metadata.ctbotp.CtConvertRuleMetadata
	 */
	public String buildXml(String ruleId, boolean runtime, boolean onlyLocaleValue) {

		// The empty string is returned when the rule is not found.
		String xmlData = "";
		CtConvertRuleMetadata convertRuleMetadata = this.loadMeta(ruleId, runtime);
		if (convertRuleMetadata != null) {

			CtConvertRuleTemplate template = new CtConvertRuleTemplate();
			// No base metadata is passed, so the XML is built from this rule alone.
			xmlData = template.buildDiffXml(convertRuleMetadata, null, onlyLocaleValue);

		}

		return xmlData;
	}

	/**
	 * 读取单据转换规则元数据
	 * 
	 * @param id
	 * @return
	 */
	private AbstractMetadata readRuleMetadata(String id, IDataEntityType designerMetaType, boolean runtime,
			boolean isBaseMeta) {

		// Tries the group-aware reader first; when not in a gray group this is simply the only
		// read.
		MetadataReader reader = this.createMetaReader();
		AbstractMetadata meta = reader.readMeta(id, designerMetaType, runtime, isBaseMeta);

		// Within a gray group, a rule missing there is read again with a plain reader that has
		// neither the app group nor the ignore-PK setting.
		if (meta == null && AppGroupUtils.isGrayGroup()) {

			reader = new MetadataReader();

			meta = reader.readMeta(id, designerMetaType, runtime, isBaseMeta);
		}

		return meta;
	}

	/**
	 * Outside a gray group the name is unchanged; inside group "g1", "T_CTBOTP_ConvertRule"
	 * becomes "T_CTBOTP_ConvertRule_g1".
	 */
	protected String getGrayTableName(String tabName) {
		if (!AppGroupUtils.isGrayGroup()) {

			return tabName;
		}
		return String.format("%s_%s", tabName, AppGroupUtils.getCurrentAppGroup());

	}

	private MetadataReader createMetaReader() {
		MetadataReader reader = new MetadataReader();
		// Collection entries are read without matching on their primary key values.
		reader.setColloctionIgnorePKValue(true);
		reader.setAppGroup(AppGroupUtils.getCurrentAppGroup());
		return reader;
	}

	private static String getTenantPathNumber(String sourceTenantId, String sourceAccountId, String targetTenantId,
			String targetAccountId) {

		// Each tenant is found by tenant id plus data center id, which is passed here as the
		// account id.
		DynamicObject sourceTenant = getTenantInfoById(sourceTenantId, sourceAccountId);
		DynamicObject targetTenant = getTenantInfoById(targetTenantId, targetAccountId);

		QFilter[] filter = new QFilter[2];
		// A tenant that is not found matches no tenant path, so the error below reports it.
		filter[0] = new QFilter("sourcetenant", "=", sourceTenant == null ? null : sourceTenant.getPkValue());
		filter[1] = new QFilter("targettenant", "=", targetTenant == null ? null : targetTenant.getPkValue());

		// The path is read through the cache, unlike the uncached tenant reads below.
		DynamicObject tenantPath = BusinessDataServiceHelper.loadSingleFromCache(KEY_BOS_CTBOTP_TENANTPATH, filter);
		String number = "";
		if (tenantPath != null) {
			number = tenantPath.getString(KEY_NUMBER);
		} else {
			throw new KDBizException(
					String.format(
							ResManager.loadKDString("源租户:%1$s，目标租户:%2$s找不到对应的租户路线。", "CtConvertRuleReader_0",
									BOS_CTBOTP_METADATA),
							sourceTenantId, targetTenantId));
		}
		return number;

	}

	private static DynamicObject getTenantInfoById(String tenantId, String accountId) {
		QFilter[] filters = new QFilter[2];
		filters[0] = new QFilter("tenantid", "=", tenantId);
		filters[1] = new QFilter("accountid", "=", accountId);
		// Loads one tenant record by the two filters; a null result is handled by the caller.
		return BusinessDataServiceHelper.loadSingle(CTSY_TENANT, filters);
	}

}
