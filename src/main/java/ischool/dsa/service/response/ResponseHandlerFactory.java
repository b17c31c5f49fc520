package ischool.dsa.service.response;

import ischool.dsa.interfaces.core.IService;
import ischool.dsa.service.response.error.JSONErrorResponseHandler;
import ischool.dsa.utility.DSResponse;
import ischool.dsa.utility.StringHelper;

/**
 * Picks the writer by response type: the service's mandatory type, else the "rsptype"
 * parameter, else the service's default type. "json" writes JSON, anything else XML.
 */
public class ResponseHandlerFactory
{
	public static IResponseHandler getResponseHandler(IService service, DSResponse response)
	{
		String type = service.getMandatoryResponseType();
		if (StringHelper.isNullOrWhiteSpace(type))
			type = response.getParameter("rsptype");
		if (StringHelper.isNullOrWhiteSpace(type))
			type = service.getDefaultResponseType();
		// Compared ignoring case, so "JSON" also selects JSON; an unknown or empty type gives XML.
		if ("json".equalsIgnoreCase(type))
			return new JSONResponseHandler();
		return new DSResponseHandler();
	}

	/**
	 * Error responses choose by the given type alone; no service settings are read.
	 */
	public static IResponseHandler getErrorResponseHandler(String rspType)
	{
		if ("json".equalsIgnoreCase(rspType))
			return new JSONErrorResponseHandler();
		return new DSResponseHandler();
	}
}
