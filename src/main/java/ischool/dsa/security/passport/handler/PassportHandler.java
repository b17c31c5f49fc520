/*
 * Version 1.0 signing stamps Version, signs a simple string form of the Content element with the
 * private key, and appends the result as a ds:Signature child. Verification re-parses the token
 * and checks its signature against the passport's content text.
 */
package ischool.dsa.security.passport.handler;

import ischool.dsa.client.DSAPassport;
import ischool.dsa.utility.PropertyUtil;
import ischool.dsa.utility.XmlUtil;
import ischool.dsa.utility.pki.KeyPairUtil;

import java.nio.charset.Charset;
import java.security.KeyPair;
import java.security.PublicKey;

import org.w3c.dom.Element;

/**
 * 提供對 Passport 簽章數簽的服務。
 */
public class PassportHandler implements IPassportHandler
{
	public static final String VERSION = "1.0";
	
	public PassportHandler()
	{
		
	}
	
	/**
	 * 以「私密金鑰」對「護照元素」進行數簽動作。
	 */
	public void signElement(KeyPair keys, Element passport) throws Exception
	{
		passport.setAttribute("Version", VERSION);
		
		Element content = XmlUtil.selectElement(passport, "Content");
		String contentString = PropertyUtil.toSimpleElementString(content);
		String signature = KeyPairUtil.sign(keys.getPrivate(), contentString);
		
		Element signElement = XmlUtil.addElement(passport, "ds:Signature", signature);
		signElement.setAttribute("xmlns:ds", "http://www.w3.org/2000/09/xmldsig#");
	}
	
	public void validSignature(PublicKey publicKey, Element passportToken) throws Exception
	{
		DSAPassport passport = DSAPassport.parseFromPassportToken(passportToken);
		String info = passport.getContentText();
		
		// On a bad signature, the message says whether the passport's recorded encoding differs
		// from this server's default charset, so that case can be told apart from a plain
		// mismatch.
		if (!KeyPairUtil.validSignature(publicKey, info, passport.getSignature()))
		{
			if (Charset.defaultCharset().displayName().equalsIgnoreCase(passport.getEncoding()))
				throw new Exception("Invalid Passport Signature.");
			else
				throw new Exception("Invalid Passport Signature : Different Server Encoding.");
		}
	}
}
