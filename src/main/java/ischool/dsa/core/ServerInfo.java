/*
 * Takes a snapshot of server facts for one request into an insertion-ordered map. The server name
 * and version come from Server, and the local address and port come from the connection the
 * request arrived on.
 */
package ischool.dsa.core;

import ischool.dsa.interfaces.IServerInfo;
import ischool.dsa.server.Server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Server facts of one request: "ServerName", "Version", "LocalAddress" and "LocalPort".
 */
public class ServerInfo implements IServerInfo
{
	/**
	 * A LinkedHashMap keeps keys() and values() in insertion order, with ServerName first.
	 */
	private Map<String, Object> _values = new LinkedHashMap<String, Object>();

	public ServerInfo(HttpServletRequest request)
	{
		_values.put("ServerName", Server.SERVER_NAME);
		_values.put("Version", Server.Version);
		_values.put("LocalAddress", request.getLocalAddr());
		// The port is stored as an autoboxed Integer, not as a String, so callers get a number
		// back from get.
		_values.put("LocalPort", request.getLocalPort());
	}

	public Object get(String key) { return _values.get(key); }

	public Set<String> keys() { return _values.keySet(); }

	public Collection<Object> values() { return _values.values(); }
}
