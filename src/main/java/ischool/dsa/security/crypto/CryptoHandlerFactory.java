package ischool.dsa.security.crypto;

import ischool.dsa.exception.DSAServerException;
import ischool.dsa.utility.DSStatus;

import org.w3c.dom.Element;

/**
 * Picks the crypto handler named by the request's CryptoToken; only the plain one exists.
 */
public class CryptoHandlerFactory
{
	public static ICryptoHandler createInstance(Element cryptoToken)
	{
		// A missing token or a blank Type means no encryption. Any other Type is rejected as an
		// invalid request instead of being ignored.
		if (cryptoToken == null || cryptoToken.getAttribute("Type").trim().isEmpty())
			return new NoneCryptoHandler();
		throw new DSAServerException(DSStatus.InvalidRequestDocument("Unsupported CryptoToken Type : " + cryptoToken.getAttribute("Type")));
	}
}
