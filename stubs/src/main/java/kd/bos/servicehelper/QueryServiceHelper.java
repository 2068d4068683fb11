// Stand-in of the host platform (kd.bos): flat queries on the store.
package kd.bos.servicehelper;

import java.util.*;
import host.Store;
import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.*;
import kd.bos.dataentity.metadata.dynamicobject.*;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
	public static DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters, String orderBy) {
		return queryDataSet(algoKey, entity, fields, filters, orderBy, -1);
	}

	public static DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters, String orderBy, int top) {
		return new DataSet(Store.query(entity, fields, filters, orderBy, top));
	}

	public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) { return query(entity, fields, filters, -1); }

	private static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, int top) {
		List<Map<String, Object>> rows = Store.query(entity, fields, filters, null, top);
		DynamicObjectType t = new DynamicObjectType(entity);
		if (!rows.isEmpty()) for (String k : rows.get(0).keySet()) t.addProperty(new DynamicSimpleProperty(k, Object.class, null));
		DynamicObjectCollection c = new DynamicObjectCollection(t, null);
		for (Map<String, Object> r : rows) c.addNew().raw().putAll(r);
		return c;
	}

	public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
		DynamicObjectCollection c = query(entity, fields, filters, 1);
		return c.isEmpty() ? null : c.get(0);
	}

	public static boolean exists(String entity, QFilter[] filters) { return !Store.query(entity, "id", filters, null, 1).isEmpty(); }
}
