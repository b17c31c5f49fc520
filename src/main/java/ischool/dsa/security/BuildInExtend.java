/*
 * Authenticates by delegating to another access point. A token whose Type is not session, ignoring
 * case, is sent to that access point as the credentials of a DS.Base.Connect request. The UserInfo
 * element in the response header is then turned into a user and cloned into this contract. A
 * session token is instead resolved by this contract's own session manager. init only records the
 * contract, so it must run before authenticate.
 */
package ischool.dsa.security;

import ischool.dsa.contract.IContract;
import ischool.dsa.exception.DSAServerException;
import ischool.dsa.interfaces.IUserInfo;
import ischool.dsa.utility.DSConnection;
import ischool.dsa.utility.DSRequest;
import ischool.dsa.utility.DSResponse;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.UserInfoHelper;
import ischool.dsa.utility.XmlUtil;

import org.w3c.dom.Element;

/**
 * 向指定的 Access Point 進行驗證。
 *
 */
public class BuildInExtend implements IAuthenticator {

	private String _accessPoint;
	private IContract _contract;

	/**
	 * 設定擴充驗證所委託的 AccessPoint。
	 */
	public BuildInExtend(String accessPoint) {
		_accessPoint = accessPoint;
	}

	/**
	 * 由 AccessPoint 出發，進行身份認證。
	 */
	@Override
	public IUserInfo authenticate(Element securityToken, String location) {

		if (!securityToken.getAttribute("Type").equalsIgnoreCase("session")) {
			// 不支援 Session ，需透過真正的登入。
			// SecurityToken 的 Content 必須是 IUserInfo 規格。
			Element content = null;
			// 建立對另一端的連線
			DSConnection con = new DSConnection(_accessPoint, securityToken);

			// 取得服務的 Header 內容，所取到的內容應為 IUserInfo 規格。
			DSRequest req = new DSRequest();
			// The request carries a placeholder element, and only the response header is read.
			req.setContent(XmlUtil.createElement("a"));
			try {
				DSResponse rsp = con.sendRequest("DS.Base.Connect", req);
				Element header = rsp.getHeader();
				content = XmlUtil.selectElement(header, "UserInfo");
			} catch (Exception ex) {
				throw new DSAServerException(DSStatus.CredentialInvalid(), ex);
			}

			// A null value means the remote response header had no UserInfo element.
			if (content == null)
				throw new DSAServerException(
						DSStatus.AccessDeny("The extending target " + "\"" + _accessPoint + "\"" + " must upgrade to version DSA 4.1.7.1 or later."));

			IUserInfo user = UserInfoHelper.fromElement(content, securityToken);
			return UserInfoHelper.cloneUserInfo(user, _contract, securityToken);
		}

		// 啟用 Session
		String sessionid = XmlUtil.getElementText(securityToken, "SessionID");
		// The session is looked up locally, so a session must have been created on this contract.
		return _contract.getSessionManager().getSession(sessionid);
	}

	@Override
	public void init(IContract contract, Element config) {
		_contract = contract;
	}
}
