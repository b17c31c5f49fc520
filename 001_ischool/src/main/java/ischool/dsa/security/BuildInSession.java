package ischool.dsa.security;

import ischool.dsa.contract.IContract;
import ischool.dsa.interfaces.IUserInfo;
import ischool.dsa.utility.XmlUtil;

import org.w3c.dom.Element;

/**
 * Session auth: the user stored under the token's SessionID.
 */
public class BuildInSession implements IAuthenticator {

	private IContract _contract;

	@Override
	public void init(IContract contract, Element config) {
		_contract = contract;
	}

	@Override
	public IUserInfo authenticate(Element securityToken, String location) {
		String sessionId = XmlUtil.getElementText(securityToken, "SessionID");
		return _contract.getSessionManager().getSession(sessionId);
	}
}
