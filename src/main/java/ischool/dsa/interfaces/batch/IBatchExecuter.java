package ischool.dsa.interfaces.batch;

import java.sql.Connection;

/**
 * An interface implemented by executer which can execute a batch of SQL statement.<br />
 * {@link IBatchHandler}
 * {@link IBatchProvider}
 * {@link IBatchService}
 *
 */
public interface IBatchExecuter {
	
	/**
	 * Executes a batch of SQL statement.
	 * 
	 * @param batchId
	 * @param connection
	 */
	void executeBatch(String batchId, Connection connection);
	
	/**
	 * Cancel the executing batch SQL.
	 * @param batchId
	 */
	void cancel(String batchId);
	
	/**
	 * Closes the executer.
	 * The executer may want to store some statements temporarily and execute the batch after closing the executer.
	 */
	void close();
}
