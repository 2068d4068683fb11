// Stand-in of the host platform (kd.bos): the state of a dispatched task (RUNNING, COMPLETED, FAILED, STOPPED).
package kd.bos.schedule.api;

public class TaskInfo {
    private String id;
    private volatile String status = "RUNNING", data;
    private volatile int progress;

    private TaskInfo() {}

    public TaskInfo(String id) { this.id = id; }

    public String getId() { return id; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
    public boolean isTaskEnd() { return !"RUNNING".equals(status); }
}
