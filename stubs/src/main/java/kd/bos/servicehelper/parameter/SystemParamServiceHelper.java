// Stand-in of the host platform (kd.bos): bill parameters and settings, from the data file's "billparams" and "settings".
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import kd.bos.dataentity.serialization.SerializationUtils;

public class SystemParamServiceHelper {
    public static Map<String, Object> loadBillParameterObjectFromCache(String formId) {
        JsonNode n = host.Session.root("billparams").path(formId);
        return n.isObject() ? SerializationUtils.fromJsonString(n.toString(), Map.class) : new HashMap<>();
    }

    public static Object getSetting(String key) {
        JsonNode n = host.Session.setting(key);
        return n.isMissingNode() ? null : SerializationUtils.fromJsonString(n.toString(), Object.class);
    }
}
