// Stand-in of the host platform (kd.bos): the application a form belongs to (its metadata's "app").
package kd.bos.servicehelper.devportal;

import com.fasterxml.jackson.databind.JsonNode;

public class BizAppServiceHelp {
    public static String getAppIdByFormNum(String form) {
        JsonNode j = host.Metadata.json(form);
        return j == null || !j.hasNonNull("app") ? null : j.get("app").asText();
    }
}
