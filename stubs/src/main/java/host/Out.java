// Stand-in of the host platform (kd.bos): printed UI output, kept for tests.
package host;
import java.util.*;
public class Out {
	private static final List<String> LINES = new ArrayList<>();
	public static synchronized void print(String kind, String text) {
		String s = "[" + kind + "] " + text;
		LINES.add(s);
		System.out.println(s);
	}
	public static synchronized void clear() { LINES.clear(); }
	public static synchronized String last(String kind) {
		String p = "[" + kind + "] ";
		for (int i = LINES.size() - 1; i >= 0; i--) if (LINES.get(i).startsWith(p)) return LINES.get(i).substring(p.length());
		return null;
	}
}
