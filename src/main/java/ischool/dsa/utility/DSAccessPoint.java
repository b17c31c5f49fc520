package ischool.dsa.utility;

import ischool.dsa.client.ContractConnection;
import ischool.dsa.exception.DSAServerException;
import ischool.dsa.server.Server;

import java.net.MalformedURLException;
import java.net.URL;

import org.w3c.dom.Element;

/**
 * The URL of an access point: a URL as given, or a name resolved through the DSNS.
 */
public class DSAccessPoint {

	private URL _url;

	private DSAccessPoint(URL url) {
		_url = url;
	}

	/**
	 * A name that is no http(s) URL is asked of the DSNS at Server.getDsnsURL(), service
	 * AccessPoint.GetURL with &lt;Request&gt;&lt;ApplicationName&gt;name&lt;/ApplicationName&gt;&lt;/Request&gt;,
	 * which answers &lt;Response&gt;&lt;URL&gt;url&lt;/URL&gt;&lt;/Response&gt;.
	 */
	public static DSAccessPoint createInstance(String name) {
		String url = name.trim();
		String lower = url.toLowerCase();
		if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
			DSRequest request = new DSRequest();
			Element content = XmlUtil.createElement("Request");
			XmlUtil.addElement(content, "ApplicationName", url);
			request.setContent(content);
			// Every call for a name asks the DSNS over the network, because nothing is cached
			// here.
			DSResponse response = new ContractConnection(Server.getDsnsURL()).sendRequest("AccessPoint.GetURL", request);
			url = XmlUtil.getElementText(response.getContent(), "URL").trim();
			// An answer without a URL element, or with an empty one, means the DSNS does not know
			// the name.
			if (url.isEmpty()) {
				throw new DSAServerException(DSStatus.ApplicationNotFound("DSNS does not know access point : " + name));
			}
		}
		try {
			// A DSNS answer that is not a valid URL is reported as a configuration error.
			return new DSAccessPoint(new URL(url));
		} catch (MalformedURLException ex) {
			throw new DSAServerException(DSStatus.InvalidConfigFile("Invalid access point URL : " + url), ex);
		}
	}

	public URL getURL() {
		return _url;
	}
}
