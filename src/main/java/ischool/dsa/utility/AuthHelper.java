/*
 * Turns a request's security token into a certificate. An authenticator manager is built from the
 * auth configuration element, and the authenticator for the token yields user info. The manager
 * then post-processes that user info, and the result is wrapped with a session agent. Both methods
 * are stateless statics, and the second overload rebuilds the manager on every call.
 */
package ischool.dsa.utility;

import ischool.dsa.contract.IContract;
import ischool.dsa.core.UserInfo;
import ischool.dsa.exception.DSAServerException;
import ischool.dsa.interfaces.ISessionAgent;
import ischool.dsa.interfaces.IUserInfo;
import ischool.dsa.interfaces.core.ICertificate;
import ischool.dsa.security.AuthenticatorManagerFactory;
import ischool.dsa.security.Certificate;
import ischool.dsa.security.ExtendAuthenticatorManager;
import ischool.dsa.security.IAuthenticator;
import ischool.dsa.security.IAuthenticatorManager;
import ischool.dsa.security.session.agent.SessionAgentFactory;

import org.w3c.dom.Element;

@SuppressWarnings("unused")
public class AuthHelper {

	public static IAuthenticatorManager getAuthManager(IContract contract, Element authElement) {
		IAuthenticatorManager am;
		// DOM getAttribute returns an empty string, not null, when the attribute is absent, so an
		// element without Extends takes the factory branch.
		String extName = authElement.getAttribute("Extends");
		if(!extName.isEmpty()) {
			// am extend 
			am = new ExtendAuthenticatorManager();
			// The extending manager is created empty and must be given the contract and element
			// through init before any authenticator lookup.
			am.init(contract, authElement);
		}
		else {
			am = AuthenticatorManagerFactory.createInstance(contract, authElement);
		}
		return am;
	}
	
	// The security token's "Type" attribute selects the authenticator.
	public static ICertificate authenticate(IContract contract, IAuthenticatorManager am, Element securityToken, String location) throws Exception {
		if(securityToken == null) {
			throw new DSAServerException(DSStatus.InvalidRequestDocument("Request missing Security Token."));
		}
		
		String tokenType = securityToken.getAttribute("Type");
		IAuthenticator auth = am.getAuthenticator(tokenType);
		IUserInfo userInfo = auth.authenticate(securityToken, location);
		
		// The process step may replace or reject the authenticator's result; a null here is
		// reported as invalid credentials naming the authenticator's class.
		userInfo = am.process(userInfo, securityToken);
		if(userInfo == null) {
			throw new DSAServerException(DSStatus.CredentialInvalid("UserInfo created failure by " + auth.getClass().getName()));
		}
		ISessionAgent sessionAgent = SessionAgentFactory.createInstance(contract, securityToken);
		// The cast requires process to return a concrete UserInfo, and the session agent is built
		// from the same token.
		return new Certificate((UserInfo)userInfo, tokenType, sessionAgent);
	}
		
	public static ICertificate authenticate(IContract contract, Element authElement, Element securityToken, String location) throws Exception {
		// A new manager is built per call; callers that authenticate repeatedly under one
		// configuration can keep a manager and use the other overload.
		IAuthenticatorManager am = getAuthManager(contract, authElement);
		return authenticate(contract, am, securityToken, location);
	}

	public static void reloadContract(IContract contract) {		
	}

	public static void reload() {	
	}
}
