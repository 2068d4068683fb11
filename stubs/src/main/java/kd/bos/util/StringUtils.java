// Stand-in of the host platform (kd.bos): string helpers.
package kd.bos.util;

public class StringUtils {
	public static boolean isEmpty(String s) { return s == null || s.isEmpty(); }
	public static boolean isBlank(String s) { return s == null || s.isBlank(); }
}
