// Stand-in for the host platform: a named lock, shared in this process by every holder of the same key.
package kd.bos.dlock;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantLock;

public class DLock implements AutoCloseable {

    private static final ConcurrentMap<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();

    private final ReentrantLock lock;

    private int holds;

    private DLock(ReentrantLock lock) {
        this.lock = lock;
    }

    public static DLock create(String key) {
        return new DLock(LOCKS.computeIfAbsent(key, k -> new ReentrantLock()));
    }

    public void lock() {
        lock.lock();
        holds++;
    }

    // Releases every hold taken through this object.
    @Override
    public void close() {
        while (holds > 0) {
            holds--;
            lock.unlock();
        }
    }
}
