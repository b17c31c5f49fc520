/*
 * Gives one session's properties to a service, loading them lazily through the session manager and
 * caching them in the agent. Every property call goes through getProperties, so the first reads
 * the store and later ones change the same object. saveProperties writes the whole object back,
 * and unsaved changes are lost.
 */
package ischool.dsa.security.session.agent;

import ischool.dsa.interfaces.ISessionAgent;
import ischool.dsa.security.session.ISessionManager;

import java.util.Properties;

/**
 * The agent of a session: its properties are read from the session's store on first use and
 * written back by saveProperties.
 */
public class SessionAgent implements ISessionAgent {

	private ISessionManager _manager;
	private String _sessionId;
	private Properties _properties;

	public SessionAgent(ISessionManager manager, String sessionId) {
		_manager = manager;
		_sessionId = sessionId;
	}

	@Override
	public String getSessionID() {
		return _sessionId;
	}

	@Override
	public void setProperty(String key, String value) {
		getProperties().setProperty(key, value);
	}

	@Override
	public String getProperty(String key) {
		return getProperties().getProperty(key);
	}

	@Override
	public void removeProperty(String key) {
		getProperties().remove(key);
	}

	@Override
	public Properties getProperties() {
		// Loaded at most once per agent; later changes by other requests to the same session are
		// not seen.
		if (_properties == null)
			_properties = _manager.getProperties(_sessionId);
		return _properties;
	}

	@Override
	public void saveProperties() {
		_manager.setProperties(_sessionId, getProperties());
	}
}
