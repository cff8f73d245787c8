package kd.bos.entity.ctbotp;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;

/**
 * 转换规则缓存: the "CtConvertRule" cache region, from which the DAO plug-in evicts saved rules.
 */
public class CtConvertRuleCache {

    public static void clearAllConvertRuleCache() {
        CacheFactory.getCommonCacheFactory()
                .getDistributeSessionlessCache("CtConvertRule", new DistributeCacheHAPolicy(true, true)).clear();
    }
}
