/*
 * Collects facts about the calling client of one HTTP request into a map that can be read by key
 * through both IClientInfo interfaces it implements. Only IPAddress is filled in.
 */
package ischool.dsa.core;

import ischool.dsa.interfaces.IClientInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Client facts of one request; "IPAddress" is the X-Forwarded-For header, else the remote address.
 */
public class ClientInfo implements IClientInfo, quanovik.dsa.interfaces.IClientInfo
{
	private Map<String, Object> _values = new HashMap<String, Object>();

	public ClientInfo(HttpServletRequest request)
	{
		// The header is stored whole, so behind several proxies the value can be a comma-separated
		// list of addresses.
		String ip = request.getHeader("X-Forwarded-For");
		_values.put("IPAddress", ip == null ? request.getRemoteAddr() : ip);
	}

	public Object get(String key) { return _values.get(key); }

	public Set<String> keys() { return _values.keySet(); }

	public Collection<Object> values() { return _values.values(); }
}
