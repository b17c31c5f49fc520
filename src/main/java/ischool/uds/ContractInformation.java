/*
 * Describes one contract: its name, XML definition, packages, enabled flag and Usage text. A name
 * starting with "_!_" marks the contract as recycled; getName hides that prefix while getRealName
 * keeps it. Packages are de-duplicated by name on put and found by exact name.
 */
package ischool.uds;

import ischool.dsa.utility.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class ContractInformation {

	private String _name;
	private Element _definition;
	
	private List<PackageInformation> _packages;
	private String _usage;
	private boolean _enabled;
	
	public ContractInformation(String name,Element definition, List<PackageInformation> packages, boolean enabled)
	{
		_name=name;
		_definition=definition;
		_packages=packages;
		_enabled = enabled;
		// Usage is read once from the definition here, so later changes to the element do not
		// change what getUsage returns.
		_usage=XmlUtil.getElementText(_definition, "Usage");
	}
	

	public ContractInformation(String name, Element definition, boolean enabled)
	{
		_name=name;
		_definition=definition;
		// _usage is not set here, so getUsage returns null for contracts built this way.
		_packages=new ArrayList<PackageInformation>();
		_enabled = enabled;
	}
	
    public boolean isInRecycleBin(){    	
    	if(_name.startsWith("_!_")){
    		return true;
    	}
    	return false;
    }
    
    public String getRealName(){
    	return _name;
    }
    
	public void put(PackageInformation info){
		if(!contains(info))
			_packages.add(info);
	}
	
	public boolean contains(PackageInformation info){
		for(PackageInformation i:_packages){
			if(i.getName().equals(info.getName()))
				return true;			
		}
		return false;
	}
	
	
	public boolean contains(String packageName){
		for(PackageInformation i:_packages){
			if(i.getName().equals(packageName))
				return true;			
		}
		return false;
	}
	
	public String getName() {
		
		// Example: stored "_!_Grade" gives "Grade"; stored "Grade" comes back unchanged.
		if(isInRecycleBin())
			return _name.substring("_!_".length());
		else
			return _name;
	}

	public Element getDefinition() {
		return _definition;
	}
	
	public List<PackageInformation> listPackage()
	{
		return _packages;
	}

	public PackageInformation getPackage(String packageName) {
		for(PackageInformation v:_packages){
			if(v.getName().equals(packageName)){
				return v;
			}
		}
		return null;
	}
	/**
	 * 判斷 contracts 是否啟用
	 */
	public boolean isEnabled() {
		return _enabled;
	}


	public String getParentContractName() {
		// Returns the Extends attribute of the Authentication child, or "" when that child is
		// absent; DOM also gives "" for a missing attribute.
		Element e = getDefinition();
		e = XmlUtil.selectElement(e, "Authentication");
		if(e!=null)
			return e.getAttribute("Extends");
		return "";
	}


	public String getUsage() {
		return _usage;
	}

}
