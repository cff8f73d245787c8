// Stand-in for the host platform: hands out shared in-memory cache regions by name.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();
    private static final Map<String, DistributeSessionlessCache> REGIONS = new ConcurrentHashMap<>();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    /** Returns the region with this name, creating it on first use. */
    public DistributeSessionlessCache getDistributeSessionlessCache(String region, DistributeCacheHAPolicy policy) {
        return REGIONS.computeIfAbsent(region, r -> new DistributeSessionlessCache());
    }
}
