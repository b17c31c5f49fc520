/*
 * Read-only key-value view of client information: lookup, keys and values.
 */
package ischool.dsa.interfaces;

import java.util.Collection;
import java.util.Set;

public interface IClientInfo {
	public Object get(String key);
	public Set<String> keys();
	public Collection<Object> values();
 }
