/*
 * Declares the engine operations on the contract, package and service hierarchy modelled by
 * ContractInformation, PackageInformation and ServiceInformation. Each level can be created,
 * renamed, removed and enabled; contract and service definitions can be read or replaced,
 * contracts moved in and out of the recycle bin, and a service invoked with an IServiceContext.
 * UDSFactory hands out an instance bound to a JDBC connection.
 */
package ischool.uds;

import ischool.dsa.interfaces.IServiceContext;

import org.w3c.dom.Element;

public interface IUDSEngine {
	void createContract(String version, Element contractDesc) ;
	Element getContractDefinition(String contract);
	void removeContract(String contractName);    
	void renameContract(String originName, String newName);
	void setContractEnabled(String contractName, boolean status);
	ContractInfoCollection listContract();
	void setContractDefinition(String versionName, Element contractDesc);
	void createPackage(String contractName, String packageName);
	void removePackage(String contractName,String packageName);
	void renamePackage(String contractName,String oldPackageName, String newPackageName);
	void createService(String contractName,String packageName, String serviceName, Element spec);
	void setServiceDefinition(String contractName,String packageName,String serviceName,Element serviceDef);
	void renameService(String contractName, String packageName, String oldServiceName, String newServiceName) ;
	void removeService(String contractName,String packageName,String serviceName);
	void setServiceEnabled(String contractName,String packageName,String serviceName,boolean enabled);
	ContractInformation getServiceInContract(String contract, String packageName, String serviceName);
	ContractInformation getContractInfo(String contractName);
	ContractInformation getContractInfo(String contractName, boolean inRecycleBin);	
	void invoke(String contractName, String packageName, String serviceName, IServiceContext context);
	void setContract(Element contractDesc);
	void setContractRecycle(String contractName, boolean inRecycleBin);
}
