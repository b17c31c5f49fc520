/*
 * Version 2.0 stamps Version and passes the whole element to KeyPairUtil for signing and
 * verification.
 */
package ischool.dsa.security.passport.handler;

import ischool.dsa.utility.pki.KeyPairUtil;

import java.security.KeyPair;
import java.security.PublicKey;

import org.w3c.dom.Element;

public class PassportHandler20 implements IPassportHandler
{
	public static final String VERSION = "2.0";
	
	public PassportHandler20()
	{
		
	}
	
	/**
	 * 以「私密金鑰」對「護照元素」進行數簽動作。
	 */
	public void signElement(KeyPair keys, Element passport) throws Exception
	{
		// Stamped before signing, so the element handed to the signer already carries it.
		passport.setAttribute("Version", VERSION);
		KeyPairUtil.signElement(keys, passport);
	}
	
	public void validSignature(PublicKey publicKey, Element passport) throws Exception
	{	
		KeyPairUtil.validElement(publicKey, passport);
	}
}
