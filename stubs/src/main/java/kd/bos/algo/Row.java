// Stand-in of the host platform (kd.bos): a row of a DataSet; column names are case-insensitive.
package kd.bos.algo;

import java.util.*;
import host.Metadata;
import kd.bos.dataentity.entity.ILocaleString;

public class Row {
	private final Map<String, Object> values;
	public Row(Map<String, Object> values) { this.values = values; }

	public Object get(String name) {
		if (values.containsKey(name)) return values.get(name);
		for (Map.Entry<String, Object> e : values.entrySet()) if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
		return null;
	}

	public String getString(String name) {
		Object o = get(name);
		return o == null ? null : o instanceof ILocaleString ? ((ILocaleString) o).getLocaleValue() : o.toString();
	}

	public Long getLong(String name) { return get(name) == null ? null : Metadata.num(get(name)).longValue(); }
}
