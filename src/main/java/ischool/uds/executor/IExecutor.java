/*
 * Service runner: initialize receives the name, definition and context, and execute then runs the
 * service.
 */
package ischool.uds.executor;

import ischool.dsa.interfaces.IServiceContext;

import org.w3c.dom.Element;

public interface IExecutor {
	
	void initialize(String serviceName, Element definition,  IServiceContext context);
	
	void execute();
}
