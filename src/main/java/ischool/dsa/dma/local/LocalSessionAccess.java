/*
 * Adapts the local SessionAccess store to ISessionAccess. Each per-session call first folds
 * server, application, contract and session ID into one key with SessionAccess.getKey, then reads
 * or writes the stored strings. User info and properties are decoded from Base64 through Converter
 * on the way out, and properties are encoded before being written.
 */
package ischool.dsa.dma.local;

import ischool.dma.access.session.SessionAccess;
import ischool.dsa.interfaces.IUserInfo;
import ischool.dsa.interfaces.dma.session.ISessionAccess;
import ischool.dsa.utility.Converter;

import java.util.Properties;

public class LocalSessionAccess implements ISessionAccess {

	private SessionAccess _sessionAccess;
	
	public LocalSessionAccess() {
		_sessionAccess = new SessionAccess();
	}
	
	@Override
	public String setSession(
			String serverName,
			String appName,
			String contract,
			String sessionid,
			int timeout,
			String userinfo,
			String properties) {
		// userinfo goes to the store unchanged, while getUserInfo later decodes the stored text as
		// Base64.
		String key= SessionAccess.getKey(serverName,appName, contract, sessionid);
		
		System.out.println(userinfo);
		return _sessionAccess.setSession(key, userinfo, properties, timeout);
	}

	@Override
	public IUserInfo getUserInfo(
			String serverName,
			String appName,
			String contract,
			String sessionid,
			int timeout) {
		String key= SessionAccess.getKey(serverName, appName, contract, sessionid);
		String userinfoString =  _sessionAccess.getSessionUserInfo(key,timeout);
		System.out.println(userinfoString);
		// An empty stored string means there is no user info, and this is reported as null.
		if(userinfoString.equalsIgnoreCase("")){
			return null;
		}
		return Converter.fromBase64String(userinfoString, IUserInfo.class);
	}
	
	@Override
	public void clearExpiredSession(){
		_sessionAccess.clearExpired();
	}

	@Override
	public void invalidSession(String sessionid) {
		// Unlike the other calls, this passes the raw session ID, not the composite key.
		_sessionAccess.invalidSession(sessionid);
	}

	@Override
	public Properties getSessionProperties(
			String server,
			String application,
			String contract,
			String sessionid,
			int timeout) {
		String key= SessionAccess.getKey(server, application, contract, sessionid);
		String ps = _sessionAccess.getSessionProperties(key, timeout);
		// An empty stored string yields an empty Properties instead of null, so callers can read
		// it directly.
		if(ps.equalsIgnoreCase("")){
			return new Properties();
		}
		return Converter.fromBase64String(ps, Properties.class);
	}

	@Override
	public void setSessionProperties(
			String server, 
			String application, 
			String contract, 
			String sessionid, 
			int timeout, 
			Properties properties) {
		String key= SessionAccess.getKey(server, application, contract, sessionid);
		
		String ps = Converter.toBase64String(properties);
		_sessionAccess.setSessionProperties(key, ps, timeout);
		
	}

}
