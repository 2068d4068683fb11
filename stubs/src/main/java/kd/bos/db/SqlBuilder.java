// Stand-in of the host platform (kd.bos): SQL text with its parameters.
package kd.bos.db;

import java.util.*;

public class SqlBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final List<Object> params = new ArrayList<>();

	public SqlBuilder append(String s, Object... ps) {
		sql.append(s);
		Collections.addAll(params, ps);
		return this;
	}

	public String getSql() { return sql.toString(); }
	public Object[] getParams() { return params.toArray(); }
}
