// Stand-in of the host platform (kd.bos): resource texts (the given text itself).
package kd.bos.dataentity.resource;

public class ResManager {
	public static String loadKDString(String text, String key, String module, Object... args) {
		return args == null || args.length == 0 ? text : String.format(text, args);
	}
}
