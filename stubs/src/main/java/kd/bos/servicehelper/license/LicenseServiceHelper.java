// Stand-in of the host platform (kd.bos): the licence service, which refuses every check.
package kd.bos.servicehelper.license;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.license.api.LicenseCheckResult;

public class LicenseServiceHelper {
    public static LicenseCheckResult checkByAppAndBizObj(String appId, String entity) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("bos_license_tip");
        p.setCustomParam("message", "应用 " + appId + " 的 " + entity + " 没有许可，请联系管理员。");
        return new LicenseCheckResult(false, SerializationUtils.toJsonString(p));
    }
}
