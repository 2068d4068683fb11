// Stand-in of the host platform (kd.bos): loads records of the store as DynamicObjects.
package kd.bos.servicehelper;

import java.util.List;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
	/**
	 * The fields argument is ignored, so whole records load, while the platform fills only the
	 * listed fields.
	 */
	public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
		return Store.ids(entity, filters, null).stream().map(id -> Store.load(entity, id)).toArray(DynamicObject[]::new);
	}

	public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
		List<Object> ids = Store.ids(entity, filters, null);
		return ids.isEmpty() ? null : Store.load(entity, ids.get(0));
	}

	public static DynamicObject loadSingle(Object pk, String entity) { return Store.load(entity, pk); }
	public static DynamicObject loadSingleFromCache(Object pk, String entity, String fields) { return Store.load(entity, pk); }
	public static DynamicObject newDynamicObject(String entity) { return new DynamicObject(EntityMetadataCache.getDataEntityType(entity)); }
}
