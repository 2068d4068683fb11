// Stand-in of the host platform (kd.bos): a query condition on a dotted property path.
package kd.bos.orm.query;

import java.util.*;
import java.util.function.Function;
import java.util.regex.Pattern;
import host.Metadata;

public class QFilter {
	private final String property, cp;
	private final Object value;
	private final List<Object[]> nests = new ArrayList<>();

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp.trim().toLowerCase();
		this.value = value;
	}

	public QFilter and(QFilter f) {
		nests.add(new Object[]{true, f});
		return this;
	}

	public QFilter or(QFilter f) {
		nests.add(new Object[]{false, f});
		return this;
	}

	public QFilter[] toArray() { return new QFilter[]{this}; }

	public String toString() {
		String s = property + " " + cp + " " + value;
		for (Object[] n : nests) s += ((Boolean) n[0] ? " and " : " or ") + n[1];
		return s;
	}

	public boolean test(Function<String, Object> values) {
		boolean b = match(values.apply(property));
		for (Object[] n : nests) {
			boolean x = ((QFilter) n[1]).test(values);
			b = (Boolean) n[0] ? b & x : b | x;
		}
		return b;
	}

	private boolean match(Object a) {
		int c = Metadata.cmp(a, value);
		switch (cp) {
			case "=": return c == 0;
			case "!=": case "<>": return c != 0;
			case ">": return a != null && c > 0;
			case ">=": return a != null && c >= 0;
			case "<": return a != null && c < 0;
			case "<=": return a != null && c <= 0;
			case "like":
				StringBuilder r = new StringBuilder();
				for (char ch : String.valueOf(value).toCharArray()) r.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote("" + ch));
				return a != null && Pattern.compile(r.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(a.toString()).matches();
		}
		Collection<?> vs = value instanceof Collection ? (Collection<?>) value : value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singleton(value);
		return vs.stream().anyMatch(v -> Metadata.cmp(a, v) == 0) == cp.equals("in");
	}
}
