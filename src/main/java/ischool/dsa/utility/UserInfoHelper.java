package ischool.dsa.utility;

import ischool.dsa.contract.IContract;
import ischool.dsa.core.UserInfo;
import ischool.dsa.interfaces.IUserInfo;

import org.w3c.dom.Element;

/**
 * Users that come from another DSA as &lt;UserInfo&gt; XML.
 */
public class UserInfoHelper {

	/**
	 * The user of a &lt;UserInfo&gt; element; the token that got it adds nothing to the user.
	 */
	public static IUserInfo fromElement(Element userInfo, Element securityToken) {
		// Only the element is read; the result does not depend on securityToken.
		return UserInfo.fromElement(userInfo);
	}

	/**
	 * The user as a user of the given contract: name, level, roles and properties are kept, the
	 * login source becomes this server and contract.
	 */
	public static IUserInfo cloneUserInfo(IUserInfo user, IContract contract, Element securityToken) {
		// The auth method is kept as well. securityToken is not read; the contract alone sets the
		// new login source.
		UserInfo info = new UserInfo(contract, user.getAuthMethod());
		info.setUserName(user.getUserName());
		info.setAuthenticLevel(user.getAuthenticLevel());
		info.addRoles(user.getRoles());
		info.setProperties(user.getProperties());
		return info;
	}
}
