/*
 * Adapts one UDS service to IService. Each getServiceHandler call returns a new handler that, on
 * execute, rejects a disabled service and creates the executor named by the definition's Type
 * attribute. It then initializes that executor with the service name, definition and request
 * context, and runs it.
 */
package ischool.dsa.sharedservices.uds;

import ischool.dsa.exception.DSAServerException;
import ischool.dsa.interfaces.IServiceContext;
import ischool.dsa.interfaces.core.IService;
import ischool.dsa.interfaces.core.IServiceHandler;
import ischool.dsa.interfaces.core.ServiceEntity;
import ischool.dsa.utility.DSStatus;
import ischool.uds.ServiceInformation;
import ischool.uds.executor.IExecutor;
import ischool.uds.executor.UDSExecutorProvider;

import org.w3c.dom.Element;

/**
 * A UDS service: its definition is &lt;Service Type="..."&gt; whose children are the rule of the
 * executor that Type names.
 */
public class UDSService implements IService {

	/**
	 * Source of the name, enabled flag and definition, which are read again on each execute.
	 */
	private ServiceInformation _serviceInfo;

	public UDSService(ServiceInformation serviceInfo) {
		_serviceInfo = serviceInfo;
	}

	@Override
	public IServiceHandler getServiceHandler() {
		// A new anonymous handler is made on each call; it keeps no state of its own and ignores
		// the service entity it is given.
		return new IServiceHandler() {
			@Override
			public void setServiceEntity(ServiceEntity serviceEntity) {
			}

			@Override
			public void execute(IServiceContext context) {
				// UDSContract hands out disabled services too, so the check is made here.
				if (!_serviceInfo.isEnabled())
					throw new DSAServerException(DSStatus.ServiceNotFound("Service is disabled:" + _serviceInfo.getName()));
				Element definition = _serviceInfo.getDefinition();
				// A definition without a Type attribute passes an empty string, which is what DOM
				// getAttribute returns for a missing attribute.
				IExecutor executor = UDSExecutorProvider.createInstance(definition.getAttribute("Type"));
				// initialize must come before execute; the executor gets the same definition
				// element that getDefinition returns.
				executor.initialize(_serviceInfo.getName(), definition, context);
				executor.execute();
			}
		};
	}

	@Override
	public String getDefaultResponseType() {
		// No response type is fixed here, so both answers are empty strings.
		return "";
	}

	@Override
	public String getMandatoryResponseType() {
		return "";
	}

	@Override
	public Element getDefinition() {
		return _serviceInfo.getDefinition();
	}
}
