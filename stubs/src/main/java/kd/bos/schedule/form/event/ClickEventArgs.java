// Stand-in of the host platform (kd.bos): the click on a background task entry.
package kd.bos.schedule.form.event;

public class ClickEventArgs {
    private boolean clearTask;

    public boolean isClearTask() { return clearTask; }
    public void setClearTask(boolean clear) { clearTask = clear; }
}
