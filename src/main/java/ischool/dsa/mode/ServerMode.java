package ischool.dsa.mode;

import ischool.dsa.utility.StringHelper;

/**
 *	An enum represents the running mode of the server.
 */
public enum ServerMode
{
	/**
	 * Enable the developing service.
	 */
	Develope,
	/**
	 * Disable the developing service.
	 */
	Online;
	
	/**
	 * Parse an arg and convert it to a ServerMode type.
	 * @param arg may be "Develope" or others.
	 * @return
	 */
	public static ServerMode parse(String arg)
	{
		// Only a case-insensitive "Develope" selects develop mode; null, blank or any other text,
		// including the spelling "Develop", gives Online.
		if(StringHelper.isNullOrWhiteSpace(arg)){ return ServerMode.Online; }
		if(arg.equalsIgnoreCase("Develope")) { return ServerMode.Develope; }
		return ServerMode.Online;
	}
}
