package ischool.dsa.utility.request;

import ischool.dsa.core.IDSARuntimeContext;
import ischool.dsa.utility.DSRequest;

import org.w3c.dom.Element;

/**
 * A parsed HTTP request: the application, contract and service it targets and its context.
 */
public interface IRequestHelper
{
	String getApplicationName();

	String getContractName();

	/**
	 * A non-empty TargetService on the given request takes precedence over the service named in
	 * the URL.
	 */
	String getServiceName(DSRequest request);

	DSRequest getDSRequest();

	Element getSecurityToken();

	String getIPAddress();

	IDSARuntimeContext createServiceContext();
}
