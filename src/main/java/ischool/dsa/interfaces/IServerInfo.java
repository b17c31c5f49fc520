/*
 * Read-only key-value view of server information: lookup, keys and values.
 */
package ischool.dsa.interfaces;

import java.util.Collection;
import java.util.Set;

public interface IServerInfo {
	public Object get(String key);
	public Set<String> keys();
	public Collection<Object> values();
 }
