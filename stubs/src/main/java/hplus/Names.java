/*
 * Part of the hplus stand-ins: reads one row of names through the comet stand-in's connection.
 */
package hplus;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import comet.SQL;

class Names {

	/** The row's columns as text; "" for each when there is no such row. */
	static String[] read(String query, int... keys) {
		try {
			PreparedStatement ps = SQL.getConnection().prepareStatement(query);
			try {
				for (int i = 0; i < keys.length; i++)
					ps.setInt(i + 1, keys[i]);
				ResultSet rs = ps.executeQuery();
				String[] row = new String[rs.getMetaData().getColumnCount()];
				boolean found = rs.next();
				for (int i = 0; i < row.length; i++)
					row[i] = found && rs.getString(i + 1) != null ? rs.getString(i + 1) : "";
				return row;
			} finally {
				ps.close();
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
