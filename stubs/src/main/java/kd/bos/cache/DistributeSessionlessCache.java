// Stand-in for the host platform: an in-memory cache region keyed by string.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistributeSessionlessCache {

    private final Map<String, String> entries = new ConcurrentHashMap<>();

    public void put(String key, String value) {
        entries.put(key, value);
    }

    public String get(String key) {
        return entries.get(key);
    }

    public void remove(String... keys) {
        for (String key : keys) {
            entries.remove(key);
        }
    }

    public void clear() {
        entries.clear();
    }
}
