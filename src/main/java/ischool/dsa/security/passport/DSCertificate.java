package ischool.dsa.security.passport;

import ischool.dsa.utility.Converter;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.util.Base64;

import org.w3c.dom.Element;

/**
 * An X.509 certificate as XML: the element's text is the Base64 of the DER certificate
 * (whitespace ignored), as in &lt;X509Certificate&gt;MIIC...&lt;/X509Certificate&gt;.
 */
public class DSCertificate
{
	private java.security.cert.Certificate _certificate;

	public DSCertificate(Element certificate) throws Exception
	{
		// The MIME decoder skips line breaks inside the Base64, and trim drops whitespace at the
		// ends.
		byte[] der = Base64.getMimeDecoder().decode(certificate.getTextContent().trim());
		// Throws when the bytes are not an X.509 certificate, so no instance exists without one.
		_certificate = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
	}

	/**
	 * Base64 of the serialised public key, the form Converter.fromBase64String reads back.
	 */
	public String getPublicKey()
	{
		return Converter.toBase64String(_certificate.getPublicKey());
	}
}
