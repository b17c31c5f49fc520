/*
 * Describes the built-in list-services service: no definition, empty mandatory and default
 * response types, and a new DsServiceListServiceHandler for each getServiceHandler call.
 */
package ischool.dsa.sharedservices.uds.defaultservice;

import ischool.dsa.interfaces.core.IService;
import ischool.dsa.interfaces.core.IServiceHandler;

import org.w3c.dom.Element;

public class DsServiceListServices implements IService {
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
		return "";
	}

	@Override
	public IServiceHandler getServiceHandler() {
		return new DsServiceListServiceHandler();
	}
}
