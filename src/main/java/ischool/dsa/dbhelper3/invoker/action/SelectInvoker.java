package ischool.dsa.dbhelper3.invoker.action;

import ischool.dsa.dbhelper3.DBHelperContext;
import ischool.dsa.dbhelper3.invoker.IInvoker;
import ischool.dsa.utility.XmlUtil;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Answers &lt;Response&gt; with one &lt;Record&gt; per row of every query, a child per column.
 */
public class SelectInvoker implements IInvoker {

	private DBHelperContext _context;
	private List<String> _sqlList;

	public SelectInvoker(DBHelperContext context, List<String> sqlList) {
		_context = context;
		_sqlList = sqlList;
	}

	@Override
	public void invoke() throws SQLException {
		Element response = XmlUtil.createElement("Response");
		// Opens the shared connection if needed; nothing here commits it.
		Statement st = _context.getConnection().createStatement();
		try {
			// The one statement is reused for every query, and JDBC closes the previous ResultSet
			// when the next query runs. All records go into one Response with nothing separating
			// the queries.
			for (String sql : _sqlList)
				appendRecords(response, st.executeQuery(sql));
		} finally {
			st.close();
		}
		// The response is set only after every query has succeeded.
		_context.getServiceContext().getDSResponse().setContent(response);
	}

	/**
	 * Column elements are named by the column labels; a NULL gives an empty element.
	 */
	public static void appendRecords(Element response, ResultSet rs) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		while (rs.next()) {
			Element record = XmlUtil.addElement(response, "Record");
			// Labels include AS aliases and become element names, so every label must be a valid
			// XML name.
			for (int i = 1; i <= md.getColumnCount(); i++)
				XmlUtil.addElement(record, md.getColumnLabel(i), rs.getString(i));
		}
	}
}
