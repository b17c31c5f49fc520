/*
 * Base for the UDS authenticators: init stores the contract and config element for subclasses, and
 * authenticate returns null unless a subclass overrides it.
 */
package ischool.dsa.sharedservices.uds.auth;

import ischool.dsa.contract.IContract;
import ischool.dsa.interfaces.IUserInfo;
import ischool.dsa.security.IAuthenticator;

import org.w3c.dom.Element;

public abstract class AbstractUDSAuthenticator implements IAuthenticator{
	protected IContract contract;
	// 儲存各類型的 Config Element
	protected Element config;
	@Override
	public IUserInfo authenticate(Element securityToken, String location) {
		return null;
	}
	@Override
	public void init(IContract contract, Element config) {
		this.contract = contract;
		this.config = config;
	}
}
