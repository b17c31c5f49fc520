/*
 * Turns an OAuth2 access token into a passport and authenticates it against this contract as a
 * Passport token. If the AccessToken text parses as XML, it is used as the passport directly.
 * Otherwise it is sent as access_token to the validation service, and the content of the response
 * is taken as the passport. That service is set by the Provider element's Application, Contract
 * and Service values, with defaults for each one left empty.
 */
package ischool.dsa.security;

import ischool.dsa.client.ContractConnection;
import ischool.dsa.contract.IContract;
import ischool.dsa.exception.DSAServerException;
import ischool.dsa.interfaces.IUserInfo;
import ischool.dsa.interfaces.core.ICertificate;
import ischool.dsa.utility.DSRequest;
import ischool.dsa.utility.DSResponse;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.XmlHelper;
import ischool.dsa.utility.XmlUtil;

import org.w3c.dom.Element;

/**
 * OAuth2 Authenticator
 */
public class BuildInOAuth2 implements IAuthenticator {
	/**
	 * Used only when the matching Provider value is empty.
	 */
	private static final String DEFAULT_AUTH_APPLICATION = "http://127.0.0.1/dsa4/shared/";
	private static final String DEFAULT_AUTH_CONTRACT = "public";
	private static final String DEFAULT_AUTH_SERVICE = "ValidAccessToken";

	private Element _config;
	private IContract _contract;
	private String _authApplication = "";
	private String _authContract = "";
	private String _authService = "";

	@Override
	public void init(IContract contract, Element config) {
		_config = config;
		_contract = contract;

		// 設定 OAuth2 判斷服務
		Element providerElement = XmlUtil.selectElement(_config, "Provider");
		_authApplication = XmlUtil.getElementText(providerElement, "Application");
		_authContract = XmlUtil.getElementText(providerElement, "Contract");
		_authService = XmlUtil.getElementText(providerElement, "Service");

		// 沒指定 OAuth2 判斷服務，設定為共用元件 (public contract)
		if (_authApplication.isEmpty())
			_authApplication = DEFAULT_AUTH_APPLICATION;
		if (_authContract.isEmpty())
			_authContract = DEFAULT_AUTH_CONTRACT;
		if (_authService.isEmpty())
			_authService = DEFAULT_AUTH_SERVICE;
	}

	@Override
	public IUserInfo authenticate(Element securityToken, String location) {
		String accessToken = XmlUtil.getElementText(securityToken, "AccessToken");

		Element passportElement;
		try{
			// A token that parses as XML is treated as an already-issued passport and is not
			// exchanged.
			passportElement = XmlHelper.parseXml(accessToken);
		}catch(Exception ex){
			passportElement = null;
		}
		
		if(passportElement ==null){
			//自行送出要求，取得 Passport。
			DSRequest request = new DSRequest();
			Element req = XmlUtil.createElement("Request");
			XmlUtil.addCDATASection(req, "access_token", accessToken);
			request.setContent(req);
			//建立與 shared 服務的連線
			ContractConnection cc = new ContractConnection(_authApplication, _authContract);
			DSResponse response = null;
			try {
				// Exchange failures surface as AccessTokenInvalid with the cause attached.
				response = cc.sendSecureRequest(_authService, request);
			}catch(Exception ex){
				throw new DSAServerException(DSStatus.AccessTokenInvalid("Exchange passport failure."),ex);
			}
			passportElement = response.getContent();
		}
		
		// The passport is wrapped in a SecurityToken of Type Passport, so this contract
		// authenticates it as a Passport token.
		Element stt = XmlUtil.createElement("SecurityToken");
		stt.setAttribute("Type", "Passport");
		XmlUtil.appendElement(stt, passportElement);
		try {
			ICertificate cert = _contract.authenticate(stt, location);
			return cert.getUserInfo();
		} catch (Exception e) {
			// Any failure of that authentication, whatever its status, is reported as
			// AccessTokenInvalid.
			throw new DSAServerException(DSStatus.AccessTokenInvalid("Passport Invalid."), e);
		}
	}

}
