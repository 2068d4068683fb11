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
        AbstractTask task = Tasks.create(job.getTaskClassname(), t);
        Map<String, Object> params = job.getParams();
        Tasks.INFOS.put(t.getId(), t);
        Tasks.POOL.execute(() -> {
            try {
                task.execute(RequestContext.get(), params);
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
    public static void stopTask(String id) { end(queryTask(id), "STOPPED"); }
}
