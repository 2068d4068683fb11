// Stand-in of the host platform (kd.bos): the background task list (kept in host.Tasks).
package kd.bos.schedule.form;

import host.Tasks;
import kd.bos.form.IFormView;
import kd.bos.schedule.api.TaskInfo;

public class TaskClientProxy {
    public static void addTask(IFormView view, JobFormInfo info, TaskInfo task) {
        Tasks.ENTRIES.put(task.getId(), new Tasks.Entry(view, info, task.getId()));
        host.Out.print("task", "added " + task.getId());
    }

    public static boolean isExistTask(String taskId) { return Tasks.ENTRIES.containsKey(taskId); }

    public static void setProgressPageId(String taskId, String pageId) { Tasks.PAGES.put(taskId, pageId); }

    public static void suspend(JobFormInfo info, String taskId) { Tasks.ENTRIES.remove(taskId); }
}
