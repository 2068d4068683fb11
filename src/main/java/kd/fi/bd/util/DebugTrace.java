package kd.fi.bd.util;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

// Extra trace output is on only when the setting fi.bd.debugtrace is true.
public class DebugTrace {
	public static boolean enable() {
		return Boolean.parseBoolean(String.valueOf(SystemParamServiceHelper.getSetting("fi.bd.debugtrace")));
	}
}
