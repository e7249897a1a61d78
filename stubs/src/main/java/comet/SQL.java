/*
 * Stand-in for the host program's comet.SQL, which can't be had here: only the members that this
 * project calls, over JDBC to MariaDB. "EXEC name args" runs as "CALL name(args)". The connection
 * comes from the settings comet.db.url, comet.db.user and comet.db.password, one a login.
 */
package comet;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class SQL {
	private static final Map<String, Connection> connections = new HashMap<String, Connection>();

	private String sql;
	private Statement statement;
	private ResultSet rs;
	private boolean row;

	public SQL() {
	}

	public SQL(String sql) {
		this.sql = sql;
	}

	public void setSQL(String sql) {
		this.sql = sql;
	}

	/** The host's connection for the current login, for statements with parameters; opened again when lost. */
	public static synchronized Connection getConnection() throws SQLException {
		String url = Application.getSetting("comet.db.url"), user = Application.getSetting("comet.db.user");
		Connection c = connections.get(user + "@" + url);
		if (c == null || !c.isValid(2)) {
			c = DriverManager.getConnection(url, user, Application.getSetting("comet.db.password"));
			connections.put(user + "@" + url, c);
		}
		return c;
	}

	public boolean execute(String sql) {
		setSQL(sql);
		return execute();
	}

	/** Runs the statement; a query's first row becomes current. False when it fails. */
	public boolean execute() {
		close();
		try {
			statement = getConnection().createStatement();
			String s = sql.trim().replaceFirst("(?is)^EXEC\\s+(\\w+)\\s*(.*)$", "CALL $1($2)");
			if (statement.execute(s)) {
				rs = statement.getResultSet();
				row = rs.next();
			}
			return true;
		} catch (Exception e) {
			Application.addMessage(e);
			return false;
		}
	}

	/** True when there is no current row. */
	public boolean eoq() {
		return !row;
	}

	public void skip() {
		try {
			row = rs != null && rs.next();
		} catch (Exception e) {
			row = false;
		}
	}

	/** The current row's column, counted from 1, as text ("" for null). */
	public String getColumn(int column) {
		try {
			String value = rs.getString(column);
			return value == null ? "" : value;
		} catch (Exception e) {
			return "";
		}
	}

	public void close() {
		row = false;
		try {
			if (statement != null)
				statement.close();
		} catch (Exception e) {
		}
		statement = null;
		rs = null;
	}
}
