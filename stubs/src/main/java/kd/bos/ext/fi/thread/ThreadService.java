// Stand-in of the host platform (kd.bos): runs work on the shared thread pool.
package kd.bos.ext.fi.thread;

public class ThreadService {
    public static void execute(Runnable task, TaskType type) { host.Tasks.POOL.execute(task); }
}
