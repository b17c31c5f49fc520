/*
 * Holds the inputs of one authentication (contract, authenticator manager, security token and
 * location) and turns them into a certificate when asked. Either constructor fills the same four
 * fields, but the second first builds the manager from the auth element. getCertificate then reads
 * these fields without changing them.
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

@SuppressWarnings({"unused"})
public class AuthenticateHelper {

	private IAuthenticatorManager am;
	private Element securityToken;
	private String location;
	private IContract contract;

	public AuthenticateHelper(IContract contract, IAuthenticatorManager am, Element securityToken, String location)
	{
		this.contract = contract;
		this.am = am;
		this.securityToken = securityToken;
		this.location = location;
	}

	public AuthenticateHelper(IContract contract, Element authElement, Element securityToken, String location)
	{
		IAuthenticatorManager am;
		// An absent Extends attribute reads as an empty string and selects the factory-made
		// manager; otherwise the extending manager is initialised before it is stored.
		String extName = authElement.getAttribute("Extends");
		if(!extName.isEmpty()) {
			// am extend 
			am = new ExtendAuthenticatorManager();
			am.init(contract, authElement);
		}
		else {
			am = AuthenticatorManagerFactory.createInstance(contract, authElement);
		}

		this.contract = contract;
		this.am = am;
		this.securityToken = securityToken;
		this.location = location;
	}


	// The security token's "Type" attribute selects the authenticator.
	public ICertificate getCertificate()
	{
		// The token is not checked at construction, so a null token fails only here, reported as
		// an invalid request document.
		if(securityToken == null) {
			throw new DSAServerException(DSStatus.InvalidRequestDocument("Request missing Security Token."));
		}
		
		String tokenType = securityToken.getAttribute("Type");
		IAuthenticator auth = am.getAuthenticator(tokenType);
		IUserInfo userInfo = auth.authenticate(securityToken, location);
		
		// Each call authenticates again; the manager's process step may reject the user by
		// returning null, which becomes a credential error naming the authenticator class.
		userInfo = am.process(userInfo, securityToken);
		if(userInfo == null) {
			throw new DSAServerException(DSStatus.CredentialInvalid("UserInfo created failure by " + auth.getClass().getName()));
		}
		ISessionAgent sessionAgent = SessionAgentFactory.createInstance(contract, securityToken);
		// The cast needs a concrete UserInfo, and the token's Type attribute is kept as the
		// certificate's token type.
		return new Certificate((UserInfo)userInfo, tokenType, sessionAgent);
	}
}
