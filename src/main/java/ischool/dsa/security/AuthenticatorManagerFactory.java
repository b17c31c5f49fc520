/*
 * Creates a contract's authenticator manager from its Authentication element. A missing element is
 * a config error. A blank or whitespace-only DriverClass selects AuthenticatorManager, and any
 * other value is loaded reflectively. Either way, init runs with the contract and element before
 * the manager is returned.
 */
package ischool.dsa.security;

import ischool.dsa.contract.IContract;
import ischool.dsa.exception.DSAServerException;
import ischool.dsa.utility.DSStatus;

import org.w3c.dom.Element;

public class AuthenticatorManagerFactory {
	public static IAuthenticatorManager createInstance(IContract contract,
			Element authElement) {
		IAuthenticatorManager authManager = null;
		if (authElement == null)
			throw new DSAServerException(
					DSStatus.InvalidConfigFile("Required Element of Contract Config is missing : Authentication"));
		String driverClass = authElement.getAttribute("DriverClass").trim();
		if (driverClass.isEmpty())
			authManager = new AuthenticatorManager();
		else {
			try {
				authManager = (IAuthenticatorManager) Class.forName(driverClass).newInstance();
			} catch (Exception ex) {
				// Any reflective failure, including a class that is not an IAuthenticatorManager,
				// is reported as InvalidConfigFile.
				throw new DSAServerException(
						DSStatus.InvalidConfigFile("Count not create Authentication by driver class:" + driverClass));
			}
		}
		authManager.init(contract, authElement);
		return authManager;
	}

}
