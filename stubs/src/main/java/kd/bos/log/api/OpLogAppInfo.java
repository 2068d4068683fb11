// Stand-in of the host platform (kd.bos): an operation log entry about one bill.
package kd.bos.log.api;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

public class OpLogAppInfo extends AppLogInfo {
    public void setModifyBillNo(String no) { values.put("billno", no); }
    public void setModifyBillID(String id) { values.put("billid", id); }
    public void setOpName(String opKey, MultiLangEnumBridge name) { values.put("opname", name.getDescription()); }
    public void setOpDesc(MultiLangEnumBridge desc, String[] args) { values.put("opdescription", String.format(desc.getDescription(), (Object[]) args)); }
}
