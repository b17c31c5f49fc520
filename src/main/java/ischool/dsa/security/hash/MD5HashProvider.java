package ischool.dsa.security.hash;

/**
 * Lower-case hex of the MD5 digest of the UTF-8 password.
 */
public class MD5HashProvider implements IHashProvider {

	@Override
	public String compute(String password) throws Exception {
		// Shares the hex encoding of SHA1HashProvider; only the algorithm name differs.
		return SHA1HashProvider.hexDigest("MD5", password);
	}
}
