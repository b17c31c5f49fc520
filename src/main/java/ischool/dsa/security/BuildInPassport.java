/*
 * Passport authenticator that delegates to an agent chosen in init. When the config has an
 * IssuerList child, an AdvPassportAgent is built from that list, and otherwise a
 * BasicPassportAgent is built from the whole config. authenticate forwards the token and location
 * unchanged, so init must run first.
 */
package ischool.dsa.security;

import ischool.dsa.contract.IContract;
import ischool.dsa.interfaces.IUserInfo;
import ischool.dsa.security.passport.agent.AdvPassportAgent;
import ischool.dsa.security.passport.agent.BasicPassportAgent;
import ischool.dsa.security.passport.agent.IPassportAgent;
import ischool.dsa.utility.XmlUtil;

import org.w3c.dom.Element;

/**
 * Passport authentic.
 *
 */
public class BuildInPassport implements IAuthenticator {
	
	private IPassportAgent _agent;
	
	@Override
	public void init(IContract contract,Element config) {		
		Element list = XmlUtil.selectElement(config,"IssuerList");
		if(list!=null)
			_agent = new AdvPassportAgent(contract,list);			
		else
			_agent = new BasicPassportAgent(contract,config);								
	}
	
	@Override
	public IUserInfo authenticate(Element securityToken, String location) {
		return _agent.authenticate(securityToken, location);		
	}
	
}
