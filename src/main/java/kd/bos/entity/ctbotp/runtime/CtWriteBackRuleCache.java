package kd.bos.entity.ctbotp.runtime;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;

/**
 * 反写规则缓存: the "CtWriteBackRule" cache region, holding the version id of each (rule, original
 * version, extension version).
 */
public class CtWriteBackRuleCache {

    private static DistributeSessionlessCache getCache() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("CtWriteBackRule",
                new DistributeCacheHAPolicy(true, true));
    }

    private static String verKey(String ruleId, long oriVersion, long extVersion) {
        return String.format("ver_%s_%s_%s", ruleId, oriVersion, extVersion);
    }

    /** The cached version id, or null when none is cached. */
    public static Long loadRuleVerId(String ruleId, long oriVersion, long extVersion) {
        String verId = getCache().get(verKey(ruleId, oriVersion, extVersion));
        return verId == null ? null : Long.valueOf(verId);
    }

    public static void cacheRuleVerId(String ruleId, long oriVersion, long extVersion, long verId) {
        getCache().put(verKey(ruleId, oriVersion, extVersion), String.valueOf(verId));
    }

    public static void clearAllRuleCache() {
        getCache().clear();
    }
}
