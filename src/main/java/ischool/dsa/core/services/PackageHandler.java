package ischool.dsa.core.services;

import ischool.dsa.interfaces.core.IRecursivePackage;
import ischool.dsa.interfaces.core.PackageEntity;
import ischool.dsa.interfaces.core.ServiceEntity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Packages and services of a contract keyed by full name; "." is the root package. A later
 * entry with the same full name replaces the earlier one.
 */
public class PackageHandler
{
	/**
	 * LinkedHashMap keeps insertion order, which RecursivePackage uses to order children.
	 * Replacing an existing key keeps its first position.
	 */
	private Map<String, PackageEntity> _packages = new LinkedHashMap<String, PackageEntity>();
	private Map<String, ServiceEntity> _services = new LinkedHashMap<String, ServiceEntity>();

	public void addPackage(PackageEntity packageEntity)
	{
		_packages.put(packageEntity.getFullName(), packageEntity);
	}

	public void addService(ServiceEntity serviceEntity)
	{
		// The newcomer is marked as an override before it takes the earlier entry's place.
		if (_services.containsKey(serviceEntity.getFullName()))
			ServiceEntity.setOverride(serviceEntity);
		_services.put(serviceEntity.getFullName(), serviceEntity);
	}

	/**
	 * Returns null when there is no service of that full name.
	 */
	public ServiceEntity getService(String fullname)
	{
		return _services.get(fullname);
	}

	public IRecursivePackage createRecursivePackage()
	{
		return new RecursivePackage(this);
	}

	Collection<PackageEntity> getPackages() { return _packages.values(); }

	Collection<ServiceEntity> getServices() { return _services.values(); }
}
