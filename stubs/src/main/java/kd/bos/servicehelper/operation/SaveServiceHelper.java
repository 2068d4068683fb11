// Stand-in of the host platform (kd.bos): saves records into the store.
package kd.bos.servicehelper.operation;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {
	public static Object[] save(DynamicObject[] objs) {
		for (DynamicObject o : objs) Store.put(o);
		return objs;
	}

	public static void update(DynamicObject[] objs) { save(objs); }
}
