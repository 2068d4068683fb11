// Stand-in of the host platform (kd.bos): the grid of a list.
package kd.bos.list;
import kd.bos.entity.datamodel.*;
import kd.bos.form.*;
import kd.bos.form.control.*;
public class BillList extends Control {
	public BillList(String key, IFormView view) { super(key, view); }
	public ListSelectedRowCollection getSelectedRows() { return ((IListView) view).getSelectedRows(); }
	public void clearSelection() { getSelectedRows().clear(); }
}
