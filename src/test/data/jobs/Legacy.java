/*
 * A test service written against the quanovik DocumentService base. It echoes the request content
 * and adds the caller's user name, client IP address and Greeting resource to one Response
 * element.
 */
package jobs;

import ischool.dsa.utility.XmlUtil;
import quanovik.dsa.interfaces.DocumentService;

import org.w3c.dom.Element;

/** A service written against the 002 interfaces. */
public class Legacy extends DocumentService {
	public void run() {
		Element answer = XmlUtil.createElement("Response");
		XmlUtil.appendElement(answer, request.getContent());
		XmlUtil.addElement(answer, "User", userInfo.getUserName());
		// String.valueOf gives "null" when no IPAddress entry exists.
		XmlUtil.addElement(answer, "IP", String.valueOf(clientInfo.get("IPAddress")));
		XmlUtil.addElement(answer, "Resource", resourceFinder.find("Greeting").getTextContent());
		response.setContent(answer);
	}
}
