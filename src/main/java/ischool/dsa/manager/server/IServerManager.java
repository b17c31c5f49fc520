package ischool.dsa.manager.server;

/**
 * Reads and writes the application_params of this server's applications on a given connection.
 */
public interface IServerManager
{
	AppParamMap getApplicationParams(String appName);

	/**
	 * Adds or updates only the given entries; it never deletes parameters.
	 */
	void setApplicationParams(String appName, AppParamMap params);
}
