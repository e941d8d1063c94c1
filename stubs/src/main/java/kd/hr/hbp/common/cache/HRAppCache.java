// Stand-in for the host platform: per-application caches kept in memory.
package kd.hr.hbp.common.cache;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class HRAppCache {

    private static final ConcurrentMap<String, IHRAppCache> CACHES = new ConcurrentHashMap<>();

    private HRAppCache() {
    }

    public static IHRAppCache get(String appName) {
        return CACHES.computeIfAbsent(appName, name -> new MapAppCache());
    }

    private static final class MapAppCache implements IHRAppCache {

        private final ConcurrentMap<String, Object> values = new ConcurrentHashMap<>();

        @SuppressWarnings("unchecked")
        @Override
        public <T> T get(String key) {
            return (T) values.get(key);
        }

        @Override
        public void put(String key, Object value) {
            values.put(key, value);
        }

        @Override
        public void remove(String key) {
            values.remove(key);
        }
    }
}
