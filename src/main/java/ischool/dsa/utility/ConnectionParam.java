package ischool.dsa.utility;

import java.sql.Connection;

import org.w3c.dom.Element;

/**
 * The settings of one connection element, kept to open further connections to the same database.
 */
public class ConnectionParam {

	private String _driver;
	private String _url;
	private String _userName;
	private String _password;

	/**
	 * The key is accepted for the callers' sake; the connection element is read as written.
	 */
	public ConnectionParam(Element connectionInfo, String key) {
		// Driver and URL are trimmed so that whitespace in the XML does not break the driver
		// lookup or the URL.
		_driver = XmlUtil.getElementText(connectionInfo, "Driver").trim();
		_url = XmlUtil.getElementText(connectionInfo, "URL").trim();
		// UserName and Password are not trimmed, so any whitespace around them is sent as part of
		// the credentials.
		_userName = XmlUtil.getElementText(connectionInfo, "UserName");
		_password = XmlUtil.getElementText(connectionInfo, "Password");
	}

	/**
	 * Every call opens a new connection, and the caller must close it.
	 */
	public Connection createConnection() {
		return ConnectionUtil.createConnection(_driver, _url, _userName, _password);
	}
}
