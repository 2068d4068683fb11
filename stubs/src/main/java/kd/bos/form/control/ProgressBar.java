// Stand-in of the host platform (kd.bos): a progress bar.
package kd.bos.form.control;
import java.util.*;
import host.*;
import kd.bos.form.*;
import kd.bos.form.control.events.*;
public class ProgressBar extends Control {
	private final List<ProgresssListener> progressListeners = new ArrayList<>();
	private boolean started;
	private int percent;
	public ProgressBar(String key, IFormView view) { super(key, view); }
	public void addProgressListener(ProgresssListener l) { progressListeners.add(l); }
	public void start() { started = true; }
	public void stop() { started = false; }
	public boolean isStarted() { return started; }
	public void setPercent(int percent) { this.percent = percent; }
	public void tick() {
		ProgressEvent e = new ProgressEvent(this);
		e.setProgress(percent);
		for (ProgresssListener l : new ArrayList<>(progressListeners)) l.onProgress(e);
		percent = e.getProgress();
		Out.print("progress", String.valueOf(percent));
	}
}
