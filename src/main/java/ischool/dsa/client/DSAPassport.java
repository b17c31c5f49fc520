package ischool.dsa.client;

import ischool.dsa.exception.DSAServerException;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.PropertyUtil;
import ischool.dsa.utility.XmlUtil;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * A parsed passport: &lt;Passport Version= Encoding=&gt;&lt;Content&gt; with Issuer, Applicant, Scope,
 * UserName, Roles/Role and ExpireTime, then the signature of its version.
 */
public class DSAPassport
{
	/**
	 * The form of ExpireTime.
	 */
	public static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssXXX";

	private Element _passport;
	private Element _content;

	private DSAPassport(Element passport)
	{
		_passport = passport;
		_content = XmlUtil.selectElement(passport, "Content");
		// Content is required because every getter below reads from it.
		if (_content == null)
			throw new DSAServerException(DSStatus.CredentialInvalid("Invalid passport : missing Content."));
	}

	/**
	 * The passport is the first child element of the SecurityToken.
	 */
	public static DSAPassport parseFromSecurityToken(Element securityToken)
	{
		// Any children after the first are ignored.
		Element passport = XmlUtil.selectFirstElement(securityToken);
		if (passport == null)
			throw new DSAServerException(DSStatus.CredentialInvalid("Missing passport in SecurityToken."));
		return new DSAPassport(passport);
	}

	public static DSAPassport parseFromPassportToken(Element passport)
	{
		// The element is taken as the passport itself, not as a SecurityToken wrapping it.
		return new DSAPassport(passport);
	}

	/**
	 * The passport element itself, as signed.
	 */
	public Element getElement()
	{
		return _passport;
	}

	public String getVersion()
	{
		// An absent attribute reads as an empty string, as DOM getAttribute returns.
		return _passport.getAttribute("Version");
	}

	/**
	 * The default charset name of the server that signed the passport.
	 */
	public String getEncoding()
	{
		return _passport.getAttribute("Encoding");
	}

	/**
	 * The text a version 1.0 signature is made over.
	 */
	public String getContentText()
	{
		return PropertyUtil.toSimpleElementString(_content);
	}

	public String getSignature()
	{
		return XmlUtil.getElementText(_passport, "ds:Signature");
	}

	public String getIssuer()
	{
		return XmlUtil.getElementText(_content, "Issuer");
	}

	public String getApplicant()
	{
		return XmlUtil.getElementText(_content, "Applicant");
	}

	public String getScope()
	{
		return XmlUtil.getElementText(_content, "Scope");
	}

	public String getUserName()
	{
		return XmlUtil.getElementText(_content, "UserName");
	}

	public Set<String> getRoles()
	{
		Set<String> roles = new HashSet<String>();
		// A set, so duplicate roles collapse and order is lost; role text is not trimmed.
		for (Element role : XmlUtil.selectElements(XmlUtil.selectElement(_content, "Roles"), "Role"))
			roles.add(role.getTextContent());
		return roles;
	}

	public String getExpireTime()
	{
		// Text in TIME_FORMAT, where XXX is an ISO 8601 offset such as +08:00 or Z; it is returned
		// unparsed.
		return XmlUtil.getElementText(_content, "ExpireTime");
	}
}
