/*
 * Holds an authenticated user's name, level, roles and properties, and where the authentication
 * came from: method, server, application and contract. It also holds a timeout and an optional
 * absolute expiry. The public constructor stamps the origin from a contract and the local server.
 * fromElement rebuilds an instance from the XML that toElement writes, going through the private
 * constructor, and extend hands the copying to UserInfoHelper.
 */
package ischool.dsa.core;

import ischool.dsa.contract.IContract;
import ischool.dsa.interfaces.IUserInfo;
import ischool.dsa.server.Server;
import ischool.dsa.utility.Converter;
import ischool.dsa.utility.UserInfoHelper;
import ischool.dsa.utility.XmlUtil;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * The authenticated user. Only names are kept from the contract, so that sessions can store it
 * serialised. The XML form (toElement/fromElement) is the &lt;UserInfo&gt; of DS.Base.Connect headers
 * and of stored sessions.
 */
public class UserInfo implements IUserInfo, IExtendUserInfo, quanovik.dsa.interfaces.IUserInfo, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The name and level start as empty strings. The origin fields are set only by the public
	 * constructor or by fromElement.
	 */
	private String _userName = "";
	private String _authenticLevel = "";
	private String _authMethod;
	private String _authServerName;
	private String _authAppName;
	private String _authContractName;
	/**
	 * The timeout is copied from the contract's CertificateSetup and round-trips through XML as
	 * decimal text, for example 20 is written as Timeout 20.
	 */
	private int _timeout;
	private Date _expired;
	/**
	 * This starts as true. Only fromElement can change it, from the Extendable attribute, and
	 * allowExtendExpired reports it.
	 */
	private boolean _extendable = true;
	private Set<String> _roles = new HashSet<String>();
	private Properties _properties = new Properties();

	public UserInfo(IContract contract, String authMethod)
	{
		_authMethod = authMethod;
		_authServerName = Server.SERVER_NAME;
		_authAppName = contract.getApplicationName();
		_authContractName = contract.getName();
		// The timeout is copied as an int when the object is built, so later changes to the
		// contract's setup do not reach this user.
		_timeout = contract.getCertificateSetup().getTimeout();
	}

	private UserInfo()
	{
	}

	public void setUserName(String userName) { _userName = userName; }
	public void setAuthenticLevel(String authenticLevel) { _authenticLevel = authenticLevel; }
	/**
	 * Roles are kept in a set, so a role added twice is kept once. Passing a null collection
	 * throws NullPointerException from addAll.
	 */
	public void addRoles(Collection<String> roles) { _roles.addAll(roles); }

	public void setProperties(Properties properties)
	{
		// A fresh Properties receives the entries of the argument, so later changes to the
		// argument do not alter this user. putAll copies entries only, not the argument's
		// defaults.
		_properties = new Properties();
		_properties.putAll(properties);
	}

	public void setProperty(String key, String value) { _properties.setProperty(key, value); }
	public void setExpired(Date expired) { _expired = expired; }

	public String getUserName() { return _userName; }
	public String getAuthenticLevel() { return _authenticLevel; }
	/**
	 * getRoles and getProperties return the live collections, so any change made through them
	 * changes this user.
	 */
	public Set<String> getRoles() { return _roles; }
	public Properties getProperties() { return _properties; }
	public String getAuthServerName() { return _authServerName; }
	public String getAuthAppName() { return _authAppName; }
	public String getAuthContractName() { return _authContractName; }
	public int getTimeout() { return _timeout; }
	public Date getExpired() { return _expired; }
	public String getAuthMethod() { return _authMethod; }
	public boolean allowExtendExpired() { return _extendable; }

	/**
	 * No public key is kept for a user.
	 */
	public Element getPublicKeyInfo() { return null; }

	/**
	 * This user as a user of the contract that extends the one which certified it.
	 */
	public IUserInfo extend(IContract contract, Element securityToken)
	{
		return UserInfoHelper.cloneUserInfo(this, contract, securityToken);
	}

	public Element toElement()
	{
		Element root = XmlUtil.createElement("UserInfo");
		root.setAttribute("Extendable", String.valueOf(_extendable));
		XmlUtil.addElement(root, "UserName", _userName);
		XmlUtil.addElement(root, "AuthenticLevel", _authenticLevel);
		XmlUtil.addElement(root, "AuthMethod", _authMethod);
		XmlUtil.addElement(root, "AuthServerName", _authServerName);
		XmlUtil.addElement(root, "AuthAppName", _authAppName);
		XmlUtil.addElement(root, "AuthContractName", _authContractName);
		XmlUtil.addElement(root, "Timeout", String.valueOf(_timeout));
		// Expired is epoch milliseconds, empty when there is no absolute expiry.
		XmlUtil.addElement(root, "Expired", _expired == null ? "" : String.valueOf(_expired.getTime()));
		Element roles = XmlUtil.addElement(root, "Roles");
		for (String role : _roles)
			XmlUtil.addElement(roles, "Role", role);
		Element props = XmlUtil.addElement(root, "Properties");
		// stringPropertyNames lists only keys whose key and value are both Strings. Each one is
		// written as a Property element whose Name attribute holds the key and whose text holds
		// the value.
		for (String key : _properties.stringPropertyNames())
			XmlUtil.addElement(props, "Property", _properties.getProperty(key)).setAttribute("Name", key);
		return root;
	}

	public static UserInfo fromElement(Element element)
	{
		// The private constructor leaves every origin field null until the elements below are
		// read.
		UserInfo user = new UserInfo();
		user._extendable = Converter.toBoolean(element.getAttribute("Extendable"), true);
		user._userName = XmlUtil.getElementText(element, "UserName");
		user._authenticLevel = XmlUtil.getElementText(element, "AuthenticLevel");
		user._authMethod = XmlUtil.getElementText(element, "AuthMethod");
		user._authServerName = XmlUtil.getElementText(element, "AuthServerName");
		user._authAppName = XmlUtil.getElementText(element, "AuthAppName");
		user._authContractName = XmlUtil.getElementText(element, "AuthContractName");
		user._timeout = Converter.toInteger(XmlUtil.getElementText(element, "Timeout"), 0);
		String expired = XmlUtil.getElementText(element, "Expired");
		if (!expired.isEmpty())
			user._expired = new Date(Long.parseLong(expired));
		for (Element role : XmlUtil.selectElements(XmlUtil.selectElement(element, "Roles"), "Role"))
			user._roles.add(role.getTextContent());
		for (Element prop : XmlUtil.selectElements(XmlUtil.selectElement(element, "Properties"), "Property"))
			user._properties.setProperty(prop.getAttribute("Name"), prop.getTextContent());
		return user;
	}
}
