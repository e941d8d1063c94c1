// Stand-in for the host platform: runs tasks on one pool per task type, handing on the caller's contexts.
package kd.bos.ext.hr.thread;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;

public class HRThreadExecutorService {

    private static final ConcurrentMap<String, ExecutorService> POOLS = new ConcurrentHashMap<>();

    private HRThreadExecutorService() {
    }

    public static <T> Future<T> submit(Callable<T> task, IHRUnifiedTaskType type, RequestContext rc, OperationContext oc) {
        ExecutorService pool = POOLS.computeIfAbsent(type.getName(), name -> newPool(name, type));
        return pool.submit(() -> {
            RequestContext.set(rc);
            OperationContext.set(oc);
            try {
                return task.call();
            } finally {
                RequestContext.set(null);
                OperationContext.set(null);
            }
        });
    }

    // Fixed size from the type's thread limit; the queue is bounded by the type's maximum (unbounded when not positive).
    private static ExecutorService newPool(String name, IHRUnifiedTaskType type) {
        int threads = Math.max(1, type.getThreadLimitedValue());
        int queueSize = type.getTaskQueueMaxSize();
        BlockingQueue<Runnable> queue = queueSize > 0 ? new ArrayBlockingQueue<>(queueSize) : new LinkedBlockingQueue<>();
        AtomicInteger count = new AtomicInteger();
        ThreadPoolExecutor pool = new ThreadPoolExecutor(threads, threads, 60L, TimeUnit.SECONDS, queue, runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }
}
