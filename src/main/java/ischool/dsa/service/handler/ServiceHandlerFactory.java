/*
 * Maps the ExecType attribute of a service description's Handler element to a handler, comparing
 * case-insensitively. It hands the entity to that handler through setServiceEntity before
 * returning it. Four database-related types share DBHelper3Handler, and any unlisted type is tried
 * as a fully qualified class name.
 */
package ischool.dsa.service.handler;

import ischool.dsa.exception.DSAServerException;
import ischool.dsa.interfaces.core.IServiceHandler;
import ischool.dsa.interfaces.core.ServiceEntity;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.XmlUtil;

import org.w3c.dom.Element;

public class ServiceHandlerFactory {

	/**
	 * Get the executable handler of service.
	 * 
	 * @param service
	 *            The service entity
	 * @return Implement handler class
	 */

	public static IServiceHandler getServiceHandler(ServiceEntity service) {

		if (service.getServiceDescription() == null)
			throw new DSAServerException(DSStatus.InvalidConfigFile("SD 是 NULL"));

		Element handler = XmlUtil.selectElement(service.getServiceDescription(), "Handler");

		// DOM returns an empty string for a missing attribute. That matches no branch, fails in
		// Class.forName and ends in ExecuteType Not Found.
		String execType = handler.getAttribute("ExecType");

		IServiceHandler serviceHandler = null;

		if (execType.equalsIgnoreCase("JAVA.METHOD")) {
			serviceHandler = new JavaMethodHandler();
		} else if (execType.equalsIgnoreCase("SERVICE.REDIRECT")) {
			serviceHandler = new ServiceRedirectHandler();
		} else if (execType.equalsIgnoreCase("UTIL.DBHELPER3")) {
			serviceHandler = new DBHelper3Handler();
		} else if (execType.equalsIgnoreCase("UTIL.DBHELPER2")) {
			serviceHandler = new DBHelper3Handler();
		} else if (execType.equalsIgnoreCase("Util.DBHelper")) {
			serviceHandler = new DBHelper3Handler();
		} else if (execType.equalsIgnoreCase("SERVICE.TRANSACTION")) {
			serviceHandler = new DBHelper3Handler();// Util.DBHelper 的別名
		} else if (execType.equalsIgnoreCase("RemoteComponent")) {
			serviceHandler = new RemoteComponentHandler();
		} else {
			try {
				// Any failure here, including a class that is not an IServiceHandler, leaves the
				// handler null and leads to the Not Found error below.
				Class<?> c = Class.forName(execType);
				serviceHandler = (IServiceHandler) c.newInstance();
			} catch (Exception e) {
			}
		}

		if (serviceHandler != null) {
			// For JavaMethodHandler this loads the target class, so load errors propagate from
			// here instead of becoming Not Found.
			serviceHandler.setServiceEntity(service);
			return serviceHandler;
		}
		throw new DSAServerException(DSStatus.ServiceActivationError("ExecuteType Not Found : " + execType));
	}

	
	public static synchronized void renew() {
		RemoteComponentHandler.renewComponents();
	}
	
}
