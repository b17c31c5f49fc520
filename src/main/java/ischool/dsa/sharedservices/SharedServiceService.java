/*
 * Wraps a ServiceEntity as an IService. Response types come from attributes of the Handler element
 * in the entity's service description, and handler lookup goes to ServiceHandlerFactory.
 */
package ischool.dsa.sharedservices;

import ischool.dsa.interfaces.core.IService;
import ischool.dsa.interfaces.core.IServiceHandler;
import ischool.dsa.interfaces.core.ServiceEntity;
import ischool.dsa.service.handler.ServiceHandlerFactory;
import ischool.dsa.utility.XmlUtil;

import org.w3c.dom.Element;

public class SharedServiceService implements IService {

	private ServiceEntity _serviceEntity;

	public SharedServiceService(ServiceEntity serviceEntity) {
		_serviceEntity = serviceEntity;
	}

	@Override
	public String getMandatoryResponseType() {
		// Without a description, both response-type getters return "". An absent attribute also
		// gives "" under DOM getAttribute.
		if (_serviceEntity.getServiceDescription() == null) {
			return "";
		}
		Element handler = XmlUtil.selectElement(_serviceEntity.getServiceDescription(), "Handler");
		return handler.getAttribute("MandatoryResponseType");
	}

	@Override
	public String getDefaultResponseType() {
		if (_serviceEntity.getServiceDescription() == null) {
			return "";
		}
		Element handler = XmlUtil.selectElement(_serviceEntity.getServiceDescription(), "Handler");
		return handler.getAttribute("DefaultResponseType");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IServiceHandler getServiceHandler() {
		// Each call asks the factory again; no handler is kept in this object.
		return ServiceHandlerFactory.getServiceHandler(_serviceEntity);
	}

	@Override
	public Element getDefinition() {
		return _serviceEntity.getDefinition();
	}
}
