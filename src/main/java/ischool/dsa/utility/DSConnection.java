package ischool.dsa.utility;

import ischool.dsa.exception.DSAServerException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.w3c.dom.Element;

/**
 * Sends requests under one security token to an access point: a URL (of an application or of one
 * of its contracts) or a DSNS name, see DSAccessPoint. The request is posted to that URL as it is
 * and names its service in the TargetService header, so an application URL reaches the
 * application's default contract.
 */
public class DSConnection {

	private String _accessPoint;
	private Element _securityToken;

	public DSConnection(String accessPoint, Element securityToken) {
		_accessPoint = accessPoint;
		_securityToken = securityToken;
	}

	public DSResponse sendRequest(String serviceName, DSRequest request) {
		// The caller's request object is changed in place, so it carries this token and target
		// afterwards.
		request.setSecurityToken(_securityToken);
		request.setTargetService(serviceName);
		// The access point is resolved again on every send, which may mean one DSNS request per
		// call.
		return post(DSAccessPoint.createInstance(_accessPoint).getURL(), request);
	}

	/**
	 * Posts the request's XML (UTF-8) and reads the DSResponse answered; a status other than
	 * success is thrown as ServerUnavailable with the remote code and message.
	 */
	public static DSResponse post(URL url, DSRequest request) {
		String text;
		try {
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			// The body must be fully written and closed before getResponseCode, which completes
			// the exchange.
			OutputStream out = connection.getOutputStream();
			try {
				out.write(request.getXML().getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
			// An error answer may still carry a DSResponse in its body.
			int code = connection.getResponseCode();
			// Codes from 400 upward are read from the error stream, which can be null when there
			// is no body.
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in == null) {
				throw new IOException("HTTP " + code);
			}
			try {
				text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
		} catch (IOException ex) {
			throw new DSAServerException(DSStatus.ServerUnavailable("Request to " + url + " failed."), ex);
		}

		Element envelope;
		try {
			envelope = XmlHelper.parseXml(text);
		} catch (IllegalArgumentException ex) {
			throw new DSAServerException(DSStatus.ServerUnavailable("Invalid response from " + url), ex);
		}
		DSResponse response = new DSResponse();
		// The default header of a new response is cleared and then replaced with the received
		// header children.
		XmlUtil.removeChilds(response.getHeader());
		for (Element e : XmlUtil.selectElements(XmlUtil.selectElement(envelope, "Header"))) {
			XmlUtil.appendElement(response.getHeader(), e);
		}
		// The content is the first child element of Body.
		response.setContent(XmlUtil.selectFirstElement(XmlUtil.selectElement(envelope, "Body")));

		Element status = XmlUtil.selectElement(response.getHeader(), "Status");
		String code = XmlUtil.getElementText(status, "Code").trim();
		// Only the code string is compared. The remote message is included in the error but not
		// checked.
		if (!code.equals(DSStatus.Success().code())) {
			throw new DSAServerException(DSStatus.ServerUnavailable(
					url + " answered [" + code + "] " + XmlUtil.getElementText(status, "Message")));
		}
		return response;
	}
}
