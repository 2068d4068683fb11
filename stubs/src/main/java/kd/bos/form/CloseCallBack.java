// Stand-in of the host platform (kd.bos): a close callback.
package kd.bos.form;
public class CloseCallBack {
	private String className;
	private String actionId;
	public CloseCallBack() {}
	public CloseCallBack(Object plugin, String actionId) {
		this(plugin.getClass().getName(), actionId);
	}
	public CloseCallBack(String className, String actionId) {
		this.className = className;
		this.actionId = actionId;
	}
	public String getClassName() { return className; }
	public String getActionId() { return actionId; }
}
