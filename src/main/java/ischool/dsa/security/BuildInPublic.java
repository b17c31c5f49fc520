/*
 * Accepts every caller: authenticate ignores the token and location and returns a new UserInfo of
 * type Public for the contract set by init.
 */
package ischool.dsa.security;

import ischool.dsa.contract.IContract;
import ischool.dsa.core.UserInfo;
import ischool.dsa.interfaces.IUserInfo;

import org.w3c.dom.Element;

public class BuildInPublic implements IAuthenticator {

	public IContract _contract;
	
	@Override
	public void init(IContract contract, Element config) {
		_contract = contract;
	}

	@Override
	public IUserInfo authenticate(Element securityToken, String location) {
		return new UserInfo(_contract,"Public");
	}
}
