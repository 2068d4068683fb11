// Stand-in of the host platform (kd.bos): a property; kind says how values are converted.
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.util.Map;
import host.Metadata;
import kd.bos.dataentity.entity.*;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {
	public final String name, kind;
	public String ref;
	public Object dflt;
	public LocaleString displayName;

	protected DynamicProperty(String name, String kind) {
		this.name = name;
		this.kind = kind;
	}

	public String getName() { return name; }
	public LocaleString getDisplayName() { return displayName != null ? displayName : new LocaleString(name); }
	public boolean isRef() { return "ref".equals(kind); }
	public Object dflt() { return conv(dflt); }

	public Object conv(Object v) {
		if (v instanceof ILocaleString && !"muli".equals(kind) && !"obj".equals(kind)) v = ((ILocaleString) v).getLocaleValue();
		if (v instanceof DynamicObject && !isRef() && !"obj".equals(kind)) v = ((DynamicObject) v).getPkValue();
		switch (kind) {
			case "text": return v == null ? "" : v.toString();
			case "muli":
				OrmLocaleValue m = new OrmLocaleValue();
				if (v instanceof Map) ((Map<?, ?>) v).forEach((k, x) -> m.put(String.valueOf(k), x == null ? null : x.toString()));
				else if (v != null) m.setLocaleValue(v.toString());
				return m;
			case "int": return Metadata.num(v).intValue();
			case "long": return Metadata.num(v).longValue();
			case "decimal": return v instanceof BigDecimal ? v : new BigDecimal(Metadata.num(v).toString());
			case "boolean": return Metadata.bool(v);
			case "date": return Metadata.date(v);
			case "ref":
				if (v instanceof DynamicObject) return v;
				if (v instanceof String && !((String) v).trim().matches("-?\\d*")) return v;
				long id = Metadata.num(v).longValue();
				return id == 0 ? null : id;
			default: return v;
		}
	}
}
