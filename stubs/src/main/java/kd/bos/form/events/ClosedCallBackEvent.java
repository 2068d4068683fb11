// Stand-in of the host platform (kd.bos): a child view closed.
package kd.bos.form.events;
import java.util.*;
public class ClosedCallBackEvent extends EventObject {
	private final String actionId;
	private final Object returnData;
	public ClosedCallBackEvent(Object source, String actionId, Object returnData) {
		super(source);
		this.actionId = actionId;
		this.returnData = returnData;
	}
	public String getActionId() { return actionId; }
	public Object getReturnData() { return returnData; }
}
