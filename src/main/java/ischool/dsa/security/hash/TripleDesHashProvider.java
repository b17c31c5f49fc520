package ischool.dsa.security.hash;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base64 of DESede/ECB/PKCS5Padding of the UTF-8 password, under a key made from the password
 * itself: the first 24 bytes of its SHA-256 digest.
 */
public class TripleDesHashProvider implements IHashProvider {

	@Override
	public String compute(String password) throws Exception {
		byte[] text = password.getBytes(StandardCharsets.UTF_8);
		// SHA-256 gives 32 bytes and DESede takes a 24-byte key, so the last 8 are dropped.
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(text), 24);
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
		// A 5-byte password pads to one 8-byte block, which is 12 Base64 characters.
		return Base64.getEncoder().encodeToString(cipher.doFinal(text));
	}
}
