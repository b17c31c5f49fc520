package ischool.dsa.interfaces.core;

import ischool.dsa.interfaces.ISessionAgent;
import ischool.dsa.interfaces.IUserInfo;

import org.w3c.dom.Element;

/**
 * An interface represents a valid certificate.
 */
public interface ICertificate 
{
	/**
	 * Returns the user info instance of the certificate.
	 * @return
	 */
	IUserInfo getUserInfo();
	
	/**
	 * Returns the session agent instance of the certificate. 
	 * @return
	 */
	ISessionAgent getSessionAgent();
	
	/**
	 * Returns a XML document of the certificate instance.
	 * @return
	 */
	Element getDocument();
	
	/**
	 * Returns the security token type which creates this certificate.
	 * @return
	 */
	String getSecurityTokenType();
	
	/**
	 * Sets the user info instance of the certificate.<br />
	 * {@link IUserInfo}
	 * @param userInfo
	 */
	void setUserInfo(IUserInfo userInfo);
}
