package ischool.dsa.security;

import ischool.dsa.contract.IContract;
import ischool.dsa.interfaces.IUserInfo;

import org.w3c.dom.Element;

/**
 * Checks one kind of SecurityToken. Custom authenticators are created by reflection and need a
 * public no-argument constructor.
 */
public interface IAuthenticator {

	/**
	 * @param config the authenticator's element of the Authentication setup; may be null.
	 */
	void init(IContract contract, Element config);

	/**
	 * @return the user, or null when the token is not accepted.
	 */
	IUserInfo authenticate(Element securityToken, String location);
}
