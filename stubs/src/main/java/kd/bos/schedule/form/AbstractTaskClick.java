// Stand-in of the host platform (kd.bos): the handler of a click on a background task entry.
package kd.bos.schedule.form;

import host.Tasks;
import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

public abstract class AbstractTaskClick {
    private final Tasks.Entry entry = Tasks.made();

    public abstract void click(ClickEventArgs e);

    public TaskInfo queryTask() { return ScheduleServiceHelper.queryTask(entry.taskId()); }
    public JobFormInfo getJobFormInfo() { return entry.info(); }
    public IFormView getMainView() { return entry.view(); }
    public String getTaskId() { return entry.taskId(); }
    public void setProgressPageId(String pageId) { Tasks.PAGES.put(getTaskId(), pageId); }

    public boolean isExistProgressForm() {
        String page = Tasks.PAGES.get(getTaskId());
        return page != null && !page.isEmpty() && SessionManager.getCurrent().getViewNoPlugin(page) != null;
    }
}
