// Stand-in of the host platform (kd.bos): creates loggers.
package kd.bos.logging;

public class LogFactory {
	public static Log getLog(Class<?> c) { return new Log(c.getName()); }
}
