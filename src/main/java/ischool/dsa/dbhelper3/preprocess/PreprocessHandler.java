/*
 * Runs a rule's validation queries before its statements are made. Each Preprocess element has its
 * @ marks filled from the request content and is run on the run's shared connection. The first
 * query that returns no row aborts the run with that element's ErrorCode and ErrorMessage.
 */
package ischool.dsa.dbhelper3.preprocess;

import ischool.dsa.dbhelper3.DBHelperContext;
import ischool.dsa.dbhelper3.sqlgenerator.SqlGeneratorHandler;
import ischool.dsa.exception.DSAServiceException;
import ischool.dsa.utility.XmlUtil;

import java.sql.SQLException;
import java.sql.Statement;

import org.w3c.dom.Element;

/**
 * Runs the Preprocess steps of a rule before its statements are made. The one type is Validate:
 * &lt;Preprocess Type="Validate" ErrorCode= ErrorMessage=&gt;SQL&lt;/Preprocess&gt; whose SQL must
 * return a row.
 */
public class PreprocessHandler {

	private DBHelperContext _context;
	private Element _preprocesses;

	public PreprocessHandler(DBHelperContext context, Element preprocesses) {
		_context = context;
		_preprocesses = preprocesses;
	}

	public void doAllProcess() throws SQLException {
		// Marks are filled from the whole request content, not from each Record child.
		Element request = _context.getServiceContext().getDSRequest().getContent();
		// Steps run in document order, and the run stops at the first one that fails.
		for (Element p : XmlUtil.selectElements(_preprocesses, "Preprocess")) {
			String type = p.getAttribute("Type");
			// Type is matched ignoring case; an unknown type fails before that step's SQL runs.
			if (!type.equalsIgnoreCase("Validate"))
				throw new DSAServiceException(_context.getServiceName(), "", "不合法的 Preprocess Type : " + type);
			String sql = SqlGeneratorHandler.fill(p.getTextContent(), request, _context);
			Statement st = _context.getConnection().createStatement();
			try {
				// Only the existence of a row counts; its values are ignored.
				if (!st.executeQuery(sql).next())
					throw new DSAServiceException(_context.getServiceName(), p.getAttribute("ErrorCode"), p.getAttribute("ErrorMessage"));
			} finally {
				// The statement is closed on a validation failure as well.
				st.close();
			}
		}
	}
}
