/*
 * Handles connect by creating a DSBaseManager per request, setting it up with the service context
 * before calling connect; the service entity is ignored.
 */
package ischool.dsa.sharedservices.uds.defaultservice;

import ischool.dsa.coreservices.DSBaseManager;
import ischool.dsa.interfaces.IServiceContext;
import ischool.dsa.interfaces.core.IServiceHandler;
import ischool.dsa.interfaces.core.ServiceEntity;

class DsBaseConnectServiceHandler implements IServiceHandler {
	@Override
	public void execute(IServiceContext context) {
		
		DSBaseManager dbm = new DSBaseManager();
		dbm.setUp(context);
		dbm.connect();
	}
	
	@Override
	public void setServiceEntity(ServiceEntity serviceEntity) {
	}
}
