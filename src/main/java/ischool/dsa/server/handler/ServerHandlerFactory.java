/*
 * Picks the server handler class from Server.SERVER_TYPE, which Server.startup sets from
 * server.xml before calling here.
 */
package ischool.dsa.server.handler;

import ischool.dsa.exception.DSAServerException;
import ischool.dsa.server.Server;
import ischool.dsa.sharedservices.SharedServiceServerHandler;
import ischool.dsa.utility.DSStatus;

public class ServerHandlerFactory {

	/**
	 * Get server handler instance
	 */

	public static synchronized IServerHandler createInstance() {

		// An empty type or "SharedService" in any letter case gives the same handler; any other
		// value throws InvalidConfigFile.
		if (Server.SERVER_TYPE.equals("")) {
			return new SharedServiceServerHandler();
		} else if (Server.SERVER_TYPE.equalsIgnoreCase("SharedService")) {
			return new SharedServiceServerHandler();
		} else {
			throw new DSAServerException(DSStatus.InvalidConfigFile("Unknow Type in server.xml file :" + Server.SERVER_TYPE));
		}

	}

}
