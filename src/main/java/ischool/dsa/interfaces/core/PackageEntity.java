package ischool.dsa.interfaces.core;

import ischool.dsa.utility.XmlHelper;

import org.w3c.dom.Element;

/**
 * A data source to build a {@link IRecursivePackage} instance.
 */
public class PackageEntity 
{
	private String _name;
	private String _definition;
	private String _fullName;
	private String _contractName;
	
	
	/**
	 * Sets the belong contract name of this entity.
	 * @param belongContractName
	 */
	private void setBelongContractName(String belongContractName)
	{		
		_contractName = belongContractName;
	}
	
	/**
	 * Returns the belong contract name of this entity.
	 * @return
	 */
	public String getBelongContractName()
	{
		// Callers always get a non-null name; an unset contract reads as an empty string.
		if(_contractName == null){return "";}
		return _contractName;
	}
	
	public String getName() { return _name; }
	/**
	 * Find the definition of this entity.
	 * @return
	 */
	public Element getDefinition() 
	{
		// Both null and empty definitions yield null instead of being handed to the parser, so
		// callers must check for null.
		if(_definition == null){ return null; }
		if(_definition.equals("")){ return null; }
		// The string is parsed again on every call, so each call returns a separate element.
		return XmlHelper.parseXml(_definition); 
	}
	
	public String getFullName() { return _fullName; }
	
	/**
	 * Creates an instance by name, full name and its definition string.
	 * @param name
	 * @param fullName
	 * @param definition
	 */
	public PackageEntity(String name,String fullName,String definition)
	{
		_name = name;
		_fullName = fullName;
		_definition = definition;
	}
	
	/**
	 * Creates an instance by name and full name, and uses default definition automatically.
	 * @param name
	 * @param fullName
	 */
	public PackageEntity(String name,String fullName)
	{
		_name = name;
		_fullName = fullName;
		// Every package built without a definition receives the same access-control skeleton with
		// empty Accept and Deny lists.
		_definition = createDefaultPackageDefinition();
	}
	
	/**
	 * Sets the belong contract name of the entity.
	 * @param pe
	 * @param belongContractName
	 */
	public static void setBelongContractName(PackageEntity pe,String belongContractName) { pe.setBelongContractName(belongContractName); }
	
	/**
	 * Creates a default XML package definition.
	 * @return
	 */
	public static String createDefaultPackageDefinition()
	{
		XmlHelper pkg = new XmlHelper("Package");
		//---------------- AccessControl ----------------------------//
		XmlHelper ac = pkg.addAsHelper("AccessControl");
		XmlHelper accept = ac.addAsHelper("Accept");
		accept.addElement("Roles");
		accept.addElement("Users");
		accept.addElement("IPs");
		XmlHelper deny = ac.addAsHelper("Deny");
		deny.addElement("Roles");
		deny.addElement("Users");
		deny.addElement("IPs");
		//---------------- AllowFeatures ----------------------------//
		XmlHelper feature = pkg.addAsHelper("AllowFeatures");
		// The default package allows exactly one feature, F001, under the "." path.
		feature.addElement(".", "Feature","F001"); 
		// The true argument is passed through to XmlHelper.toString when rendering the definition
		// text.
		return pkg.toString(true);
	}

}
