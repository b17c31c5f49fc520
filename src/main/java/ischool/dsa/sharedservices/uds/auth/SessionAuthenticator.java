/*
 * Authenticates by reading the SessionID text from the security token and returning the user info
 * that the contract's session manager holds for that session.
 */
package ischool.dsa.sharedservices.uds.auth;

import ischool.dsa.interfaces.IUserInfo;
import ischool.dsa.utility.XmlUtil;

import org.w3c.dom.Element;

public class SessionAuthenticator extends AbstractUDSAuthenticator{
	@Override
	public IUserInfo authenticate(Element securityToken, String location) {
		String sessionId = XmlUtil.getElementText(securityToken, "SessionID");		
		return contract.getSessionManager().getSession(sessionId);
	}
}
