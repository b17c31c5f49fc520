/*
 * Keeps each contract's login sessions as rows of the server database's session table, one row per
 * session id under this server, application and contract. Every public method takes its own server
 * connection and builds its statement from KEY, whose four placeholders setKey fills in that
 * order. Each method closes its statement and connection in finally, and an SQLException reports
 * the connection through error and becomes a DSAServerException. getSession returns null for a
 * missing or expired row and may push its expire_time forward, while clearExpiredSessions deletes
 * this server's rows whose expire_time has passed.
 */
package ischool.dsa.security.session;

import ischool.dsa.contract.IContract;
import ischool.dsa.core.UserInfo;
import ischool.dsa.exception.DSAServerException;
import ischool.dsa.interfaces.IUserInfo;
import ischool.dsa.server.Server;
import ischool.dsa.utility.ConnectionUtil;
import ischool.dsa.utility.Converter;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.XmlHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Properties;
import java.util.UUID;

/**
 * Sessions in the server database's "session" table (server_name, application_name,
 * contract_name, session_id, user_info as UserInfo XML, properties as Base64 of a serialised
 * Properties, expire_time).
 */
public class DBSessionManager implements ISessionManager {

	/**
	 * Appended to every per-session statement; its four placeholders are bound by setKey in this
	 * column order, so a statement's own parameters must come before it.
	 */
	private static final String KEY = " WHERE server_name=? AND application_name=? AND contract_name=? AND session_id=?";

	private String _appName;
	private String _contractName;
	/**
	 * Idle minutes, at least 1 once the constructor has replaced zero or negative values with 20.
	 */
	private int _timeout;

	/**
	 * @param timeout idle minutes; 0 or less means 20.
	 */
	public DBSessionManager(IContract contract, int timeout) {
		_appName = contract.getApplicationName();
		_contractName = contract.getName();
		_timeout = timeout > 0 ? timeout : 20;
	}

	private Timestamp newExpireTime() {
		// The long literal makes the multiplication long, so large timeouts cannot overflow int;
		// 20 minutes gives now plus 1,200,000 ms.
		return new Timestamp(System.currentTimeMillis() + _timeout * 60000L);
	}

	/**
	 * Binds the four key columns at index to index+3 and returns the next free index, so
	 * setKey(ps, 1, id) returns 5 and setKey(ps, 2, id) fills 2 to 5 after a leading SET
	 * parameter.
	 */
	private int setKey(PreparedStatement ps, int index, String sessionId) throws SQLException {
		ps.setString(index, Server.SERVER_NAME);
		ps.setString(index + 1, _appName);
		ps.setString(index + 2, _contractName);
		ps.setString(index + 3, sessionId);
		return index + 4;
	}

	@Override
	public IUserInfo getSession(String sessionId) {
		Connection conn = Server.getServerHandler().getServerConnection(getClass().getName() + ".getSession");
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement("SELECT user_info, expire_time FROM session" + KEY);
			setKey(ps, 1, sessionId);
			rs = ps.executeQuery();
			// A missing row and a row whose expire_time is already past both read as no session;
			// the expired row itself stays until clearExpiredSessions deletes it.
			if (!rs.next() || rs.getTimestamp("expire_time").getTime() < System.currentTimeMillis())
				return null;
			IUserInfo user = UserInfo.fromElement(XmlHelper.parseXml(rs.getString("user_info")));
			// Only users that allow extension get a sliding expiry of now plus the timeout; other
			// sessions keep the expiry set at creation.
			if (user.allowExtendExpired()) {
				// The query's statement and result set are closed before ps is reused, and rs is
				// nulled so finally closes only the update statement.
				ConnectionUtil.close(ps, rs);
				rs = null;
				ps = conn.prepareStatement("UPDATE session SET expire_time=?" + KEY);
				ps.setTimestamp(1, newExpireTime());
				setKey(ps, 2, sessionId);
				ps.executeUpdate();
			}
			return user;
		} catch (SQLException ex) {
			throw error(conn, ex);
		} finally {
			ConnectionUtil.close(ps, rs);
			Server.getServerHandler().closeServerConnection(conn);
		}
	}

	@Override
	public String createSession(IUserInfo user) {
		// A random UUID is the new session id; the row starts with an empty properties string,
		// which getProperties reads as an empty Properties.
		String id = UUID.randomUUID().toString();
		// The cast requires the concrete UserInfo, whose element is stored as XML text and parsed
		// back by getSession.
		String userInfo = XmlHelper.convertToString(((UserInfo) user).toElement());
		Connection conn = Server.getServerHandler().getServerConnection(getClass().getName() + ".createSession");
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement("INSERT INTO session (server_name, application_name, contract_name, session_id,"
					+ " user_info, properties, expire_time) VALUES (?,?,?,?,?,?,?)");
			int index = setKey(ps, 1, id);
			ps.setString(index, userInfo);
			ps.setString(index + 1, "");
			ps.setTimestamp(index + 2, newExpireTime());
			ps.executeUpdate();
			return id;
		} catch (SQLException ex) {
			throw error(conn, ex);
		} finally {
			ConnectionUtil.close(ps, null);
			Server.getServerHandler().closeServerConnection(conn);
		}
	}

	@Override
	public Properties getProperties(String sessionId) {
		Connection conn = Server.getServerHandler().getServerConnection(getClass().getName() + ".getProperties");
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement("SELECT properties FROM session" + KEY);
			setKey(ps, 1, sessionId);
			rs = ps.executeQuery();
			// No row, a null column and an empty string all yield a new empty Properties rather
			// than null.
			String text = rs.next() ? rs.getString("properties") : null;
			if (text == null || text.isEmpty())
				return new Properties();
			return Converter.fromBase64String(text, Properties.class);
		} catch (SQLException ex) {
			throw error(conn, ex);
		} finally {
			ConnectionUtil.close(ps, rs);
			Server.getServerHandler().closeServerConnection(conn);
		}
	}

	@Override
	public void setProperties(String sessionId, Properties properties) {
		Connection conn = Server.getServerHandler().getServerConnection(getClass().getName() + ".setProperties");
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement("UPDATE session SET properties=?" + KEY);
			// The whole Properties replaces the stored value; for an unknown or deleted session id
			// the update changes no row and raises nothing.
			ps.setString(1, Converter.toBase64String(properties));
			setKey(ps, 2, sessionId);
			ps.executeUpdate();
		} catch (SQLException ex) {
			throw error(conn, ex);
		} finally {
			ConnectionUtil.close(ps, null);
			Server.getServerHandler().closeServerConnection(conn);
		}
	}

	/**
	 * Deletes this server's expired sessions.
	 */
	public static void clearExpiredSessions() {
		Connection conn = Server.getServerHandler().getServerConnection(DBSessionManager.class.getName() + ".clearExpiredSessions");
		PreparedStatement ps = null;
		try {
			// Deletes across all applications and contracts of this server only; rows under other
			// server names in the same table are left alone.
			ps = conn.prepareStatement("DELETE FROM session WHERE server_name=? AND expire_time<?");
			ps.setString(1, Server.SERVER_NAME);
			ps.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			ps.executeUpdate();
		} catch (SQLException ex) {
			throw error(conn, ex);
		} finally {
			ConnectionUtil.close(ps, null);
			Server.getServerHandler().closeServerConnection(conn);
		}
	}

	private static DSAServerException error(Connection conn, SQLException ex) {
		// The handler is told of the failing connection here, before the caller's finally closes
		// it.
		Server.getServerHandler().onServerConnectionError(conn);
		return new DSAServerException(DSStatus.ServiceExecutionError("DBSessionManager occured a SQLException."), ex);
	}
}
