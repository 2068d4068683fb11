// Stand-in of the host platform (kd.bos): a query result read row by row.
package kd.bos.algo;

import java.util.*;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {
	private final Iterator<Map<String, Object>> rows;
	public DataSet(List<Map<String, Object>> rows) { this.rows = rows.iterator(); }
	public boolean hasNext() { return rows.hasNext(); }
	public Row next() { return new Row(rows.next()); }
	public Iterator<Row> iterator() { return this; }
	public void close() {}
}
