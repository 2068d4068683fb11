// Stand-in of the host platform (kd.bos): a confirmation listener.
package kd.bos.form;
import kd.bos.form.plugin.*;
public class ConfirmCallBackListener {
	private final String callBackId;
	private final AbstractFormPlugin plugin;
	public ConfirmCallBackListener(String callBackId, AbstractFormPlugin plugin) {
		this.callBackId = callBackId;
		this.plugin = plugin;
	}
	public String getCallBackId() { return callBackId; }
	public AbstractFormPlugin getPlugin() { return plugin; }
}
