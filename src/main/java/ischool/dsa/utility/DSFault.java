/*
 * Captures the source, code and message of a DSAServiceException and writes them out as a Fault
 * element.
 */
package ischool.dsa.utility;

import ischool.dsa.exception.DSAServiceException;

import org.w3c.dom.Element;

/**
 * The Fault block of a response, taken from a DSAServiceException.
 */
public class DSFault {

	private String _source;
	private String _code;
	private String _message;

	public DSFault(DSAServiceException ex) {
		Object source = ex.getSource();
		// A String source is kept as is and null stays null; any other object is recorded only by
		// its class name.
		if (source == null || source instanceof String) {
			_source = (String) source;
		} else {
			_source = source.getClass().getName();
		}
		_code = ex.getCode();
		_message = ex.getMessage();
	}

	/**
	 * @return &lt;Fault&gt;&lt;Source/&gt;&lt;Code/&gt;&lt;Message/&gt;&lt;/Fault&gt;
	 */
	public Element toXml() {
		Element fault = XmlUtil.createElement("Fault");
		XmlUtil.addElement(fault, "Source", _source);
		XmlUtil.addElement(fault, "Code", _code);
		XmlUtil.addElement(fault, "Message", _message);
		return fault;
	}
}
