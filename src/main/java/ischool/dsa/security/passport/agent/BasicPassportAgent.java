/*
 * Authenticates a passport whose issuer is either this contract's certificate issuer or a
 * configured Issuer, using one AccountLinking element for every issuer. The constructor reads
 * Issuer, AccountLinking and AuthorizedApplicants from the given config. If the server holds a
 * "Passport" contract parameter for this application and contract, it then parses that and layers
 * it on top. In authenticate the signature is checked before the scope/applicant check, and expiry
 * comes last.
 */
package ischool.dsa.security.passport.agent;

import ischool.dsa.client.DSAPassport;
import ischool.dsa.contract.IContract;
import ischool.dsa.exception.DSAServerException;
import ischool.dsa.interfaces.IUserInfo;
import ischool.dsa.security.passport.user.IPassportAccountLinking;
import ischool.dsa.security.passport.user.PassportAccountLinkingFactory;
import ischool.dsa.server.Server;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.PassportHelper;
import ischool.dsa.utility.XmlHelper;
import ischool.dsa.utility.XmlUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;

public class BasicPassportAgent implements IPassportAgent
{
	private IContract _contract;
	private Element _config;
	private HashMap<String, Element> _issuers;
	/**
	 * Shared account-linking config; the contract parameter replaces it with its AccountLinking
	 * element, or failing that its UserProvider element, and otherwise leaves it as is.
	 */
	private Element _accountLinkingElement;
	/**
	 * Built from Applicant elements in the base config plus Unit elements in the contract
	 * parameter.
	 */
	private Set<String> _authorizedApplicants;
	
	public BasicPassportAgent(IContract contract, Element config)
	{
		_contract = contract;
		_config = config;
		
		_issuers = new HashMap<String, Element>();
		_authorizedApplicants = new HashSet<String>();
		
		for (Element e : XmlUtil.selectElements(_config, "Issuer"))
		{
			String name = e.getAttribute("Name");
			_issuers.put(name, e);
		}
		
		_accountLinkingElement = XmlUtil.selectElement(_config, "AccountLinking");
		
		Element authedApplicantElement = XmlUtil.selectElement(_config, "AuthorizedApplicants");
		
		for (Element e : XmlUtil.selectElements(authedApplicantElement, "Applicant"))
		{
			String applicant = e.getTextContent();
			_authorizedApplicants.add(applicant);
		}
		
		// When no parameter comes back (null), only the base configuration applies.
		String context = Server.getServerHandler().getContractParam(contract.getApplicationName(), contract.getName(), "Passport");
		
		if (context != null)
		{
			// From here _config refers to the parameter document, whose Issuer entries are added
			// and override base entries with the same Name.
			_config = XmlHelper.parseXml(context);
			
			for (Element e : XmlUtil.selectElements(_config, "Issuer"))
			{
				String name = e.getAttribute("Name");
				_issuers.put(name, e);
			}
			
			if (XmlUtil.hasElement(_config, "AccountLinking"))
				_accountLinkingElement = XmlUtil.selectElement(_config, "AccountLinking");			
			else if (XmlUtil.hasElement(_config, "UserProvider"))
				_accountLinkingElement = XmlUtil.selectElement(_config, "UserProvider");
			
			authedApplicantElement = XmlUtil.selectElement(_config, "AuthorizedApplicants");
			for (Element e : XmlUtil.selectElements(authedApplicantElement, "Unit"))
			{
				String applicant = e.getTextContent();
				_authorizedApplicants.add(applicant);
			}
		}
	}	
	
	
	public IUserInfo authenticate(Element securityToken, String location)
	{		
		DSAPassport passport = DSAPassport.parseFromSecurityToken(securityToken);
		
		String issuer = passport.getIssuer();
		
		int validFlag = -1;
		
		// Local issue gets flag 0 and an external configured issuer gets flag 1; the flag then
		// chooses between local and external signature validation.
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
			PassportHelper.validSignature(passport, issuerElement);
		else
			PassportHelper.validLocalSignature(_contract, passport, issuerElement);
		
		if (validFlag == 1)
		{
			// 來自外部系統所發行的權杖時，才需要檢查 applicant 是否吻合。
			PassportHelper.validScopeAndApplicant(_contract, passport, issuerElement);
		}
		
		PassportHelper.validExpire(passport);
		
		// 利用設定檔的參數來設定 IPassportAccountLinking 物件。
		IPassportAccountLinking userProvider = PassportAccountLinkingFactory.createInstance(_accountLinkingElement);
		return userProvider.getUserInfo(_contract, passport);
	}
}
