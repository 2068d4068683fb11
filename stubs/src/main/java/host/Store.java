// Stand-in of the host platform (kd.bos): the in-memory record store and its queries.
package host;

import java.text.SimpleDateFormat;
import java.util.*;
import kd.bos.dataentity.entity.*;
import kd.bos.dataentity.metadata.dynamicobject.*;
import kd.bos.entity.*;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;

public class Store {
	private static final Map<String, Map<Object, DynamicObject>> DATA = new HashMap<>();
	private static long seq = 1_000_000;

	public static synchronized void clear() {
		DATA.clear();
		seq = 1_000_000;
	}

	public static synchronized long newId() { return seq++; }
	private static Map<Object, DynamicObject> m(String entity) { return DATA.computeIfAbsent(entity, k -> new LinkedHashMap<>()); }

	private static Object key(Object id) {
		if (id instanceof DynamicObject) return key(((DynamicObject) id).getPkValue());
		return id instanceof String && !((String) id).trim().matches("-?\\d*") ? id : (Object) Metadata.num(id).longValue();
	}

	public static synchronized List<DynamicObject> all(String entity) { return new ArrayList<>(m(entity).values()); }
	public static synchronized DynamicObject get(String entity, Object id) { return id == null ? null : m(entity).get(key(id)); }

	public static DynamicObject load(String entity, Object id) {
		DynamicObject o = get(entity, id);
		return o == null ? null : copy(o);
	}

	public static synchronized void put(DynamicObject o) {
		DynamicObjectType t = o.getDynamicObjectType();
		if (t instanceof MainEntityType) t = EntityMetadataCache.getDataEntityType(t.getName());
		ids(o);
		m(t.getName()).put(key(o.getPkValue()), copy(o, t, true));
	}

	private static void ids(DynamicObject o) {
		if (Long.valueOf(0).equals(key(o.getPkValue()))) o.set("id", newId());
		for (Object x : o.raw().values()) {
			int i = 0;
			if (x instanceof DynamicObjectCollection) for (DynamicObject r : (DynamicObjectCollection) x) {
				ids(r);
				r.set("seq", ++i);
			}
		}
	}

	public static synchronized void delete(String entity, Object id) { m(entity).remove(key(id)); }
	public static DynamicObject copy(DynamicObject o) { return copy(o, o.getDynamicObjectType(), false); }

	@SuppressWarnings("unchecked")
	private static DynamicObject copy(DynamicObject o, DynamicObjectType t, boolean store) {
		DynamicObject c = new DynamicObject(t);
		o.raw().forEach((k, x) -> {
			if (store && t.findProperty(k) == null) return;
			if (x instanceof DynamicObjectCollection) {
				DynamicObjectCollection d = new DynamicObjectCollection(((DynamicObjectCollection) x).getDynamicObjectType(), c);
				for (DynamicObject r : (DynamicObjectCollection) x) d.add(copy(r, r.getDynamicObjectType(), store));
				x = d;
			} else if (x instanceof HashMap) x = ((HashMap<String, String>) x).clone();
			else if (x instanceof DynamicObject && store) x = key(x);
			c.raw().put(k, x);
		});
		return c;
	}

	public static MainEntityType listType(String entity) { return EntityMetadataCache.getDataEntityType(entity).copy(); }

	public static DynamicObjectCollection page(String entity, QFilter[] filters, String orderBy, int start, int limit) {
		MainEntityType t = listType(entity);
		DynamicObjectCollection c = new DynamicObjectCollection(t, null);
		List<Object> ids = ids(entity, filters, orderBy);
		for (int i = start; i < ids.size() && (limit <= 0 || i < start + limit); i++) c.add(copy(get(entity, ids.get(i)), t, false));
		return c;
	}

	public static List<Object> ids(String entity, QFilter[] filters, String orderBy) {
		Set<Object> s = new LinkedHashSet<>();
		query(entity, "id", filters, orderBy, -1).forEach(r -> s.add(r.get("id")));
		return new ArrayList<>(s);
	}

	public static List<Map<String, Object>> query(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
		MainEntityType t = EntityMetadataCache.getDataEntityType(entity);
		List<String[]> sel = new ArrayList<>(), ord = new ArrayList<>();
		List<String> paths = new ArrayList<>();
		for (String f : selectFields.split(",")) {
			String[] p = f.trim().split("\\s+(as\\s+)?");
			if (p[0].equals("*")) t.props.values().stream().filter(d -> !(d instanceof EntryProp)).forEach(d -> sel.add(new String[]{d.name, d.name}));
			else if (!p[0].isEmpty()) sel.add(new String[]{p[0], p[p.length - 1]});
		}
		for (String f : (orderBy == null ? "" : orderBy).split(",")) {
			String[] p = f.trim().split("\\s+");
			for (String[] s : sel) if (s[1].equalsIgnoreCase(p[0])) p[0] = s[0];
			if (!p[0].isEmpty()) ord.add(p);
		}
		sel.forEach(s -> paths.add(s[0]));
		ord.forEach(s -> paths.add(s[0]));
		List<QFilter> fs = new ArrayList<>();
		for (QFilter f : filters == null ? new QFilter[0] : filters) if (f != null && fs.add(f)) f.test(p -> paths.add(p) ? null : null);
		String entry = paths.stream().map(p -> p.split("\\.")).filter(p -> p.length > 1 && t.findProperty(p[0]) instanceof EntryProp).map(p -> p[0]).findFirst().orElse("");
		List<DynamicObject[]> ctx = new ArrayList<>();
		for (DynamicObject r : all(entity)) {
			Object rows = r.raw().get(entry);
			if (rows == null || ((DynamicObjectCollection) rows).isEmpty()) ctx.add(new DynamicObject[]{r, null});
			else for (DynamicObject e : (DynamicObjectCollection) rows) ctx.add(new DynamicObject[]{r, e});
		}
		ctx.removeIf(c -> !fs.stream().allMatch(f -> f.test(p -> val(c, p))));
		ctx.sort((a, b) -> {
			for (String[] o : ord) {
				int i = Metadata.cmp(val(a, o[0]), val(b, o[0]));
				if (i != 0) return o.length > 1 && o[1].equalsIgnoreCase("desc") ? -i : i;
			}
			return 0;
		});
		List<Map<String, Object>> res = new ArrayList<>();
		for (DynamicObject[] c : top > 0 && ctx.size() > top ? ctx.subList(0, top) : ctx) {
			Map<String, Object> m = new LinkedHashMap<>();
			sel.forEach(s -> m.put(s[1], val(c, s[0])));
			res.add(m);
		}
		return res;
	}

	private static Object val(DynamicObject[] c, String path) {
		String[] s = path.split("\\.");
		DynamicObject o = c[0];
		for (int i = 0; i < s.length && o != null; i++) {
			DynamicProperty p = o.getDynamicObjectType().findProperty(s[i]);
			Object x = p == null ? o.get(s[i]) : o.raw().get(s[i]);
			if (p instanceof EntryProp) o = i == 0 ? c[1] : null;
			else if (p != null && p.isRef()) {
				Object id = x == null ? 0L : key(x);
				if (i == s.length - 1 || i == s.length - 2 && s[i + 1].equals("id")) return id;
				o = get(p.ref, id);
			} else return i < s.length - 1 ? null : x instanceof ILocaleString ? ((ILocaleString) x).getLocaleValue() : x;
		}
		return null;
	}

	public static String print(String entity) {
		StringBuilder b = new StringBuilder();
		all(entity).forEach(o -> b.append(line(o, true)).append('\n'));
		return b.toString();
	}

	static String line(DynamicObject o, boolean entries) {
		StringJoiner j = new StringJoiner(" ");
		for (DynamicProperty p : o.getDynamicObjectType().props.values()) {
			Object x = p.isRef() ? o.raw().get(p.name) : o.get(p.name);
			if (x instanceof DynamicObjectCollection) {
				if (!entries) continue;
				StringJoiner r = new StringJoiner("; ", "[", "]");
				((DynamicObjectCollection) x).forEach(e -> r.add(line(e, true)));
				x = r;
			} else if (x instanceof Date) x = new SimpleDateFormat("yyyy-MM-dd").format(x);
			else if (x instanceof ILocaleString && ((ILocaleString) x).size() > 1) x = new TreeMap<>((ILocaleString) x);
			j.add(p.name + "=" + (x instanceof DynamicObject ? ((DynamicObject) x).getPkValue() : x == null ? "" : x));
		}
		return j.toString();
	}
}
