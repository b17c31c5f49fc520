/*
 * Looks up XML resource elements by key and reports whether a key exists.
 */
package ischool.dsa.interfaces;

import org.w3c.dom.Element;

public interface IResourceProvider {
	public Element get(String key);
	public boolean contains(String key);

}
