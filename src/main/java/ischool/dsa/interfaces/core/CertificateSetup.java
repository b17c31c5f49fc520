package ischool.dsa.interfaces.core;

import ischool.dsa.utility.Converter;
import ischool.dsa.utility.XmlUtil;

import org.w3c.dom.Element;

/**
 * A data source class to build {@link ischool.dsa.security.Certificate}<br>
 * {@link ischool.dsa.security.Certificate}
 */
public class CertificateSetup
{
	private boolean enabled;
	private String issuer;
	private int timeout;
	
	/**
	 * Creates an instance by default data: disabled, issuer is empty, and timeout is 0.
	 */
	public CertificateSetup()
	{
		setEnabled(false);
		setIssuer("");
		setTimeout(0);		
	}

	
	/**
	 * Creates an instance with source XML element; it is enabled unless the "Enabled" attribute says otherwise.
	 * @param certElement
	 */
	public CertificateSetup(Element certElement)
	{
		// Reset first so a null element still leaves the same disabled, empty, zero-timeout state
		// as the default constructor.
		setEnabled(false);
		setIssuer("");
		setTimeout(0);
		
		if(certElement == null){ return; }
		// A missing or unparsable Enabled attribute falls back to true, and a missing Timeout
		// falls back to 20 rather than 0.
		setEnabled(Converter.toBoolean(certElement.getAttribute("Enabled"),true));
		setIssuer(XmlUtil.getElementText(certElement,"Issuer"));
		setTimeout(Converter.toInteger(XmlUtil.getElementText(certElement,"Timeout"),20));
	}

	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	public boolean isEnabled() { return enabled; }
	public void setIssuer(String issuer) { this.issuer = issuer; }
	public String getIssuer() { return issuer; }
	public void setTimeout(int timeout) {this.timeout = timeout; }
	public int getTimeout() { return timeout; }
}
