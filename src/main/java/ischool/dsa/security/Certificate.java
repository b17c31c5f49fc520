/*
 * Holds the user that a token type authenticated, along with its session agent, and turns that
 * user into a signed Passport element. getDocument looks up the user's authenticating application
 * and contract through Server and takes the issuer and timeout from that contract's
 * CertificateSetup. It then fills the Content children and finally signs the whole Passport with
 * the contract's key pair, using the passport handler of PassportHandler.VERSION. Because
 * setUserInfo replaces the user, a later getDocument issues the passport for the replacement.
 */
package ischool.dsa.security;

import ischool.dsa.client.DSAPassport;
import ischool.dsa.contract.IContract;
import ischool.dsa.exception.DSAServerException;
import ischool.dsa.interfaces.ISessionAgent;
import ischool.dsa.interfaces.IUserInfo;
import ischool.dsa.interfaces.core.CertificateSetup;
import ischool.dsa.interfaces.core.ICertificate;
import ischool.dsa.security.passport.handler.PassportHandler;
import ischool.dsa.security.passport.handler.PassportHandlerFactory;
import ischool.dsa.server.Server;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.XmlUtil;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;

/**
 * An authenticated user with the token type that certified it and its session agent.
 */
public class Certificate implements ICertificate {

	/**
	 * getDocument dereferences this on every call and needs its auth application and contract
	 * names, so it must not be null when a passport is requested.
	 */
	private IUserInfo _userInfo;
	private String _securityTokenType;
	private ISessionAgent _sessionAgent;

	public Certificate(IUserInfo userInfo, String securityTokenType, ISessionAgent sessionAgent) {
		_userInfo = userInfo;
		_securityTokenType = securityTokenType;
		_sessionAgent = sessionAgent;
	}

	@Override
	public IUserInfo getUserInfo() {
		return _userInfo;
	}

	@Override
	public void setUserInfo(IUserInfo userInfo) {
		_userInfo = userInfo;
	}

	@Override
	public ISessionAgent getSessionAgent() {
		return _sessionAgent;
	}

	@Override
	public String getSecurityTokenType() {
		return _securityTokenType;
	}

	/**
	 * A passport of the user, issued by the user's contract (its CertificateSetup issuer and
	 * timeout) and signed with that contract's key pair.
	 */
	@Override
	public Element getDocument() {
		String appName = _userInfo.getAuthAppName();
		String contractName = _userInfo.getAuthContractName();
		IContract contract = Server.getApplication(appName).getContract(contractName);
		CertificateSetup setup = contract.getCertificateSetup();

		Element passport = XmlUtil.createElement("Passport");
		// The attribute records the JVM's default charset, so its value depends on the host the
		// server runs on.
		passport.setAttribute("Encoding", Charset.defaultCharset().displayName());
		Element content = XmlUtil.addElement(passport, "Content");
		XmlUtil.addElement(content, "Issuer", setup.getIssuer());
		XmlUtil.addElement(content, "Applicant", appName);
		// Scope is always written, and always empty.
		XmlUtil.addElement(content, "Scope", "");
		XmlUtil.addElement(content, "UserName", _userInfo.getUserName());
		Element roles = XmlUtil.addElement(content, "Roles");
		for (String role : _userInfo.getRoles())
			XmlUtil.addElement(roles, "Role", role);
		// Timeout is in minutes: a timeout of 20 gives now plus 20 * 60000 = 1,200,000 ms, and the
		// long literal keeps the multiplication in long arithmetic.
		Date expire = new Date(System.currentTimeMillis() + setup.getTimeout() * 60000L);
		XmlUtil.addElement(content, "ExpireTime", new SimpleDateFormat(DSAPassport.TIME_FORMAT).format(expire));

		// Signing comes last, after every Content child is in place, and any exception from
		// creating the handler, fetching the key pair or signing is rethrown as an
		// unhandled-exception status.
		try {
			PassportHandlerFactory.createInstance(PassportHandler.VERSION)
					.signElement(Server.getServerHandler().getContractKeyPair(appName, contractName), passport);
		} catch (Exception ex) {
			throw new DSAServerException(DSStatus.UnhandledException("Passport signing error."), ex);
		}
		return passport;
	}
}
