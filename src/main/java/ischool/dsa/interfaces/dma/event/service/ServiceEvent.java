/*
 * Immutable event value with XML conversion. toXml writes the type id and the caller as attributes
 * and the argument as text, and loadFromXml reads the same shape back.
 */
package ischool.dsa.interfaces.dma.event.service;

import ischool.dsa.utility.XmlUtil;

import org.w3c.dom.Element;

/**
 * Wire form: &lt;ServiceEvent EventTypeID="..." Caller="..."&gt;argument&lt;/ServiceEvent&gt;.
 */
public class ServiceEvent implements IServiceEvent {

	private static final long serialVersionUID = 1L;
	private String _eventTypeID;
	private String _caller;
	private String _argument;

	public ServiceEvent(String eventTypeID, String caller, String argument) {
		_eventTypeID = eventTypeID;
		_caller = caller;
		_argument = argument;
	}

	@Override
	public String getEventTypeID() {
		return _eventTypeID;
	}

	@Override
	public String getCaller() {
		return _caller;
	}

	@Override
	public String getArgument() {
		return _argument;
	}

	public static Element toXml(IServiceEvent event) {
		Element e = XmlUtil.createElement("ServiceEvent");
		e.setAttribute("EventTypeID", event.getEventTypeID());
		e.setAttribute("Caller", event.getCaller());
		// setTextContent replaces any children, so the argument travels as one plain text node.
		e.setTextContent(event.getArgument());
		return e;
	}

	public static ServiceEvent loadFromXml(Element e) {
		// Missing attributes come back as empty strings, since DOM getAttribute returns "" for an
		// absent attribute. A round trip can therefore turn a null field into "".
		return new ServiceEvent(e.getAttribute("EventTypeID"), e.getAttribute("Caller"), e.getTextContent());
	}
}
