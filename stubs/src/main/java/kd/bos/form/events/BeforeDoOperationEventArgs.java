// Stand-in of the host platform (kd.bos): before an operation.
package kd.bos.form.events;
import java.util.*;
public class BeforeDoOperationEventArgs extends EventObject {
	private boolean cancel;
	public BeforeDoOperationEventArgs(Object source) { super(source); }
	public boolean isCancel() { return cancel; }
	public void setCancel(boolean cancel) { this.cancel = cancel; }
}
