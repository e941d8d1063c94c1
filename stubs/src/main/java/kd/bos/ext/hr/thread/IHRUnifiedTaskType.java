// Stand-in for the host platform: a task type of the HR thread pool.
package kd.bos.ext.hr.thread;

import kd.bos.unifiedthreadpool.tasktype.Priority;
import kd.bos.unifiedthreadpool.tasktype.ThreadLimitedModel;

public interface IHRUnifiedTaskType {

    String getName();

    Priority getPriority();

    ThreadLimitedModel getThreadLimitedModel();

    int getThreadLimitedValue();

    int getTaskQueueMaxSize();
}
