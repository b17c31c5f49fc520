/*
 * Wraps an IServiceHandler as an IService whose default response type is DSResponse, with no
 * definition and an empty mandatory type. The class-and-method factory builds a JavaMethodHandler
 * and wraps it here. The entity factory returns a SharedServiceService instead.
 */
package ischool.dsa.service;

import ischool.dsa.interfaces.core.IService;
import ischool.dsa.interfaces.core.IServiceHandler;
import ischool.dsa.interfaces.core.ServiceEntity;
import ischool.dsa.service.handler.JavaMethodHandler;
import ischool.dsa.sharedservices.SharedServiceService;

import org.w3c.dom.Element;

public class DefaultService implements IService {

	private IServiceHandler _serviceHandler;
	private String _responseType;

	public DefaultService(IServiceHandler serviceHandler) {
		_serviceHandler = serviceHandler;
		_responseType = "DSResponse";
	}

	/**
	 * Create an Java Method service object.
	 * 
	 * @param className
	 * @param methodName
	 */

	public static IService createDefaultService(String className, String methodName) {
		// This constructor instantiates the class at once, so load errors surface here rather than
		// at execution.
		IServiceHandler sh = new JavaMethodHandler(className, methodName);
		return new DefaultService(sh);
	}

	public static IService createDefaultService(ServiceEntity service) {
		return new SharedServiceService(service);
	}

	@Override
	public Element getDefinition() {
		return null;
	}

	@Override
	public String getMandatoryResponseType() {
		return "";
	}

	@Override
	public String getDefaultResponseType() {
		return _responseType;
	}

	@Override
	public IServiceHandler getServiceHandler() {
		return _serviceHandler;
	}

}
