// Stand-in of the host platform (kd.bos): waits for a background task to end and reports it.
package kd.bos.schedule.form;

import kd.bos.context.RequestContext;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

public class BackgroundTaskSubscriber implements Runnable {
    private final String taskId;

    public BackgroundTaskSubscriber(RequestContext ctx, JobFormInfo info, String taskId) { this.taskId = taskId; }

    @Override
    public void run() {
        try {
            for (TaskInfo t; (t = ScheduleServiceHelper.queryTask(taskId)) != null; Thread.sleep(50)) {
                if (t.isTaskEnd()) {
                    host.Out.print("task", "ended " + taskId + " " + t.getStatus());
                    return;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
