// Stand-in of the host platform (kd.bos): the operation log, kept as bos_operationlog records.
package kd.bos.servicehelper.log;

import java.util.List;

import host.Session;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.log.api.AppLogInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class LogServiceHelper {
    public static void addBatchLog(List<AppLogInfo> logs) {
        for (AppLogInfo info : logs) {
            DynamicObject o = BusinessDataServiceHelper.newDynamicObject("bos_operationlog");
            info.values().forEach(o::set);
            if (Store.get("bos_user", Session.user()) != null) {
                o.set("user", Session.user());
            }
            SaveServiceHelper.save(new DynamicObject[]{o});
            host.Out.print("log", o.getString("bizobjid") + " " + o.getString("billno") + " " + o.getString("opname") + ": " + o.getString("opdescription"));
        }
    }
}
