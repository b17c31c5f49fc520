package ischool.dsa.dbhelper3.invoker;

import java.sql.SQLException;

/**
 * Carries out the statements of one DBHelper run and writes the response.
 */
public interface IInvoker {

	/**
	 * SQL failures are thrown to the caller, not written into the response.
	 */
	void invoke() throws SQLException;
}
