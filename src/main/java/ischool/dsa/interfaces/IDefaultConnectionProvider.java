/*
 * Supplies JDBC connections through a single newDefaultConnection method.
 */
package ischool.dsa.interfaces;

import java.sql.Connection;

public interface IDefaultConnectionProvider {
	public Connection newDefaultConnection();
}
