/*
 * Runs a modal progress page for a scheduled background job. The job description arrives as JSON
 * in the show parameters; the first progress-bar tick dispatches it, and later ticks poll the
 * scheduler for its status. Page-cache entries "isstart", "isfinish" and the task id carry state
 * between ticks. An ended task needs two ticks: the first shows 99 and marks it finished, and the
 * second returns the TaskInfo to the parent and closes. Closing asks for confirmation and stops
 * the task on Yes, while the OK button hands the task to a background monitor instead.
 */
package kd.fi.bd.formplugin.account.migrate;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.fi.thread.TaskType;
import kd.bos.ext.fi.thread.ThreadService;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.BackgroundTaskSubscriber;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.TaskClientProxy;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

public class AccountMigrateCheckProcessFormPlugin extends AbstractFormPlugin implements ProgresssListener {

    private static final String LIST_NAME = "listname";
    /**
     * Set only by close(), so beforeClosed lets a close started by this plugin through without the
     * stop confirmation.
     */
    private boolean canClose = false;
    private static final String CLOSE_CONFIRMED = "close_confirmed";
    private static final String PROGRESS_BARAP = "progressbarap";
    /**
     * Filled lazily by getJobFormInfo; a blank parameter is not cached, so later calls read the
     * parameter again.
     */
    private JobFormInfo jobFormInfo;

    protected JobFormInfo getJobFormInfo() {
        if (jobFormInfo == null) {
            String jobFormInfoStr = (String) getView().getFormShowParameter().getCustomParam("check_migrate_jobinfo");
            if (StringUtils.isBlank(jobFormInfoStr)) {
                return null;
            }
            jobFormInfo = SerializationUtils.fromJsonString(jobFormInfoStr, JobFormInfo.class);
        }
        return jobFormInfo;

    }

    @Override
    public void registerListener(EventObject e) {
        // Ticks of this bar drive onProgress, so without this listener the job is never dispatched
        // or polled.
        ProgressBar progressbar = this.getControl(PROGRESS_BARAP);
        progressbar.addProgressListener(this);
        this.addClickListeners(new String[]{"btncancel", "btnok"});
    }

    @Override
    public void onProgress(ProgressEvent e) {
        // The start flag is read before it is set, so only the first tick with no task id
        // dispatches; a page reopened with a task id skips dispatch and polls at once.
        String taskId = getTaskId();
        boolean start = isStart();
        setStart(true);
        if (!start && StringUtils.isBlank(taskId)) {
            dispatchTask();
        } else if (!StringUtils.isBlank(taskId)) {
            TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
            if (taskInfo.isTaskEnd()) {
                complete(taskInfo, e);
            } else {
                int progress = taskInfo.getProgress();
                // Capped at 99 so the bar reaches 100 only through complete(), e.g. a reported 100
                // shows as 99 until the end is handled.
                if (progress >= 100) {
                    progress = 99;
                }
                e.setProgress(progress);
            }
        }
    }

    protected void dispatchTask() {
        JobFormInfo jobFormInfo = getJobFormInfo();
        if (jobFormInfo != null) {
            // A job with no app id runs under the service app id of this page's show parameter.
            if (StringUtils.isBlank(jobFormInfo.getJobInfo().getAppId())) {
                jobFormInfo.getJobInfo().setAppId(getView().getFormShowParameter().getServiceAppId());
            }
            String taskId = ScheduleServiceHelper.dispatch(jobFormInfo.getJobInfo());
            // Stored in the page cache; getTaskId still prefers a "check_migrate_taskid" custom
            // parameter when one was passed in.
            putTaskId(taskId);
        }
    }

    protected void complete(TaskInfo taskInfo, ProgressEvent e) {
        // Read before setting, so the first tick after the end sees false and only shows 99; the
        // next tick does the final work.
        boolean isFinished = isFinish();
        setFinish(true);
        // On FAILED the page stays open with OK disabled and the bar stopped, and the error is
        // shown right away without waiting for a second tick.
        if (StringUtils.equalsIgnoreCase("FAILED", taskInfo.getStatus())) {
            String errMsg = ResManager.loadKDString("执行失败，请联系管理员。", "AccountMigrateCheckProcessFormPlugin_0",
                    "fi-bd-formplugin", new Object[0]);
            getView().setEnable(Boolean.valueOf(false), new String[]{"btnok"});
            getView().showErrorNotification(errMsg);
            stopBar();
        } else if (!isFinished) {
            e.setProgress(99);
        } else {
            getView().setEnable(Boolean.valueOf(false), new String[]{"btnok"});
            // packageReturnResult(null) yields null, so nothing is sent here; only a COMPLETED
            // status passes the serialized task back to the parent.
            returnResult(null);
            if (StringUtils.equalsIgnoreCase("COMPLETED", taskInfo.getStatus())) {
                returnResult(taskInfo);
            }
            e.setProgress(100);
            stopBar();
            this.close();
        }
    }

    protected void close() {
        // Set before the view closes so beforeClosed does not block this close; the progress page
        // id of the task is then cleared.
        this.canClose = true;
        TaskClientProxy.setProgressPageId(getTaskId(), "");
        getView().close();
    }

    @Override
    public void click(EventObject evt) {
        String controlKey = ((Control) evt.getSource()).getKey();
        // Cancel only shows a loading mask and hides "checkpanel"; it does not call the scheduler.
        if ("btncancel".equals(controlKey)) {
            String msg = ResManager.loadKDString("正在终止，请稍等。", "AccountMigrateCheckProcessFormPlugin_1",
                    "fi-bd-formplugin", new Object[0]);
            this.getView().showLoading(new LocaleString(msg));
            getView().setVisible(Boolean.FALSE, new String[]{"checkpanel"});
        } else if ("btnok".equals(controlKey)) {
            // OK leaves the job running: the bar stops, the page closes and the task moves to
            // background monitoring.
            this.stopBar();
            toBackground();
        }
    }

    protected void toBackground() {
        this.close();
        String taskId = getTaskId();
        if (!StringUtils.isBlank(taskId)) {
            TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
            // A task already known to TaskClientProxy is not added again, so reopening and
            // pressing OK twice starts only one subscriber.
            if (!TaskClientProxy.isExistTask(taskId)) {
                TaskClientProxy.addTask(getView(), getJobFormInfo(), taskInfo);
                BackgroundTaskSubscriber subscriber = new BackgroundTaskSubscriber(RequestContext.get(),
                        getJobFormInfo(), taskId);
                ThreadService.execute(subscriber, TaskType.GL_REPORT_EXPORT_ALL_BACKGROUND_MONITOR);
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // Before the first tick the page refuses to close. Once started, a close of an unfinished
        // task that close() did not start pauses the bar and asks the user; confirmCallBack
        // handles the answer.
        if (!this.isStart()) {
            e.setCancel(true);
        } else if (!this.canClose && !this.isFinish() && StringUtils.isNotBlank(this.getTaskId())) {
            this.getView().showConfirm(
                    ResManager.loadKDString("请确认是否要终止操作。", "AccountMigrateCheckProcessFormPlugin_2",
                            "fi-bd-formplugin", new Object[0]),
                    MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CLOSE_CONFIRMED, this));
            this.stopBar();
            e.setCancel(true);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Label title = this.getControl(LIST_NAME);
        // 对标题内容进行设置
        JobFormInfo jobFormInfo = getJobFormInfo();
        if (jobFormInfo == null) {
            return;
        }
        JobInfo jobInfo = jobFormInfo.getJobInfo();
        if (jobInfo == null) {
            return;
        }
        Map<String, Object> params = jobInfo.getParams();
        if (params == null) {
            return;
        }
        String text = null;
        Object itemKey = params.get("itemKey");
        // Any other itemKey, including a missing one, shows the full-check message.
        if ("accountmigrate".equals(itemKey)) {
            text = ResManager.loadKDString("正在执行集成中，完成后若有集成失败的数据，请在列表中查看集成结果。",
                    "AccountMigrateCheckProcessFormPlugin_3", "fi-bd-formplugin", new Object[0]);
        } else {
            text = ResManager.loadKDString("正在全量检查中，完成后若发现不符管控的科目数据，则列下载到excel中。",
                    "AccountMigrateCheckProcessFormPlugin_4", "fi-bd-formplugin", new Object[0]);
        }
        title.setText(text);
        startBar();
        String taskId = getTaskId();
        // When the page is reopened for a running task, the bar shows the current progress at
        // once, again capped at 99.
        if (StringUtils.isNotBlank(taskId)) {
            TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
            int progress = taskInfo.getProgress();
            if (progress >= 100) {
                progress = 99;
            }
            ProgressBar bar = getView().getControl(PROGRESS_BARAP);
            bar.setPercent(progress);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        super.confirmCallBack(e);
        // Any answer other than Yes resumes polling and keeps the page open; Yes stops the task.
        if (e.getResult() != MessageBoxResult.Yes) {
            this.startBar();
        } else {
            this.doStop();
        }

    }

    protected void doStop() {
        String taskId = this.getTaskId();
        if (!StringUtils.isBlank(taskId)) {

            IFormView parentView = getView().getParentView();
            if (parentView != null) {
                parentView.showSuccessNotification(ResManager.loadKDString("“操作”已被终止。",
                        "AccountMigrateCheckProcessFormPlugin_5", "bos-export", new Object[0]));
                // Sends the queued notification to the parent page's client, since this page is
                // about to close.
                this.getView().sendFormAction(parentView);

            }
            // Marks the page started so beforeClosed does not cancel the close triggered below.
            this.setStart(true);
            ScheduleServiceHelper.stopTask(taskId);
            TaskClientProxy.suspend(this.getJobFormInfo(), taskId);
            this.close();
        }
    }


    protected boolean isStart() {
        // Flags are kept as strings; a missing key reads as false.
        return this.getPageCache().get("isstart") == null ? false
                : Boolean.parseBoolean(this.getPageCache().get("isstart"));
    }

    protected void setStart(boolean isStart) {
        this.getView().getPageCache().put("isstart", String.valueOf(isStart));
    }

    protected boolean isFinish() {
        return this.getView().getPageCache().get("isfinish") == null ? false
                : Boolean.parseBoolean(this.getPageCache().get("isfinish"));
    }

    protected void setFinish(boolean isFinish) {
        this.getView().getPageCache().put("isfinish", String.valueOf(isFinish));
    }

    protected void putTaskId(String taskId) {
        this.getView().getPageCache().put("check_migrate_taskid", taskId);
    }

    protected String getTaskId() {
        // If the key is present in the custom parameters, that value is used even when it is null,
        // and the page cache is ignored.
        return this.getView().getFormShowParameter().getCustomParams().containsKey("check_migrate_taskid")
                ? (String) this.getView().getFormShowParameter().getCustomParam("check_migrate_taskid")
                : this.getView().getPageCache().get("check_migrate_taskid");
    }

    protected void startBar() {
        ProgressBar bar = getView().getControl(PROGRESS_BARAP);
        bar.start();
    }

    protected void stopBar() {
        ProgressBar bar = getView().getControl(PROGRESS_BARAP);
        bar.stop();
    }

    protected void returnResult(TaskInfo taskInfo) {
        Map<String, String> result = packageReturnResult(taskInfo);
        if (result != null) {
            getView().returnDataToParent(result);
        }

    }

    /**
     * Null input yields null so nothing is returned; otherwise the map holds the task as JSON
     * under "taskinfo" and its end flag as "true" or "false" under "taskend".
     */
    public static Map<String, String> packageReturnResult(TaskInfo taskInfo) {
        if (taskInfo == null) {
            return null;
        } else {
            Map<String, String> result = new HashMap<String, String>(16);
            if (taskInfo != null) {
                String taskInfoStr = SerializationUtils.toJsonString(taskInfo);
                result.put("taskinfo", taskInfoStr);
                result.put("taskend", String.valueOf(taskInfo.isTaskEnd()));
            }
            return result;
        }
    }


}
