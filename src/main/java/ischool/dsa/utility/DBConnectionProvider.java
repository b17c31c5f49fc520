/*
 * Gives callers connection handling without passing a key. Each method forwards to ConnectionUtil,
 * and the two creation methods add CRYPTO_KEY alongside the connection description element.
 */
package ischool.dsa.utility;

import java.sql.Connection;

import org.w3c.dom.Element;

public class DBConnectionProvider {

	// Key handed to ConnectionUtil when creating connections.
	public final static String CRYPTO_KEY = "CRYPTO_KEY_PLACEHOLDER";
	
	public static Connection createConnection(Element connectionInfo)
	{
		return ConnectionUtil.createConnection(connectionInfo, CRYPTO_KEY);
	}
	public static Connection tryCreateConnection(Element connectionInfo)
	{
		// Forwards to the try variant of ConnectionUtil with the same key.
		return ConnectionUtil.tryCreateConnection(connectionInfo, CRYPTO_KEY);
	}
	public static void closeConnection(Connection connection)
	{
		ConnectionUtil.closeConnection(connection);
	}
	public static void commit(Connection connection)
	{
		ConnectionUtil.commit(connection);
	}
	public static void rollback(Connection connection)
	{
		ConnectionUtil.rollback(connection);
	}
}
