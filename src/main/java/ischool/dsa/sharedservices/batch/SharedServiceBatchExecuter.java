/*
 * Runs and removes batches that SharedServiceBatchHandler stored in the batch table. executeBatch
 * works on the caller's connection: it reads all statements of the batch in sequence order, runs
 * them, deletes the rows and commits. Either all of it takes effect, or a rollback leaves the rows
 * in place for another attempt. cancel deletes the rows on its own connection, opened from the
 * contract.
 */
package ischool.dsa.sharedservices.batch;

import ischool.dsa.contract.IContract;
import ischool.dsa.exception.DSAServerException;
import ischool.dsa.interfaces.batch.IBatchExecuter;
import ischool.dsa.utility.ConnectionUtil;
import ischool.dsa.utility.DSStatus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the stored statements of one batch on the given application connection, in sequence order
 * and in one transaction, then removes them.
 */
public class SharedServiceBatchExecuter implements IBatchExecuter {

	/**
	 * Used only by cancel to open a connection; executeBatch uses the connection it is given.
	 */
	private IContract _contract;

	public SharedServiceBatchExecuter(IContract contract) {
		_contract = contract;
	}

	@Override
	public void executeBatch(String batchId, Connection connection) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Autocommit is switched off on the caller's connection and left off afterwards,
			// because the statements and the delete must commit together.
			connection.setAutoCommit(false);
			ps = connection.prepareStatement("select sql from " + SharedServiceBatchProvider.TABLE_NAME
					+ " where batch_id=? order by sequence");
			ps.setString(1, batchId);
			rs = ps.executeQuery();
			// All rows are read into memory before any batch statement runs.
			List<String> statements = new ArrayList<String>();
			while (rs.next()) {
				statements.add(rs.getString(1));
			}
			Statement statement = connection.createStatement();
			try {
				for (String sql : statements) {
					statement.execute(sql);
				}
			} finally {
				statement.close();
			}
			// The delete is in the same transaction, so a committed batch cannot run twice; an
			// empty batch only commits.
			delete(batchId, connection);
			connection.commit();
		} catch (SQLException ex) {
			// Any SQL failure, whether in a batch statement or in the delete, rolls back
			// everything, including earlier statements.
			ConnectionUtil.rollback(connection);
			throw new DSAServerException(DSStatus.ServiceExecutionError("Execute batch " + batchId + " failed."), ex);
		} finally {
			// Only the query objects are closed here; the connection stays with the caller.
			ConnectionUtil.close(ps, rs);
		}
	}

	/**
	 * Removes the stored statements of the batch, so it is never executed.
	 */
	@Override
	public void cancel(String batchId) {
		// newConnection throws instead of returning null when the application has no default
		// connection.
		Connection connection = SharedServiceBatchProvider.newConnection(_contract);
		try {
			delete(batchId, connection);
		} catch (SQLException ex) {
			throw new DSAServerException(DSStatus.ServiceExecutionError("Cancel batch " + batchId + " failed."), ex);
		} finally {
			ConnectionUtil.closeConnection(connection);
		}
	}

	/**
	 * Nothing is held between calls: each batch runs and is removed within executeBatch.
	 */
	@Override
	public void close() {
	}

	/**
	 * Shared by executeBatch and cancel; it takes part in whatever transaction the connection is
	 * in.
	 */
	private void delete(String batchId, Connection connection) throws SQLException {
		PreparedStatement ps = connection.prepareStatement("delete from " + SharedServiceBatchProvider.TABLE_NAME
				+ " where batch_id=?");
		try {
			ps.setString(1, batchId);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
}
