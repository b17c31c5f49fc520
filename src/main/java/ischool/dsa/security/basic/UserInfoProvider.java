package ischool.dsa.security.basic;

import ischool.dsa.contract.IContract;
import ischool.dsa.security.IUserData;

import java.util.Properties;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * A basic user store, set up from a UserInfoStorage element.
 */
public abstract class UserInfoProvider {

	public abstract void init(IContract contract, Element userInfoStorage);

	/**
	 * Looks up the token's UserName; never returns null.
	 */
	public abstract IUserData queryUserData(Element securityToken);

	/**
	 * A found user (userName not null) or, with a null userName, the answer for an unknown one.
	 */
	protected static IUserData createUserData(final String userName, final String password, final Set<String> roles) {
		// roles is returned as the caller's own set. getProperties gives a new empty Properties on
		// each call.
		return new IUserData() {
			// exists() depends only on userName, so a found user with a null password still
			// exists.
			public boolean exists() { return userName != null; }
			public String getPassword() { return password; }
			public String getUserName() { return userName; }
			public Set<String> getRoles() { return roles; }
			public Properties getProperties() { return new Properties(); }
		};
	}
}
