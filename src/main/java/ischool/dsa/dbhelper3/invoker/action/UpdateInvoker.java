/*
 * Runs every statement on the run's shared connection and answers with the sum of their update
 * counts.
 */
package ischool.dsa.dbhelper3.invoker.action;

import ischool.dsa.dbhelper3.DBHelperContext;
import ischool.dsa.dbhelper3.invoker.IInvoker;
import ischool.dsa.utility.XmlUtil;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Runs Insert, Update and Delete statements and answers &lt;Response&gt;&lt;Count&gt; with the
 * number of rows they touched together.
 */
public class UpdateInvoker implements IInvoker {

	private DBHelperContext _context;
	private List<String> _sqlList;

	public UpdateInvoker(DBHelperContext context, List<String> sqlList) {
		_context = context;
		_sqlList = sqlList;
	}

	@Override
	public void invoke() throws SQLException {
		int count = 0;
		// This connection has auto-commit off, so these updates are not committed here.
		Statement st = _context.getConnection().createStatement();
		try {
			// Counts add up across statements; two statements touching 3 and 1 rows give Count 4.
			for (String sql : _sqlList)
				count += st.executeUpdate(sql);
		} finally {
			// The statement is closed even when one update fails; the exception then propagates
			// and no response content is set.
			st.close();
		}
		Element response = XmlUtil.createElement("Response");
		XmlUtil.addElement(response, "Count", String.valueOf(count));
		_context.getServiceContext().getDSResponse().setContent(response);
	}
}
