/*
 * Builds a package tree from the packages and services of a UDS contract, or wraps a tree already
 * built, and answers every IRecursivePackage call by delegating to that tree. The first
 * constructor fills a PackageHandler and keeps the tree it creates. Changes made through
 * addChildService or addChildPackage go to that wrapped tree.
 */
package ischool.dsa.sharedservices.uds;

import ischool.dsa.core.services.PackageHandler;
import ischool.dsa.interfaces.core.IRecursivePackage;
import ischool.dsa.interfaces.core.PackageEntity;
import ischool.dsa.interfaces.core.ServiceEntity;
import ischool.dsa.utility.XmlHelper;
import ischool.uds.ContractInformation;
import ischool.uds.PackageInformation;
import ischool.uds.ServiceInformation;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The package tree of a UDS contract; every member is answered by the wrapped tree.
 */
public class UDSRecursivePackage implements IRecursivePackage {

	/**
	 * The wrapped tree, set once in either constructor and never replaced.
	 */
	private IRecursivePackage _package;

	/**
	 * One package entity per UDS package (full dotted name) and one service entity per enabled
	 * service, named package + "." + service.
	 */
	public UDSRecursivePackage(ContractInformation contract) {
		PackageHandler ph = new PackageHandler();
		for (PackageInformation pi : contract.listPackage()) {
			String fullName = pi.getName();
			// The short name is the text after the last dot, so a.b.c gives c. A name without a
			// dot gives lastIndexOf -1, so substring(0) keeps the whole name.
			ph.addPackage(new PackageEntity(fullName.substring(fullName.lastIndexOf('.') + 1), fullName));
			for (ServiceInformation si : pi.listService()) {
				// Disabled services are left out of the tree, though their package is still added.
				if (si.isEnabled())
					ph.addService(new ServiceEntity(si.getName(), fullName + "." + si.getName(),
							XmlHelper.convertToString(si.getDefinition())));
			}
		}
		// The tree is created only after every package and service is in the handler.
		_package = ph.createRecursivePackage();
	}

	/**
	 * Wraps an existing tree as it is, without copying it.
	 */
	public UDSRecursivePackage(IRecursivePackage recursivePackage) {
		_package = recursivePackage;
	}

	@Override
	public PackageEntity getPackageEntity() {
		return _package.getPackageEntity();
	}

	@Override
	public ArrayList<IRecursivePackage> getChildPackages() {
		return _package.getChildPackages();
	}

	@Override
	public ArrayList<ServiceEntity> getChildServices() {
		return _package.getChildServices();
	}

	@Override
	public ArrayList<ServiceEntity> getChildServices(boolean recursive) {
		return _package.getChildServices(recursive);
	}

	@Override
	public ArrayList<PackageEntity> getChildPackages(boolean recursive) {
		return _package.getChildPackages(recursive);
	}

	@Override
	public void addChildService(ServiceEntity serviceEntity) {
		// Changes the wrapped tree directly, since no separate copy is kept.
		_package.addChildService(serviceEntity);
	}

	@Override
	public void addChildPackage(IRecursivePackage childPackage) {
		_package.addChildPackage(childPackage);
	}

	@Override
	public IRecursivePackage selectPackage(String packageName) {
		return _package.selectPackage(packageName);
	}

	@Override
	public ServiceEntity selectService(String serviceName) {
		return _package.selectService(serviceName);
	}

	@Override
	public Element toXML() {
		return _package.toXML();
	}

	@Override
	public Element listServiceNameElement() {
		return _package.listServiceNameElement();
	}

	@Override
	public Element toDsa30Xml() {
		return _package.toDsa30Xml();
	}

	@Override
	public List<ServiceEntity> listAllServices() {
		return _package.listAllServices();
	}

	@Override
	public List<PackageEntity> listAllPackages() {
		return _package.listAllPackages();
	}
}
