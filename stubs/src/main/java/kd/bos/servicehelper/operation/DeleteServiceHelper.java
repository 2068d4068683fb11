// Stand-in of the host platform (kd.bos): deletes records of the store.
package kd.bos.servicehelper.operation;

import java.util.List;
import host.Store;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {
	public static int delete(String entity, QFilter[] filters, int option) {
		List<Object> ids = Store.ids(entity, filters, null);
		ids.forEach(id -> Store.delete(entity, id));
		return ids.size();
	}
}
