// Stand-in for the host platform: how a task type limits its threads.
package kd.bos.unifiedthreadpool.tasktype;

public enum ThreadLimitedModel {
    NUMBER
}
