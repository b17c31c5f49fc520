/*
 * Authenticates a security token by parsing it into a passport and accepting only two kinds of
 * issuer: this contract's own certificate issuer (local) or one listed in the Issuer elements of
 * the config (external); any other issuer throws. Signature, scope/applicant and expiry checks are
 * delegated to PassportHelper. The user info then comes from an account-linking object built from
 * the issuer element's own AccountLinking child, so each external issuer can map accounts
 * differently.
 */
package ischool.dsa.security.passport.agent;

import ischool.dsa.client.DSAPassport;
import ischool.dsa.contract.IContract;
import ischool.dsa.exception.DSAServerException;
import ischool.dsa.interfaces.IUserInfo;
import ischool.dsa.security.passport.user.IPassportAccountLinking;
import ischool.dsa.security.passport.user.PassportAccountLinkingFactory;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.PassportHelper;
import ischool.dsa.utility.XmlUtil;

import java.util.HashMap;

import org.w3c.dom.Element;

/**
 * 信任其帳號來源系統回傳之各項資訊。
 * 如：權杖中的 UserID, UserName 等。
 */
public class AdvPassportAgent implements IPassportAgent
{
	private IContract _contract;
	private Element _config;
	/**
	 * Issuer elements keyed by their Name attribute; a later element with the same Name replaces
	 * an earlier one.
	 */
	private HashMap<String, Element> _issuers;
	
	/**
	 * 利用佈署於 Server 端的 Issuer，來驗證 Passport 的申請是否來自可信任的系統。
	 * @param contract
	 * @param config
	 */
	public AdvPassportAgent(IContract contract, Element config)
	{
		_contract = contract;
		_config = config;
		
		_issuers = new HashMap<String, Element>();
		
		for(Element e : XmlUtil.selectElements(_config, "Issuer"))
		{
			String name = e.getAttribute("Name");
			_issuers.put(name, e);
		}
	}
	
	public IUserInfo authenticate(Element securityToken, String location)
	{
		DSAPassport passport = DSAPassport.parseFromSecurityToken(securityToken);
		
		String issuer = passport.getIssuer();
		
		// Ends as 0 for a local issuer or 1 for a configured external one; -1 never reaches the
		// checks below because an unknown issuer throws first.
		int validFlag = -1;
		
		if (issuer.equals(_contract.getCertificateSetup().getIssuer()))
		{
			validFlag = 0; // 表示是 DSA 本機所發行的。
		}
		else
		{
			if (_issuers.containsKey(issuer))
			{
				validFlag = 1;
			}
			else
			{
				throw new DSAServerException(DSStatus.CredentialInvalid("Invalid passport issuer : " + issuer));
			}
		}		
		
		Element issuerElement = _issuers.get(issuer);
		
		if (validFlag == 1)
		{
			// 來自外部系統所發行的權杖時，才需要檢查 applicant 是否吻合。
			PassportHelper.validScopeAndApplicant(_contract, passport, issuerElement);
		}
		
		if (validFlag == 1)
			PassportHelper.validSignature(passport, issuerElement);
		else
			PassportHelper.validLocalSignature(_contract, passport, issuerElement);
		
		PassportHelper.validExpire(passport);
		
		// 利用設定檔的參數來設定 IPassportAccountLinking 物件。
		Element ae = XmlUtil.selectElement(issuerElement, "AccountLinking");
		IPassportAccountLinking userProvider = PassportAccountLinkingFactory.createInstance(ae);
		return userProvider.getUserInfo(_contract, passport);			
	}
}
