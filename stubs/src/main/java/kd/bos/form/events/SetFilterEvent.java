// Stand-in of the host platform (kd.bos): list filters.
package kd.bos.form.events;
import java.util.*;
import kd.bos.orm.query.*;
public class SetFilterEvent extends EventObject {
	private final List<QFilter> qFilters = new ArrayList<>();
	public SetFilterEvent(Object source) { super(source); }
	public List<QFilter> getQFilters() { return qFilters; }
}
