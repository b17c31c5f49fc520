/*
 * Hands out the handler that stores batch SQL and the executer that runs it, both bound to the
 * same contract, plus the helper that opens that contract's default connection.
 */
package ischool.dsa.sharedservices.batch;

import ischool.dsa.contract.IContract;
import ischool.dsa.exception.DSAServerException;
import ischool.dsa.interfaces.batch.IBatchExecuter;
import ischool.dsa.interfaces.batch.IBatchHandler;
import ischool.dsa.interfaces.batch.IBatchProvider;
import ischool.dsa.utility.DSStatus;

import java.sql.Connection;

/**
 * Batch SQL kept as rows (batch_id, sequence, sql) of the table _dsa_batch in the application
 * database of the contract.
 */
public class SharedServiceBatchProvider implements IBatchProvider {

	/**
	 * Package-private so the handler and the executer use the same table name.
	 */
	static final String TABLE_NAME = "_dsa_batch";

	private IContract _contract;

	public SharedServiceBatchProvider(IContract contract) {
		_contract = contract;
	}

	@Override
	public IBatchExecuter createExecuter() {
		return new SharedServiceBatchExecuter(_contract);
	}

	@Override
	public IBatchHandler createHandler() {
		return new SharedServiceBatchHandler(_contract);
	}

	/**
	 * Asks for the default connection with throwException set, and still turns a null result into
	 * InvalidConfigFile, so callers never get null.
	 */
	static Connection newConnection(IContract contract) {
		Connection connection = contract.newDefaultConnection(true);
		if (connection == null) {
			throw new DSAServerException(DSStatus.InvalidConfigFile("Batch needs a default connection of the application."));
		}
		return connection;
	}
}
