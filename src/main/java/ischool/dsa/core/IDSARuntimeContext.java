/*
 * Extends the service context with what the runtime fills in while it handles one request: logger,
 * application, contract, request, certificate and service definition. It also adds the two
 * callbacks onInvoked and onServiceCompleted, which mark stages of a call.
 */
package ischool.dsa.core;

import ischool.dsa.application.IApplication;
import ischool.dsa.contract.IContract;
import ischool.dsa.debug.log.Logger;
import ischool.dsa.interfaces.IServiceContext;
import ischool.dsa.interfaces.core.ICertificate;
import ischool.dsa.utility.DSRequest;

import org.w3c.dom.Element;

/**
 * The service context of one request, with the setters and events the runtime drives.
 */
public interface IDSARuntimeContext extends IServiceContext
{
	void setLogger(Logger logger);

	void setApplication(IApplication application);

	void setContract(IContract contract);

	void setDSRequest(DSRequest request);

	void setCertificate(ICertificate certificate);

	void setServiceDefinition(Element definition);

	void onServiceCompleted();

	void onInvoked();
}
