package ischool.dsa.interfaces.batch;

/**
 * The provider could create {@link IBatchExecuter} for execution and {@link IBatchHandler} to handle the SQL statement.<br>
 * Therefore, the provider could be used to generate an {@link IBatchService} for getting specific DB connection and all SQL statements.
 */
public interface IBatchProvider {
	
	/**
	 * Create a new instance of {@link IBatchExecuter}.
	 * @return
	 */
	IBatchExecuter createExecuter();

	/**
	 * Create a new instance of {@link IBatchHandler}.
	 * @return
	 */
	IBatchHandler createHandler();
}
