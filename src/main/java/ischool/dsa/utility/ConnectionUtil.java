/*
 * Opens JDBC connections, either from a configuration element and key or from an explicit driver,
 * URL and credentials, and wraps commit, rollback and close around them. A failure to open or
 * commit becomes a DSAServerException carrying a status code. closeConnection, rollback and close
 * accept null and swallow SQLException, so they can run in cleanup code after an earlier failure.
 */
package ischool.dsa.utility;

import ischool.dsa.exception.DSAServerException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

/**
 * Opens JDBC connections from connection elements (children Driver, URL, UserName, Password)
 * and closes them quietly.
 */
public class ConnectionUtil {

	public static Connection createConnection(Element connectionInfo, String key) {
		// Reading the element is left to ConnectionParam, which is given the key as well.
		return new ConnectionParam(connectionInfo, key).createConnection();
	}

	public static Connection tryCreateConnection(Element connectionInfo, String key) {
		try {
			// Any exception here, including a DSAServerException for a missing driver or a refused
			// login, turns into a null result, so callers must check for null.
			return createConnection(connectionInfo, key);
		} catch (Exception ex) {
			return null;
		}
	}

	public static Connection createConnection(String driver, String url, String userName, String password) {
		try {
			// A web application's driver is not always seen by DriverManager's own lookup.
			Class.forName(driver);
		} catch (ClassNotFoundException ex) {
			// A missing driver class is a configuration fault (502), while a failed connect below
			// is server unavailable (501).
			throw new DSAServerException(DSStatus.InvalidConfigFile("JDBC driver not found : " + driver), ex);
		}
		try {
			return DriverManager.getConnection(url, userName, password);
		} catch (SQLException ex) {
			throw new DSAServerException(DSStatus.ServerUnavailable("Can not connect to database : " + url), ex);
		}
	}

	public static void closeConnection(Connection connection) {
		if (connection == null) {
			return;
		}
		try {
			connection.close();
		} catch (SQLException ex) {
		}
	}

	public static void commit(Connection connection) {
		try {
			connection.commit();
		} catch (SQLException ex) {
			throw new DSAServerException(DSStatus.ServiceExecutionError("Commit failed."), ex);
		}
	}

	public static void rollback(Connection connection) {
		if (connection == null) {
			return;
		}
		try {
			connection.rollback();
		} catch (SQLException ex) {
		}
	}

	public static void close(PreparedStatement ps, ResultSet rs) {
		// The result set is closed before its statement. Each close has its own try, so a failure
		// on the first still lets the second run.
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (SQLException ex) {
		}
		try {
			if (ps != null) {
				ps.close();
			}
		} catch (SQLException ex) {
		}
	}
}
