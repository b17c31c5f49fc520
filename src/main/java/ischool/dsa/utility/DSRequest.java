/*
 * Holds a request envelope as a DOM tree, either built empty or parsed from text, and keeps direct
 * references to its Header and Body so that reads and writes act on the live tree. Header fields
 * are found by element name, and the content is the first element under Body. Parameters live in a
 * separate map that is not part of the XML. setBodyContent is shared with DSResponse.
 */
package ischool.dsa.utility;

import ischool.dsa.exception.DSAServerException;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * A request document &lt;Envelope&gt;&lt;Header/&gt;&lt;Body&gt;content&lt;/Body&gt;&lt;/Envelope&gt;
 * and the name/value parameters that came beside it.
 */
public class DSRequest {

	private Element _envelope;
	private Element _header;
	private Element _body;
	private Map<String, String> _parameters = new HashMap<String, String>();

	public DSRequest() {
		_envelope = XmlUtil.createElement("Envelope");
		_header = XmlUtil.addElement(_envelope, "Header");
		_body = XmlUtil.addElement(_envelope, "Body");
	}

	public DSRequest(String xml) {
		try {
			_envelope = XmlHelper.parseXml(xml);
		} catch (IllegalArgumentException ex) {
			// A parse failure is rethrown as an invalid request document (201), so callers get a
			// status code instead of a bare IllegalArgumentException.
			throw new DSAServerException(DSStatus.InvalidRequestDocument(ex.getMessage()), ex);
		}
		// A missing Header or Body is added rather than rejected, so the accessors below always
		// have an element to work on.
		_header = XmlUtil.selectElement(_envelope, "Header");
		if (_header == null) {
			_header = XmlUtil.addElement(_envelope, "Header");
		}
		_body = XmlUtil.selectElement(_envelope, "Body");
		if (_body == null) {
			_body = XmlUtil.addElement(_envelope, "Body");
		}
	}

	public Element getHeader() {
		return _header;
	}

	public Element getContent() {
		return XmlUtil.selectFirstElement(_body);
	}

	public void setContent(Element content) {
		setBodyContent(_body, content);
	}

	public String getTargetContract() {
		return XmlUtil.getElementText(_header, "TargetContract");
	}

	public void setTargetContract(String name) {
		setHeaderText(_header, "TargetContract", name);
	}

	public String getTargetService() {
		return XmlUtil.getElementText(_header, "TargetService");
	}

	public void setTargetService(String name) {
		setHeaderText(_header, "TargetService", name);
	}

	public void setSecurityToken(Element token) {
		// Any existing token is removed first, so repeated calls on one request, as DSConnection
		// makes, do not stack tokens.
		Element old = XmlUtil.selectElement(_header, "SecurityToken");
		if (old != null) {
			_header.removeChild(old);
		}
		XmlUtil.appendElement(_header, token);
	}

	public String getParameter(String name) {
		String value = _parameters.get(name);
		// A missing name gives "" rather than null, so an absent parameter cannot be told apart
		// from an empty one.
		return value == null ? "" : value;
	}

	public void setParameter(String name, String value) {
		_parameters.put(name, value);
	}

	public Map<String, String> getParameters() {
		// The live map is returned; changes made through it change this request.
		return _parameters;
	}

	public String getXML() {
		return XmlHelper.convertToString(_envelope, true);
	}

	/**
	 * Replaces the body's content. The element is moved into this document, not copied, so that
	 * what the caller adds to it afterwards is part of the document.
	 */
	static void setBodyContent(Element body, Element content) {
		XmlUtil.removeChilds(body);
		if (content == null) {
			return;
		}
		if (content.getOwnerDocument() != body.getOwnerDocument()) {
			Element adopted = (Element) body.getOwnerDocument().adoptNode(content);
			// adoptNode returns null when the node cannot be moved between these documents; in
			// that case the element is attached through XmlUtil.appendElement instead.
			if (adopted == null) {
				XmlUtil.appendElement(body, content);
				return;
			}
		}
		body.appendChild(content);
	}

	static void setHeaderText(Element header, String name, String text) {
		// Only the first matching element is updated, and one is created when none exists, so this
		// method never adds a duplicate.
		Element e = XmlUtil.selectElement(header, name);
		if (e == null) {
			XmlUtil.addElement(header, name, text);
		} else {
			e.setTextContent(text);
		}
	}
}
