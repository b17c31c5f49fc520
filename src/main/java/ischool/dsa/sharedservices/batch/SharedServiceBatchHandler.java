/*
 * Collects the statements of one batch in memory between initialize and addCompleted. It then
 * writes them as rows (batch_id, sequence, sql) of the batch table, in one transaction on the
 * contract's default connection. The rows wait there until SharedServiceBatchExecuter runs or
 * cancels the batch.
 */
package ischool.dsa.sharedservices.batch;

import ischool.dsa.contract.IContract;
import ischool.dsa.exception.DSAServerException;
import ischool.dsa.interfaces.batch.IBatchHandler;
import ischool.dsa.utility.ConnectionUtil;
import ischool.dsa.utility.DSStatus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the statements of one batch and stores them together when they are completed.
 */
public class SharedServiceBatchHandler implements IBatchHandler {

	private IContract _contract;
	private String _batchId;
	/**
	 * Parallel lists in which entry i of each forms one row, so they are only ever added to
	 * together.
	 */
	private List<Integer> _sequences = new ArrayList<Integer>();
	private List<String> _statements = new ArrayList<String>();

	public SharedServiceBatchHandler(IContract contract) {
		_contract = contract;
	}

	/**
	 * The argument is the batch id (DocumentService.addBatch passes it).
	 */
	@Override
	public void initialize(String batchId) {
		_batchId = batchId;
		// Clearing lets one handler serve the next batch; without it, statements of the previous
		// batch would be stored under the new id.
		_sequences.clear();
		_statements.clear();
	}

	@Override
	public void addBatch(int index, String sql) {
		// The index is stored as given and need not be dense or unique. The executer orders by it,
		// so indexes 5 then 2 run as 2 then 5.
		_sequences.add(index);
		_statements.add(sql);
	}

	@Override
	public void addCompleted() {
		Connection connection = SharedServiceBatchProvider.newConnection(_contract);
		PreparedStatement ps = null;
		try {
			connection.setAutoCommit(false);
			ps = connection.prepareStatement("insert into " + SharedServiceBatchProvider.TABLE_NAME
					+ " (batch_id, sequence, sql) values (?,?,?)");
			for (int i = 0; i < _statements.size(); i++) {
				ps.setString(1, _batchId);
				ps.setInt(2, _sequences.get(i));
				ps.setString(3, _statements.get(i));
				ps.addBatch();
			}
			// All inserts go out in one JDBC batch under one commit, so a failure stores none of
			// the rows.
			ps.executeBatch();
			connection.commit();
		} catch (SQLException ex) {
			ConnectionUtil.rollback(connection);
			throw new DSAServerException(DSStatus.ServiceExecutionError("Store batch " + _batchId + " failed."), ex);
		} finally {
			ConnectionUtil.close(ps, null);
			ConnectionUtil.closeConnection(connection);
		}
	}
}
