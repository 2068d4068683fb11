// Stand-in of the host platform (kd.bos): the current language.
package kd.bos.lang;

public enum Lang {
	zh_CN;

	public static Lang get() { return zh_CN; }
}
