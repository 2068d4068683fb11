// Stand-in of the host platform (kd.bos): thread pools (one cached pool of daemon threads).
package kd.bos.threads;

public class ThreadPools {
    public static void executeOnce(String name, Runnable task) { host.Tasks.POOL.execute(task); }
}
