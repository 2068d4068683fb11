// Stand-in of the host platform (kd.bos): a data record, values by property name.
package kd.bos.dataentity.entity;

import java.util.*;
import host.*;
import kd.bos.dataentity.metadata.dynamicobject.*;

public class DynamicObject {
	private final DynamicObjectType type;
	private final Map<String, Object> values = new HashMap<>();

	public DynamicObject(DynamicObjectType type) {
		this.type = type;
		for (DynamicProperty p : type.props.values()) values.put(p.name, p.dflt());
	}

	public Map<String, Object> raw() { return values; }
	public DynamicObjectType getDynamicObjectType() { return type; }
	public Object getPkValue() { return values.get("id"); }

	private DynamicProperty refOf(String n) {
		DynamicProperty p = n.endsWith("_id") ? type.findProperty(n.substring(0, n.length() - 3)) : null;
		return p != null && p.isRef() ? p : null;
	}

	public Object get(String n) {
		DynamicProperty p = type.findProperty(n), r;
		if (p == null && (r = refOf(n)) != null) {
			Object o = values.get(r.name);
			return o instanceof DynamicObject ? ((DynamicObject) o).getPkValue() : o == null ? 0L : o;
		}
		if (p == null) return values.get(n);
		if (!values.containsKey(n)) values.put(n, p.dflt());
		Object o = values.get(n);
		return p.isRef() && o != null && !(o instanceof DynamicObject) ? Store.load(p.ref, o) : o;
	}

	public void set(String n, Object v) {
		DynamicProperty p = type.findProperty(n);
		if (p == null) p = refOf(n);
		// Text set on a multi-language field sets the current language's text and keeps the others.
		if (p != null && "muli".equals(p.kind) && v instanceof String && values.get(p.name) instanceof Map) {
			Map<Object, Object> m = new HashMap<>((Map<?, ?>) values.get(p.name));
			m.put(kd.bos.lang.Lang.get().name(), v);
			v = m;
		}
		values.put(p == null ? n : p.name, p == null ? v : p.conv(v));
	}

	public String getString(String n) {
		Object o = get(n);
		return o == null ? null : o instanceof ILocaleString ? ((ILocaleString) o).getLocaleValue()
				: o instanceof DynamicObject ? String.valueOf(((DynamicObject) o).getPkValue()) : o.toString();
	}

	public long getLong(String n) { return Metadata.num(get(n)).longValue(); }
	public int getInt(String n) { return Metadata.num(get(n)).intValue(); }
	public boolean getBoolean(String n) { return Metadata.bool(get(n)); }
	public Date getDate(String n) { return Metadata.date(get(n)); }
	public DynamicObject getDynamicObject(String n) { return (DynamicObject) get(n); }
	public DynamicObjectCollection getDynamicObjectCollection(String n) { return (DynamicObjectCollection) get(n); }

	public ILocaleString getLocaleString(String n) {
		Object o = get(n);
		return o == null || o instanceof ILocaleString ? (ILocaleString) o : new LocaleString(o.toString());
	}
}
