package ischool.dsa.interfaces.dma.dictionary;

import java.util.Set;

/**
 * A global string to string map with no expiry.
 */
public interface IDictionaryAccess {

	/**
	 * @return "" when the key is absent.
	 */
	String get(String key);

	void set(String key, String value);

	Set<String> keySet();

	/**
	 * Varargs, so several keys can be removed in one call.
	 */
	void remove(String... keys);
}
