package ischool.dsa.interfaces.core;

import org.w3c.dom.Element;

/**
 * An abstraction of a DSA service.
 */
public interface IService 
{
	/**
	 * Returns a service handler of this service.
	 * @return
	 */
	IServiceHandler getServiceHandler();
	/**
	 * Returns the default response type of this service.
	 * @return
	 */
	String getDefaultResponseType();
	/**
	 * Returns the mandatory response type of this service.
	 * @return
	 */
	String getMandatoryResponseType();
	/**
	 * Returns the definition XML element of this service.
	 * @return
	 */
	Element getDefinition();
}
