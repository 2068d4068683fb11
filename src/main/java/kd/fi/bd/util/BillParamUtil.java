/*
 * Reads one boolean bill parameter from the cached parameter map of a form.
 */
package kd.fi.bd.util;

import java.util.Map;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class BillParamUtil {
	public static boolean getBooleanValue(String formId, String key, boolean defaultValue) {
		Map<String, Object> params = SystemParamServiceHelper.loadBillParameterObjectFromCache(formId);
		Object value = params == null ? null : params.get(key);
		// A missing map or key gives the default; any other value goes through parseBoolean on its
		// text, so "TRUE" reads as true while "1" reads as false.
		return value == null ? defaultValue : Boolean.parseBoolean(String.valueOf(value));
	}
}
