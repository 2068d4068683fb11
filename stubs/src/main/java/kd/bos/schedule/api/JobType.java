// Stand-in of the host platform (kd.bos): kinds of scheduled jobs.
package kd.bos.schedule.api;

public enum JobType {
    REALTIME
}
