package ischool.dsa.security.session.agent;

import ischool.dsa.contract.IContract;
import ischool.dsa.interfaces.ISessionAgent;
import ischool.dsa.security.session.ISessionManager;
import ischool.dsa.utility.XmlUtil;

import org.w3c.dom.Element;

public class SessionAgentFactory {

	/**
	 * A session token of a contract with a session manager gets an agent of that session; any
	 * other token gets a NoneSessionAgent.
	 */
	public static ISessionAgent createInstance(IContract contract, Element securityToken) {
		// Compared case-insensitively. A missing Type is empty and gives NoneSessionAgent, and a
		// null token throws.
		if (securityToken.getAttribute("Type").equalsIgnoreCase("session")) {
			ISessionManager manager = contract.getSessionManager();
			if (manager != null)
				return new SessionAgent(manager, XmlUtil.getElementText(securityToken, "SessionID"));
		}
		return new NoneSessionAgent();
	}
}
