package ischool.dsa.dbhelper3;

import ischool.dsa.dbhelper3.variable.IVariable;
import ischool.dsa.interfaces.IServiceContext;
import ischool.dsa.utility.DBConnectionProvider;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * State of one DBHelper run: the rule, the internal variables and the one connection all its
 * statements share.
 */
public class DBHelperContext {

	private String _serviceName;
	private IServiceContext _context;
	private Element _rule;
	private Element _dbElement;
	private Connection _connection;
	/**
	 * Keyed by name, so setting a variable with an existing name replaces the earlier one.
	 */
	private Map<String, IVariable> _variables = new HashMap<String, IVariable>();

	public DBHelperContext(String serviceName, IServiceContext context) {
		_serviceName = serviceName;
		_context = context;
	}

	public String getServiceName() {
		return _serviceName;
	}

	public IServiceContext getServiceContext() {
		return _context;
	}

	public void setRuleElement(Element rule) {
		_rule = rule;
	}

	public Element getRuleElement() {
		return _rule;
	}

	/**
	 * A Resources connection element (Driver, URL, UserName, Password) used instead of the
	 * default connection.
	 */
	public void setConnection(Element dbElement) {
		_dbElement = dbElement;
	}

	/**
	 * Opened on first use, so that a run failing before any SQL leaves nothing open; auto-commit
	 * is off until commitConnection.
	 */
	public Connection getConnection() throws SQLException {
		if (_connection == null) {
			if (_dbElement == null)
				_connection = _context.newDefaultConnection();
			else
				_connection = DBConnectionProvider.createConnection(_dbElement);
			// Auto-commit is turned off for both the default and the Resources connection.
			_connection.setAutoCommit(false);
		}
		return _connection;
	}

	public void setVariable(IVariable variable) {
		_variables.put(variable.getName(), variable);
	}

	/**
	 * Returns null when no internal variable has this name.
	 */
	public IVariable getVariable(String name) {
		return _variables.get(name);
	}

	/**
	 * Does nothing when no SQL ever opened a connection.
	 */
	public void commitConnection() throws SQLException {
		if (_connection != null)
			_connection.commit();
	}

	public void rollbackConnection() {
		if (_connection != null)
			DBConnectionProvider.rollback(_connection);
	}

	public void closeConnection() {
		if (_connection != null)
			DBConnectionProvider.closeConnection(_connection);
		// Reset after closing, so a later getConnection opens a new connection.
		_connection = null;
	}
}
