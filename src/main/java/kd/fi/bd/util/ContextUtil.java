/*
 * Gives the current request's user id from the request context.
 */
package kd.fi.bd.util;

import kd.bos.context.RequestContext;

public class ContextUtil {
	public static long getUserId() {
		return RequestContext.get().getCurrUserId();
	}
}
