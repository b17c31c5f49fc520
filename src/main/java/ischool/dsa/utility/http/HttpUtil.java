package ischool.dsa.utility.http;

import ischool.dsa.utility.XmlUtil;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * HTTP GET of an XML document.
 */
public class HttpUtil {

	public static Element getElement(String url) throws IOException {
		// Failures surface as IOException, not as a DSStatus.
		return XmlUtil.loadURL(url);
	}
}
