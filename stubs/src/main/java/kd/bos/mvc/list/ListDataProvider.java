// Stand-in of the host platform (kd.bos): list rows from the store.
package kd.bos.mvc.list;
import host.*;
import kd.bos.dataentity.entity.*;
import kd.bos.orm.query.*;
public class ListDataProvider {
	String entity, orderBy;
	QFilter[] filters;
	public DynamicObjectCollection getData(int start, int limit) {
		return Store.page(entity, filters, orderBy, start, limit);
	}
}
