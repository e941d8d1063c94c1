// Stand-in for the host platform: the temp-file cache that serves downloads.
package kd.bos.cache.tempfile;

public interface TempFileCacheDownloadable {
}
