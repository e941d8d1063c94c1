// Stand-in for the host platform: a cache shared by all sessions.
package kd.bos.cache;

public interface DistributeSessionlessCache {

    Object get(String key);

    void put(String key, String value);

    long inc(String key);
}
