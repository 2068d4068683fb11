// Stand-in of the host platform (kd.bos): the scheduler, running each dispatched job's task on a thread.
package kd.bos.servicehelper.schedule;

import java.util.Map;
import java.util.UUID;

import host.Tasks;
import kd.bos.context.RequestContext;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;

public class ScheduleServiceHelper {
    public static String dispatch(JobInfo job) {
        TaskInfo t = new TaskInfo(UUID.randomUUID().toString());
        Tasks.INFOS.put(t.getId(), t);
        Object task;
        try {
            task = Tasks.create(job.getTaskClassname(), t);
        } catch (RuntimeException e) {
            task = e;
        }
        if (!(task instanceof AbstractTask a)) { // the platform's executor fails a task whose class cannot be made
            System.err.println("task " + t.getId() + " failed: " + task);
            end(t, "FAILED");
            return t.getId();
        }
        Map<String, Object> params = job.getParams();
        Tasks.POOL.execute(() -> {
            try {
                a.execute(RequestContext.get(), params);
                end(t, "COMPLETED");
            } catch (Throwable e) {
                System.err.println("task " + t.getId() + " failed: " + e);
                end(t, "FAILED");
            }
        });
        return t.getId();
    }

    private static synchronized void end(TaskInfo t, String status) {
        if (!t.isTaskEnd()) {
            t.setStatus(status);
            t.setProgress("COMPLETED".equals(status) ? 100 : t.getProgress());
        }
    }

    public static TaskInfo queryTask(String id) { return Tasks.INFOS.get(id); }
    /**
     * Only the status changes to STOPPED and the task's thread runs on, unlike the platform, which
     * asks the running task to stop.
     */
    public static void stopTask(String id) {
        end(queryTask(id), "STOPPED");
        host.Out.print("task", "stopped " + id);
    }
}
