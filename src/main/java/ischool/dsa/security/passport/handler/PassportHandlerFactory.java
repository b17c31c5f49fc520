/*
 * Returns PassportHandler20 for "2.0" in any case; any other version, including null, gets
 * PassportHandler.
 */
package ischool.dsa.security.passport.handler;

/**
 * 簽章處理器工廠。
 * 用來建立 Passport 數簽與驗簽功能的物件。
 */
public class PassportHandlerFactory
{
	public static IPassportHandler createInstance(String version)
	{
		if (PassportHandler20.VERSION.equalsIgnoreCase(version))
			return new PassportHandler20();
		else
			return new PassportHandler();
	}
}
