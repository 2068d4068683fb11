// Stand-in of the host platform (kd.bos): a logger (errors to stderr, info only with -Dhost.debug).
package kd.bos.logging;

public class Log {
	private final String name;
	Log(String name) { this.name = name; }

	public void info(String msg, Object... args) {
		if (Boolean.getBoolean("host.debug")) error(msg, args);
	}

	public void error(String msg, Object... args) {
		for (Object a : args) msg = a instanceof Throwable ? msg + " - " + a : msg.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(a)));
		System.err.println(name + ": " + msg);
	}
}
