/*
 * Finds the web application's setup files through the servlet context of one request: server.xml,
 * the deploy.xml beside it, and a lock file whose presence switches setup off. The server.xml path
 * is resolved once in the constructor and reused for reading, writing and building the server
 * database connection. The lock path is resolved again on each call. Read failures surface as
 * FileNotFoundException or ServerXmlException, and write failures as IOExecutionException.
 */
package ischool.dsa.setup.util;

import ischool.dsa.setup.exception.IOExecutionException;
import ischool.dsa.setup.exception.ServerXmlException;
import ischool.dsa.utility.ConnectionUtil;
import ischool.dsa.utility.XmlHelper;
import ischool.dsa.utility.XmlUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class ConfigHelper {
	public static final String DEFAULT_SERVER_XML_PATH = "WEB-INF/conf/server.xml";
	public static final String LOCK_FILE_PATH = "WEB-INF/conf/locked";
	private String _path;
	private HttpServletRequest _request;
	
	public ConfigHelper(HttpServletRequest request) {
		_request = request;
		_path = request.getServletContext().getRealPath(DEFAULT_SERVER_XML_PATH);
	}

	/**
	 * Setup counts as enabled exactly while the lock file is absent.
	 */
	public boolean isEnabled() {
		String path = _request.getServletContext().getRealPath(LOCK_FILE_PATH);
		File file = new File(path);
		return !file.exists();
	}
	
	public String getServerRoot() {
		return _request.getServletContext().getRealPath("");
	}

	/**
	 * Creates the lock file so that later isEnabled calls return false. An existing lock is left
	 * alone, so repeated calls do nothing more.
	 */
	public void disabled() throws IOExecutionException {
		String path = _request.getServletContext().getRealPath(LOCK_FILE_PATH);
		File file = new File(path);
		if (file.exists()) {
			return;
		} else {
			try {
				file.createNewFile();
			} catch (IOException e) {
				throw new IOExecutionException(this, e);
			}
		}
	}
	
	
	
	public Element getConfigElement() throws FileNotFoundException {
		File file = new File(_path);
		if (!file.exists()) {
			throw new FileNotFoundException("server.xml file not found : " + _path);
		}
		return XmlHelper.parseXml(file);
	}
	public Element getAppDeployElement() throws FileNotFoundException {
		String path = _path.replace("\\", "/").replace("/server.xml", "/deploy.xml");
		File file = new File(path);
		if (!file.exists()) {
			throw new FileNotFoundException("deploy.xml file not found : " + _path);
		}
		Element x = XmlHelper.parseXml(file);
		return XmlUtil.selectElement(x, "Application");
	}
	
	public Connection createConnection() throws ServerXmlException {
		try {
			Element serverXml = getConfigElement();
			// The connection info is the first child element of the Property whose Name attribute
			// is ServerConnection.
			Element serverConnectionElement = XmlUtil.selectElementByAttribute(serverXml, "Property", "Name", "ServerConnection");
			Element connectionInfo = XmlUtil.selectFirstElement(serverConnectionElement);
			return ConnectionUtil.createConnection(connectionInfo, "setup.admin@example.com");
		} catch (FileNotFoundException e) {
			throw new ServerXmlException(e.getMessage());
		} catch (Exception e) {
			throw new ServerXmlException(e.getMessage());
		}
	}
	
	public String getServerName() throws ServerXmlException {
		try {
			Element serverXml = getConfigElement();
			return serverXml.getAttribute("Name");
		} catch (FileNotFoundException e) {
			throw new ServerXmlException(e.getMessage());
		}
	}

	public void write(Element serverXml) throws IOExecutionException {
		try {
			File f = new File(_path);
			XmlHelper.serialXmlTo(serverXml, f , true);
		} catch (Exception ex) {
			throw new IOExecutionException(this, ex);
		}
	}
	

}
