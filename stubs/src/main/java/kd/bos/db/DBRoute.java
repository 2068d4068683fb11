// Stand-in of the host platform (kd.bos): a database route (all routes go to H2).
package kd.bos.db;

public class DBRoute {
	public static DBRoute of(String key) { return new DBRoute(); }
}
