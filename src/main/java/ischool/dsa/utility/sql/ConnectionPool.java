package ischool.dsa.utility.sql;

import ischool.dsa.exception.DSAServerException;
import ischool.dsa.utility.ConnectionParam;
import ischool.dsa.utility.ConnectionUtil;
import ischool.dsa.utility.Converter;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.XmlUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Keeps up to "size" idle connections of one database. When none is idle a new connection is
 * opened rather than waited for, so nested requests of one thread cannot block each other; the
 * ones beyond the size are closed when they come back.
 */
public class ConnectionPool {

	/**
	 * A connection is in use exactly while it has an entry in _callers. _since holds the same
	 * keys.
	 */
	private ConnectionParam _param;
	private int _size;
	private LinkedList<Connection> _idle = new LinkedList<Connection>();
	private Map<Connection, String> _callers = new HashMap<Connection, String>();
	private Map<Connection, Date> _since = new HashMap<Connection, Date>();
	private boolean _released = false;

	public ConnectionPool(ConnectionParam param, int size) {
		_param = param;
		_size = size;
	}

	public synchronized Connection getConnection(Object caller, int level) {
		Connection connection = null;
		// Idle connections are tried in order. Dead ones are closed and dropped until a live one
		// is found or the list runs out.
		while (connection == null && !_idle.isEmpty()) {
			Connection c = _idle.removeFirst();
			if (isValid(c)) {
				connection = c;
			} else {
				ConnectionUtil.closeConnection(c);
			}
		}
		if (connection == null) {
			// Never waits: when nothing is idle, a new connection is opened, even beyond the size.
			connection = _param.createConnection();
		}
		try {
			// The level is set on every checkout, since a reused connection keeps the level of its
			// previous user.
			connection.setTransactionIsolation(level);
		} catch (SQLException ex) {
			ConnectionUtil.closeConnection(connection);
			throw new DSAServerException(DSStatus.ServerUnavailable("Can not set transaction isolation."), ex);
		}
		_callers.put(connection, String.valueOf(caller));
		_since.put(connection, new Date());
		return connection;
	}

	/**
	 * Returns false when the connection was not handed out by this pool; the caller closes it then.
	 */
	public synchronized boolean returnConnection(Connection connection) {
		// An unknown connection, either foreign or already reported bad, is left untouched.
		if (_callers.remove(connection) == null) {
			return false;
		}
		_since.remove(connection);
		// The connection is closed instead of kept once the pool is released, when the idle list
		// is full, or when the rollback fails.
		if (_released || _idle.size() >= _size || !reset(connection)) {
			ConnectionUtil.closeConnection(connection);
		} else {
			_idle.add(connection);
		}
		return true;
	}

	/**
	 * Drops a broken connection from the pool; its later return is then treated as foreign.
	 */
	public synchronized void reportBadConnection(Connection connection) {
		if (_callers.remove(connection) != null) {
			_since.remove(connection);
			ConnectionUtil.closeConnection(connection);
		}
	}

	/**
	 * Closes the idle connections; those in use are closed when they are returned.
	 */
	public synchronized void release() {
		// After this flag is set, later returns close their connections instead of pooling them.
		_released = true;
		for (Connection c : _idle) {
			ConnectionUtil.closeConnection(c);
		}
		_idle.clear();
	}

	public synchronized Element report() {
		Element report = XmlUtil.createElement("ConnectionPool");
		report.setAttribute("Size", String.valueOf(_size));
		report.setAttribute("Idle", String.valueOf(_idle.size()));
		report.setAttribute("InUse", String.valueOf(_callers.size()));
		for (Map.Entry<Connection, String> entry : _callers.entrySet()) {
			Element e = XmlUtil.addElement(report, "Connection");
			e.setAttribute("Caller", entry.getValue());
			e.setAttribute("Since", Converter.toDateString(_since.get(entry.getKey())));
		}
		return report;
	}

	private boolean isValid(Connection connection) {
		try {
			// The JDBC isValid timeout is in seconds.
			return connection.isValid(5);
		} catch (SQLException ex) {
			return false;
		}
	}

	/**
	 * A connection left inside a transaction is rolled back before it is handed out again.
	 */
	private boolean reset(Connection connection) {
		try {
			// Open work is rolled back and autocommit restored, so the next user starts in
			// autocommit mode.
			if (!connection.getAutoCommit()) {
				connection.rollback();
				connection.setAutoCommit(true);
			}
			return true;
		} catch (SQLException ex) {
			return false;
		}
	}
}
