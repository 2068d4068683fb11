// Stand-in of the host platform (kd.bos): a list's fixed filter.
package kd.bos.list;
import kd.bos.orm.query.*;
public class ListFilterParameter {
	private QFilter filter;
	public QFilter getFilter() { return filter; }
	public void setFilter(QFilter filter) { this.filter = filter; }
}
