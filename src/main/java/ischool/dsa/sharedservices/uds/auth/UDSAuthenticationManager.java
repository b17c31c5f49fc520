/*
 * Chooses an authenticator for a token type from the Authentication element and builds the session
 * manager it describes. Checks run in fixed order: an element with no children gives public
 * access, an enabled Public child applies to every token type, and only then are session, basic,
 * passport and oauth2 matched case-insensitively. Each authenticator is created fresh and
 * initialised with the contract and the matching child element. process hands user info, the
 * UserInfoProcessors child and the token to UserInfoProcessFactory.
 */
package ischool.dsa.sharedservices.uds.auth;

import ischool.dsa.contract.IContract;
import ischool.dsa.exception.DSAServerException;
import ischool.dsa.interfaces.IUserInfo;
import ischool.dsa.security.BuildInBasic;
import ischool.dsa.security.BuildInOAuth2;
import ischool.dsa.security.BuildInPassport;
import ischool.dsa.security.BuildInPublic;
import ischool.dsa.security.IAuthenticator;
import ischool.dsa.security.IAuthenticatorManager;
import ischool.dsa.security.processor.UserInfoProcessFactory;
import ischool.dsa.security.session.DBSessionManager;
import ischool.dsa.security.session.ISessionManager;
import ischool.dsa.security.session.MemorySessionManager;
import ischool.dsa.utility.Converter;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.XmlUtil;

import org.w3c.dom.Element;

/**
 * 透過此 AM 取得各種 Authenticator，若 Authentication 中無任何設定則預設為 Public。
 */
public class UDSAuthenticationManager implements IAuthenticatorManager {
	private Element _authElement;
	private IContract _contract;

	@Override
	public IAuthenticator getAuthenticator(String tokenType) {
		IAuthenticator auth = null;
		Element conf = null;
		// With no child elements conf stays null and public access is granted whatever the token
		// type.
		if (XmlUtil.selectElements(_authElement).size() == 0) {
			auth = new BuildInPublic();
		} else if (XmlUtil.selectElement(_authElement, "Public") != null
				&& Converter.toBoolean(XmlUtil.selectElement(_authElement, "Public").getAttribute("Enabled"), true)) {
			conf = XmlUtil.selectElement(_authElement, "Public");
			checkEnabled(conf, "public");
			auth = new BuildInPublic();
		} else if (tokenType.equalsIgnoreCase("session")) {
			// A new session manager is built only to test it; null means the Session element is
			// disabled, so session tokens are refused.
			if (getSessionManager() == null)
				throw new DSAServerException(DSStatus.CredentialInvalid("此 Contract 不支援指定的 SecurityToken 類型：session."));
			// conf stays null here; the session authenticator relies on the contract's session
			// manager rather than a config element.
			auth = new SessionAuthenticator();
		} else if (tokenType.equalsIgnoreCase("basic")) {
			conf = XmlUtil.selectElement(_authElement, "Basic");
			checkEnabled(conf, "basic");
			auth = new BuildInBasic();
		} else if (tokenType.equalsIgnoreCase("passport")) {
			conf = XmlUtil.selectElement(_authElement, "Passport");
			checkEnabled(conf, "passport");
			auth = new BuildInPassport();
		} else if (tokenType.equalsIgnoreCase("oauth2")) {
			conf = XmlUtil.selectElement(_authElement, "OAuth2");
			checkEnabled(conf, "oauth2");
			auth = new BuildInOAuth2();
		}
		// A token type matching no branch, e.g. "kerberos" with no enabled Public, ends here with
		// CredentialInvalid.
		if (auth == null)
			throw new DSAServerException(DSStatus.CredentialInvalid("此 Contract 不支援指定的 SecurityToken 類型：" + tokenType));
		auth.init(_contract, conf);
		return auth;
	}

	@Override
	public ISessionManager getSessionManager() {

		Element sessionElement = XmlUtil.selectElement(_authElement, "Session");
		// Defaults used when there is no Session element: a DB manager with timeout 20.
		int timeout = 20;
		String type = "DB";
		if (sessionElement != null) {
			boolean enabled = Converter.toBoolean(sessionElement.getAttribute("Enabled"), true);
			// Sessions off: no manager, so connect answers without a SessionID and session tokens are refused.
			if (!enabled)
				return null;
			timeout = Converter.toInteger(sessionElement.getAttribute("Timeout"), 20);
			// An absent Type reads as "", which matches neither DB nor memory and falls through to
			// the memory manager, so a Session element without Type gives memory while no Session
			// element at all gives DB.
			type = sessionElement.getAttribute("Type");
		}

		if (type.equalsIgnoreCase("DB")) {
			return new DBSessionManager(_contract, timeout);
		} else if (type.equalsIgnoreCase("memory")) {
			return new MemorySessionManager(_contract, timeout);
		}

		// Default 為 MemorySessionManager。
		return new MemorySessionManager(_contract, timeout);
	}

	@Override
	public void init(IContract contract, Element config) {
		_contract = contract;
		_authElement = config;
	}

	@Override
	public IUserInfo process(IUserInfo userInfo, Element securityToken) {
		// A missing UserInfoProcessors element is passed on as null.
		Element userInfoProcesses = XmlUtil.selectElement(_authElement, "UserInfoProcessors");
		return UserInfoProcessFactory.processUserInfo(_contract, userInfo, userInfoProcesses, securityToken);
	}

	/**
	 * A missing child element counts as disabled, so a basic token sent to a contract without a
	 * Basic child gets CredentialInvalid.
	 */
	private void checkEnabled(Element conf, String type) {
		boolean enabled = true;
		if (conf == null) {
			enabled = false;
		} else {
			enabled = Converter.toBoolean(conf.getAttribute("Enabled"), true);
		}

		if (!enabled) {
			throw new DSAServerException(DSStatus.CredentialInvalid("此 Contract 不支援指定的 SecurityToken 類型：" + type));
		}
	}
}
