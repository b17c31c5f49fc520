/*
 * Contract for the handler that Server drives: initialize receives the parsed server.xml root,
 * then loadConfiguration and update run, and stopScheduledExecutors is called on a handler before
 * Server replaces it. Beyond that lifecycle it exposes the server configuration, the auto-update
 * settings with their URLs and credentials, the load-balance list and log setup. It also covers
 * properties and contract parameters, key pairs, server connections and a memory-access object.
 */
package ischool.dsa.server.handler;

import ischool.dsa.application.IApplication;
import ischool.dsa.debug.log.config.LogConfig;
import ischool.dsa.interfaces.dma.IDsaMemoryAccess;

import java.security.KeyPair;
import java.sql.Connection;
import java.util.List;

import org.w3c.dom.Element;

public interface IServerHandler {

	void initialize(Element serverXml);

	/**
	 * Server.finishRequest calls this, and only when a handler exists.
	 */
	void finished();

	IApplication getApplication(String appName);

	List<IApplication> listApplications();
	
	
	void saveConfiguration();

	void setConfiguration(Element configuration);

	void resetConfiguration();

	void loadConfiguration();

	Element getConfiguration();

	/**
	 * Server.hasUpdate asks this only when the server is available and isAutoUpdate is true.
	 */
	boolean hasUpdate();

	/**
	 * Server.startup calls this last, after ParamCache is cleared; the server becomes available
	 * only if it returns.
	 */
	void update();
	
	Element getServerXML();
	
	boolean isAutoUpdate();

	void setAutoUpdate(boolean AutoUpdate);

	List<String> listLoadBalance();

	void setLoadBalance(List<String> LoadBalance);

	String getUpdateAppDeployURL();

	void setUpdateAppDeployURL(String UpdateAppDeployURL);

	String getUpdateAppDeployUser();

	void setUpdateAppDeployUser(String UpdateAppDeployUser);

	String getUpdateAppDeployPwd();

	void setUpdateAppDeployPwd(String UpdateAppDeployPwd);

	String getUpdateComponentUser();

	void setUpdateComponentUser(String UpdateComponentUser);

	String getUpdateComponentPwd();

	void setUpdateComponentPwd(String UpdateComponentPwd);

	String getUpdateComponentURL();

	void setUpdateComponentURL(String UpdateComponentURL);

	void setLogConfig(Element logConfig);

	LogConfig getLogConfig();

	Element reportServerConnection();

	void releaseServerConnection();

	String getServerConnectionDriver();
	
	Element getSMAuthSetup();

	void setSMAuthSetup(Element smAuthSetup);

	Element getPropertyElement(String name);

	String getPropertyText(String name);

	void setPropertyElement(String name, Element value);

	void setPropertyText(String name, String value);

	void setContractParam(String applicationName, String contractName, String paramName, String paramValue);

	String getContractParam(String applicationName, String contractName, String paramName);

	KeyPair getContractKeyPair(String applicationName, String contractName);
	
	KeyPair getApplicationKeyPair(String appName);

	String getServletMapping();

	Element getServerConnectionElement();

	void onServerConnectionError(Connection conn);
	
	/**
	 * Both overloads take the caller, which only names the connection in reportServerConnection;
	 * callers may pass anything.
	 */
	Connection getServerConnection(Object caller);

	Connection getServerConnection(Object caller, int level);

	void closeServerConnection(Connection conn);

	IDsaMemoryAccess getMemoryAccess();
	
	int getThreadPoolCount();

	void startScheduledExecutors();
	
	/**
	 * Called on the outgoing handler at each startup, before its replacement is created.
	 */
	void stopScheduledExecutors();
}
