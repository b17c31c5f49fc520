/*
 * Extends authentication from another contract on the same server. A token that is not a session
 * token is authenticated by the target contract. The resulting user info is cast to
 * IExtendUserInfo and extended into this contract. A session token is resolved by this contract's
 * session manager. A DSAServerException passes through unchanged, and any other failure becomes
 * CredentialInvalid.
 */
package ischool.dsa.security;

import ischool.dsa.contract.IContract;
import ischool.dsa.core.IExtendUserInfo;
import ischool.dsa.exception.DSAServerException;
import ischool.dsa.interfaces.IUserInfo;
import ischool.dsa.interfaces.core.ICertificate;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.XmlUtil;

import org.w3c.dom.Element;

/**
 * 用來擴充當地端 Contract 的身份驗證。
 */
public class BuildInLocalExtend implements IAuthenticator {

	private IContract _targetContract;
	private IContract _contract;

	public BuildInLocalExtend(IContract targetContract) {
		_targetContract = targetContract;
	}

	@Override
	public IUserInfo authenticate(Element securityToken, String location) {

		try {
			if (!securityToken.getAttribute("Type").equalsIgnoreCase("session")) {
				ICertificate cert = _targetContract.authenticate(securityToken,
						location);
				// If the target contract's user info is not an IExtendUserInfo, the
				// ClassCastException is wrapped as CredentialInvalid by the handler below.
				IExtendUserInfo user = (IExtendUserInfo) cert.getUserInfo();
				return user.extend(_contract, securityToken);	
			}			
			String sessionid = XmlUtil.getElementText(securityToken,
					"SessionID");
			return _contract.getSessionManager().getSession(sessionid);
		} catch (DSAServerException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new DSAServerException(DSStatus.CredentialInvalid(), ex);
		}
	}

	@Override
	public void init(IContract contract, Element config) {
		_contract = contract;
	}
}
