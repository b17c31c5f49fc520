/*
 * Identity crypto handler: init does nothing and both methods return the object they were given.
 * CryptoHandlerFactory hands it out when the CryptoToken is absent or has no Type.
 */
package ischool.dsa.security.crypto;

import ischool.dsa.contract.IContract;
import ischool.dsa.debug.log.Logger;
import ischool.dsa.utility.DSRequest;
import ischool.dsa.utility.DSResponse;

/**
 * Passes request and response through unchanged.
 */
public class NoneCryptoHandler implements ICryptoHandler
{
	public void init(IContract contract) {}

	public DSRequest decryptRequest(DSRequest request) { return request; }

	public DSResponse encryptResponse(DSResponse response, Logger logger) { return response; }
}
