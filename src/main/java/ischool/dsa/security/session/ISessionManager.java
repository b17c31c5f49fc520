package ischool.dsa.security.session;

import ischool.dsa.interfaces.IUserInfo;

import java.util.Properties;

/**
 * The session store of one contract. Instances keep no session state themselves.
 */
public interface ISessionManager {

	/**
	 * @return the user of the session, or null when it is unknown or expired.
	 */
	IUserInfo getSession(String sessionId);

	/**
	 * Stores the user under a new session id and returns that id.
	 */
	String createSession(IUserInfo user);

	/**
	 * @return the session's properties, empty when it has none.
	 */
	Properties getProperties(String sessionId);

	/**
	 * SessionAgent.saveProperties passes the whole set it loaded and changed, not only the changed
	 * keys.
	 */
	void setProperties(String sessionId, Properties properties);
}
