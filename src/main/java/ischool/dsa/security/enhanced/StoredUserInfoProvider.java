/*
 * Checks an Enhanced token against a basic user store in a fixed order: first the timestamp
 * window, then the user lookup, then a SHA-1 signature that mixes in the stored password. Only
 * after all three pass does it build a UserInfo at Enhanced level. Every failure is thrown as a
 * plain Exception carrying a message; the method never returns null.
 */
package ischool.dsa.security.enhanced;

import ischool.dsa.contract.IContract;
import ischool.dsa.core.UserInfo;
import ischool.dsa.interfaces.IUserInfo;
import ischool.dsa.security.AuthenticLevel;
import ischool.dsa.security.IUserData;
import ischool.dsa.security.basic.UserInfoProvider;
import ischool.dsa.utility.XmlUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import org.w3c.dom.Element;

/**
 * Enhanced token of a user of a basic store: Timestamp is epoch milliseconds no further than
 * timeoutSeconds from now, and SignatureValue is Base64(SHA-1(UserName + Timestamp + stored password)).
 */
public class StoredUserInfoProvider implements IUserInfoProvider {

	private UserInfoProvider _store;
	private Element _storage;

	public StoredUserInfoProvider(UserInfoProvider store, Element storage) {
		_store = store;
		_storage = storage;
	}

	@Override
	public IUserInfo authenticate(IContract contract, Element securityToken, int timeoutSeconds) throws Exception {
		String userName = XmlUtil.getElementText(securityToken, "UserName");
		String timestamp = XmlUtil.getElementText(securityToken, "Timestamp");
		long time;
		try {
			// Surrounding whitespace is trimmed only for parsing.
			time = Long.parseLong(timestamp.trim());
		} catch (NumberFormatException ex) {
			throw new Exception("Invalid Timestamp.");
		}
		// The window is symmetric: with timeoutSeconds 300, a time 299,999 ms ahead of or behind
		// now passes, while 300,001 ms fails.
		if (Math.abs(System.currentTimeMillis() - time) > timeoutSeconds * 1000L)
			throw new Exception("Timestamp expired.");

		// init runs on every call, so the XML store reparses its file and the database store reads
		// its table name again each time.
		_store.init(contract, _storage);
		IUserData user = _store.queryUserData(securityToken);
		if (!user.exists() || user.getPassword() == null)
			throw new Exception("帳號不存在.");

		// The untrimmed Timestamp text goes into the signature exactly as sent, so the client must
		// sign the same characters it transmitted.
		String text = userName + timestamp + user.getPassword();
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
		if (!Base64.getEncoder().encodeToString(digest).equals(XmlUtil.getElementText(securityToken, "SignatureValue")))
			throw new Exception("Invalid SignatureValue.");

		UserInfo info = new UserInfo(contract, "Enhanced");
		info.setUserName(user.getUserName());
		info.setAuthenticLevel(AuthenticLevel.Enhanced);
		info.addRoles(user.getRoles());
		info.setProperties(user.getProperties());
		return info;
	}
}
