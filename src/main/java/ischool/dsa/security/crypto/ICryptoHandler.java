package ischool.dsa.security.crypto;

import ischool.dsa.contract.IContract;
import ischool.dsa.debug.log.Logger;
import ischool.dsa.utility.DSRequest;
import ischool.dsa.utility.DSResponse;

/**
 * Decrypts the request and encrypts the response of one call.
 */
public interface ICryptoHandler
{
	void init(IContract contract) throws Exception;

	/**
	 * Returns the request to use from here on. NoneCryptoHandler returns the same instance.
	 */
	DSRequest decryptRequest(DSRequest request) throws Exception;

	DSResponse encryptResponse(DSResponse response, Logger logger) throws Exception;
}
