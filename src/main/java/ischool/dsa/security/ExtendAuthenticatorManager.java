package ischool.dsa.security;

import ischool.dsa.application.IApplication;
import ischool.dsa.contract.IContract;
import ischool.dsa.interfaces.IUserInfo;
import ischool.dsa.security.processor.UserInfoProcessFactory;
import ischool.dsa.security.session.ISessionManager;
import ischool.dsa.security.session.SessionManagerFactory;
import ischool.dsa.server.Server;
import ischool.dsa.utility.XmlUtil;

import org.w3c.dom.Element;

/**
 * Authentication@Extends: a contract of the same application is extended locally, anything else
 * is an access point (URL or DSNS name) of another DSA. Every token type goes to that one
 * authenticator.
 */
public class ExtendAuthenticatorManager implements IAuthenticatorManager {

	private IContract _contract;
	private Element _authElement;
	private IAuthenticator _authenticator;
	private ISessionManager _sessionManager;

	@Override
	public void init(IContract contract, Element authElement) {
		_contract = contract;
		_authElement = authElement;

		String extName = authElement.getAttribute("Extends");
		IApplication app = Server.getApplication(contract.getApplicationName());
		// A contract of this name in the same application wins over treating Extends as an access
		// point. If the application is not on the server, Extends is always treated as remote.
		IContract target = app == null ? null : app.getContract(extName);
		if (target != null)
			_authenticator = new BuildInLocalExtend(target);
		else
			_authenticator = new BuildInExtend(extName);
		// The authenticator is initialised with the whole Authentication element, not with a
		// child.
		_authenticator.init(contract, authElement);

		// The session setup is the SessionManager child of Session, or Session itself (UDS form).
		Element sessionElement = XmlUtil.selectElement(authElement, "Session");
		Element smElement = XmlUtil.selectElement(sessionElement, "SessionManager");
		_sessionManager = SessionManagerFactory.createInstance(contract, smElement != null ? smElement : sessionElement);
	}

	@Override
	public IAuthenticator getAuthenticator(String tokenType) {
		return _authenticator;
	}

	@Override
	public ISessionManager getSessionManager() {
		return _sessionManager;
	}

	@Override
	public IUserInfo process(IUserInfo userInfo, Element securityToken) {
		// Looked up on every call, whereas AuthenticatorManager keeps the element from init.
		Element processors = XmlUtil.selectElement(_authElement, "UserInfoProcessors");
		return UserInfoProcessFactory.processUserInfo(_contract, userInfo, processors, securityToken);
	}
}
