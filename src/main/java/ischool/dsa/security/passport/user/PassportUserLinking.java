package ischool.dsa.security.passport.user;

import ischool.dsa.client.DSAPassport;
import ischool.dsa.contract.IContract;
import ischool.dsa.core.UserInfo;
import ischool.dsa.interfaces.IUserInfo;
import ischool.dsa.security.AuthenticLevel;

/**
 * Trusts the passport: a user of the contract with the passport's UserName and Roles.
 */
public class PassportUserLinking implements IPassportAccountLinking
{
	/**
	 * Nothing is looked up in the contract. The passport's name and roles are taken as given, and
	 * the level is always Normal.
	 */
	public IUserInfo getUserInfo(IContract contract, DSAPassport passport)
	{
		UserInfo info = new UserInfo(contract, "Passport");
		info.setUserName(passport.getUserName());
		info.setAuthenticLevel(AuthenticLevel.Normal);
		info.addRoles(passport.getRoles());
		return info;
	}
}
