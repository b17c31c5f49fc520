package ischool.dsa.interfaces.batch;

import java.sql.Connection;
import java.util.List;

/**
 * An interface for constructing all SQL statements.
 */
public interface IBatchService {
	/**
	 * Initialize the service.
	 */
	public void initialize();
	/**
	 * Get all SQL statements.
	 * @return
	 */
	public List<String> listSQL();
	/**
	 * Returns the specific DB connection created by the SQL.
	 * @return
	 */
	public Connection createConnection();
}
