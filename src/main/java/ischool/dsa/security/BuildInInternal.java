package ischool.dsa.security;

import ischool.dsa.contract.IContract;
import ischool.dsa.core.UserInfo;
import ischool.dsa.exception.DSAServerException;
import ischool.dsa.interfaces.IUserInfo;
import ischool.dsa.server.Server;
import ischool.dsa.utility.DSStatus;

import java.net.URI;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * 內部驗證：依據 RemoteAddress 及 LoadBalance 資訊進行驗證。
 *
 */
public class BuildInInternal implements IAuthenticator {

	public IContract _contract;

	@Override
	public IUserInfo authenticate(Element securityToken, String location) {
		boolean valid = false;
		// The location must equal the host of one load-balance URL. With no load-balance entries,
		// every caller is refused.
		Iterator<String> iterator = Server.getServerHandler().listLoadBalance().iterator(); 
		while (iterator.hasNext()) {
			String url = iterator.next();
			// The caller's address must be the host of a load-balance URL, not a part of it.
			if (location.equals(URI.create(url.trim()).getHost())) {
				valid = true;
			}
		}

		if (valid) {
			// The user name of an internal user is the caller's address.
			UserInfo info = new UserInfo(_contract, "Internal");
			info.setUserName(location);
			return info;
		} else {
			throw new DSAServerException(DSStatus.CredentialInvalid("不合法的 IP"));
		}
	}

	@Override
	public void init(IContract contract, Element config) {
		_contract = contract;
	}
}
