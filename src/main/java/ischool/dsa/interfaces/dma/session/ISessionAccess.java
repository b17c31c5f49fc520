package ischool.dsa.interfaces.dma.session;

import ischool.dsa.interfaces.IUserInfo;

import java.util.Properties;

/**
 * A session is keyed by server, application, contract and session id; timeout is in minutes and
 * every lookup extends it. userinfo and properties are stored as given and must not be null.
 */
public interface ISessionAccess {

	/**
	 * @param userinfo Base64 of a serialised IUserInfo.
	 * @param properties Base64 of a serialised Properties, or "".
	 */
	String setSession(String serverName, String appName, String contract, String sessionid, int timeout, String userinfo, String properties);

	/**
	 * @return null when there is no such session.
	 */
	IUserInfo getUserInfo(String serverName, String appName, String contract, String sessionid, int timeout);

	/**
	 * Takes no key, so it works across all stored sessions rather than one.
	 */
	void clearExpiredSession();

	/**
	 * Removes the session id under every server, application and contract.
	 */
	void invalidSession(String sessionid);

	/**
	 * @return empty Properties when the session has none.
	 */
	Properties getSessionProperties(String server, String application, String contract, String sessionid, int timeout);

	/**
	 * Uses the same four-part key as setSession, and the timeout is in minutes.
	 */
	void setSessionProperties(String server, String application, String contract, String sessionid, int timeout, Properties properties);
}
