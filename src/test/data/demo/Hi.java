package demo;

import ischool.dsa.interfaces.DocumentService;
import ischool.dsa.interfaces.IServiceContext;
import ischool.dsa.interfaces.core.IServiceHandler;
import ischool.dsa.interfaces.core.ServiceEntity;
import ischool.dsa.utility.XmlUtil;

/** On the web app's class path: a service handler named by ExecType, and a component (method hi). */
public class Hi extends DocumentService implements IServiceHandler {
	/**
	 * Nothing is kept from the entity; execute needs only its context.
	 */
	public void setServiceEntity(ServiceEntity serviceEntity) {
	}

	public void execute(IServiceContext context) {
		context.getDSResponse().setContent(XmlUtil.createElement("Hi"));
	}

	/**
	 * Runs the handler path with the raw context, so both entry points answer the same Hi element.
	 */
	public void hi() {
		execute(getRawContext());
	}
}
