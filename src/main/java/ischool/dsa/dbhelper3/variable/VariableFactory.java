package ischool.dsa.dbhelper3.variable;

import ischool.dsa.dbhelper3.DBHelperContext;
import ischool.dsa.dbhelper3.sqlgenerator.SqlGeneratorHandler;
import ischool.dsa.exception.DSAServiceException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.w3c.dom.Element;

/**
 * Builds a variable from &lt;Variable Name= Source=&gt;: Source Constant (the element text),
 * UserName (the caller's user name) or Query (the element text as SQL, first column of its first
 * row, NULL when it returns no row).
 */
public class VariableFactory {

	public static IVariable newInstance(Element variableElement, DBHelperContext context) throws SQLException {
		String name = variableElement.getAttribute("Name");
		// Source is matched ignoring case; an absent attribute reads as an empty string and falls
		// to the error branch.
		String source = variableElement.getAttribute("Source");
		String value = null;
		if (source.equalsIgnoreCase("Constant")) {
			value = variableElement.getTextContent();
		} else if (source.equalsIgnoreCase("UserName")) {
			value = context.getServiceContext().getUserInfo().getUserName();
		} else if (source.equalsIgnoreCase("Query")) {
			// The query's own marks are filled like any rule SQL, context variables first, then
			// request children.
			String sql = SqlGeneratorHandler.fill(variableElement.getTextContent(),
					context.getServiceContext().getDSRequest().getContent(), context);
			Statement st = context.getConnection().createStatement();
			try {
				ResultSet rs = st.executeQuery(sql);
				// Only the first column of the first row is read; further rows are ignored, and a
				// SQL NULL stays null.
				if (rs.next())
					value = rs.getString(1);
			} finally {
				st.close();
			}
		} else {
			throw new DSAServiceException(context.getServiceName(), "", "不合法的 Variable Source : " + source);
		}
		return new Variable(name, value);
	}
}
