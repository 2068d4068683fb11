package kd.fi.bd.util;

// Extra trace output is on only when the system property fi.bd.debugtrace is true.
public class DebugTrace {
	public static boolean enable() {
		return Boolean.getBoolean("fi.bd.debugtrace");
	}
}
