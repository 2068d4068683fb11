// Stand-in of the host platform (kd.bos): a reference field control.
package kd.bos.form.field;
import java.util.*;
import kd.bos.form.*;
import kd.bos.form.field.events.*;
public class BasedataEdit extends FieldEdit {
	private final List<BeforeF7SelectListener> f7Listeners = new ArrayList<>();
	public BasedataEdit(String key, IFormView view) { super(key, view); }
	public void addBeforeF7SelectListener(BeforeF7SelectListener l) { f7Listeners.add(l); }
	public List<BeforeF7SelectListener> getF7Listeners() { return f7Listeners; }
}
