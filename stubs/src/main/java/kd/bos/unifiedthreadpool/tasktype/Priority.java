// Stand-in for the host platform: task priorities of the unified thread pool.
package kd.bos.unifiedthreadpool.tasktype;

public enum Priority {
    FIVE
}
