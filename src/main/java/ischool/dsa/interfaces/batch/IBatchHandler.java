package ischool.dsa.interfaces.batch;

/**
 * Handlers are created by IBatchProvider; statements arrive through addBatch by index, and
 * addCompleted ends the sequence.
 */
public interface IBatchHandler {
	/**
	 * Initialize the handler
	 * @param batchId
	 */
	void initialize(String batchId);
	
	/**
	 * Add a SQL statement to the batch.
	 * @param index such an index denotes the location of this SQL statement.
	 * @param sql 
	 */
	void addBatch(int index,String sql);
	
	/**
	 * The defined statements are completed, and all relevant resources can be closed.
	 */
	void addCompleted();
}
