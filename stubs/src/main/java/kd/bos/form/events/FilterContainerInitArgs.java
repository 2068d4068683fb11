// Stand-in of the host platform (kd.bos): filter container init.
package kd.bos.form.events;
import java.util.*;
import kd.bos.filter.*;
public class FilterContainerInitArgs extends EventObject {
	private final List<FilterColumn> columns;
	public FilterContainerInitArgs(Object source, List<FilterColumn> columns) {
		super(source);
		this.columns = columns;
	}
	public List<FilterColumn> getCommonFilterColumns() { return columns; }
}
