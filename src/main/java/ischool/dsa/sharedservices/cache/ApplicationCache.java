/*
 * Keeps the applications of this server in a static map keyed by name, which reload replaces as a
 * whole from the server database. Readers such as SharedServiceContract.clone look entries up by
 * name or id without locks. reload builds a new map and publishes it through the volatile field
 * only after the query has succeeded.
 */
package ischool.dsa.sharedservices.cache;

import ischool.dsa.exception.DSAServerException;
import ischool.dsa.server.Server;
import ischool.dsa.sharedservices.SharedServiceApplication;
import ischool.dsa.sharedservices.dal.ApplicationDAL;
import ischool.dsa.utility.ConnectionUtil;
import ischool.dsa.utility.DSStatus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * The applications of this server (including "shared"), by name.
 */
public class ApplicationCache {

	/**
	 * Null until the first reload.
	 */
	private static volatile Map<String, SharedServiceApplication> _applications;

	/**
	 * Returns the live map, not a copy; a later reload swaps in another map instead of changing
	 * this one.
	 */
	public static Map<String, SharedServiceApplication> getApplications() {
		return _applications;
	}

	public static boolean contains(String appName) {
		// Like the other lookups, this needs reload to have run first.
		return _applications.containsKey(appName);
	}

	public static SharedServiceApplication getApplication(String appName) {
		return _applications.get(appName);
	}

	/**
	 * Returns null when no application of this server has that id.
	 */
	public static SharedServiceApplication getApplication(int applicationId) {
		// Linear scan over all applications; the first one with that id is returned.
		for (SharedServiceApplication application : _applications.values()) {
			if (application.getID() == applicationId) {
				return application;
			}
		}
		return null;
	}

	public static void reload() {
		String sql = "select " + ApplicationDAL.COLUMNS + " from application"
				+ " where ref_server_id=(select id from server where name=?)";
		Map<String, SharedServiceApplication> applications = new HashMap<String, SharedServiceApplication>();
		Connection connection = Server.getServerHandler().getServerConnection(ApplicationCache.class.getName() + ".reload");
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = connection.prepareStatement(sql);
			ps.setString(1, Server.SERVER_NAME);
			rs = ps.executeQuery();
			while (rs.next()) {
				SharedServiceApplication application = ApplicationDAL.toApplication(rs);
				// Names are the keys, so a later row with the same name replaces an earlier one.
				applications.put(application.getName(), application);
			}
		} catch (SQLException ex) {
			Server.getServerHandler().onServerConnectionError(connection);
			throw new DSAServerException(DSStatus.ServiceExecutionError("Load applications failed."), ex);
		} finally {
			ConnectionUtil.close(ps, rs);
			Server.getServerHandler().closeServerConnection(connection);
		}
		// Assigned only after success, so a failed reload leaves the previous map in use.
		_applications = applications;
	}
}
