package ischool.dsa.service.handler;

import ischool.dsa.interfaces.IServiceContext;
import ischool.dsa.interfaces.core.IServiceHandler;
import ischool.dsa.interfaces.core.ServiceEntity;
import ischool.dsa.utility.XmlUtil;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Sends the caller to Handler/URL: the URL becomes the response parameter "redirect", which
 * DSARunnable answers with an HTTP redirect.
 */
public class ServiceRedirectHandler implements IServiceHandler {

	/**
	 * Set once by setServiceEntity and used unchanged for every request.
	 */
	private String _url;

	@Override
	public void setServiceEntity(ServiceEntity serviceEntity) {
		Element handler = XmlUtil.selectElement(serviceEntity.getServiceDescription(), "Handler");
		_url = XmlUtil.getElementText(handler, "URL").trim();
	}

	@Override
	public void execute(IServiceContext context) {
		// The response carries the request's parameters (set before execute); redirect is added to them.
		Map<String, String> parameters = new HashMap<String, String>(context.getDSRequest().getParameters());
		// A request parameter already named redirect is overwritten by the configured URL.
		parameters.put("redirect", _url);
		context.getDSResponse().setParameters(parameters);
	}
}
