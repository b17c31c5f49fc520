/*
 * Username and password authenticator. init requires a UserInfoStorage child whose Type is
 * Database or XmlFile, compared without case, and creates and initializes the matching user
 * provider. An optional PasswordHashProvider DriverClass picks the hash provider, and when it is
 * absent an empty name goes to HashProviderFactory. authenticate asks the provider for the user,
 * hashes the supplied Password and compares it with the stored value. On a match it builds a
 * Normal-level UserInfo with the user's roles and properties.
 */
package ischool.dsa.security;

import ischool.dsa.contract.IContract;
import ischool.dsa.core.UserInfo;
import ischool.dsa.exception.DSAServerException;
import ischool.dsa.interfaces.IUserInfo;
import ischool.dsa.security.basic.DBUserInfoProvider;
import ischool.dsa.security.basic.UserInfoProvider;
import ischool.dsa.security.basic.XmlFileUserInfoProvider;
import ischool.dsa.security.hash.HashProviderFactory;
import ischool.dsa.security.hash.IHashProvider;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.XmlHelper;
import ischool.dsa.utility.XmlUtil;

import org.w3c.dom.Element;

/**
 * Basic auth.
 */
public class BuildInBasic implements IAuthenticator {

	private UserInfoProvider _provider;
	private IHashProvider _hash_provider;
	private IContract _contract;

	@Override
	public void init(IContract contract, Element config) {

		_contract = contract;
		Element storageElement = XmlUtil.selectElement(config, "UserInfoStorage");

		if (storageElement == null) {
			throw new DSAServerException(DSStatus.InvalidConfigFile(
					"Missing UserInfoStorage Element in Contract config file.\n"
							+ XmlHelper.convertToString(config)));
		}

		String userStorage = storageElement.getAttribute("Type");
		if (userStorage.isEmpty()) {
			throw new DSAServerException(
					DSStatus.InvalidConfigFile("Missing UserInfoStorage Type Attribute in Contract config file."));
		}

		// 建立 IHashProvider
		String hashClass = "";
		if (XmlUtil.hasElement(config, "PasswordHashProvider")) {
			Element hashProviderElement = XmlUtil.selectElement(config, "PasswordHashProvider");
			hashClass = hashProviderElement.getAttribute("DriverClass");
		}
		// The hash provider is created before the storage type is checked, so its failure is
		// reported first.
		_hash_provider = HashProviderFactory.createInstance(hashClass);

		if (userStorage.equalsIgnoreCase("Database")) {
			_provider = new DBUserInfoProvider();
		} else if (userStorage.equalsIgnoreCase("XmlFile")) {
			_provider = new XmlFileUserInfoProvider();
		} else {
			String msg = String.format("沒有此種類型的使用者存放區(%s)。", userStorage);
			throw new DSAServerException(DSStatus.InvalidConfigFile(msg));
		}

		// The provider gets only the UserInfoStorage element, not the whole authenticator config.
		_provider.init(contract, storageElement);
	}

	@Override
	public IUserInfo authenticate(Element securityToken, String location) {
		String password = XmlUtil.getElementText(securityToken, "Password");
		// The provider reads the user from the whole token, not just the password.
		IUserData user = _provider.queryUserData(securityToken);
		if (user.exists()) {
			// 使用者存在
			String computedPassword = "";
			try {
				// 加密本次連線輸入的密碼字串
				computedPassword = _hash_provider.compute(password);
			} catch (Exception ex) {
				throw new DSAServerException(DSStatus.CredentialInvalid("密碼加密時發生錯誤"), ex);
			}

			// A missing stored password and a wrong password raise the same message, so a caller
			// cannot tell them apart.
			if (user.getPassword() == null) {
				throw new DSAServerException(DSStatus.CredentialInvalid("比較密碼時發生錯誤。"));
			}

			// 判斷密碼是否一致
			if (!user.getPassword().equals(computedPassword))
				throw new DSAServerException(DSStatus.CredentialInvalid("比較密碼時發生錯誤。"));

			UserInfo info = new UserInfo(_contract, "Basic");
			info.setUserName(user.getUserName());
			info.setAuthenticLevel(AuthenticLevel.Normal);

			info.addRoles(user.getRoles());
			info.setProperties(user.getProperties());
			// The caller's location is set after the stored properties so it is not overwritten by
			// them.
			info.setProperty("IPAddress", location);
			return info;
		}

		// 使用者不存在
		throw new DSAServerException(DSStatus.CredentialInvalid("帳號不存在."));

	}

}
