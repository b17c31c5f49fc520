/*
 * initialize only keeps the definition and context, and execute reads the three names on every
 * call and passes them with that context to RemoteComponentHandler.run.
 */
package ischool.uds.executor.remote;

import ischool.dsa.interfaces.IServiceContext;
import ischool.dsa.service.handler.RemoteComponentHandler;
import ischool.dsa.utility.XmlUtil;
import ischool.uds.exception.UDSException;
import ischool.uds.executor.IExecutor;

import org.w3c.dom.Element;

/**
 * A UDS service of type RemoteComponent: ClassName, MethodName and Component as for
 * RemoteComponentHandler, whose component cache it shares.
 */
public class RemoteComponentExecutor implements IExecutor {

	private Element _definition;
	private IServiceContext _context;

	@Override
	public void initialize(String serviceName, Element definition, IServiceContext context) {
		_definition = definition;
		_context = context;
	}

	@Override
	public void execute() {
		// A missing node reads as "" and whitespace is trimmed, so absent and blank values are
		// rejected alike below.
		String className = XmlUtil.getElementText(_definition, "ClassName").trim();
		String methodName = XmlUtil.getElementText(_definition, "MethodName").trim();
		String component = XmlUtil.getElementText(_definition, "Component").trim();
		if (className.isEmpty() || methodName.isEmpty() || component.isEmpty())
			throw new UDSException("Definition 定義中必須要有 ClassName、MethodName 與 Component 三個節點");
		// The arguments go in component, class, method order, not the order in which they are
		// read.
		RemoteComponentHandler.run(component, className, methodName, _context);
	}
}
