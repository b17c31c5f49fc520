/*
 * Holds a service's name, XML definition element and enabled flag, fixed at construction with no
 * setters.
 */
package ischool.uds;

import org.w3c.dom.Element;

public class ServiceInformation {
	private String _name;
	
	private Element _definition;
	
	private boolean _enabled;

	public ServiceInformation(String name, Element definition, boolean enabled)
	{
		_name=name;
		_definition=definition;
		_enabled = enabled;
	}
	
	public String getName() {
		return _name;
	}
	
	public Element getDefinition() {		
		return _definition;
	}

	public boolean isEnabled() {
		return _enabled;
	}

}
