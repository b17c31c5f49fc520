package ischool.dsa.application.servermanager.account;

import org.w3c.dom.Element;

public class AccountManagerFactory
{
	/**
	 * @param basicElement the Basic element of the SMAuthentication setup, whose UserInfoStorage
	 *        the Basic authenticator reads; the manager itself needs nothing from it yet.
	 */
	public static IAccountManager createInstance(Element basicElement)
	{
		// Each call returns a new manager with no members; the element is not read.
		return new IAccountManager() {};
	}
}
