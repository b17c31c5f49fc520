/*
 * Invoker that lists the generated statements in the response instead of running them; it never
 * asks the run for a database connection.
 */
package ischool.dsa.dbhelper3.invoker;

import ischool.dsa.dbhelper3.DBHelperContext;
import ischool.dsa.utility.XmlUtil;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Answers the statements as &lt;Response&gt;&lt;SQL&gt;...&lt;/SQL&gt;&lt;/Response&gt; without running them.
 */
public class SqlOnlyInvoker implements IInvoker {

	private DBHelperContext _context;
	private List<String> _sqlList;

	public SqlOnlyInvoker(DBHelperContext context, List<String> sqlList) {
		_context = context;
		_sqlList = sqlList;
	}

	@Override
	public void invoke() {
		Element response = XmlUtil.createElement("Response");
		// One SQL element per statement, in list order; an empty list gives an empty Response.
		for (String sql : _sqlList)
			XmlUtil.addElement(response, "SQL", sql);
		_context.getServiceContext().getDSResponse().setContent(response);
	}
}
