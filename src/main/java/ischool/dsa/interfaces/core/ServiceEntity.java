package ischool.dsa.interfaces.core;

import ischool.dsa.utility.SqlHelper;
import ischool.dsa.utility.XmlHelper;
import ischool.dsa.utility.XmlUtil;

import org.w3c.dom.Element;

/**
 * A data source to build a {@link IService} instance.
 */
public class ServiceEntity 
{	
	private String _name;
	private String _fullName;
	private String _definition;
	private String _source;
	private String _mandatoryResponseType;
	private String _defaultResponseType;
	private String _contractName;
	private boolean _override; 
	
	/**
	 * Creates an instance by name, full name and default definition.
	 * @param name
	 * @param fullName
	 * @param file
	 */
	public ServiceEntity(String name, String fullName, String file)
	{
		_name = name;
		_fullName = fullName;
		_definition = file;
		// New entities start with source "Self" and empty response types and contract name;
		// override stays false until setOverride is called.
		_source = "Self";
		_contractName = "";
		setMandatoryResponseType("");
		setDefaultResponseType("");
	}	
	
	public String getName() {return _name;}
	public String getFullName() {return _fullName;}
	/**
	 * Returns the XML definition element of this ServiceEntity instance.
	 * @return
	 */
	public Element getDefinition() 
	{
		// Null and empty definitions both return null, and every other value is reparsed on each
		// call.
		if(_definition == null){ return null; }
		if(_definition.equals("")){ return null; }		
		return XmlHelper.parseXml(_definition); 
	}
	
	/**
	 * Returns the definition of this ServiceEntity instance.
	 * @return
	 */
	public String getDefinitionString()
	{
		return SqlHelper.getString(_definition);
	}
	
	public String getSource()
	{
		return _source;
	}
	
	public void setSource(String source)
	{
		_source = source;
	}
	
	/**
	 * Returns an empty string, never null, when there is no definition or no ServiceDescription.
	 */
	public String getUsage()
	{
		Element sd = getServiceDescription();
		if(sd == null){ return ""; }
		return XmlUtil.getElementText(sd,"Usage");
	}	
	
	public Element getServiceDescription()
	{
		// These section getters each reparse the whole definition, so repeated calls repeat the
		// parsing work.
		Element file = getDefinition();
		if(file == null){ return null; }
		return XmlUtil.selectElement(file,"ServiceDescription");
	}
	
	public Element getServiceHelp()
	{
		Element file = getDefinition();
		if(file == null){ return null; }
		return XmlUtil.selectElement(file,"ServiceHelp");
	}	
	
	public Element getAccessControl()
	{
		Element file = getDefinition();
		if(file == null){ return null; }
		return XmlUtil.selectElement(file,"AccessControl");
	}
	
	/**
	 * Sets mandatory response type of this service.
	 * @param _mandatoryResponseType
	 */
	public void setMandatoryResponseType(String _mandatoryResponseType) 
	{
		this._mandatoryResponseType = _mandatoryResponseType;
	}
	
	/**
	 * Returns mandatory response type of this service.
	 * @return
	 */
	public String getMandatoryResponseType()
	{
		return _mandatoryResponseType;
	}
	
	/**
	 * Sets default Response type of this service.
	 * @param _defaultResponseType
	 */
	public void setDefaultResponseType(String _defaultResponseType) {
		this._defaultResponseType = _defaultResponseType;
	}
	
	public String getDefaultResponseType()
	{
		return _defaultResponseType;
	}
	
	public String getBelongContractName()
	{
		if(_contractName == null){return "";}
		return _contractName;
	}
	
	private void setBelongContractName(String contractName)
	{
		_contractName = contractName;
	}

	/**
	 * Private so override can only be switched on, through the static setOverride; nothing shown
	 * resets it to false.
	 */
	private void setOverride(boolean _override) {
		this._override = _override;
	}

	public boolean isOverride() {
		return _override;
	}
	
	/**
	 * Sets belong contract name of this service.
	 * @param serviceEntity
	 * @param contractName
	 */
	public static void setBelongContractName(ServiceEntity serviceEntity,String contractName)
	{
		serviceEntity.setBelongContractName(contractName);
	}
	
	/**
	 * Override the service by the certain service entity.
	 * @param serviceEntity
	 */
	public static void setOverride(ServiceEntity serviceEntity)
	{
		serviceEntity.setOverride(true);		
	}
	
	

}
