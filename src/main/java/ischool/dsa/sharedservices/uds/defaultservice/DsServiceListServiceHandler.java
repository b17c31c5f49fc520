/*
 * Answers a list-services request by taking the contract's merged service tree, selecting the
 * package named in PackageName, and copying the child elements of that package's DSA 3.0 XML into
 * a ListServicesResponse set as the response content.
 */
package ischool.dsa.sharedservices.uds.defaultservice;

import ischool.dsa.contract.IContract;
import ischool.dsa.interfaces.IServiceContext;
import ischool.dsa.interfaces.core.IRecursivePackage;
import ischool.dsa.interfaces.core.IServiceHandler;
import ischool.dsa.interfaces.core.ServiceEntity;
import ischool.dsa.utility.DSRequest;
import ischool.dsa.utility.XmlUtil;

import org.w3c.dom.Element;

class DsServiceListServiceHandler implements IServiceHandler {
	@Override
	public void execute(IServiceContext context) {
		DSRequest request = context.getDSRequest();

		Element req = request.getContent();

		String packageName = XmlUtil.getElementText(req, "PackageName");
		// A missing or empty PackageName falls back to ".".
		if (packageName.equals(""))
			packageName = ".";

		IContract c = (IContract) context.getContract();

		IRecursivePackage rp = c.listServices();

		// A null tree returns without setting any response content, unlike an unknown package,
		// which still yields an empty ListServicesResponse.
		if (rp == null)
			return;

		rp = rp.selectPackage(packageName);

		Element rsp = XmlUtil.createElement("ListServicesResponse");
		if (rp != null) {
			Element e = rp.toDsa30Xml();
			for (Element sub : XmlUtil.selectElements(e))
				XmlUtil.appendElement(rsp, sub);
		}

		context.getDSResponse().setContent(rsp);
	}
	@Override
	public void setServiceEntity(ServiceEntity serviceEntity) {
	}
}
