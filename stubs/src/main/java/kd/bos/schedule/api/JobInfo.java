// Stand-in of the host platform (kd.bos): a job for the scheduler: its task class and parameters.
package kd.bos.schedule.api;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.lang.Lang;

public class JobInfo {
    private String id, appId, taskClassname;
    private JobType jobType;
    private long runByUserId, runByOrgId;
    private Lang runByLang;
    private LocaleString lName;
    private Map<String, Object> params;

    public void setId(String id) { this.id = id; }
    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public void setJobType(JobType jobType) { this.jobType = jobType; }
    public void setRunByUserId(long id) { runByUserId = id; }
    public void setRunByOrgId(long id) { runByOrgId = id; }
    public void setRunByLang(Lang lang) { runByLang = lang; }
    public void setlName(LocaleString name) { lName = name; }
    public String getName() { return lName == null ? null : lName.getLocaleValue(); }
    public String getTaskClassname() { return taskClassname; }
    public void setTaskClassname(String name) { taskClassname = name; }
    public Map<String, Object> getParams() { return params; }
    public void setParams(Map<String, Object> params) { this.params = params; }
}
