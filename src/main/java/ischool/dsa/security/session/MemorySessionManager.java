package ischool.dsa.security.session;

import ischool.dsa.contract.IContract;
import ischool.dsa.core.UserInfo;
import ischool.dsa.interfaces.IUserInfo;
import ischool.dsa.interfaces.dma.session.ISessionAccess;
import ischool.dsa.server.Server;
import ischool.dsa.utility.Converter;

import java.util.Date;
import java.util.Properties;
import java.util.UUID;

/**
 * Sessions in the DMA session store, keyed by server, application, contract and session id.
 */
public class MemorySessionManager implements ISessionManager {

	private String _appName;
	private String _contractName;
	private int _timeout;

	/**
	 * @param timeout idle minutes; 0 or less means 20.
	 */
	public MemorySessionManager(IContract contract, int timeout) {
		_appName = contract.getApplicationName();
		_contractName = contract.getName();
		_timeout = timeout > 0 ? timeout : 20;
	}

	private ISessionAccess access() {
		return Server.getServerHandler().getMemoryAccess().getSessionAccess();
	}

	@Override
	public IUserInfo getSession(String sessionId) {
		IUserInfo user = access().getUserInfo(Server.SERVER_NAME, _appName, _contractName, sessionId, _timeout);
		// A null Expired leaves expiry to the store's idle timeout alone.
		if (user != null && user.getExpired() != null && user.getExpired().getTime() < System.currentTimeMillis()) {
			// Drops the stale entry now instead of waiting for SessionScheduler.
			access().invalidSession(sessionId);
			return null;
		}
		return user;
	}

	@Override
	public String createSession(IUserInfo user) {
		String id = UUID.randomUUID().toString();
		// The store extends every session it reads, as it cannot see Extendable in the serialised
		// user; a user that is not Extendable keeps the expiry of its creation as its Expired.
		if (!user.allowExtendExpired())
			((UserInfo) user).setExpired(new Date(System.currentTimeMillis() + _timeout * 60000L));
		// The user is stored as Base64 of its serialised form, and properties start empty. Expired
		// must be set before this call to be kept.
		access().setSession(Server.SERVER_NAME, _appName, _contractName, id, _timeout,
				Converter.toBase64String(user), "");
		return id;
	}

	@Override
	public Properties getProperties(String sessionId) {
		return access().getSessionProperties(Server.SERVER_NAME, _appName, _contractName, sessionId, _timeout);
	}

	@Override
	public void setProperties(String sessionId, Properties properties) {
		access().setSessionProperties(Server.SERVER_NAME, _appName, _contractName, sessionId, _timeout, properties);
	}
}
