package ischool.dsa.security.session.agent;

import ischool.dsa.interfaces.ISessionAgent;

import java.util.Properties;

/**
 * The agent of a request without a session: its properties last for the request only.
 */
public class NoneSessionAgent implements ISessionAgent {

	private Properties _properties = new Properties();

	@Override
	public String getSessionID() {
		// Always empty, as there is no session to name.
		return "";
	}

	@Override
	public void setProperty(String key, String value) {
		// Properties rejects null keys and values with NullPointerException.
		_properties.setProperty(key, value);
	}

	@Override
	public String getProperty(String key) {
		return _properties.getProperty(key);
	}

	@Override
	public void removeProperty(String key) {
		_properties.remove(key);
	}

	@Override
	public Properties getProperties() {
		return _properties;
	}

	/**
	 * Nothing to save, since the properties end with this agent.
	 */
	@Override
	public void saveProperties() {
	}
}
