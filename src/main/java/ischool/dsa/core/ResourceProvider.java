package ischool.dsa.core;

import ischool.dsa.interfaces.IResourceProvider;
import ischool.dsa.utility.XmlUtil;
import quanovik.dsa.interfaces.IResourceFinder;

import org.w3c.dom.Element;

/**
 * The resources of one application: the child of &lt;Resources&gt; named by the key.
 */
public class ResourceProvider implements IResourceProvider, IResourceFinder
{
	private Element _resources;

	/**
	 * @param applicationName unused; resources are looked up in the given element only.
	 */
	public ResourceProvider(String applicationName, Element resources)
	{
		_resources = resources;
	}

	public Element get(String key)
	{
		return XmlUtil.selectElement(_resources, key);
	}

	public boolean contains(String key)
	{
		// Looked up again on each call; nothing is cached.
		return get(key) != null;
	}

	public Element find(String id)
	{
		// The IResourceFinder name for the same lookup by key.
		return get(id);
	}
}
