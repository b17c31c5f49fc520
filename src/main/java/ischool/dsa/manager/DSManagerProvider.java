/*
 * Factory that returns a ServerManager bound to the given connection; the caller still owns and
 * closes it.
 */
package ischool.dsa.manager;

import ischool.dsa.manager.server.IServerManager;
import ischool.dsa.manager.server.ServerManager;

import java.sql.Connection;

public class DSManagerProvider
{
	public static IServerManager createServerManager(Connection connection)
	{
		return new ServerManager(connection);
	}
}
