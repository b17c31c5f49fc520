/*
 * Reads and writes application_params rows for this server over a JDBC connection owned by the
 * caller. Every statement finds the server id through the SERVER_ID subquery on
 * Server.SERVER_NAME, so rows are always scoped to this server. getApplicationParams fills a map
 * from a query. setApplicationParams upserts entry by entry, with an update that falls back to an
 * insert. SQL failures become DSAServerException with an unhandled-exception status.
 */
package ischool.dsa.manager.server;

import ischool.dsa.exception.DSAServerException;
import ischool.dsa.server.Server;
import ischool.dsa.utility.DSStatus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * application_params of Server.SERVER_NAME on the connection it was given; the caller closes it.
 */
public class ServerManager implements IServerManager
{
	/**
	 * A subquery spliced into each SQL string. Its placeholder takes Server.SERVER_NAME, which
	 * moves every later parameter index along by one.
	 */
	private static final String SERVER_ID = "(select id from server where name = ?)";

	private Connection _connection;

	public ServerManager(Connection connection)
	{
		_connection = connection;
	}

	/**
	 * Never null: an application without parameters gets an empty map.
	 */
	public AppParamMap getApplicationParams(String appName)
	{
		AppParamMap map = new AppParamMap();
		try {
			PreparedStatement ps = _connection.prepareStatement(
					"select param_name, param_value from application_params where ref_server_id = " + SERVER_ID + " and application_name = ?");
			// Parameter 1 belongs to the SERVER_ID subquery and parameter 2 to the application
			// name.
			ps.setString(1, Server.SERVER_NAME);
			ps.setString(2, appName);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				map.put(rs.getString(1), rs.getString(2));
			rs.close();
			ps.close();
		} catch (SQLException ex) {
			throw new DSAServerException(DSStatus.UnhandledException("Reading application_params failed."), ex);
		}
		return map;
	}

	/**
	 * Updates or inserts every entry of the map; parameters not in the map stay as they are.
	 */
	public void setApplicationParams(String appName, AppParamMap params)
	{
		try {
			PreparedStatement update = _connection.prepareStatement(
					"update application_params set param_value = ? where ref_server_id = " + SERVER_ID + " and application_name = ? and param_name = ?");
			PreparedStatement insert = _connection.prepareStatement(
					"insert into application_params (ref_server_id, application_name, param_name, param_value) values (" + SERVER_ID + ", ?, ?, ?)");
			// Entries are written one at a time. A failure midway leaves the earlier entries
			// written unless the caller's connection runs in a transaction.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// The indexes follow the SQL text: value 1, server name 2 for the subquery,
				// application 3, name 4.
				update.setString(1, entry.getValue());
				update.setString(2, Server.SERVER_NAME);
				update.setString(3, appName);
				update.setString(4, entry.getKey());
				// Zero updated rows means the parameter does not exist yet, so it is inserted. For
				// example, a new key Theme updates 0 rows and then inserts one.
				if (update.executeUpdate() == 0) {
					// In the insert the subquery is the first value, so the server name takes
					// index 1 and the application, name and value follow.
					insert.setString(1, Server.SERVER_NAME);
					insert.setString(2, appName);
					insert.setString(3, entry.getKey());
					insert.setString(4, entry.getValue());
					insert.executeUpdate();
				}
			}
			update.close();
			insert.close();
		} catch (SQLException ex) {
			throw new DSAServerException(DSStatus.UnhandledException("Writing application_params failed."), ex);
		}
	}
}
