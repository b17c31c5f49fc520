/*
 * Chooses how a validated passport becomes a local user: through a DriverClass created by
 * reflection or, by default, through PassportUserLinking.
 */
package ischool.dsa.security.passport.user;

import ischool.dsa.exception.DSAServerException;
import ischool.dsa.utility.DSStatus;

import org.w3c.dom.Element;

public class PassportAccountLinkingFactory
{
	/**
	 * The class named by the element's DriverClass; without one, the user the passport names.
	 */
	public static IPassportAccountLinking createInstance(Element accountLinking)
	{
		String driverClass = accountLinking == null ? "" : accountLinking.getAttribute("DriverClass").trim();
		if (driverClass.isEmpty())
			return new PassportUserLinking();
		try
		{
			// The class needs a public no-argument constructor; any failure to load, construct or
			// cast it is reported as a config-file error naming the class.
			return (IPassportAccountLinking) Class.forName(driverClass).newInstance();
		}
		catch (Exception ex)
		{
			throw new DSAServerException(DSStatus.InvalidConfigFile("建立 AccountLinking 錯誤 : " + driverClass), ex);
		}
	}
}
