package ischool.dsa.security.session;

import ischool.dsa.contract.IContract;
import ischool.dsa.exception.DSAServerException;
import ischool.dsa.utility.Converter;
import ischool.dsa.utility.DSStatus;

import org.w3c.dom.Element;

public class SessionManagerFactory {

	/**
	 * Reads the attributes DriverClass (a class with a (IContract, int) constructor), Type ("DB" or
	 * "Memory", the default) and Timeout (minutes, default 20) of the element, which may be null.
	 */
	public static ISessionManager createInstance(IContract contract, Element sessionManagerElement) {
		String driverClass = "";
		String type = "";
		int timeout = 20;
		if (sessionManagerElement != null) {
			driverClass = sessionManagerElement.getAttribute("DriverClass").trim();
			type = sessionManagerElement.getAttribute("Type");
			// Built-in managers replace a non-positive timeout with 20.
			timeout = Converter.toInteger(sessionManagerElement.getAttribute("Timeout"), 20);
		}

		// DriverClass takes precedence over Type. The class needs a public (IContract, int)
		// constructor, or creation fails as an invalid configuration.
		if (!driverClass.isEmpty()) {
			try {
				return (ISessionManager) Class.forName(driverClass)
						.getConstructor(IContract.class, int.class).newInstance(contract, timeout);
			} catch (Exception ex) {
				throw new DSAServerException(DSStatus.InvalidConfigFile("建立 SessionManager 錯誤 : " + driverClass), ex);
			}
		}
		// Any other Type, including empty, gives the memory store.
		if (type.equalsIgnoreCase("DB"))
			return new DBSessionManager(contract, timeout);
		return new MemorySessionManager(contract, timeout);
	}
}
