// Stand-in of the host platform (kd.bos): a control.
package kd.bos.form.control;
import java.util.*;
import kd.bos.form.*;
import kd.bos.form.control.events.*;
public class Control {
	protected final String key;
	protected final IFormView view;
	private final List<Object> listeners = new ArrayList<>();
	public Control(String key, IFormView view) {
		this.key = key;
		this.view = view;
	}
	public String getKey() { return key; }
	public IFormView getView() { return view; }
	public void addClickListener(ClickListener l) { addItemClickListener(l); }
	public void addItemClickListener(Object l) {
		if (!listeners.contains(l)) listeners.add(l);
	}
	public List<Object> getListeners() { return listeners; }
}
