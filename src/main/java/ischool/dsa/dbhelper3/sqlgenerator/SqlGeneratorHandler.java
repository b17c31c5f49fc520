package ischool.dsa.dbhelper3.sqlgenerator;

import ischool.dsa.dbhelper3.DBHelperContext;
import ischool.dsa.dbhelper3.variable.IVariable;
import ischool.dsa.utility.XmlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

/**
 * Makes the statements of a DBHelper rule from its SQLTemplate: one per Record child of the
 * request, or one for the request itself when it has none.
 */
public class SqlGeneratorHandler {

	private static final Pattern MARK = Pattern.compile("@(\\w+)");

	private DBHelperContext _context;
	private Element _request;

	public SqlGeneratorHandler(DBHelperContext context, String action, Element request) {
		_context = context;
		_request = request;
	}

	public List<String> listSQL() {
		// The same template serves every record, giving one statement per record.
		String template = XmlUtil.getElementText(_context.getRuleElement(), "SQLTemplate");
		List<String> sqlList = new ArrayList<String>();
		List<Element> records = XmlUtil.selectElements(_request, "Record");
		// With no Record children the request element itself supplies the values, giving exactly
		// one statement.
		if (records.isEmpty()) {
			sqlList.add(fill(template, _request, _context));
		} else {
			for (Element record : records)
				sqlList.add(fill(template, record, _context));
		}
		return sqlList;
	}

	/**
	 * Replaces each @Name mark by the internal variable Name, else by the text of the child Name
	 * of values, as a quoted SQL literal; NULL when neither exists. Variables come first so that a
	 * request cannot override them (the user name, for one).
	 */
	public static String fill(String sql, Element values, DBHelperContext context) {
		Matcher m = MARK.matcher(sql);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String name = m.group(1);
			String value = null;
			IVariable variable = context.getVariable(name);
			if (variable != null) {
				value = variable.getValue();
			} else {
				Element e = XmlUtil.selectElement(values, name);
				if (e != null)
					value = e.getTextContent();
			}
			// Single quotes are doubled, so O'Neil becomes 'O''Neil'; an empty text gives ''
			// rather than NULL.
			String literal = value == null ? "NULL" : "'" + value.replace("'", "''") + "'";
			// quoteReplacement keeps $ and \ in values from being read as group references.
			m.appendReplacement(sb, Matcher.quoteReplacement(literal));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
