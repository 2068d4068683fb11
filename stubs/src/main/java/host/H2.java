// Stand-in of the host platform (kd.bos): the in-memory H2 database behind DB.
package host;

import java.sql.*;

public class H2 {
	public static Connection conn() {
		try {
			return DriverManager.getConnection("jdbc:h2:mem:host;MODE=MSSQLServer;DB_CLOSE_DELAY=-1");
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
