/*
 * Sends session store calls to the DMA servlet with type session. Keyed calls go through request,
 * which puts server, application, contract, session id and timeout on every form. Set calls then
 * add Base64 text, and get calls decode Base64 answers with Converter. An empty answer means there
 * is no session, or no properties.
 */
package ischool.dsa.dma.http;

import ischool.dsa.interfaces.IUserInfo;
import ischool.dsa.interfaces.dma.session.ISessionAccess;
import ischool.dsa.utility.Converter;

import java.util.Properties;

/**
 * Session access through the DMA servlet (type=session).
 */
public class HttpSessionAccess implements ISessionAccess {

	private String _url;

	public HttpSessionAccess(String url) {
		_url = url;
	}

	/**
	 * Shared by every keyed action, so the five key parameters are always sent under the same
	 * names. The timeout goes as decimal text, e.g. 20 becomes timeout=20.
	 */
	private HttpDmaRequest request(String action, String server, String application, String contract, String sessionid, int timeout) {
		return new HttpDmaRequest(_url, "session", action)
				.add("server", server)
				.add("application", application)
				.add("contract", contract)
				.add("session", sessionid)
				.add("timeout", String.valueOf(timeout));
	}

	@Override
	public String setSession(String serverName, String appName, String contract, String sessionid, int timeout, String userinfo, String properties) {
		// userinfo and properties are already Base64 text from the caller. The servlet's body is
		// returned unchanged.
		return request("set", serverName, appName, contract, sessionid, timeout)
				.add("user", userinfo)
				.add("properties", properties)
				.send();
	}

	@Override
	public IUserInfo getUserInfo(String serverName, String appName, String contract, String sessionid, int timeout) {
		String result = request("get", serverName, appName, contract, sessionid, timeout).send();
		// An empty body means no such session, which gives null as ISessionAccess promises.
		if (result.isEmpty())
			return null;
		return Converter.fromBase64String(result, IUserInfo.class);
	}

	@Override
	public void clearExpiredSession() {
		// The servlet clears expired sessions on any action it does not know.
		new HttpDmaRequest(_url, "session", "clear").send();
	}

	@Override
	public void invalidSession(String sessionid) {
		// Only the session id is sent, since removal covers every server, application and
		// contract.
		new HttpDmaRequest(_url, "session", "invalid").add("session", sessionid).send();
	}

	@Override
	public Properties getSessionProperties(String server, String application, String contract, String sessionid, int timeout) {
		String result = request("getProperty", server, application, contract, sessionid, timeout).send();
		// An empty body yields a fresh empty Properties rather than null.
		if (result.isEmpty())
			return new Properties();
		return Converter.fromBase64String(result, Properties.class);
	}

	@Override
	public void setSessionProperties(String server, String application, String contract, String sessionid, int timeout, Properties properties) {
		// The properties are serialised to Base64 here, unlike setSession, whose caller passes
		// Base64 text.
		request("setProperty", server, application, contract, sessionid, timeout)
				.add("properties", Converter.toBase64String(properties))
				.send();
	}
}
