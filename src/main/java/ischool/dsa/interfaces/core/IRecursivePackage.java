package ischool.dsa.interfaces.core;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * An interface represents a  recursive package which means that a package in DSA could has a package set as its child package . 
 */
public interface IRecursivePackage 
{
	/**
	 * Returns the package entity of this package.
	 * @return
	 */
	PackageEntity getPackageEntity();
	
	/**
	 * Returns all child packages of this package.
	 * @return
	 */
	ArrayList<IRecursivePackage> getChildPackages();
	
	/**
	 * Returns the child service of this package (does not recursive).
	 * @return
	 */
	ArrayList<ServiceEntity> getChildServices();
	
	/**
	 * Returns the child service of this package 
	 * @param recursive: 
	 * @return
	 */
	ArrayList<ServiceEntity> getChildServices(boolean recursive);
	
	/**
	 * Returns the child package of this package 
	 * @param recursive: 
	 * @return
	 */
	ArrayList<PackageEntity> getChildPackages(boolean recursive);
	
	/**
	 * Add a child service into this package.
	 * @param serviceEntity
	 */
	void addChildService(ServiceEntity serviceEntity);
	/**
	 * Add a child package into this package.
	 * @param childPackage
	 */
	void addChildPackage(IRecursivePackage childPackage);
	/**
	 * Find the child package by a package name
	 * @param packageName
	 * @return
	 */
	IRecursivePackage selectPackage(String packageName);
	/**
	 * Find the child service by a service name.
	 * @param serviceName
	 * @return
	 */
	ServiceEntity selectService(String serviceName);
	/**
	 * Format the stored infos of this package into a XML element.
	 * @return
	 */
	Element toXML();
	/**
	 * Collect all service name and format them into a XML element.
	 * @return
	 */
	Element listServiceNameElement();
	/**
	 * Format the stored infos of this package into a XML element for DSA3.0 instance
	 * @return
	 */
	Element toDsa30Xml();
	
	/**
	 * Flat listings of every service and package, alongside the tree-shaped accessors above.
	 */
	List<ServiceEntity> listAllServices();
	List<PackageEntity> listAllPackages();
}
