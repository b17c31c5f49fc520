package ischool.dsa.security.hash;

import ischool.dsa.exception.DSAServerException;
import ischool.dsa.utility.DSStatus;

public class HashProviderFactory
{
	public static IHashProvider createInstance()
	{
		// The empty name selects NoneHashProvider, so this overload never reaches the
		// class-loading path.
		return createInstance("");
	}
	
	/**
	 * 建立 IHashProvider 的工廠方法：
	 * 
	 * <ul>
	 * 	<li>以 SHA1 字串為引數呼叫此方法來建立 <strong>SHA1HashProvider</strong>。例 : createInstance("SHA1")</li>
	 * 	<li>以 MD5 字串為引數呼叫此方法來建立 <strong>MD5HashProvider</strong>。例 : createInstance("MD5")</li>
	 * 	<li>以 TripleDes 或 3DES 字串為引數呼叫此方法來建立 <strong>TripleDesHashProvider</strong>。例 : createInstance("TripleDes")</li>
	 * 	<li>引數為 "" 時建立 <strong>NoneHashProvider</strong>。</li>
	 *  <li>引數為 Full type name 時建立。例 : createInstance("my.library.MDHashProvider")</li>
	 * </ul> 
	 * 
	 * @param driverClass 字串 ("MD5", "SHA1", "")
	 * @return 若引數為 "" 則傳回 NoneHashProvider，建立錯誤時拋出 DSAServerException。
	 */
	public static IHashProvider createInstance(String driverClass)
	{
		// Names match ignoring case, so "sha1" also works; a null name throws NullPointerException
		// before any check.
		if (driverClass.equalsIgnoreCase("SHA1"))
			return new SHA1HashProvider();
		
		if (driverClass.equalsIgnoreCase("MD5"))
			return new MD5HashProvider();
		
		if (driverClass.isEmpty())
			return new NoneHashProvider();
		
		if (driverClass.equalsIgnoreCase("TripleDes"))
			return new TripleDesHashProvider();
		
		if (driverClass.equalsIgnoreCase("3DES"))
			return new TripleDesHashProvider();
		
		// Any other value is taken as a full class name that needs a public no-argument
		// constructor and must implement IHashProvider; any failure becomes an invalid-config
		// error.
		try
		{
			return (IHashProvider)Class.forName(driverClass).newInstance();
		}
		catch (Exception ex)
		{
			throw new DSAServerException(DSStatus.InvalidConfigFile("建立 PasswordHashProvider 錯誤 : " + driverClass), ex);
		}
	}
}
