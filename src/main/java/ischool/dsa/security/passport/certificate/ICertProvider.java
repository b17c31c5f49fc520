/*
 * Gives the public key used to verify an issuer's signatures.
 */
package ischool.dsa.security.passport.certificate;

import java.security.PublicKey;

public interface ICertProvider
{
	/**
	 * 取得憑證中的公開金鑰
	 */
	PublicKey getPublicKey();
}
