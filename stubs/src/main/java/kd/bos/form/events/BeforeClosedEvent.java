// Stand-in of the host platform (kd.bos): before a view closes.
package kd.bos.form.events;
import java.util.*;
public class BeforeClosedEvent extends EventObject {
	private boolean cancel;
	public BeforeClosedEvent(Object source) { super(source); }
	public boolean isCancel() { return cancel; }
	public void setCancel(boolean cancel) { this.cancel = cancel; }
	public void setSkipNoField(boolean skipNoField) {}
}
