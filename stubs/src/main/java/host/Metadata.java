// Stand-in of the host platform (kd.bos): metadata files and value conversions.
package host;

import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import com.fasterxml.jackson.databind.*;
import com.fasterxml.jackson.databind.node.NullNode;
import kd.bos.dataentity.entity.*;

public class Metadata {
	static final ObjectMapper M = new ObjectMapper().enable(DeserializationFeature.USE_LONG_FOR_INTS, DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);
	private static final Map<String, JsonNode> CACHE = new ConcurrentHashMap<>();

	public static JsonNode json(String id) {
		JsonNode j = CACHE.computeIfAbsent(id, k -> {
			try (InputStream in = Metadata.class.getClassLoader().getResourceAsStream("metadata/" + k + ".json")) {
				return in == null ? NullNode.instance : M.readTree(in);
			} catch (Exception e) {
				throw new IllegalStateException("bad metadata " + k, e);
			}
		});
		return j.isNull() ? null : j;
	}

	public static Object plain(JsonNode j) { return M.convertValue(j, Object.class); }

	public static Number num(Object v) {
		if (v instanceof Number) return (Number) v;
		if (v instanceof Boolean) return (Boolean) v ? 1 : 0;
		if (v instanceof DynamicObject) return num(((DynamicObject) v).getPkValue());
		String s = v == null ? "" : v.toString().trim();
		return s.isEmpty() ? 0 : new BigDecimal(s);
	}

	public static boolean bool(Object v) {
		if (v instanceof Boolean) return (Boolean) v;
		if (v instanceof String && !((String) v).trim().matches("-?[\\d.]+")) return "true".equalsIgnoreCase(((String) v).trim());
		return num(v).doubleValue() != 0;
	}

	public static Date date(Object v) {
		if (v == null || v instanceof Date) return (Date) v;
		if (v instanceof Number) return new Date(((Number) v).longValue());
		String s = v.toString().trim();
		try {
			return s.isEmpty() ? null : new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
		} catch (Exception e) {
			throw new IllegalArgumentException("bad date " + s);
		}
	}

	public static int cmp(Object a, Object b) {
		if (a instanceof DynamicObject) a = ((DynamicObject) a).getPkValue();
		if (b instanceof DynamicObject) b = ((DynamicObject) b).getPkValue();
		if (a instanceof ILocaleString) a = ((ILocaleString) a).getLocaleValue();
		if (b instanceof ILocaleString) b = ((ILocaleString) b).getLocaleValue();
		if (a == null || b == null) return a == b ? 0 : a == null ? -1 : 1;
		try {
			if (a instanceof Boolean || b instanceof Boolean) return Boolean.compare(bool(a), bool(b));
			if (a instanceof Date || b instanceof Date) return date(a).compareTo(date(b));
			if (a instanceof Number || b instanceof Number) return new BigDecimal(num(a).toString()).compareTo(new BigDecimal(num(b).toString()));
		} catch (RuntimeException e) {
			return -1;
		}
		return a.toString().compareTo(b.toString());
	}
}
