/*
 * Turns rows of the application table into SharedServiceApplication objects. toApplication maps
 * one row read with COLUMNS by position, and buildNewApplication fetches the row of one id and
 * maps it. ApplicationCache.reload uses the same column list and toApplication for all
 * applications of the server.
 */
package ischool.dsa.sharedservices.dal;

import ischool.dsa.exception.DSAServerException;
import ischool.dsa.sharedservices.SharedServiceApplication;
import ischool.dsa.utility.ConnectionUtil;
import ischool.dsa.utility.DSStatus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads applications from the "application" table of the server database.
 */
public class ApplicationDAL {

	/**
	 * The columns toApplication reads, in its order.
	 */
	public static final String COLUMNS = "id, name, config, resource, update_info, enabled, expired_date";

	/**
	 * Id of the single application that buildNewApplication reads.
	 */
	private int _applicationId;

	public ApplicationDAL(int applicationId) {
		_applicationId = applicationId;
	}

	public SharedServiceApplication buildNewApplication(Connection connection) throws SQLException {
		// Created before the try, so a failing prepare leaves nothing to close.
		PreparedStatement ps = connection.prepareStatement("select " + COLUMNS + " from application where id=?");
		ResultSet rs = null;
		try {
			ps.setInt(1, _applicationId);
			rs = ps.executeQuery();
			// A missing row raises ApplicationNotFound with the id instead of returning null, and
			// finally still closes the query.
			if (!rs.next()) {
				throw new DSAServerException(DSStatus.ApplicationNotFound("Application id not found : " + _applicationId));
			}
			return toApplication(rs);
		} finally {
			ConnectionUtil.close(ps, rs);
		}
	}

	/**
	 * Builds an application from the current row of a query selecting COLUMNS.
	 */
	public static SharedServiceApplication toApplication(ResultSet rs) throws SQLException {
		// Columns are read by position, so this order must match COLUMNS; the cursor is not moved,
		// so the caller must position it first.
		return new SharedServiceApplication(
				rs.getInt(1),
				rs.getString(2),
				rs.getString(3),
				rs.getString(4),
				rs.getString(5),
				rs.getBoolean(6),
				rs.getDate(7));
	}
}
