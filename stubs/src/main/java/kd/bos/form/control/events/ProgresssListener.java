// Stand-in of the host platform (kd.bos): listener of progress bar ticks.
package kd.bos.form.control.events;
public interface ProgresssListener {
	void onProgress(ProgressEvent e);
}
