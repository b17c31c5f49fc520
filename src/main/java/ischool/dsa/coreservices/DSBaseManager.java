package ischool.dsa.coreservices;

import ischool.dsa.contract.IContract;
import ischool.dsa.core.UserInfo;
import ischool.dsa.interfaces.DocumentService;
import ischool.dsa.interfaces.core.IRecursivePackage;
import ischool.dsa.security.Certificate;
import ischool.dsa.security.session.ISessionManager;
import ischool.dsa.service.DefaultServiceEnum;
import ischool.dsa.utility.XmlUtil;

import org.w3c.dom.Element;

/**
 * The services DS.Base.Connect, DS.Base.ListServices and DS.Service.ListServices.
 */
public class DSBaseManager extends DocumentService
{
	/**
	 * Puts the user into the response header as &lt;UserInfo&gt;; the content &lt;Response&gt; gets a new
	 * &lt;SessionID&gt; when the contract keeps sessions and a signed &lt;Passport&gt; when its
	 * CertificateProvider is enabled.
	 */
	public void connect()
	{
		IContract c = (IContract) contract;
		// Only a UserInfo can be written; any other IUserInfo type throws ClassCastException.
		XmlUtil.appendElement(response.getHeader(), ((UserInfo) userInfo).toElement());

		Element content = XmlUtil.createElement("Response");
		ISessionManager sessionManager = c.getSessionManager();
		// Sessions are created only for contracts that have a session manager; otherwise no
		// SessionID is returned.
		if (sessionManager != null)
			XmlUtil.addElement(content, "SessionID", sessionManager.createSession(userInfo));
		if (c.getCertificateSetup().isEnabled()) {
			// The certificate is built for this user's auth method and the session agent of the
			// raw context.
			Certificate cert = new Certificate(userInfo, userInfo.getAuthMethod(), getRawContext().getSessionAgent());
			XmlUtil.appendElement(content, cert.getDocument());
		}
		response.setContent(content);
	}

	/**
	 * The whole package tree of the contract as &lt;ListServicesResponse&gt;&lt;Package&gt;...
	 */
	public void listServices()
	{
		IRecursivePackage rp = ((IContract) contract).listServices();
		Element content = XmlUtil.createElement("ListServicesResponse");
		// A null tree still answers with an empty ListServicesResponse.
		if (rp != null)
			XmlUtil.appendElement(content, rp.toXML());
		response.setContent(content);
	}

	/**
	 * The DSA 3.0 listing, as the built-in DS.Service.ListServices answers it.
	 */
	public void listService30()
	{
		// Hands over the raw context, so the built-in handler writes the response itself.
		DefaultServiceEnum.ServiceListServices.getService().getServiceHandler().execute(getRawContext());
	}
}
