/*
 * Keeps a process-wide map from application id to that application's parameter names and values,
 * filled by one query against the server database the first time an id is asked for. modify
 * rewrites text with a regex, swapping each known placeholder for its escaped value. Access to the
 * map is synchronized, while the substitution itself runs outside the lock on the fetched map.
 */
package ischool.dsa.core.cache;

import ischool.dsa.exception.DSAServerException;
import ischool.dsa.server.Server;
import ischool.dsa.utility.DSStatus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Per-application parameters (application_params) substituted into config and resource XML:
 * "_app_property_&lt;name&gt;" becomes the value of parameter &lt;name&gt;. Loaded on first use
 * per application, dropped by clear() at every startup.
 */
public class ParamCache
{
	/**
	 * \w+ matches letters, digits and underscores, so "_app_property_db_name.x" asks for parameter
	 * "db_name", and the dot ends the name.
	 */
	private static final Pattern PROPERTY = Pattern.compile("_app_property_(\\w+)");
	private static Map<Integer, Map<String, String>> _params = new HashMap<Integer, Map<String, String>>();

	public static synchronized void clear()
	{
		_params.clear();
	}

	/**
	 * Unknown names stay as they are; values are escaped for XML text.
	 */
	public static String modify(int applicationId, String text)
	{
		if (text == null)
			return null;
		Map<String, String> params = getParams(applicationId);
		Matcher m = PROPERTY.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String value = params.get(m.group(1));
			// An unknown name puts the whole match back, so "_app_property_nope" stays in the text
			// unchanged.
			String replacement = value == null ? m.group() : escape(value);
			// quoteReplacement stops a "$" or "\" in a value from being read as a group reference.
			m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static synchronized Map<String, String> getParams(int applicationId)
	{
		// A cached map, even an empty one, is returned without a new query until clear() runs.
		Map<String, String> params = _params.get(applicationId);
		if (params != null)
			return params;

		params = new HashMap<String, String>();
		String sql = "select p.param_name, p.param_value from application_params p, application a "
				+ "where a.id = ? and p.application_name = a.name and p.ref_server_id = a.ref_server_id";
		Connection conn = Server.getServerHandler().getServerConnection("ParamCache");
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setInt(1, applicationId);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				params.put(rs.getString(1), rs.getString(2));
			rs.close();
			ps.close();
		} catch (SQLException ex) {
			throw new DSAServerException(DSStatus.UnhandledException("Reading application_params failed."), ex);
		} finally {
			// The connection goes back to the handler in finally, whether the read succeeded or
			// threw.
			Server.getServerHandler().closeServerConnection(conn);
		}
		// Only a successful read is cached. A failed read throws before this point, so the next
		// call queries again.
		_params.put(applicationId, params);
		return params;
	}

	private static String escape(String value)
	{
		// "&" is replaced first, so the "&" inside the entities added after it is not escaped a
		// second time.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
