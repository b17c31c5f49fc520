package ischool.dsa.contract;

import org.w3c.dom.Element;

/**
 * A contract defined by config and resource documents, not by UDS.
 */
public interface IPhysicalContract extends IContract
{
	Element getConfigElement();

	String getConfigString();

	Element getResourceElement();

	String getResourceString();

	boolean isDefaultContract();

	/**
	 * False keeps the contract out of listings, as sm does.
	 */
	boolean isVisiable();
}
