// Stand-in of the host platform (kd.bos): SQL on the in-memory H2 database.
package kd.bos.db;

import java.sql.*;
import java.util.*;
import host.H2;
import kd.bos.algo.DataSet;

public class DB {
	public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sql) { return queryDataSet(algoKey, route, sql.getSql(), sql.getParams()); }

	/**
	 * algoKey and route are ignored in this stub, so every query runs on the one H2 database,
	 * unlike the platform, where the route picks the database; all rows are read into memory
	 * before the connection closes.
	 */
	public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
		try (Connection c = H2.conn(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; params != null && i < params.length; i++) ps.setObject(i + 1, params[i]);
			List<Map<String, Object>> l = new ArrayList<>();
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Map<String, Object> m = new LinkedHashMap<>();
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) m.put(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
					l.add(m);
				}
			}
			return new DataSet(l);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
