// Stand-in of the host platform (kd.bos): list data provider choice.
package kd.bos.form.events;
import java.util.*;
import kd.bos.mvc.list.*;
public class BeforeCreateListDataProviderArgs extends EventObject {
	private ListDataProvider listDataProvider;
	public BeforeCreateListDataProviderArgs(Object source) { super(source); }
	public ListDataProvider getListDataProvider() { return listDataProvider; }
	public void setListDataProvider(ListDataProvider listDataProvider) { this.listDataProvider = listDataProvider; }
}
