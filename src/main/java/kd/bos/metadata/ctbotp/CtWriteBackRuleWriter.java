/*
 * Saves and deletes write-back rule metadata and keeps version snapshots of rule elements. save
 * fills a blank business app from the target entity and assigns a fresh version. It then clears
 * the whole rule cache and writes through MetadataWriter. When the dev type is not "2", the
 * version step re-saves every child rule through updateInheritRuleVer, which calls save again, so
 * the cascade walks the inheritance tree depth-first. saveRuleVar resolves a (rule id, original
 * version, extension version) triple to a snapshot id, checking the cache, then the database, then
 * inserting.
 */
package kd.bos.metadata.ctbotp;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.ctbotp.runtime.CtWriteBackRuleCache;
import kd.bos.entity.ctbotp.runtime.CtWriteBackRuleElement;
import kd.bos.entity.ctbotp.runtime.CtWriteBackRuleElementSerializer;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.botp.DesignWriteBackRuleMeta;
import kd.bos.metadata.dao.MetadataWriter;

/**
 * CT-反写规则元数据的写入操作，对应T_BOTP_WriteBackRule表<br>
 * 保存时：<br>
 * 1)根据目标实体Number设置服务子系统和业务应用Id；<br>
 * 2)更新版本号；<br>
 * 3)清除规则缓存 <br>
 * 同时维护T_BOTP_WriteBackRuleVer表，根据规则ID、原始版本、扩展版本三个因素确定版本数据的唯一性 <br>
 */
public class CtWriteBackRuleWriter {

  /**
   * Capacity for the result map in delete, which holds two entries.
   */
  private final static int INITIAL_SIZE = 3;


  /**
   * 更新元数据并且清除缓存
   */
  public static Map<String, Object> save(CtWriteBackRuleMetadata metaData) {
    // 设置服务子系统和业务应用Id
    setBizappId(metaData);

    // 更新版本号
    updateVersion(metaData);

    // 清理缓存
    clearCache();

    // By this point the bizapp and version are set and the cache is cleared. Any child rules were
    // already re-saved inside updateVersion, before this rule is written.
    MetadataWriter metaWriter = new MetadataWriter("WriteBackRuleModel");
    return metaWriter.save(new AbstractMetadata[] {metaData});

  }


  /**
   * 根据实体ID删除相应的反写规则元数据并且清除关联的缓存数据
   */
  public static Map<String, Object> delete(String[] ids) {
    // 清除缓存
    clearCache(ids);

    // 删除主表数据：T_BOTP_WriteBackRule
    IDataEntityType dType = OrmUtils.getDataEntityType(DesignWriteBackRuleMeta.class);
    // The cache was cleared before this delete of rows by id.
    BusinessDataWriter.delete(dType, ids);

    // Reports success with a localized message.
    Map<String, Object> result = new HashMap<>(INITIAL_SIZE);
    result.put("success", true);
    result.put("message", ResManager.loadKDString("删除成功。", "WriteBackRuleWriter_0", "bos-botp-metadata"));
    return result;
  }


  /**
   * 更新继承规则的版本信息<br>
   * 查询继承当前规则的下级规则，并逐个重新保存以更新其版本
   * 
   * @param ruleId 当前规则的ID
   */
  public static void updateInheritRuleVer(String ruleId) {
    // 查询继承当前规则的下级规则
    StringBuilder sBuilder = new StringBuilder();
    sBuilder.append("SELECT FID ");
    sBuilder.append("FROM T_BOTP_WriteBackRule ");
    // Finds direct children by FParentId and skips rows whose FType is "2". The parameters bind in
    // array order to the two placeholders.
    sBuilder.append("WHERE FParentId = ? and FType <> ? ");

    SqlParameter[] params = new SqlParameter[2];
    params[0] = new SqlParameter(":FParentId", Types.VARCHAR, ruleId);
    params[1] = new SqlParameter(":FType", Types.CHAR, "2");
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

    // The handler collects each FID. With no children the method returns without loading anything.
    List<String> ruleIds = DB.query(DBRoute.meta, sBuilder.toString(), params, action);
    if (ruleIds.isEmpty()) {
      return;
    }

    // 更新数据
    CtWriteBackRuleReader reader = new CtWriteBackRuleReader();
    for (String rid : ruleIds) {
      // Each child is loaded and passed to save. If its dev type is not "2", save reaches
      // updateInheritRuleVer again for that child, descending one more level.
      CtWriteBackRuleMetadata ruleMeta = reader.loadMeta(rid, false);
      save(ruleMeta);
    }
  }


  /**
   * 清除规则缓存<br>
   * 元数据被更新或删除时，涉及反写规则的缓存也需要重新处理
   * 
   * @param ids 进行更新和删除操作的规则元数据KEY
   */
  public static void clearCache(String[] ids) {
    // 清除全部规则缓存
    clearCache();
  }



  /**
   * 通过判断是否重复保存来存储规则动态变量的数据，从而维护动态变量的各个版本
   * 
   * @param ruleElement 单据反写规则运行时元素对象
   * @return 规则动态变量数据对应的版本信息保存的ID
   */
  public static Long saveRuleVar(CtWriteBackRuleElement ruleElement) {
    // These three values form the key for both the cache and the table lookup.
    String ruleId = ruleElement.getId();
    long oriVersion = ruleElement.getOriVersion();
    long extVersion = ruleElement.getExtVersion();

    // 首先根据规则ID、原始版本、扩展版本，查询缓存中的版本ID
    Long cacheVerId = CtWriteBackRuleCache.loadRuleVerId(ruleId, oriVersion, extVersion);
    // A cached 0 counts as a miss, matching the 0 the query handler returns when no row exists.
    if (cacheVerId != null && Long.compare(cacheVerId, 0L) != 0) {
      return cacheVerId;
    }

    // 然后再根据规则ID、原始版本、扩展版本，查询数据库中的版本ID
    StringBuilder sBuilder = new StringBuilder();
    sBuilder.append("SELECT FVerId ");
    sBuilder.append("FROM T_BOTP_WriteBackRuleVer ");
    sBuilder.append("WHERE FRuleId = ? ");
    sBuilder.append("and FOriVersion = ? ");
    sBuilder.append("and FExtVersion = ? ");

    SqlParameter[] params = new SqlParameter[3];
    params[0] = new SqlParameter(":FRuleId", Types.VARCHAR, ruleId);
    params[1] = new SqlParameter(":FOriVersion", Types.BIGINT, oriVersion);
    params[2] = new SqlParameter(":FExtVersion", Types.BIGINT, extVersion);
    ResultSetHandler<Long> action = new ResultSetHandler<Long>() {
      public Long handle(ResultSet rs) throws Exception {
        // Stays 0 when no row matches, which tells the caller to insert.
        Long id = 0L;
        if (rs.next()) {
          id = rs.getLong("FVerId");
        }
        return id;
      }
    };

    long verId = DB.query(DBRoute.meta, sBuilder.toString(), params, action);
    // The triple is new, so a snapshot row is written with a fresh id.
    if (Long.compare(verId, 0L) == 0) {
      // 根据规则、版本信息保存JSON值
      CtWriteBackRuleVer ver = new CtWriteBackRuleVer();
      ver.setRuleId(ruleId);
      ver.setOriVersion(oriVersion);
      ver.setExtVersion(extVersion);
      // The element is serialized with a null second argument.
      String json = CtWriteBackRuleElementSerializer.serializeToString(ruleElement, null);
      ver.setData(json);
      verId = DB.genGlobalLongId();
      ver.setVerId(verId);
      IDataEntityType dType = OrmUtils.getDataEntityType(CtWriteBackRuleVer.class);
      BusinessDataWriter.save(dType, new Object[] {ver});
    }

    // 缓存版本信息
    CtWriteBackRuleCache.cacheRuleVerId(ruleId, oriVersion, extVersion, verId);
    return verId;
  }



  /**
   * 根据目标实体设置服务子系统和业务应用Id
   */
  private static void setBizappId(CtWriteBackRuleMetadata ruleMetadata) {
    // The lookup runs only when bizappId is blank. CreateBlankRule leaves it as "", so a rule's
    // first save takes this path.
    if (StringUtils.isBlank(ruleMetadata.getBizappId())) {
      String sql = "SELECT FNumber, FSubsysId, FBizAppId FROM t_meta_entitydesign WHERE FNumber = ?";
      SqlParameter[] params = new SqlParameter[1];
      params[0] =
          new SqlParameter(":FNumber", Types.VARCHAR, ruleMetadata.getRuleElement().getTargetEntityNumber());
      ResultSetHandler<Object> action = new ResultSetHandler<Object>() {
        public Object handle(ResultSet rs) throws Exception {
          // Only the first row is read. With no matching design row, the subsystem and bizapp keep
          // their prior values.
          if (rs.next()) {
            int subSysId = rs.getInt("FSubsysId");
            String bizAppId = rs.getString("FBizAppId");

            ruleMetadata.setSubSysId(subSysId);
            ruleMetadata.setBizappId(bizAppId);
          }
          return null;
        }
      };

      DB.query(DBRoute.meta, sql, params, action);
    }
  }


  /**
   * 更新版本号：根据元数据开发类型更新原始版本号或扩展版本号
   * 
   * @param ruleMetadata 规则元数据
   */
  private static void updateVersion(CtWriteBackRuleMetadata ruleMetadata) {
    // The new version is a global id, not an increment of the old version.
    long version = DB.genGlobalLongId();

    // 开发类型为"2"时更新扩展版本；否则更新原始版本，并更新继承规则的版本
    if (ruleMetadata.getDevType().equals("2")) {
      ruleMetadata.getRuleElement().setExtVersion(version);
    } else {
      ruleMetadata.getRuleElement().setOriVersion(version);
      // The original version changed, so rules inheriting from this one are re-saved to refresh
      // their versions.
      updateInheritRuleVer(ruleMetadata.getId());
    }
  }

  /**
   * 清除规则缓存<br>
   * 元数据被更新或删除时，涉及反写规则的缓存也需要重新处理
   */
  private static void clearCache() {
    // 清除全部规则缓存
    CtWriteBackRuleCache.clearAllRuleCache();

  }

}
