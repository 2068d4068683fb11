/*
 * Handles a click on a background task entry. The page that started the job is found through a
 * "pageId" saved in the job parameters. A finished task is cleared; a task whose starting page is
 * gone only shows a message; otherwise the progress page is reopened as a modal child of that
 * page. The reopened page gets the serialized job and task id under the keys the progress plugin
 * reads, so it polls the existing task instead of dispatching a new one.
 */
package kd.fi.bd.formplugin.account.migrate;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.mvc.SessionManager;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.AbstractTaskClick;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.event.ClickEventArgs;

/**
 * 单击进度条的操作
 */
public class AccountMigrateClickTask extends AbstractTaskClick {


    /**
     * 打开后台的进度条界面
     */
    @Override
    public void click(ClickEventArgs e) {
        TaskInfo taskInfo = queryTask();
        IFormView parentView = null;
        JobFormInfo jobFormInfo = getJobFormInfo();
        if (null != jobFormInfo) {
            JobInfo jobInfo = jobFormInfo.getJobInfo();
            if (null != jobInfo) {
                Map<String, Object> params = jobInfo.getParams();
                if (null != params && !params.isEmpty()) {
                    Object pageIdObj = params.get("pageId");
                    if (null != pageIdObj) {
                        // 保存了界面id
                        String pageId = (String) params.get("pageId");
                        // Looks up the starting page in the current session without loading its
                        // plugins; an unknown id leaves parentView null.
                        parentView = SessionManager.getCurrent().getViewNoPlugin(pageId);
                    }
                }
            }
        }
        // 如果执行完就清除任务
        if (taskInfo.isTaskEnd()) {
            // Checked first, so an ended task is cleared even when its starting page is closed.
            e.setClearTask(true);
        } else if (parentView == null) {
            // 发起任务的页面已关闭，只提示
            getMainView().showMessage(
                    ResManager.loadKDString("检查中任务的页面已经关闭，不能再打开进度界面。", "AccountMigrateClickTask_0",
                            "fi-bd-formplugin", new Object[0]));
        } else {
            showProgressForm(parentView);
        }
    }

    /**
     * 打开进度条
     *
     * @param view 父界面
     */
    private void showProgressForm(IFormView view) {
        // Skips opening when a progress page for this task is already recorded, so at most one is
        // shown.
        if (!isExistProgressForm()) {
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("bd_actmigrate_process");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            String caption = getJobFormInfo().getCaption();
            if (StringUtils.isBlank(caption)) {
                showParameter.setCaption(ResManager.loadKDString("异步任务的执行", "AccountMigrateClickTask_1",
                        "fi-bd-formplugin", new Object[0]));
            } else {
                showParameter.setCaption(caption);
            }
            showParameter.getCustomParams().put("ServiceAppId",
                    getJobFormInfo().getJobInfo().getAppId());
            String jobInfoStr = SerializationUtils.toJsonString(getJobFormInfo());
            // Same keys the progress plugin reads, so it finds the job and task id and does not
            // dispatch again.
            showParameter.getCustomParams().put("check_migrate_jobinfo", jobInfoStr);
            showParameter.getCustomParams().put("check_migrate_taskid", getTaskId());
            // Reuses the job's close callback, so the starting page receives the task result when
            // the progress page returns it.
            showParameter.setCloseCallBack(getJobFormInfo().getCloseCallBack());
            view.showForm(showParameter);
            getMainView().sendFormAction(view);
            // Records the new page id for this task; the progress page clears it when it closes,
            // after which clicking can open it again.
            setProgressPageId(showParameter.getPageId());
        }
    }
}
