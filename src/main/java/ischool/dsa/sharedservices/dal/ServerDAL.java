package ischool.dsa.sharedservices.dal;

import ischool.dsa.exception.DSAServerException;
import ischool.dsa.server.Server;
import ischool.dsa.utility.ConnectionUtil;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.XmlHelper;
import ischool.dsa.utility.XmlUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import org.w3c.dom.Element;

/**
 * Access to the "server" row of this server and to the update markers in the server database.
 */
public class ServerDAL {

	/**
	 * Returns "" when the server has no row.
	 */
	public static String getServerUpdateInfo(String serverName) throws SQLException {
		String value = queryString("select update_info from server where name=?", serverName, ".getServerUpdateInfo");
		// No row and a null column both give null, which becomes "", so callers can compare
		// without a null check.
		return value == null ? "" : value;
	}

	/**
	 * Returns null when this server has no row or no configuration.
	 */
	public static Element getConfiguration() {
		String configuration;
		try {
			configuration = queryString("select configuration from server where name=?", Server.SERVER_NAME,
					".getConfiguration");
		} catch (SQLException ex) {
			throw new DSAServerException(DSStatus.ServiceExecutionError("Read server configuration failed."), ex);
		}
		// No row and a null configuration column both end here.
		if (configuration == null) {
			return null;
		}
		return XmlHelper.parseXml(configuration);
	}

	public static void resetConfiguration() {
		// Saves an empty ServerConfiguration element, which also sets a new update_info.
		saveConfiguration(XmlUtil.createElement("ServerConfiguration"));
	}

	/**
	 * A new update_info goes with the configuration, so that servers sharing this row reload it.
	 */
	public static void saveConfiguration(Element configuration) {
		Connection connection = Server.getServerHandler().getServerConnection(ServerDAL.class.getName() + ".saveConfiguration");
		PreparedStatement ps = null;
		try {
			ps = connection.prepareStatement("update server set configuration=?, update_info=? where name=?");
			ps.setString(1, XmlHelper.convertToString(configuration));
			// A fresh random UUID makes update_info differ on every save, so comparing it with a
			// remembered value shows whether the configuration changed.
			ps.setString(2, UUID.randomUUID().toString());
			ps.setString(3, Server.SERVER_NAME);
			// If no row has this server name, nothing is updated and no error is raised.
			ps.executeUpdate();
		} catch (SQLException ex) {
			Server.getServerHandler().onServerConnectionError(connection);
			throw new DSAServerException(DSStatus.ServiceExecutionError("Save server configuration failed."), ex);
		} finally {
			ConnectionUtil.close(ps, null);
			Server.getServerHandler().closeServerConnection(connection);
		}
	}

	/**
	 * Returns null when the application row does not exist; the caller owns the connection.
	 */
	public static String getAppLastUpdate(Connection connection, int applicationId) throws SQLException {
		return query(connection, "select update_info from application where id=?", applicationId);
	}

	/**
	 * Returns null when the contract row no longer exists.
	 */
	public static String getContractLastUpdate(Connection connection, int contractId) throws SQLException {
		return query(connection, "select update_info from contract where id=?", contractId);
	}

	private static String queryString(String sql, String param, String caller) throws SQLException {
		// The caller suffix labels the borrowed server connection. A failure is reported through
		// onServerConnectionError before it is rethrown.
		Connection connection = Server.getServerHandler().getServerConnection(ServerDAL.class.getName() + caller);
		try {
			return query(connection, sql, param);
		} catch (SQLException ex) {
			Server.getServerHandler().onServerConnectionError(connection);
			throw ex;
		} finally {
			Server.getServerHandler().closeServerConnection(connection);
		}
	}

	/**
	 * First column of the first row of a one-parameter query, null when there is no row.
	 */
	private static String query(Connection connection, String sql, Object param) throws SQLException {
		PreparedStatement ps = connection.prepareStatement(sql);
		ResultSet rs = null;
		try {
			// setObject lets one helper bind both String names and Integer ids.
			ps.setObject(1, param);
			rs = ps.executeQuery();
			// Only the first row is read; any further rows are ignored.
			return rs.next() ? rs.getString(1) : null;
		} finally {
			ConnectionUtil.close(ps, rs);
		}
	}
}
