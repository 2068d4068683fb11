// Stand-in of the host platform (kd.bos): an operation log entry, kept as bos_operationlog field values.
package kd.bos.log.api;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppLogInfo {
    protected final Map<String, Object> values = new LinkedHashMap<>();

    public Map<String, Object> values() { return values; }
    public void setBizAppID(String id) { values.put("bizappid", id); }
    public void setBizObjID(String id) { values.put("bizobjid", id); }
    public void setOpTime(Date time) { values.put("optime", time); }
}
