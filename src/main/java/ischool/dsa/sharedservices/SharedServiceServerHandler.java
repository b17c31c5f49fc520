/*
 * Serves as the server handler for shared services. It keeps the server configuration XML and
 * reads properties from deep copies of it, while edits go into the live element and are saved
 * through ServerDAL. Database connections come from a lazily built ConnectionPool once
 * configuration is loaded; before that, each request opens a fresh connection from the XML given
 * to initialize. Either way the connection must go back through closeServerConnection. Contract
 * parameters and RSA key pairs live in the contract_params table or application params, and
 * contract key pairs are also cached in memory. reload, reached through update or an empty
 * application cache, drops the pool and cached counts, refreshes the static caches, records the
 * update marker and starts the scheduled executors.
 */
package ischool.dsa.sharedservices;

import ischool.dsa.application.IApplication;
import ischool.dsa.debug.log.config.LogConfig;
import ischool.dsa.dma.DMAFactory;
import ischool.dsa.exception.DSAServerException;
import ischool.dsa.exception.DSAServiceException;
import ischool.dsa.interfaces.dma.IDsaMemoryAccess;
import ischool.dsa.interfaces.scheduled.IScheduledExecutor;
import ischool.dsa.manager.DSManagerProvider;
import ischool.dsa.manager.server.AppParamMap;
import ischool.dsa.manager.server.IServerManager;
import ischool.dsa.scheduled.ScheduledExecutorFactory;
import ischool.dsa.server.Server;
import ischool.dsa.server.handler.IServerHandler;
import ischool.dsa.service.handler.ServiceHandlerFactory;
import ischool.dsa.sharedservices.cache.ApplicationCache;
import ischool.dsa.sharedservices.cache.ContractCache;
import ischool.dsa.sharedservices.dal.ServerDAL;
import ischool.dsa.utility.AuthHelper;
import ischool.dsa.utility.ConnectionParam;
import ischool.dsa.utility.ConnectionUtil;
import ischool.dsa.utility.Converter;
import ischool.dsa.utility.DBConnectionProvider;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.XmlHelper;
import ischool.dsa.utility.XmlUtil;
import ischool.dsa.utility.pki.KeyPairUtil;
import ischool.dsa.utility.sql.ConnectionPool;

import java.security.KeyPair;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.w3c.dom.Element;

public class SharedServiceServerHandler implements IServerHandler {

	/**
	 * Fallbacks used by getThreadPoolCount and prepareConnectionPool when the ThreadPoolCount or
	 * ConnectionPoolCount property is missing.
	 */
	public final static int DEFAULT_THREAD_POOL_COUNT = 100;
	public final static int DEFAULT_CONNECTION_POOL_COUNT = 3;

	/**
	 * Last marker read by getUpdateInfo, which hasUpdate compares with Server.UPDATE_INFO.
	 */
	private String _updateInfoTemp = "";
	/**
	 * Set by initialize; getServerConnectionElement hands out deep copies, so the stored element
	 * is not altered through them.
	 */
	private Element _serverConnectionXml;
	/**
	 * Live configuration, set by loadConfiguration or setConfiguration and edited in place by
	 * setPropertyElement and setPropertyText. Readers get copies from cloneServerXML.
	 */
	private Element _serverXml;
	private boolean _isAutoUpdate;

	private List<String> _lbServers;

	private String _updateAppDeployURL;
	private String _updateComponentURL;
	private String _updateAppDeployUser;
	private String _updateAppDeployPwd;
	private String _updateComponentUser;
	private String _updateComponentPwd;

	private Element _authSetupElement;
	private String _servletMapping;

	private LogConfig _logConfig;
	/**
	 * Contract key pairs keyed as "<<app>>:<<contract>>", filled by getContractKeyPair and
	 * replaced with an empty map by loadConfiguration.
	 */
	private HashMap<String, KeyPair> _keyCollection;
	/**
	 * Built on first getMemoryAccess; reload sets it back to null so the next call rebuilds it
	 * from the current configuration.
	 */
	private IDsaMemoryAccess _dma;

	/**
	 * -1 means the count has not been read yet; reload resets both counts so they are read again
	 * from the configuration.
	 */
	private int _threadPoolCount = -1;
	private int _connectionPoolCount = -1;

	private List<ScheduledExecutorService> _scheduledServices = new ArrayList<ScheduledExecutorService>();

	/**
	 * Null until the first getServerConnection after configuration is loaded; reload releases it
	 * and sets it back to null.
	 */
	private ConnectionPool _connectionPool;
	private String _serverConnectionDriver;

	@Override
	public IApplication getApplication(String appName) {
		// An unloaded application cache triggers a full reload, which also resets the pool and
		// starts scheduled executors. Unknown names give null.
		if (ApplicationCache.getApplications() == null) {
			reload();
		}
		if (ApplicationCache.contains(appName)) {
			return ApplicationCache.getApplication(appName);
		}

		return null;
	}

	@Override
	public boolean hasUpdate() {
		// Queries the database on every call; any difference from the marker stored by reload
		// counts as an update.
		_updateInfoTemp = getUpdateInfo();
		if (!Server.UPDATE_INFO.equals(_updateInfoTemp)) {
			return true;
		}
		return false;
	}

	@Override
	public void update() {
		reload();
	}

	private void reload() {
		_connectionPoolCount = -1;
		// The pool is released before the caches reload, so the next connection request builds a
		// new pool sized from a freshly read ConnectionPoolCount.
		if (_connectionPool != null) {
			_connectionPool.release();
			_connectionPool = null;
		}

		ApplicationCache.reload();
		ContractCache.reload();
		AuthHelper.reload();
		ServiceHandlerFactory.renew();
		// Storing the current marker makes hasUpdate return false until the database marker
		// changes again.
		Server.UPDATE_INFO = getUpdateInfo();
		_dma = null;
		_threadPoolCount = -1;
		startScheduledExecutors();

	}

	private String getUpdateInfo() {
		try {
			// A SQLException here surfaces as DSAServerException, so hasUpdate and reload both
			// fail rather than returning a stale marker.
			_updateInfoTemp = ServerDAL.getServerUpdateInfo(Server.SERVER_NAME);
		} catch (SQLException ex) {
			throw new DSAServerException(DSStatus.CheckUpdateFail("檢查更新時發生資料庫執行錯誤"), ex);
		}
		return _updateInfoTemp;
	}

	@Override
	public List<IApplication> listApplications() {
		// Copies the cached values into a new list, so callers can change the list without
		// touching the cache.
		return new ArrayList<IApplication>(ApplicationCache.getApplications().values());
	}

	@Override
	public Element getConfiguration() {
		return ServerDAL.getConfiguration();
	}

	@Override
	public void resetConfiguration() {
		ServerDAL.resetConfiguration();
	}

	/**
	 * Save current configuration of Server.
	 */
	@Override
	public void saveConfiguration() {
		ServerDAL.saveConfiguration(_serverXml);
	}

	@Override
	public void initialize(Element serverConnectionXml) {
		// Only stores the element and reads the driver name; no connection is opened here.
		_serverConnectionXml = serverConnectionXml;
		// load server connection driver
		Element propertyElement = XmlUtil.selectElementByAttribute(_serverConnectionXml, "Property", "Name",
				"ServerConnection");
		Element serverElement = XmlUtil.selectElement(propertyElement, "ServerConnection");
		_serverConnectionDriver = XmlUtil.getElementText(serverElement, "Driver");
	}

	@Override
	public Element getServerXML() {
		return cloneServerXML();
	}

	/**
	 * Get the text of specified property.
	 * 
	 * @param propertyName
	 *            Name of the property to be retrieved.
	 * @return The text of the property. If the property doesn't exists, "" will
	 *         be returned.
	 */
	private String getText(String propertyName) {
		// A missing property gives "". Otherwise the result is the text content of the whole
		// Property element, including text inside its children.
		Element e = XmlUtil.selectElementByAttribute(cloneServerXML(), "Property", "Name", propertyName);
		if (e == null) {
			return "";
		}

		return e.getTextContent();
	}

	/**
	 * Get the first child element of specified property.
	 * 
	 * @param propertyName
	 *            Name of the property.
	 * @return The first child element of the property.
	 */
	private Element getElement(String propertyName) {
		// Returns the first child element inside the Property element. For example, the Property
		// named UpdateCenter yields its inner element, and loadConfiguration then looks for
		// AppDeploy and Components under that element.
		Element e = XmlUtil.selectElementByAttribute(cloneServerXML(), "Property", "Name", propertyName);
		return XmlUtil.selectFirstElement(e);
	}

	@Override
	public boolean isAutoUpdate() {
		return _isAutoUpdate;
	}

	@Override
	public void setAutoUpdate(boolean autoUpdate) {
		_isAutoUpdate = autoUpdate;

	}

	@Override
	public List<String> listLoadBalance() {
		return _lbServers;
	}

	@Override
	public void setLoadBalance(List<String> servers) {
		_lbServers = servers;

	}

	@Override
	public String getUpdateAppDeployURL() {
		return _updateAppDeployURL;
	}

	@Override
	public String getUpdateComponentURL() {
		return _updateComponentURL;
	}

	@Override
	public void setUpdateAppDeployURL(String url) {
		_updateAppDeployURL = url;

	}

	@Override
	public void setUpdateComponentURL(String url) {
		_updateComponentURL = url;
	}

	@Override
	public Element getSMAuthSetup() {
		return _authSetupElement;
	}

	@Override
	public void setSMAuthSetup(Element setup) {
		_authSetupElement = setup;
	}

	@Override
	public Element getPropertyElement(String propertyName) {
		return getElement(propertyName);
	}

	@Override
	public String getPropertyText(String propertyName) {
		return getText(propertyName);
	}

	@Override
	public synchronized void setPropertyElement(String propertyName, Element xml) {
		// Edits _serverXml itself; saveConfiguration stores it.
		Element e = XmlUtil.selectElementByAttribute(_serverXml, "Property", "Name", propertyName);
		// Unknown property names are ignored; no new Property element is created.
		if (e == null) {
			return;
		}

		// Removing all children first leaves the property holding only the given element.
		XmlUtil.removeChilds(e);
		XmlUtil.appendElement(e, xml);
	}

	@Override
	public synchronized void setPropertyText(String propertyName, String text) {
		// As in setPropertyElement, the text is set on _serverXml.
		Element e = XmlUtil.selectElementByAttribute(_serverXml, "Property", "Name", propertyName);
		if (e == null) {
			return;
		}

		e.setTextContent(text);
	}

	@Override
	public void finished() {
	}

	@Override
	public synchronized void setConfiguration(Element configuration) {
		// Replaces the in-memory configuration and stores it at once, whereas the setProperty
		// methods wait for saveConfiguration.
		_serverXml = configuration;
		ServerDAL.saveConfiguration(configuration);
	}

	@Override
	public synchronized void loadConfiguration() {
		// _serverXml must be set before getText and getElement run, since they read from its copy.
		_serverXml = getConfiguration();

		if (_serverXml == null) {
			throw new DSAServerException(DSStatus.InvalidConfigFile("Server Configuration can not be null."));
		}
		// AutoUpdate falls back to false when Converter.toBoolean gets no usable value.
		_isAutoUpdate = Converter.toBoolean(getText("AutoUpdate"), false);
		// New collections drop earlier load-balance URLs and cached contract keys, so keys are
		// read from the database again after a configuration load.
		_lbServers = new ArrayList<String>();
		_keyCollection = new HashMap<String, KeyPair>();

		// Load Balance

		Element lbElement = getElement("LoadBalanceSetup");
		// Each ServerManagerURL element adds one URL, in document order.
		for (Element e : XmlUtil.selectElements(lbElement, "ServerManagerURL")) {
			_lbServers.add(e.getTextContent());
		}

		Element ucElement = getElement("UpdateCenter");
		Element adElement = XmlUtil.selectElement(ucElement, "AppDeploy");
		// A missing AppDeploy or Components element leaves the previous URL, user and password
		// values in place.
		if (adElement != null) {
			setUpdateAppDeployURL(adElement.getTextContent());
			setUpdateAppDeployUser(adElement.getAttribute("UserName"));
			setUpdateAppDeployPwd(adElement.getAttribute("Password"));
		}

		Element cpElement = XmlUtil.selectElement(ucElement, "Components");
		if (cpElement != null) {
			setUpdateComponentURL(cpElement.getTextContent());
			setUpdateComponentUser(cpElement.getAttribute("UserName"));
			setUpdateComponentPwd(cpElement.getAttribute("Password"));
		}

		Element logElement = getElement("DSALog");
		setLogConfig(logElement);

		_authSetupElement = getElement("SMAuthentication");
		_servletMapping = getText("ServletMapping");
	}

	@Override
	public String getContractParam(String applicationName, String contractName, String paramName) {
		// create sql
		String sql = "SELECT context FROM contract_params"
				+ " WHERE server_name=? and application_name=? and contract_name=? and param_name=?";
		// Borrowed with READ_COMMITTED isolation through the one-argument getServerConnection.
		Connection connection = getServerConnection(getClass().getName() + ".getContractParam");

		String context = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			ps = connection.prepareStatement(sql);
			ps.setString(1, Server.SERVER_NAME);
			ps.setString(2, applicationName);
			ps.setString(3, contractName);
			ps.setString(4, paramName);

			// 執行SQL動作，並取回Cursor。
			rs = ps.executeQuery();

			// Only the first matching row is read. With no row the result stays null, which
			// setContractParam and getContractKeyPair treat as "not stored".
			if (rs.next()) {
				context = rs.getString("context");
			}

			rs.close();
			ps.close();

		} catch (SQLException ex) {
			// The connection is reported as bad before the finally block hands it back through
			// closeServerConnection.
			onServerConnectionError(connection);
			throw new DSAServerException(
					DSStatus.ServiceExecutionError("SharedServiceServerHandler occured a SQLException."), ex);
		} finally {
			ConnectionUtil.close(ps, rs);
			closeServerConnection(connection);
		}
		return context;
	}

	@Override
	public synchronized void setContractParam(String applicationName, String contractName, String paramName, String context) {
		// create sql
		String sql = "";
		// Chooses INSERT or UPDATE from whether a row exists; this lookup runs on its own
		// connection, separate from the write, so writers are serialized by this method.
		if (getContractParam(applicationName, contractName, paramName) == null) {
			// Both statements bind context first and then the four key columns in the same order,
			// so one set of setString calls below serves INSERT and UPDATE.
			sql = "INSERT INTO contract_params (context,server_name,application_name,contract_name,param_name)"
					+ " VALUES(?,?,?,?,?)";
		} else {
			sql = "UPDATE contract_params SET context=?"
					+ " WHERE server_name=? and application_name=? and contract_name=? and param_name=?";
		}
		// A null or empty application name stops the write with an exception message that carries
		// the chosen SQL.
		if (applicationName == null)
			throw new RuntimeException(sql + ":" + applicationName);
		if (applicationName.isEmpty())
			throw new RuntimeException(sql + ":" + applicationName);
		// execute
		Connection connection = getServerConnection(getClass().getName() + ".setContractParam", Connection.TRANSACTION_SERIALIZABLE);
		java.sql.PreparedStatement ps = null;
		try {
			ps = connection.prepareStatement(sql);
			ps.setString(1, context);
			ps.setString(2, Server.SERVER_NAME);
			ps.setString(3, applicationName);
			ps.setString(4, contractName);
			ps.setString(5, paramName);
			// 執行SQL動作
			ps.executeUpdate();
			ps.close();

		} catch (SQLException ex) {
			onServerConnectionError(connection);
			throw new DSAServerException(
					DSStatus.ServiceExecutionError("SharedServiceServerHandler occured a SQLException."), ex);
		} finally {
			ConnectionUtil.close(ps, null);
			closeServerConnection(connection);
		}
	}

	@Override
	public synchronized KeyPair getContractKeyPair(String applicationName, String contractName) {
		// For application "a" and contract "c" the key is "<<a>>:<<c>>"; the width of 1 pads
		// nothing for non-empty names.
		String ac_name = String.format("<<%1s>>:<<%2s>>", applicationName, contractName);
		if (_keyCollection == null) {
			_keyCollection = new HashMap<String, KeyPair>();
		}

		if (_keyCollection.containsKey(ac_name)) {
			return _keyCollection.get(ac_name);
		}

		String KEY_PARAM_NAME = "RSAKeyPair";
		String rsaKeyPairString = getContractParam(applicationName, contractName, KEY_PARAM_NAME);

		KeyPair keys = null;
		// Three stored forms are handled. No value means a new pair is generated and its
		// private-key XML stored. A value starting with "<KeyPair Type=" is decoded and then
		// stored again in the XML form. Any other value is loaded as that XML form.
		if (rsaKeyPairString == null) {
			try {
				keys = KeyPairUtil.generatorKeyPair();
				String context = XmlHelper.convertToString(KeyPairUtil.genPrivKeyElement(keys));
				setContractParam(applicationName, contractName, KEY_PARAM_NAME, context);
			} catch (Exception ex) {
				// Any failure while generating or storing becomes DSAServiceException with code
				// "002".
				throw new DSAServiceException(this, "002", "產生金鑰失敗", ex);
			}
		} else if (rsaKeyPairString.startsWith("<KeyPair Type=")) {
			// 舊格式 (Base64) 的金鑰，轉換為新格式後存回
			Element keyPairToken = XmlHelper.parseXml(rsaKeyPairString);
			String base64 = keyPairToken.getTextContent();
			keys = Converter.fromBase64String(base64, java.security.KeyPair.class);
			String context = XmlHelper.convertToString(KeyPairUtil.genPrivKeyElement(keys));
			setContractParam(applicationName, contractName, KEY_PARAM_NAME, context);
		} else {
			Element keyPairToken = XmlHelper.parseXml(rsaKeyPairString);
			keys = KeyPairUtil.loadKeyPair(keyPairToken);

		}
		// Every branch caches its result, so later calls skip the database until loadConfiguration
		// replaces the map.
		_keyCollection.put(ac_name, keys);
		return keys;
	}

	@Override
	public synchronized KeyPair getApplicationKeyPair(String appName) {

		// Application keys are not cached here. Each call reads the params through a server
		// manager, and a missing or empty param leads to a new 2048-bit pair being generated and
		// stored back.
		String KEY_PARAM_NAME = "RSAKeyPair";

		Connection connection = getServerConnection(getClass().getName() + ".getApplicationKeyPair");
		try {
			IServerManager sm = DSManagerProvider.createServerManager(connection);

			AppParamMap apm = sm.getApplicationParams(appName);

			String keyString = "";
			java.security.KeyPair key = null;

			if (apm != null && apm.containsKey(KEY_PARAM_NAME)) {
				keyString = apm.get(KEY_PARAM_NAME);
			}
			if (keyString.isEmpty()) {
				key = KeyPairUtil.generatorKeyPair(2048);
				Element e = KeyPairUtil.genPrivKeyElement(key);
				keyString = XmlHelper.convertToString(e, true);

				// An application with no params yet gets a new map holding only the key.
				if (apm == null)
					apm = new AppParamMap();
				apm.put(KEY_PARAM_NAME, keyString);
				sm.setApplicationParams(appName, apm);

			} else {
				Element e = XmlHelper.parseXml(keyString);
				key = KeyPairUtil.loadKeyPair(e);
			}
			return key;
		} catch (Exception ex) {
			// Any failure, from lookup, generation or parsing, is wrapped; finally still hands the
			// connection back.
			throw new DSAServerException(DSStatus.UnhandledException("Get Application KeyPair Error."), ex);
		} finally {
			closeServerConnection(connection);
		}

	}

	@Override
	public String getServletMapping() {
		return _servletMapping;
	}

	@Override
	public Element reportServerConnection() {
		if (_connectionPool != null) {
			// Null when no pool has been built yet.
			return _connectionPool.report();
		}
		return null;
	}

	@Override
	public void releaseServerConnection() {
		if (_connectionPool != null) {
			_connectionPool.release();
		}
	}

	@Override
	public Connection getServerConnection(Object caller, int level) {
		// 尚未載入 Server XML 時，直接建立新的連線
		if (_serverXml == null) {
			return newServerConnection();
		}
		if (_connectionPool == null) {
			// prepareConnectionPool checks again under its lock, so concurrent first callers build
			// only one pool.
			prepareConnectionPool();
		}
		return _connectionPool.getConnection(caller, level);
	}
	
	@Override
	public String getServerConnectionDriver() {
		return _serverConnectionDriver;
	}	

	@Override
	public Connection getServerConnection(Object caller) {
		// 尚未載入 Server XML 時，直接建立新的連線
		if (_serverXml == null) {
			return newServerConnection();
		}
		if (_connectionPool == null) {
			prepareConnectionPool();
		}
		return _connectionPool.getConnection(caller, Connection.TRANSACTION_READ_COMMITTED);
	}	

	/**
	 * Builds a connection from a copy of the initialize XML, and throws when its ServerConnection
	 * child is missing.
	 */
	private Connection newServerConnection() {
		Element serverConnectionInfo = getServerConnectionElement();
		Element e = XmlUtil.selectElementByAttribute(serverConnectionInfo, "Property", "Name", "ServerConnection");
		Element config = XmlUtil.selectElement(e, "ServerConnection");

		if (config != null) {
			return DBConnectionProvider.createConnection(config);
		} else {
			throw new DSAServerException(DSStatus.InvalidConfigFile("Server Connection Configuration Error."));
		}
	}

	private synchronized void prepareConnectionPool() {
		// Another thread may have built the pool while this one waited.
		if (_connectionPool != null)
			return;
		Element serverConnectionInfo = getServerConnectionElement();
		Element e = XmlUtil.selectElementByAttribute(serverConnectionInfo, "Property", "Name", "ServerConnection");
		Element config = XmlUtil.selectElement(e, "ServerConnection");
		if (config == null) {
			throw new DSAServerException(DSStatus.InvalidConfigFile("Server Connection Configuration Error."));
		}

		// Read once per pool; reload resets the count to -1. A missing property gives a pool of 3.
		if (_connectionPoolCount == -1) {
			e = XmlUtil.selectElementByAttribute(cloneServerXML(), "Property", "Name", "ConnectionPoolCount");
			if (e == null) {
				_connectionPoolCount = DEFAULT_CONNECTION_POOL_COUNT;
			} else {
				_connectionPoolCount = Converter.toInteger(e.getTextContent(), DEFAULT_CONNECTION_POOL_COUNT);
			}
		}

		ConnectionParam param = new ConnectionParam(config, "dsa-admin@mail.example");
		_connectionPool = new ConnectionPool(param, _connectionPoolCount);
	}

	@Override
	public String getUpdateAppDeployPwd() {
		return _updateAppDeployPwd;
	}

	@Override
	public String getUpdateAppDeployUser() {
		return _updateAppDeployUser;
	}

	@Override
	public String getUpdateComponentPwd() {
		return _updateComponentPwd;
	}

	@Override
	public String getUpdateComponentUser() {
		return _updateComponentUser;
	}

	@Override
	public void setUpdateAppDeployPwd(String password) {
		_updateAppDeployPwd = password;
	}

	@Override
	public void setUpdateAppDeployUser(String username) {
		_updateAppDeployUser = username;
	}

	@Override
	public void setUpdateComponentPwd(String password) {
		_updateComponentPwd = password;
	}

	@Override
	public void setUpdateComponentUser(String username) {
		_updateComponentUser = username;
	}

	@Override
	public synchronized Element getServerConnectionElement() {
		if (_serverConnectionXml == null) {
			throw new DSAServerException(DSStatus.ServerUnavailable("Server Connection Element Not Ready."));
		}
		// A deep copy keeps callers from altering the stored connection XML.
		return (Element) _serverConnectionXml.cloneNode(true);
	}

	@Override
	public LogConfig getLogConfig() {
		return _logConfig;

	}

	@Override
	public void setLogConfig(Element logElement) {
		_logConfig = new LogConfig(logElement);

	}

	@Override
	public void closeServerConnection(Connection serverConnection) {
		// Without a pool every connection is closed. With one, returnConnection reports whether
		// the connection belonged to the pool, and any that did not are closed.
		if (_connectionPool == null) {
			ConnectionUtil.closeConnection(serverConnection);
			return;
		}
		// serverConnection 可能會是外部傳入的連線
		// 這類外部傳入的連線在這裡應該是被關閉的
		// 只有來自 Connection Pool 裡面的才需要回收
		boolean contains = _connectionPool.returnConnection(serverConnection);
		if (!contains) {
			ConnectionUtil.closeConnection(serverConnection);
		}
	}

	@Override
	public synchronized IDsaMemoryAccess getMemoryAccess() {
		// Created once from the "dma" Property of the configuration copy; reload clears it so it
		// is built again.
		if (_dma == null) {
			Element e = XmlUtil.selectElementByAttribute(
					cloneServerXML(), 
					"Property", "Name", "dma", true);
			
			_dma = DMAFactory.createInstance(e);
		}
		return _dma;
	}

	@Override
	public int getThreadPoolCount() {

		// Lazily read like the pool count; a missing ThreadPoolCount property gives 100.
		if (_threadPoolCount == -1) {
			Element e = XmlUtil.selectElementByAttribute(cloneServerXML(), "Property", "Name", "ThreadPoolCount");
			if (e == null) {
				_threadPoolCount = DEFAULT_THREAD_POOL_COUNT;
			} else {
				_threadPoolCount = Converter.toInteger(e.getTextContent(), DEFAULT_THREAD_POOL_COUNT);
			}
		}

		return _threadPoolCount;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void startScheduledExecutors() {
		// Each IScheduledExecutor loaded from the ScheduledServices property gets its own
		// single-thread scheduler. Each runs at a fixed rate, using that executor's own initial
		// delay, period and time unit.
		_scheduledServices = new ArrayList<ScheduledExecutorService>();
		Element e = getElement("ScheduledServices");

		for (IScheduledExecutor se : ScheduledExecutorFactory.loadFromXml(e)) {
			ScheduledExecutorService ses = Executors.newSingleThreadScheduledExecutor();
			ses.scheduleAtFixedRate(se, se.getInitDelay(), se.getPeriod(), se.getTimeUnit());
			_scheduledServices.add(ses);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void stopScheduledExecutors() {
		if (_scheduledServices == null) {
			return;
		}
		for (ScheduledExecutorService ses : _scheduledServices) {
			// Services already shut down are skipped; shutdown stops any further periodic runs.
			if (ses.isShutdown()) {
				continue;
			}
			ses.shutdown();
		}
	}

	@Override
	public void onServerConnectionError(Connection connection) {
		// Only a pool can track bad connections; without one nothing is recorded.
		if (_connectionPool != null) {
			_connectionPool.reportBadConnection(connection);
		}
	}

	/**
	 * Returns null before configuration loads. Because it shares the instance lock with the
	 * setProperty methods, a copy is never taken halfway through an edit.
	 */
	private synchronized Element cloneServerXML() {
		if (_serverXml == null) {
			return null;
		}

		return (Element) _serverXml.cloneNode(true);
	}
}
