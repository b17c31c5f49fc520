/*
 * Picks the database operator from the server's configured JDBC driver class name, compared
 * case-insensitively: the jTDS driver gives a SQL Server operator, and any other driver gives
 * PostgreSQL.
 */
package ischool.dsa.utility.database;

import ischool.dsa.server.Server;
import ischool.dsa.utility.database.postgres.PgOperator;
import ischool.dsa.utility.database.sqlserver.SqlServerOperator;

public class DBOperatorFactory {
	
	public static IDBOperator newInstance() {
		String driver = Server.getServerHandler().getServerConnectionDriver();
		if(driver.equalsIgnoreCase("org.postgresql.Driver")) {
			return new PgOperator();
		}
		else if (driver.equalsIgnoreCase("net.sourceforge.jtds.jdbc.Driver")) {
			return new SqlServerOperator();
		}
		else {
			// Unknown drivers fall back to PostgreSQL
			return new PgOperator();
		}
	}
	
}
