/*
 * Mutable, Serializable holder for a key, a version and information, with XML conversion.
 * toXmlString writes key and version as attributes and information as text. loadFromXml reads the
 * same element shape, so a round trip keeps all three values.
 */
package ischool.dsa.interfaces.dma.notify;

import ischool.dsa.utility.XmlHelper;
import ischool.dsa.utility.XmlUtil;

import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * Wire form: &lt;Notification Key="..." Version="..."&gt;information&lt;/Notification&gt;.
 */
public class Notification implements Serializable {

	private static final long serialVersionUID = 1L;
	private String _key;
	private String _information;
	private String _version;

	public String getKey() {
		return _key;
	}

	public void setKey(String key) {
		_key = key;
	}

	public String getInformation() {
		return _information;
	}

	public void setInformation(String information) {
		_information = information;
	}

	public String getVersion() {
		return _version;
	}

	public void setVersion(String version) {
		_version = version;
	}

	public String toXmlString() {
		Element e = XmlUtil.createElement("Notification");
		e.setAttribute("Key", _key);
		e.setAttribute("Version", _version);
		// setTextContent replaces any children of the new element, leaving one text node.
		e.setTextContent(_information);
		return XmlHelper.convertToString(e);
	}

	/**
	 * Absent attributes read as empty strings, so a missing Version becomes "" rather than null.
	 */
	public static Notification loadFromXml(Element e) {
		Notification n = new Notification();
		n.setKey(e.getAttribute("Key"));
		n.setVersion(e.getAttribute("Version"));
		n.setInformation(e.getTextContent());
		return n;
	}
}
