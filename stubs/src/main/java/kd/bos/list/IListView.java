// Stand-in of the host platform (kd.bos): an open list's view.
package kd.bos.list;
import kd.bos.entity.datamodel.*;
import kd.bos.entity.filter.*;
import kd.bos.form.*;
public interface IListView extends IFormView {
	ListSelectedRowCollection getSelectedRows();
	ListSelectedRowCollection getCurrentListAllRowCollection();
	ControlFilters getControlFilters();
	void refresh();
	void refreshWithSelected();
}
