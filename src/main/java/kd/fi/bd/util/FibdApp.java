/*
 * Single-instance enum naming the resource module that ComAssistRefChecker uses for localized
 * text.
 */
package kd.fi.bd.util;

public enum FibdApp {
	instance;

	public String formpluginModule() {
		return "fi-bd-formplugin";
	}
}
