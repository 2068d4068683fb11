// Stand-in of the host platform (kd.bos): a job with how its progress form and task entry behave.
package kd.bos.schedule.form;

import kd.bos.form.CloseCallBack;
import kd.bos.schedule.api.JobInfo;

public class JobFormInfo {
    private JobInfo jobInfo;
    private String caption, rootPageId, parentPageId, clickClassName;
    private CloseCallBack closeCallBack;
    private boolean canBackground, canStop;

    private JobFormInfo() {}

    public JobFormInfo(JobInfo jobInfo) { this.jobInfo = jobInfo; }

    public JobInfo getJobInfo() { return jobInfo; }
    public String getCaption() { return caption; }
    public CloseCallBack getCloseCallBack() { return closeCallBack; }
    public void setCloseCallBack(CloseCallBack callBack) { closeCallBack = callBack; }
    public void setCanBackground(boolean can) { canBackground = can; }
    public void setCanStop(boolean can) { canStop = can; }
    public void setRootPageId(String id) { rootPageId = id; }
    public void setParentPageId(String id) { parentPageId = id; }
    public String getClickClassName() { return clickClassName; }
    public void setClickClassName(String name) { clickClassName = name; }
}
