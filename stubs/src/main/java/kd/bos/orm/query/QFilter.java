// Stand-in of the host platform (kd.bos): a query condition on a dotted property path.
package kd.bos.orm.query;

import java.util.*;
import java.util.function.Function;
import host.Metadata;

public class QFilter {
	private final String property, cp;
	private final Object value;

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp.trim().toLowerCase();
		this.value = value;
	}

	public QFilter[] toArray() { return new QFilter[]{this}; }

	public String toString() { return property + " " + cp + " " + value; }

	public boolean test(Function<String, Object> values) {
		Object a = values.apply(property);
		int c = Metadata.cmp(a, value);
		// Any operator but =, >, <= and in, even < or >=, acts here as not in, unlike the
		// platform.
		switch (cp) {
			case "=": return c == 0;
			case ">": return a != null && c > 0;
			case "<=": return a != null && c <= 0;
		}
		Collection<?> vs = value instanceof Collection ? (Collection<?>) value : value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singleton(value);
		return vs.stream().anyMatch(v -> Metadata.cmp(a, v) == 0) == cp.equals("in");
	}
}
