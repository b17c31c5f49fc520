package ischool.dsa.security;

import java.util.Properties;
import java.util.Set;

/**
 * One user record of a basic user store.
 */
public interface IUserData {

	/**
	 * When false, the user name and password are null and there are no roles.
	 */
	boolean exists();

	/**
	 * The stored password, already in the hash provider's output form.
	 */
	String getPassword();

	String getUserName();

	Set<String> getRoles();

	Properties getProperties();
}
