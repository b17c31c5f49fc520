package ischool.dsa.debug.log.config;

import ischool.dsa.utility.Converter;

import org.w3c.dom.Element;

/**
 * The DSALog setting: &lt;DSALog Enabled="true|false"/&gt;; logging is off when the element is absent.
 */
public class LogConfig
{
	private boolean _enabled;

	public LogConfig(Element logElement)
	{
		// A null element means off without reading attributes; otherwise an Enabled value that
		// cannot be read falls back to false.
		_enabled = logElement != null && Converter.toBoolean(logElement.getAttribute("Enabled"), false);
	}

	public boolean isLogEnabled() { return _enabled; }
}
