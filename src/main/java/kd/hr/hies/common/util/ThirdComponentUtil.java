/*
 * Returns the platform's common temp-file cache, in its downloadable type, for serving cached
 * files.
 */
package kd.hr.hies.common.util;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.tempfile.TempFileCacheDownloadable;

public class ThirdComponentUtil {

    /**
     * 获取临时文件缓存
     */
    public static TempFileCacheDownloadable getTempFileCache() {
        return CacheFactory.getCommonCacheFactory().getTempFileCache();
    }
}
