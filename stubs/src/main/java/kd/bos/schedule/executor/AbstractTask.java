// Stand-in of the host platform (kd.bos): the base of a scheduled task; feedback goes to its TaskInfo.
package kd.bos.schedule.executor;

import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDException;
import kd.bos.schedule.api.TaskInfo;

public abstract class AbstractTask {
    private final TaskInfo info = Objects.requireNonNullElse(host.Tasks.made(), new TaskInfo(""));

    public abstract void execute(RequestContext ctx, Map<String, Object> params) throws KDException;

    public void feedbackProgress(int progress, String desc, Map<String, Object> data) { info.setProgress(progress); }
    public void feedbackCustomdata(Map<String, Object> data) { info.setData(SerializationUtils.toJsonString(data)); }
}
