/*
 * Renders any object as JSON text through the platform's SerializationUtils.
 */
package kd.fi.bd.util;

import kd.bos.dataentity.serialization.SerializationUtils;

public class DebugTraceHelper {
	public static String toString(Object obj) {
		return SerializationUtils.toJsonString(obj);
	}
}
