// Stand-in of the host platform (kd.bos): a progress bar tick.
package kd.bos.form.control.events;
import java.util.*;
public class ProgressEvent extends EventObject {
	private int progress;
	public ProgressEvent(Object source) { super(source); }
	public int getProgress() { return progress; }
	public void setProgress(int progress) { this.progress = progress; }
}
