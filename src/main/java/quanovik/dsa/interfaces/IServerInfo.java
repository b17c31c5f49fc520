/*
 * Exposes server information as key-value pairs, read one by key or all as keys and values.
 */
package quanovik.dsa.interfaces;

import java.util.Collection;
import java.util.Set;

public interface IServerInfo {
	Object get(String key);
	Set<String> keys();
	Collection<Object> values();
}
