/*
 * Persists and restores the runtime state of cross-tenant conversion rules in a side table named
 * after the design entity's alias plus "_S", keyed by rule id. On save, the framework's default
 * persistence runs first. Then each rule's enabled flag, tenant fields and tenant path are
 * upserted, and the distributed "CtConvertRule" cache entries for the saved rules are evicted.
 * After a rule is read, its enabled flag and tenant path come back from that table. Source and
 * target tenant details are then filled from the tenant-path record whose number matches.
 */
package kd.bos.metadata.ctbotp;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.IMetadataDaoPlugIn;
import kd.bos.orm.query.QFilter;
import kd.bos.service.botp.metadata.ICtConvertRuleMetaDaoPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CtConvertRuleMetaDaoPlugin implements IMetadataDaoPlugIn, ICtConvertRuleMetaDaoPlugin {
	/**
	 * Lazily resolved ORM type of DesignCtConvertRuleMeta; its alias gives the base name of the
	 * side table used by every query here.
	 */
	private static IDataEntityType designMetaType;
	private static String KEY_BOS_CTBOTP_TENANTPATH = "bos_ctbotp_tenantpath";
	private static String KEY_NUMBER = "number";

	private static final String KEY_SOURCE_TENANT = "sourcetenant";
	private static final String KEY_TARGET_TENANT = "targettenant";
	private static final String KEY_TENANTID = "tenantid";
	private static final String KEY_ACCOUNTID = "accountid";
	private static final String KEY_ACCOUNTNUMBER = "accountnumber";

	/**
	 * Synchronized so concurrent first callers resolve and publish the shared static type only
	 * once.
	 */
	private static synchronized IDataEntityType getDesignMetaType() {
		if (designMetaType == null) {
			designMetaType = OrmUtils.getDataEntityType(DesignCtConvertRuleMeta.class);
		}
		return designMetaType;
	}

	public HashSet<String> loadDisableExtend(HashSet<String> extObjectIds) {
		HashSet<String> disableIds = new HashSet<>();
		// Returns the ids among extObjectIds whose rule is disabled
		if (extObjectIds.size() == 0) {
			return disableIds;
		}
		// One placeholder per id, e.g. three ids give "?,?,?", bound positionally by the
		// parameters built below in the set's iteration order.
		String placeholders = String.join(",", Collections.nCopies(extObjectIds.size(), "?"));
		String sql = String.format("SELECT FId FROM %s_S WHERE FEnabled <> '1' and FId IN (%s) ",
				getDesignMetaType().getAlias(), placeholders);
		SqlParameter[] params = new SqlParameter[extObjectIds.size()];
		int index = 0;
		for (String extObjectId : extObjectIds) {
			params[index++] = new SqlParameter(":FId", Types.VARCHAR, extObjectId);
		}
		ResultSetHandler<List<String>> action = new ResultSetHandler<List<String>>() {
			public List<String> handle(ResultSet rs) throws Exception {
				List<String> list = new ArrayList<>(10);
				while (rs.next()) {
					String id = rs.getString("FId");
					list.add(id);
				}
				return list;
			}
		};
		// Each returned FId is one of the given ids whose FEnabled is anything other than '1',
		// including '0'.
		List<String> list = DB.query(DBRoute.base, sql, params, action);
		disableIds.addAll(list);
		return disableIds;
	}

	/**
	 * Assumes every element is a CtConvertRuleMetadata; the cast in the first loop fails for any
	 * other type before the cache is touched.
	 */
	public void save(AbstractMetadata[] metadatas) {
		// The framework save runs before the side-table writes, so a failure there leaves the side
		// table and cache untouched.
		IMetadataDaoPlugIn.super.save(metadatas);
		for (AbstractMetadata metadata : metadatas) {
			CtConvertRuleMetadata convertRuleMetadata = (CtConvertRuleMetadata) metadata;
			// saveStatus runs first. For a new rule it inserts the row, so saveTenantInfo then
			// finds the row and only updates FTenantPath.
			this.saveStatus(convertRuleMetadata);
			saveTenantInfo(convertRuleMetadata);
		}
		// The cache is opened only after every side-table write has run, so later readers miss the
		// cache and reload the saved rows.
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("CtConvertRule",
				new DistributeCacheHAPolicy(true, true));
		Set<String> removeRuleIds = new HashSet<>(16);
		for (AbstractMetadata metadata : metadatas) {
			if (metadata instanceof CtConvertRuleMetadata) {
				CtConvertRuleMetadata ruleMetadata = (CtConvertRuleMetadata) metadata;
				removeRuleIds.add(ruleMetadata.getId());
				// For dev type "2" the master id is evicted as well, so the cached entry under the
				// master id does not keep the old data.
				if (ruleMetadata.getDevType().equals("2")) {
					removeRuleIds.add(ruleMetadata.getMasterId());
				}
			}
		}
		// Nothing is removed when no saved metadata is a CtConvertRuleMetadata.
		if (!CollectionUtils.isEmpty(removeRuleIds)) {
			cache.remove(removeRuleIds.toArray(new String[0]));
		}
	}

	/**
	 * Order matters: loadTenantPath must set the tenant path before loadTenantInfo reads it to
	 * find the tenant-path record.
	 */
	public void afterReadMeta(AbstractMetadata meta) {
		loadStatus((CtConvertRuleMetadata) meta);
		loadTenantPath((CtConvertRuleMetadata) meta);
		loadTenantInfo((CtConvertRuleMetadata) meta);
	}

	/**
	 * Upsert by existence check: an existing row only has FEnabled rewritten, while a new row gets
	 * the enabled flag plus all tenant fields and the tenant path.
	 */
	private void saveStatus(CtConvertRuleMetadata meta) {
		String sqlExists = String.format("select FID from %s_S where FId = ? ", getDesignMetaType().getAlias());
		SqlParameter[] paramsExists = new SqlParameter[1];
		paramsExists[0] = new SqlParameter(":FId", Types.VARCHAR, meta.getId());
		ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {
			public Boolean handle(ResultSet rs) throws Exception {
				if (rs.next()) {
					return true;
				}
				return false;
			}
		};
		boolean exists = DB.query(DBRoute.base, sqlExists, paramsExists, action);
		String sql = null;
		SqlParameter[] params = null;
		if (exists) {
			sql = String.format("update %s_S set FEnabled = ? where FId = ? ", getDesignMetaType().getAlias());
			params = new SqlParameter[2];
			// Enabled is stored as the character "1", disabled as "0"; loadStatus reads it back
			// the same way.
			params[0] = new SqlParameter(":FEnabled", Types.CHAR, meta.getRuleElement().isEnabled() ? "1" : "0");
			params[1] = new SqlParameter(":FId", Types.VARCHAR, meta.getId());
		} else {
			sql = String.format(
					"insert into %s_S (FID, FEnabled, FSourceTenant, FSourceDatacenter, FSourceAccountNumber, FTargetTenant, FTargetDatacenter, FTargetAccountNumber, FTenantPath) values (?, ?, ?, ?, ?, ?, ?, ?, ?)",
					getDesignMetaType().getAlias());
			params = new SqlParameter[9];
			params[0] = new SqlParameter(":FId", Types.VARCHAR, meta.getId());
			params[1] = new SqlParameter(":FEnabled", Types.CHAR, meta.getRuleElement().isEnabled() ? "1" : "0");
			params[2] = new SqlParameter(":FSourceTenant", Types.CHAR, meta.getRuleElement().getSourceTenant());
			params[3] = new SqlParameter(":FSourceDatacenter", Types.CHAR, meta.getRuleElement().getSourceDataCenter());
			params[4] = new SqlParameter(":FSourceAccountNumber", Types.CHAR, meta.getRuleElement().getSourceAccountNumber());
			params[5] = new SqlParameter(":FTargetTenant", Types.CHAR, meta.getRuleElement().getTargetTenant());
			params[6] = new SqlParameter(":FTargetDatacenter", Types.CHAR, meta.getRuleElement().getTargetDataCenter());
			params[7] = new SqlParameter(":FTargetAccountNumber", Types.CHAR, meta.getRuleElement().getTargetAccountNumber());
			params[8] = new SqlParameter(":FTenantPath", Types.CHAR, meta.getRuleElement().getTenantPath());
		}
		DB.execute(DBRoute.base, sql, params);
	}

	/**
	 * Same existence-check upsert as saveStatus, but it touches only FTenantPath, so an inserted
	 * row has no enabled flag or tenant fields.
	 */
	public static void saveTenantInfo(CtConvertRuleMetadata meta) {
		String sqlExists = String.format("select FID from %s_S where FId = ? ", getDesignMetaType().getAlias());
		SqlParameter[] paramsExists = new SqlParameter[1];
		paramsExists[0] = new SqlParameter(":FId", Types.VARCHAR, meta.getId());
		ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {
			public Boolean handle(ResultSet rs) throws Exception {
				if (rs.next()) {
					return true;
				}
				return false;
			}
		};
		boolean exists = DB.query(DBRoute.base, sqlExists, paramsExists, action);
		String sql = null;
		SqlParameter[] params = null;
		if (exists) {
			sql = String.format("update %s_S set FTenantPath = ? where FId = ? ", getDesignMetaType().getAlias());
			params = new SqlParameter[2];
			params[0] = new SqlParameter(":FTenantPath", Types.CHAR, meta.getRuleElement().getTenantPath());
			params[1] = new SqlParameter(":FId", Types.VARCHAR, meta.getId());
		} else {
			sql = String.format("insert into %s_S (FID, FTenantPath) values (?, ?)",
					getDesignMetaType().getAlias());
			params = new SqlParameter[2];
			params[0] = new SqlParameter(":FId", Types.VARCHAR, meta.getId());
			params[1] = new SqlParameter(":FTenantPath", Types.CHAR, meta.getRuleElement().getTenantPath());
		}
		DB.execute(DBRoute.base, sql, params);
	}

	/**
	 * Returns whether a side-table row exists, and sets enabled from FEnabled equal to "1" when it
	 * does.
	 */
	private boolean loadStatus(CtConvertRuleMetadata meta) {
		String sql = String.format("select FEnabled from %s_S where FId = ? ", getDesignMetaType().getAlias());
		SqlParameter[] params = new SqlParameter[1];
		params[0] = new SqlParameter(":FId", Types.VARCHAR, meta.getId());
		ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {
			public Boolean handle(ResultSet rs) throws Exception {
				if (rs.next()) {
					String enable = rs.getString(1);
					meta.getRuleElement().setEnabled(StringUtils.equals(enable, "1"));
					return true;
				}
				// A rule with no side-table row is treated as enabled.
				meta.getRuleElement().setEnabled(true);
				return false;
			}
		};
		return DB.query(DBRoute.base, sql, params, action);
	}

	/**
	 * Copies FTenantPath into the rule element when a row exists; without a row the element's
	 * current tenant path is kept.
	 */
	private boolean loadTenantPath(CtConvertRuleMetadata meta) {
		String sql = String.format("select FTenantPath from %s_S where FId = ? ", getDesignMetaType().getAlias());
		SqlParameter[] params = new SqlParameter[1];
		params[0] = new SqlParameter(":FId", Types.VARCHAR, meta.getId());
		ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {
			public Boolean handle(ResultSet rs) throws Exception {
				if (rs.next()) {
					String tenantPath = rs.getString(1);
					meta.getRuleElement().setTenantPath(tenantPath);
					return true;
				}
				return false;
			}
		};
		return DB.query(DBRoute.base, sql, params, action);
	}

	/**
	 * Does nothing when the tenant path is blank or no record matches. Source and target are
	 * filled independently, each only when its reference on the record is set.
	 */
	private void loadTenantInfo(CtConvertRuleMetadata meta) {
		String tenantPathNumber = meta.getRuleElement().getTenantPath();
		DynamicObject tenantPath = getTenantPath(tenantPathNumber);
		if (tenantPath != null) {
			DynamicObject sourceTenant = (DynamicObject) tenantPath.get(KEY_SOURCE_TENANT);
			if (sourceTenant != null) {
				// The tenant record's tenantid, accountid and accountnumber map to the rule's
				// tenant, data center and account number respectively.
				meta.getRuleElement().setSourceTenant(sourceTenant.getString(KEY_TENANTID));
				meta.getRuleElement().setSourceDataCenter(sourceTenant.getString(KEY_ACCOUNTID));
				meta.getRuleElement().setSourceAccountNumber(sourceTenant.getString(KEY_ACCOUNTNUMBER));
			}
			DynamicObject targetTenant = (DynamicObject) tenantPath.get(KEY_TARGET_TENANT);
			if (targetTenant != null) {
				meta.getRuleElement().setTargetTenant(targetTenant.getString(KEY_TENANTID));
				meta.getRuleElement().setTargetDataCenter(targetTenant.getString(KEY_ACCOUNTID));
				meta.getRuleElement().setTargetAccountNumber(targetTenant.getString(KEY_ACCOUNTNUMBER));
			}
		}
	}

	/**
	 * Looks up the single bos_ctbotp_tenantpath record whose number equals the given value,
	 * through the business-data cache; a blank number skips the lookup and yields null.
	 */
	private DynamicObject getTenantPath(String tenantPathNumber) {
		if (StringUtils.isBlank(tenantPathNumber))
			return null;
		QFilter[] filter = new QFilter[1];
		filter[0] = new QFilter(KEY_NUMBER, "=", tenantPathNumber);
		return BusinessDataServiceHelper.loadSingleFromCache(KEY_BOS_CTBOTP_TENANTPATH, filter);
	}
}
