package ischool.dsa.security;

import ischool.dsa.contract.IContract;
import ischool.dsa.exception.DSAServerException;
import ischool.dsa.interfaces.IUserInfo;
import ischool.dsa.security.enhanced.EnhancedUserInfoProviderFactory;
import ischool.dsa.security.enhanced.IUserInfoProvider;
import ischool.dsa.utility.Converter;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.XmlUtil;

import org.w3c.dom.Element;

/**
 * Delegates authentication to a provider chosen from the UserInfoStorage element of its config.
 * init keeps the config and a timeout from TimeoutSecond, which falls back to 30 when the value is
 * missing or not an integer. Each authenticate call creates a new provider and passes it the
 * contract, the token and that timeout. Any failure becomes CredentialInvalid carrying only the
 * original message.
 */
public class BuildInEnhanced implements IAuthenticator {

	public static final int DEFAULT_TIMEOUT_SECONDS = 30;

	private IContract _contract;
	private Element _config;
	private int _timeoutSeconds;

	@Override
	public void init(IContract contract, Element config) {
		_contract = contract;
		_config = config;
		String ts = XmlUtil.getElementText(config, "TimeoutSecond");
		_timeoutSeconds = Converter.toInteger(ts, DEFAULT_TIMEOUT_SECONDS);
	}

	@Override
	public IUserInfo authenticate(Element securityToken, String location) {
		//取得UserInfoStorage元素
		Element uiStorageElement = XmlUtil.selectElement(_config, "UserInfoStorage");
		//取得IUserInfoProvider實做類別物件，此物件可將SecurityToken轉成IUserInfo物件。
		IUserInfoProvider uip = EnhancedUserInfoProviderFactory.createInstance(uiStorageElement);
		try{
			return uip.authenticate(_contract, securityToken, _timeoutSeconds);
		}catch(Exception e){
			throw new DSAServerException(DSStatus.CredentialInvalid(e.getMessage()));
		}
	}

}
