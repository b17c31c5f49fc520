package ischool.dsa.security.passport.user;

import ischool.dsa.client.DSAPassport;
import ischool.dsa.contract.IContract;
import ischool.dsa.interfaces.IUserInfo;

/**
 * Links the account of a validated passport to a user of this contract.
 */
public interface IPassportAccountLinking
{
	/**
	 * Implementations need a public no-argument constructor, since the factory builds them by
	 * class name.
	 */
	IUserInfo getUserInfo(IContract contract, DSAPassport passport);
}
