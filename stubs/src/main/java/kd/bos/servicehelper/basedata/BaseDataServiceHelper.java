// Stand-in of the host platform (kd.bos): base data control views (records of bd_ctrlview).
package kd.bos.servicehelper.basedata;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

public class BaseDataServiceHelper {
    public static DynamicObject getCtrlview(String entity) {
        return Store.all("bd_ctrlview").stream().filter(o -> entity.equals(o.getString("entity"))).findFirst().orElse(null);
    }
}
