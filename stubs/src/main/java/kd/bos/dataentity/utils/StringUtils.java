// Stand-in of the host platform (kd.bos): string helpers.
package kd.bos.dataentity.utils;

public class StringUtils {
	public static boolean isEmpty(String s) { return s == null || s.isEmpty(); }
	public static boolean isBlank(String s) { return s == null || s.isBlank(); }
	public static boolean isNotBlank(String s) { return !isBlank(s); }
	public static boolean equalsIgnoreCase(String a, String b) { return a == null ? b == null : a.equalsIgnoreCase(b); }
}
