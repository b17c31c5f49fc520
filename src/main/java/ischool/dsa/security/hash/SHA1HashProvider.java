/*
 * Hashes a password as the lower-case hex of its SHA-1 digest; hexDigest is also used by the MD5
 * provider.
 */
package ischool.dsa.security.hash;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Lower-case hex of the SHA-1 digest of the UTF-8 password.
 */
public class SHA1HashProvider implements IHashProvider {

	@Override
	public String compute(String password) throws Exception {
		return hexDigest("SHA-1", password);
	}

	static String hexDigest(String algorithm, String text) throws Exception {
		byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}
