package ischool.dsa.security;

import ischool.dsa.contract.IContract;
import ischool.dsa.interfaces.IUserInfo;
import ischool.dsa.security.session.ISessionManager;

import org.w3c.dom.Element;

/**
 * Hands out the authenticators of one contract's Authentication element.
 */
public interface IAuthenticatorManager {

	/**
	 * AuthenticatorManagerFactory calls init once, right after creation and before the manager is
	 * returned.
	 */
	void init(IContract contract, Element authElement);

	IAuthenticator getAuthenticator(String tokenType);

	ISessionManager getSessionManager();

	/**
	 * Runs the configured UserInfoProcessors; null rejects the user.
	 */
	IUserInfo process(IUserInfo userInfo, Element securityToken);
}
