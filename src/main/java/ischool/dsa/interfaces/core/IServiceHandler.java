package ischool.dsa.interfaces.core;

import ischool.dsa.interfaces.IServiceContext;

/**
 * An interface provides entry point including service context of implementation service.
 */
public interface IServiceHandler 
{
	/**
	 * The service info entity which associated with the service.
	 * @param serviceEntity
	 */
	void setServiceEntity(ServiceEntity serviceEntity);
	/**
	 * Triggers the implementation of the service.
	 * @param context
	 */
	void execute(IServiceContext context);
}
