package ischool.dsa.security.enhanced;

import ischool.dsa.contract.IContract;
import ischool.dsa.interfaces.IUserInfo;

import org.w3c.dom.Element;

/**
 * Validates an Enhanced SecurityToken and returns its user.
 */
public interface IUserInfoProvider {

	/**
	 * timeoutSeconds bounds how far the token's Timestamp may be from now, in either direction.
	 */
	IUserInfo authenticate(IContract contract, Element securityToken, int timeoutSeconds) throws Exception;
}
