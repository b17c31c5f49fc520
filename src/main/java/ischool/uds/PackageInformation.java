/*
 * Holds a named package and its services, adding a service only when none with the same name
 * exists and finding services by exact name.
 */
package ischool.uds;

import java.util.ArrayList;
import java.util.List;

public class PackageInformation {

	private String _name;
	private List<ServiceInformation> _services;
	
	
	/**
	 * Keeps the given list itself rather than a copy, so put also changes the caller's list.
	 */
	public PackageInformation(String name,List<ServiceInformation> services)
	{
		_name=name;
		_services=services;
	}
	
	public PackageInformation(String name)
	{
		_name=name;
		_services=new ArrayList<ServiceInformation>();
	}
	
	public List<ServiceInformation> listService()
	{
		return _services;
	}
	
	
	public void put(ServiceInformation info){
		if(!contains(info))
			_services.add(info);
	}
	
	public boolean contains(ServiceInformation info){
		for(ServiceInformation i:_services){
			if(i.getName().equals(info.getName()))
				return true;			
		}
		return false;
	}
	
	public ServiceInformation getService(String serviceName)
	{
		for(ServiceInformation v:_services){
			if(v.getName().equals(serviceName)){
				return v;
			}
		}
		// Returns null when no service matches.
		return null;
	}

	public String getName() {
		return _name;
	}
}
