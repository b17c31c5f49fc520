/*
 * Holds the server's settings and its single IServerHandler in process-wide statics. startup reads
 * WEB-INF/conf/server.xml under the given root and fills the statics. It then replaces the handler
 * through ServerHandlerFactory, runs initialize, loadConfiguration and update on the new handler,
 * and only then sets the available flag. update repeats startup with the stored root, and most
 * other methods just delegate to the current handler.
 */
package ischool.dsa.server;

import ischool.dsa.application.DefaultApplicationEnum;
import ischool.dsa.application.IApplication;
import ischool.dsa.core.cache.ParamCache;
import ischool.dsa.exception.DSAServerException;
import ischool.dsa.mode.ServerMode;
import ischool.dsa.server.handler.IServerHandler;
import ischool.dsa.server.handler.ServerHandlerFactory;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.Path;
import ischool.dsa.utility.XmlHelper;
import ischool.dsa.utility.XmlUtil;

import java.io.File;
import java.util.List;

import org.w3c.dom.Element;

/*
 * All methods in "Server" are Static 
 */

public class Server {

	public static final String DEFAULT_DSNS_URL = "http://dsns.service.example/dsns/dsns";
	/**
	 * Null until the first startup, as it has no initial value.
	 */
	public static String SERVER_NAME;
	public static String UPDATE_INFO = "";
	public static String SERVER_TYPE = "";
	public static String SERVER_ROOT = "";
	public static ServerMode SERVER_MODE = ServerMode.Online;
	public static final String Version = "4.4.2.1";
	
	/**
	 * Read by hasUpdate and update, which throw ServerUnavailable while it is false.
	 */
	private static boolean _available = false;

	private static IServerHandler _serverHandler;
	
	public static boolean isAvailable() {
		return _available;
	}

	private static String DSNS_URL = "";

	public static synchronized void startup(String serverRoot) {
		String configFile = Path.combine(serverRoot, "WEB-INF/conf/server.xml");
		File serverXmlFile = new File(configFile);
		// Checked before any static changes, so a missing file leaves the previous run's state in
		// place.
		if (!serverXmlFile.exists())
			throw new DSAServerException(DSStatus.InvalidConfigFile("Could not find the file :" + configFile));

		Element serverXml = XmlHelper.parseXml(serverXmlFile);

		SERVER_NAME = serverXml.getAttribute("Name");
		// Must be set before createInstance below, which picks the handler class from this field.
		SERVER_TYPE = serverXml.getAttribute("Type");
		DSNS_URL = XmlUtil.getElementText(serverXml, "DsnsURL");
		SERVER_ROOT = serverRoot;
		SERVER_MODE = ServerMode.parse(serverXml.getAttribute("Mode"));
		// Unavailable until the new handler below has loaded; a reload failing part way must not
		// leave the flag of the previous run.
		_available = false;
		// The handler being replaced would keep its scheduled services running.
		if (_serverHandler != null)
			_serverHandler.stopScheduledExecutors();
		// The reference is replaced before loading. If a later step throws, this new handler stays
		// and the flag stays false, so update refuses until startup is called directly.
		_serverHandler = ServerHandlerFactory.createInstance();
		_serverHandler.initialize(serverXml);
		try {
			_serverHandler.loadConfiguration();
		} catch (Exception ex) {
			throw new DSAServerException(DSStatus.InvalidConfigFile("Parsing Server Configuration Error."), ex);
		}

		// Cleared only after the configuration has loaded, so a failed load leaves the cache
		// untouched.
		ParamCache.clear();

		_serverHandler.update();
		_available = true;
	}

	public static synchronized boolean hasUpdate() {
		if (!_available)
			throw new DSAServerException(DSStatus.ServerUnavailable());
		if (!_serverHandler.isAutoUpdate())
			return false;
		return _serverHandler.hasUpdate();
	}

	/**
	 * A reload is only allowed when the last startup has succeeded, since it reuses SERVER_ROOT from
	 * that run.
	 */
	public static synchronized void update() {
		if (!_available)
			throw new DSAServerException(DSStatus.ServerUnavailable());
		// startup locks the same class monitor, which Java lets this thread re-enter.
		Server.startup(SERVER_ROOT);
	}

	/**
	 * Names matching DefaultApplicationEnum are answered without the handler; any other name needs
	 * a handler created by startup.
	 */
	public static synchronized IApplication getApplication(String appName) {
		DefaultApplicationEnum app = DefaultApplicationEnum.findApplication(appName);
		if (app != null)
			return app.getApplication();
		return _serverHandler.getApplication(appName);
	}

	public static final synchronized IServerHandler getServerHandler() {
		return _serverHandler;
	}

	/**
	 * Get isAutoUpdate setting.
	 */

	public static final boolean isAutoUpdate() {
		// Unlike the synchronized methods above, these delegates take no lock and check no
		// availability flag.
		return _serverHandler.isAutoUpdate();
	}

	public static final List<String> listLoadBalance() {
		return _serverHandler.listLoadBalance();
	}

	public static final String getUpdateAppDeployURL() {
		return _serverHandler.getUpdateAppDeployURL();
	}

	public static final String getUpdateComponentURL() {

		return _serverHandler.getUpdateComponentURL();
	}

	public static final Element getSMAuthSetup() {
		return _serverHandler.getSMAuthSetup();
	}

	public static final Object getArgument(String propertyName) {
		return null;
	}

	public static final void finishRequest() {
		// The null check lets this be called before the first startup without effect.
		if (_serverHandler != null)
			_serverHandler.finished();
	}

	public static final String getDsnsURL() {
		// An empty DsnsURL in server.xml falls back to the built-in default.
		if (DSNS_URL.isEmpty())
			return DEFAULT_DSNS_URL;
		return DSNS_URL;
	}
	
}
