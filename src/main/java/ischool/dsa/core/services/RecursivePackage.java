/*
 * Builds a tree of packages and services from the flat, full-name-keyed maps of a PackageHandler,
 * then answers lookups and XML listings by walking that tree depth first. The public constructor
 * makes the instance itself the root and links every other node in two passes, while the private
 * constructor only wraps an entity for a child node. The child lists are handed out directly, so
 * the addChild methods and callers of getChildPackages() or getChildServices() change the same
 * lists.
 */
package ischool.dsa.core.services;

import ischool.dsa.interfaces.core.IRecursivePackage;
import ischool.dsa.interfaces.core.PackageEntity;
import ischool.dsa.interfaces.core.ServiceEntity;
import ischool.dsa.utility.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The package tree of a PackageHandler, rooted at ".". A package or service whose parent package
 * is not registered hangs under the root.
 * XML forms: toXML() is &lt;Package Name FullName&gt; holding &lt;Service Name FullName&gt;&lt;Usage/&gt;
 * and nested &lt;Package&gt;; listServiceNameElement() is &lt;Services&gt;&lt;Service&gt;fullname...;
 * toDsa30Xml() is &lt;Package Name=fullname&gt; holding one &lt;Service Name=fullname&gt;&lt;Usage/&gt;
 * per service of the whole subtree.
 */
public class RecursivePackage implements IRecursivePackage
{
	private PackageEntity _entity;
	private ArrayList<IRecursivePackage> _packages = new ArrayList<IRecursivePackage>();
	private ArrayList<ServiceEntity> _services = new ArrayList<ServiceEntity>();

	public RecursivePackage(PackageHandler handler)
	{
		// This map goes from full name to tree node, so that parents can be found by name while
		// nodes are linked.
		Map<String, RecursivePackage> nodes = new HashMap<String, RecursivePackage>();
		// Every node is created before any linking is done, so a package listed before its parent
		// still finds that parent.
		for (PackageEntity pe : handler.getPackages()) {
			if (pe.getFullName().equals("."))
				_entity = pe;
			else
				nodes.put(pe.getFullName(), new RecursivePackage(pe));
		}
		// When no "." package is registered, a root named "." is made here to stand in for it.
		if (_entity == null)
			_entity = new PackageEntity(".", ".");
		// Registering this node under "." makes it the fallback parent that parentOf returns.
		nodes.put(".", this);

		// Each package is attached once, in the handler's insertion order, and that order becomes
		// the order of children in the tree.
		for (PackageEntity pe : handler.getPackages()) {
			if (!pe.getFullName().equals("."))
				parentOf(nodes, pe.getFullName()).addChildPackage(nodes.get(pe.getFullName()));
		}
		// Services are attached after all packages are linked, each to the package named by
		// everything before the last dot of its full name.
		for (ServiceEntity se : handler.getServices())
			parentOf(nodes, se.getFullName()).addChildService(se);
	}

	private RecursivePackage(PackageEntity entity)
	{
		_entity = entity;
	}

	private static RecursivePackage parentOf(Map<String, RecursivePackage> nodes, String fullName)
	{
		// For "a.b.c" the parent key is "a.b". If "a.b" is not registered, the node goes under the
		// root, not under "a". A name with no dot, or with its only dot at index 0, also goes
		// under the root.
		int dot = fullName.lastIndexOf('.');
		RecursivePackage parent = dot > 0 ? nodes.get(fullName.substring(0, dot)) : null;
		return parent == null ? nodes.get(".") : parent;
	}

	public PackageEntity getPackageEntity() { return _entity; }

	public ArrayList<IRecursivePackage> getChildPackages() { return _packages; }

	public ArrayList<ServiceEntity> getChildServices() { return _services; }

	public ArrayList<ServiceEntity> getChildServices(boolean recursive)
	{
		// The result starts as a copy of the direct services, then adds each child's subtree in
		// order, giving a depth-first pre-order list. Changing the returned list leaves the tree
		// untouched.
		ArrayList<ServiceEntity> list = new ArrayList<ServiceEntity>(_services);
		if (recursive) {
			for (IRecursivePackage p : _packages)
				list.addAll(p.getChildServices(true));
		}
		return list;
	}

	public ArrayList<PackageEntity> getChildPackages(boolean recursive)
	{
		// Each child's entity comes before its own descendants. This package's own entity is not
		// included.
		ArrayList<PackageEntity> list = new ArrayList<PackageEntity>();
		for (IRecursivePackage p : _packages) {
			list.add(p.getPackageEntity());
			if (recursive)
				list.addAll(p.getChildPackages(true));
		}
		return list;
	}

	public void addChildService(ServiceEntity serviceEntity) { _services.add(serviceEntity); }

	public void addChildPackage(IRecursivePackage childPackage) { _packages.add(childPackage); }

	/**
	 * Finds this package or a descendant by full name; null when there is none.
	 */
	public IRecursivePackage selectPackage(String packageName)
	{
		// Matching is on full name, and the first match in depth-first order wins.
		if (_entity.getFullName().equals(packageName))
			return this;
		for (IRecursivePackage p : _packages) {
			IRecursivePackage found = p.selectPackage(packageName);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Finds a service of this subtree by full name; null when there is none.
	 */
	public ServiceEntity selectService(String serviceName)
	{
		// The whole subtree list is rebuilt on every call, so the cost grows with the subtree
		// size. The first service with a matching full name is returned.
		for (ServiceEntity s : getChildServices(true)) {
			if (s.getFullName().equals(serviceName))
				return s;
		}
		return null;
	}

	public Element toXML()
	{
		Element element = XmlUtil.createElement("Package");
		element.setAttribute("Name", _entity.getName());
		element.setAttribute("FullName", _entity.getFullName());
		// At each level, services are written before child packages, and the packages nest as they
		// do in the tree.
		for (ServiceEntity s : _services) {
			Element se = XmlUtil.addElement(element, "Service");
			se.setAttribute("Name", s.getName());
			se.setAttribute("FullName", s.getFullName());
			XmlUtil.addElement(se, "Usage", s.getUsage());
		}
		for (IRecursivePackage p : _packages)
			XmlUtil.appendElement(element, p.toXML());
		return element;
	}

	public Element listServiceNameElement()
	{
		Element root = XmlUtil.createElement("Services");
		for (ServiceEntity s : getChildServices(true))
			XmlUtil.addElement(root, "Service", s.getFullName());
		return root;
	}

	public Element toDsa30Xml()
	{
		Element root = XmlUtil.createElement("Package");
		root.setAttribute("Name", _entity.getFullName());
		for (ServiceEntity s : getChildServices(true)) {
			Element se = XmlUtil.addElement(root, "Service");
			se.setAttribute("Name", s.getFullName());
			XmlUtil.addElement(se, "Usage", s.getUsage());
		}
		return root;
	}

	public List<ServiceEntity> listAllServices() { return getChildServices(true); }

	public List<PackageEntity> listAllPackages()
	{
		List<PackageEntity> list = new ArrayList<PackageEntity>();
		// This package's own entity comes first, followed by every descendant package in
		// depth-first order.
		list.add(_entity);
		list.addAll(getChildPackages(true));
		return list;
	}
}
