/*
 * Checks a server database connection given in the request and, when it works and holds the
 * expected tables, writes an ApplicationServer XML built from those values through
 * ConfigHelper.write. It connects with the request's own driver, URL, user name and password
 * rather than through ConfigHelper. Nothing is written when the connection, the query or the table
 * check fails.
 */
package ischool.dsa.setup.action;

import ischool.dsa.setup.ISetup;
import ischool.dsa.setup.exception.DSASetupException;
import ischool.dsa.setup.exception.DisabledSetupException;
import ischool.dsa.setup.exception.SQLExecuteException;
import ischool.dsa.setup.exception.UnhandleException;
import ischool.dsa.setup.exception.ValidationException;
import ischool.dsa.setup.util.ConfigHelper;
import ischool.dsa.setup.util.HttpHelper;
import ischool.dsa.utility.ConnectionUtil;
import ischool.dsa.utility.XmlUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * Writes the server configuration xml, e.g. <br>
 * <ApplicationServer Name="ServerA" Type="Standard or SharedService"> 
 * 	<Property Name="ServerConnection"> 
 *    <ServerConnection> 
 *    <Driver>org.postgresql.Driver</Driver> 
 *    <URL>jdbc:postgresql://127.0.0.1:5432/ServerA</URL>
 *     <UserName><![CDATA[ServerA]]></UserName> 
 *     <Password><![CDATA[ServerA]]></Password>
 *      </ServerConnection> 
 *    </Property> 
 * </ApplicationServer>
 *  
 */
public class SetServerXmlSetup implements ISetup {
	public static final String DEFAULT_SERVER_TYPE = "SharedService";
	public static final String DEFAULT_DRIVER_NAME = "org.postgresql.Driver";

	@Override
	public void setup(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws DSASetupException {
		ConfigHelper ch = new ConfigHelper(httpRequest);
		if(!ch.isEnabled()){
			throw new DisabledSetupException(this);
		}
		// ServerType and Driver fall back to defaults: a request without ServerType produces
		// Type="SharedService", and one without Driver uses the PostgreSQL driver class.
		String serverType = HttpHelper.getParameter(httpRequest, "ServerType", DEFAULT_SERVER_TYPE);
		String driver = HttpHelper.getParameter(httpRequest, "Driver", DEFAULT_DRIVER_NAME);
		String url = HttpHelper.getMustParam(httpRequest, "URL");
		String serverName = HttpHelper.getMustParam(httpRequest, "ServerName");
		String username = HttpHelper.getMustParam(httpRequest, "UserName");
		String password = HttpHelper.getMustParam(httpRequest, "Password");
		
		HashSet<String> set = new HashSet<String>();
		try {
			Connection connection = ConnectionUtil.createConnection(driver, url, username, password);			
			try {
				// Lists base tables only, so a view with a required name does not count; the query
				// has no schema filter, so a table in any schema it returns satisfies the check.
				String sql = "select table_name from information_schema.tables where table_type='BASE TABLE'";
				Statement st = connection.createStatement();
				ResultSet rs = st.executeQuery(sql);				
				while (rs.next()) {
					set.add(rs.getString(1));
				}
				rs.close();
				st.close();				
			}finally{
				ConnectionUtil.closeConnection(connection);			
			}
		} catch (SQLException ex) {
			throw new SQLExecuteException(this, ex);
		} catch (Exception ex) {
			if(ex.getCause()!=null && ex.getCause() instanceof SQLException){
				throw new SQLExecuteException(this, (SQLException)ex.getCause());  
			}else{
				throw new UnhandleException(this, ex);			
			}		
		}
		
		// The eight required tables are checked in a fixed order and only the first missing one is
		// reported; names are compared exactly, so "Server" would not match "server".
		if (!set.contains("application")) {
			throw new ValidationException(this, "Missing table : application");
		}
		if (!set.contains("application_params")) {
			throw new ValidationException(this, "Missing table : application_params");
		}
		if (!set.contains("contract")) {
			throw new ValidationException(this, "Missing table : contract");
		}
		if (!set.contains("contract_params")) {
			throw new ValidationException(this, "Missing table : contract_params");
		}
		if (!set.contains("package")) {
			throw new ValidationException(this, "Missing table : package");			
		}
		if (!set.contains("server")) {
			throw new ValidationException(this, "Missing table : server");			
		}		
		if (!set.contains("service")) {
			throw new ValidationException(this, "Missing table : service");			
		}
		if (!set.contains("session")) {
			throw new ValidationException(this, "Missing table : session");			
		}
		// serverName, driver, url, username, password		 
		Element e = XmlUtil.createElement("ApplicationServer");
		e.setAttribute("Type", serverType);
		e.setAttribute("Name", serverName);
		Element prop = XmlUtil.addElement(e, "Property");
		prop.setAttribute("Name", "ServerConnection");
		Element con = XmlUtil.addElement(prop, "ServerConnection");
		XmlUtil.addElement(con, "Driver", driver);
		XmlUtil.addElement(con, "URL", url);
		// The user name and password go in CDATA sections, while Driver and URL are plain element
		// text.
		XmlUtil.addCDATASection(con, "UserName", username);
		XmlUtil.addCDATASection(con, "Password", password);
		// Written only after every table check has passed.
		ch.write(e);
		HttpHelper.responseSecceed(httpResponse);
	}

}
