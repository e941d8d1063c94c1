// Stand-in for the host platform: hands out the shared in-memory caches.
package kd.bos.cache;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import kd.bos.cache.tempfile.TempFileCacheDownloadable;

/**
 * Every cache lives in static fields of this JVM: one map shared by all callers, with no expiry,
 * and a temp-file cache with no methods.
 */
public class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();

    private static final DistributeSessionlessCache SESSIONLESS = new MapSessionlessCache();

    private static final TempFileCacheDownloadable TEMP_FILES = new MapTempFileCache();

    protected CacheFactory() {
    }

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public DistributeSessionlessCache getDistributeSessionlessCache() {
        return SESSIONLESS;
    }

    public TempFileCacheDownloadable getTempFileCache() {
        return TEMP_FILES;
    }

    private static final class MapSessionlessCache implements DistributeSessionlessCache {

        private static final ConcurrentMap<String, Object> VALUES = new ConcurrentHashMap<>();

        @Override
        public Object get(String key) {
            return VALUES.get(key);
        }

        @Override
        public void put(String key, String value) {
            VALUES.put(key, value);
        }

        // The counter is kept as its decimal text, as a put value is; a missing key counts from 0.
        @Override
        public long inc(String key) {
            Object next = VALUES.compute(key, (k, old) -> String.valueOf(old == null ? 1L : Long.parseLong(old.toString()) + 1));
            return Long.parseLong(next.toString());
        }
    }

    private static final class MapTempFileCache implements TempFileCacheDownloadable {
    }
}
