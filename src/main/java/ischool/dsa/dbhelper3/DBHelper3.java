/*
 * Service handler that runs a DBHelper rule: each execute call gives the Handler element, the
 * service's full name and the request context to a new DBHelperExecuter.
 */
package ischool.dsa.dbhelper3;

import ischool.dsa.interfaces.IServiceContext;
import ischool.dsa.interfaces.core.IServiceHandler;
import ischool.dsa.interfaces.core.ServiceEntity;
import ischool.dsa.utility.XmlUtil;
import ischool.uds.executor.dbhelper.DBHelperExecuter;

import org.w3c.dom.Element;

/**
 * Runs a DBHelper rule written as the children of the service's ServiceDescription/Handler.
 */
public class DBHelper3 implements IServiceHandler {

	/**
	 * Set by setServiceEntity, which must run before execute.
	 */
	private ServiceEntity _serviceEntity;

	@Override
	public void setServiceEntity(ServiceEntity serviceEntity) {
		_serviceEntity = serviceEntity;
	}

	@Override
	public void execute(IServiceContext context) {
		Element handler = XmlUtil.selectElement(_serviceEntity.getServiceDescription(), "Handler");
		DBHelperExecuter executer = new DBHelperExecuter();
		// A fresh executer per call keeps no state between requests.
		executer.initialize(_serviceEntity.getFullName(), handler, context);
		executer.execute();
	}
}
