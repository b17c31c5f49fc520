/*
 * Builds and holds one contract's authenticators, keyed by lower-cased token type. init registers
 * each built-in type whose config element is present and not disabled, then every
 * CustomAuthenticator, then the session manager and the user-info processor config.
 * getAuthenticator finds the authenticator for an incoming token type. process hands a user to the
 * processors stored by init. All state is set in init, so init must run before the other methods.
 */
package ischool.dsa.security;

import ischool.dsa.contract.IContract;
import ischool.dsa.exception.DSAServerException;
import ischool.dsa.interfaces.IUserInfo;
import ischool.dsa.security.processor.UserInfoProcessFactory;
import ischool.dsa.security.session.ISessionManager;
import ischool.dsa.security.session.SessionManagerFactory;
import ischool.dsa.utility.Converter;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.XmlUtil;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Manage all Authenticators.
 *
 */
public class AuthenticatorManager implements IAuthenticatorManager  {
	
	/**
	 * Keys are always lower case, so a lookup for "BASIC" or "basic" finds the same entry.
	 */
	private Map<String,IAuthenticator> authens;
	private ISessionManager _sessionManager;
	private IContract _contract;
	private Element _userInfoProcessors;
		
	public void init(IContract contract,Element config){
		_contract = contract;
		authens = new HashMap<String , IAuthenticator>();
		
		//setup basic builtin authenticators
		Element basicElement = XmlUtil.selectElement(config, "Basic");
		Element sessionElement =  XmlUtil.selectElement(config, "Session");
		Element publicElement =  XmlUtil.selectElement(config, "Public");
		Element internalElement = XmlUtil.selectElement(config, "Internal");
		Element passportElement = XmlUtil.selectElement(config, "Passport");
		Element enhancedElement = XmlUtil.selectElement(config, "Enhanced");
		Element oauth2Element = XmlUtil.selectElement(config, "OAuth2");
				
		//general authenticators
		if(basicElement != null)
			setupAuth(contract,"Basic",basicElement,new BuildInBasic());
		
		if(sessionElement != null)
			setupAuth(contract,"Session",sessionElement,new BuildInSession());
		
		if(publicElement != null)
			setupAuth(contract,"Public",publicElement,new BuildInPublic());
	
		//Internal Authentication
		if(internalElement != null) 
			setupAuth(contract,"Internal",
				internalElement,new BuildInInternal());
		
		if(passportElement != null){			
			setupAuth(contract,"Passport",passportElement,new BuildInPassport());
		}
		
		if(enhancedElement!=null){
			setupAuth(contract,"Enhanced",enhancedElement,new BuildInEnhanced());
		}
		
		if(oauth2Element != null){
			setupAuth(contract,"OAuth2",oauth2Element,new BuildInOAuth2());
		}
		
		//load custom authenticator
		for(Element each : XmlUtil.selectElements(config,"CustomAuthenticator")){
			String tokenType = each.getAttribute("TokenType");			
			IAuthenticator auth = createAuthenticator(tokenType,each);
			initAuth(auth,contract,each);
			authens.put(tokenType.toLowerCase(), auth);
		}
			
		//load default session manager
		if(sessionElement != null){
			Element smElement = XmlUtil.selectElement(sessionElement, "SessionManager");
			_sessionManager = SessionManagerFactory.createInstance(contract, smElement);
		}
		
		_userInfoProcessors = XmlUtil.selectElement(config, "UserInfoProcessors");
	}
	
	private void setupAuth(IContract contract,String tokenType,
			Element config,IAuthenticator defaultAuth){
		
		// Enabled falls back to true, so an element without the attribute turns the authenticator
		// on.
		boolean enabled = Converter.toBoolean(config.getAttribute("Enabled"),true);
		if(!enabled)
			return;
		
		tokenType = tokenType.toLowerCase(); //必須使用小寫
		
		IAuthenticator auth;
		// A missing DriverClass attribute reads as the empty string, which selects the built-in
		// instance passed in by init.
		if(config.getAttribute("DriverClass").equals(""))
			auth=defaultAuth;
		else
			auth = createAuthenticator(tokenType,config);
		
		// The authenticator is stored only after initAuth succeeds, so a failed init leaves no
		// entry behind.
		initAuth(auth,contract,config);
		authens.put(tokenType, auth);
		
	}
	
	private IAuthenticator createAuthenticator(String tokenType,Element config){
		String driverClass = config.getAttribute("DriverClass");
		
		if(driverClass.equals("")){
			throw new DSAServerException(DSStatus.
					ApplicationUnavailable("Missing DriverClass Attribute in Authenticator :" + tokenType));	
		}
				
		Object objauth = null;
		
		try {
			objauth = Class.forName(driverClass).newInstance();
		} catch (Exception ex) {
			String msg = String.format("建立 Authenticator 趨動類別錯誤(%s)。", driverClass);
			throw new DSAServerException(DSStatus.ApplicationUnavailable(msg),ex);
		}
				
		if (objauth instanceof IAuthenticator) {
			return (IAuthenticator) objauth;

		} else {
			String msg = String.format("指定的 Authenticator 趨動類別未實作 IAuthenticator 介面(%s)。", driverClass);
			throw new DSAServerException(DSStatus.ApplicationUnavailable(msg));
		}
	}
	
	private void initAuth(IAuthenticator auth,IContract contract,Element config){
		try {
			auth.init(contract, config);
		} catch(DSAServerException ex){
			throw ex;
		} catch(Exception ex){
			String msg = "初始化 Authenticator 錯誤。";
			throw new DSAServerException(DSStatus.ApplicationUnavailable(msg),ex);
		}
	}

	public IAuthenticator getAuthenticator(String tokenType){
		
				
		tokenType = tokenType.toLowerCase();
		
		// Lists every registered key with its authenticator, for use only in the unsupported-type
		// error message.
		StringBuilder sb = new StringBuilder();
		for(String auth : authens.keySet()){
			sb.append(auth + " : " + authens.get(auth).toString() + "\n");
		}

		// When a public authenticator is registered, it is returned for every token type before
		// the requested type is checked.
		if(authens.containsKey("Public".toLowerCase()))
			return authens.get("Public".toLowerCase());
		
		// An unregistered type raises CredentialInvalid, and the message lists the types this
		// contract supports.
		if(!authens.containsKey(tokenType))
			throw new DSAServerException(DSStatus.
				CredentialInvalid("此 Contract 不支援指定的 SecurityToken 類型：" +
						tokenType + "\n" + sb.toString()));
		return authens.get(tokenType);
	}
	
	public ISessionManager getSessionManager(){
		return _sessionManager;
	}

	@Override
	public IUserInfo process(IUserInfo userInfo, Element securityToken) {
			return UserInfoProcessFactory.processUserInfo(_contract, userInfo, _userInfoProcessors, securityToken);
	}

}
