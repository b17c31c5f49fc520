/*
 * Holds a response envelope that starts with a success Status in its header; callers may replace
 * the status, add a Fault block and set the body content. Status and Fault each stay single
 * because any header element of the same name is replaced. Parameters are copied from a map the
 * caller supplies and read back with "" for a missing name.
 */
package ischool.dsa.utility;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * A response document &lt;Envelope&gt;&lt;Header&gt;&lt;Status&gt;..&lt;/Header&gt;&lt;Body&gt;content&lt;/Body&gt;&lt;/Envelope&gt;
 * and the name/value parameters it carries (the request's).
 */
public class DSResponse {

	private Element _envelope;
	private Element _header;
	private Element _body;
	private Map<String, String> _parameters = new HashMap<String, String>();

	public DSResponse() {
		_envelope = XmlUtil.createElement("Envelope");
		_header = XmlUtil.addElement(_envelope, "Header");
		_body = XmlUtil.addElement(_envelope, "Body");
		setStatus(DSStatus.Success());
	}

	public Element getHeader() {
		return _header;
	}

	public Element getBody() {
		return _body;
	}

	public Element getContent() {
		return XmlUtil.selectFirstElement(_body);
	}

	public void setContent(Element content) {
		DSRequest.setBodyContent(_body, content);
	}

	/**
	 * Writes &lt;Status&gt;&lt;Code/&gt;&lt;Message/&gt;&lt;/Status&gt; into the header, in place of the previous one.
	 */
	public void setStatus(DSStatus status) {
		// The element is created in the envelope's own document, so it can be inserted without
		// importing.
		Element e = _envelope.getOwnerDocument().createElement("Status");
		XmlUtil.addElement(e, "Code", status.code());
		XmlUtil.addElement(e, "Message", status.message());
		replaceHeaderElement(e);
	}

	public void setFault(DSFault fault) {
		// The fault element belongs to another document, so it is deep-imported before insertion;
		// inserting it directly would raise a wrong-document DOM error.
		Element e = (Element) _envelope.getOwnerDocument().importNode(fault.toXml(), true);
		replaceHeaderElement(e);
	}

	public String getParameter(String name) {
		String value = _parameters.get(name);
		return value == null ? "" : value;
	}

	public void setParameters(Map<String, String> parameters) {
		// A copy is kept, so later changes to the caller's map, such as a request's live parameter
		// map, do not change this response.
		_parameters = new HashMap<String, String>(parameters);
	}

	public String getXML() {
		return XmlHelper.convertToString(_envelope, true);
	}

	private void replaceHeaderElement(Element e) {
		Element old = XmlUtil.selectElement(_header, e.getNodeName());
		if (old != null) {
			_header.replaceChild(e, old);
		} else {
			_header.appendChild(e);
		}
	}
}
