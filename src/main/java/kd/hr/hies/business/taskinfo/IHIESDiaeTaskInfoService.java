/*
 * The task-record service of import and export jobs: records a task, updates it, and shows the
 * task history list.
 */
package kd.hr.hies.business.taskinfo;

import kd.bos.form.IFormView;
import kd.hr.hies.common.dto.TaskInfo;

public interface IHIESDiaeTaskInfoService {

    /**
     * 更新任务记录：按 id，或按 taskid 找到 id
     */
    boolean doUpdate(TaskInfo taskInfo);

    /**
     * 新增任务记录，返回新记录的 id
     */
    long doInsert(TaskInfo taskInfo);

    /**
     * 打开任务历史列表
     */
    void showHistory(IFormView view, String oprType);
}
