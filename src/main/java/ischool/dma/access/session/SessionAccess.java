/*
 * Keeps login sessions keyed by server, application, contract and session id, each with an expiry
 * time counted in minutes. Every successful lookup moves the expiry to now plus the given timeout
 * unless the stored user info says otherwise. Expired entries are dropped when looked up, on gc,
 * before save, and when invoke meets an unknown action. invoke routes request parameters by
 * "action" to private handlers that build the key and call the public synchronized methods, which
 * all share one session map.
 */
package ischool.dma.access.session;

import ischool.dma.access.IAccess;
import ischool.dma.utils.Utility;
import ischool.dsa.utility.Converter;
import ischool.dsa.utility.Path;
import ischool.dsa.utility.XmlHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.w3c.dom.Element;

public class SessionAccess implements IAccess {
	private static final long serialVersionUID = 1L;

	/**
	 * Joins the key parts; invalidSession relies on it coming right before the session id at the
	 * end of every key.
	 */
	public static final String SEPARATOR = "!";
	public static final String EMPTY = "";

	// key 由 server、application、contract、sessionid 組成。
	private SessionMap _sessions = new SessionMap();

	@Override
	public String invoke(Map<String, String[]> args) {
		String action = Utility.getParameter(args, "action");

		if (action.equalsIgnoreCase("get")) {
			return get(args);
		}
		else if (action.equalsIgnoreCase("set")) {
			return set(args);
		}
		else if (action.equalsIgnoreCase("invalid")) {
			return invalid(args);
		}
		else if (action.equalsIgnoreCase("getProperty")) {
			return getProperty(args);
		}
		else if (action.equalsIgnoreCase("setProperty")) {
			return setProperty(args);
		}

		// Cleanup runs only on this fallthrough path, since every recognized action returns before
		// it.
		clearExpired();
		return "";
	}

	private String getProperty(Map<String, String[]> args) {
		SessionContext context = findSession(args);
		if (context == null)
			return "";
		return context.getProperties();
	}
	
	/**
	 * 取得 session 的屬性資訊。
	 */
	public synchronized String getSessionProperties(String key, int timeout) {
		SessionContext context = lookupSessionContext(key, timeout);
		if (context == null)
			return "";
		return context.getProperties();
	}

	private String setProperty(Map<String, String[]> args) {
		SessionContext context = findSession(args);
		if (context == null)
			return "";
		String value = Utility.getParameter(args, "properties");
		context.setProperties(value);
		return "";
	}
	
	/**
	 * 設定 session 屬性資訊。
	 */
	public synchronized void setSessionProperties(String key, String properties, int timeout) {
		SessionContext context = lookupSessionContext(key, timeout);
		if (context == null)
			return;
		context.setProperties(properties);
	}

	private String invalid(Map<String, String[]> args) {
		String sessionid = Utility.getParameter(args, "session");
		invalidSession(sessionid);
		return "";
	}
	
	/**
	 * 註銷 session 的資訊。
	 * @param sessionid
	 */
	public synchronized void invalidSession(String sessionid) {
		// 拿掉所有以此 SessionID 結尾的 key，
		// 在不同 application 或 contract 下會有不同的 key，
		// 全部刪除。
		ArrayList<String> list = new ArrayList<String>();
		// Keys are gathered first and removed afterwards, because removing from the map while
		// iterating its key set would throw ConcurrentModificationException.
		for (String key : _sessions.keySet()) {
			// Matches the session id as the last key part, so id "abc" removes both
			// "s1!app1!c1!abc" and "s1!app2!c2!abc".
			if (key.endsWith(SEPARATOR + sessionid)) {
				list.add(key);
			}
		}

		for (String key : list)
			_sessions.remove(key);
	}

	private synchronized SessionContext findSession(Map<String, String[]> args) {
		String key = getKey(args);
		if (!_sessions.containsKey(key)) {
			return null;
		}

		String timeoutString = Utility.getParameter(args, "timeout");
		// The timeout is read only once the key is known to exist; 20 minutes is the fallback
		// passed to the converter.
		int timeout = Converter.toInteger(timeoutString, 20);

		return lookupSessionContext(key, timeout);
	}
	
	/**
	 * Returns null for unknown or expired keys, removing the expired ones; otherwise it may push
	 * the expiry forward and returns the live context.
	 */
	public synchronized SessionContext lookupSessionContext(String key, int timeout) {
		if (!_sessions.containsKey(key)) {
			return null;
		}
		SessionContext context = _sessions.get(key);
		Calendar now = Calendar.getInstance();
		// Expiry is strict: a session counts as expired only once now is after its stored time.
		if (context.isExpired(now)) {
			_sessions.remove(key);
			return null;
		}

		// 依 user info 的 Extendable 屬性判斷是否延長 expire 時間，預設延長。

		String userInfoString = context.getUserInfo();
		// Extending is the default; only an Extendable attribute read as false stops it, and a
		// user info that fails to parse leaves it true.
		boolean extendExpire = true;
		try {
			Element e = XmlHelper.parseXml(userInfoString);
			String ext = e.getAttribute("Extendable");
			extendExpire = Converter.toBoolean(ext, true);

		}
		catch (Exception e) {
		}

		if (extendExpire) {
			// 重新設定 Expire 時間。
			now.add(Calendar.MINUTE, timeout);
			context.setExpired(now);
		}
		return context;
	}

	private String get(Map<String, String[]> args) {
		SessionContext context = findSession(args);
		if (context == null)
			return "";

		return context.getUserInfo();
	}
	
	/**
	 * 取得 session 資訊。
	 */
	public String getSessionUserInfo(String key, int timeout) {
		SessionContext context = lookupSessionContext(key, timeout);
		if (context == null)
			return "";
		
		return context.getUserInfo();
	}

	private String set(Map<String, String[]> args) {
		String key = getKey(args);
		String properties = Utility.getParameter(args, "properties");
		String timeoutString = Utility.getParameter(args, "timeout");
		int timeout = Converter.toInteger(timeoutString, 20);
		String userinfo = Utility.getParameter(args, "user");
		return setSession(key, userinfo, properties, timeout);
	}
	
	/**
	 * 設定 session 的資料。
	 */
	public synchronized String setSession(String key, String userinfo, String properties, int timeout) {
		// Always creates a fresh context, so an existing session under the same key loses its old
		// properties and expiry.
		Calendar expired = Calendar.getInstance();
		expired.add(Calendar.MINUTE, timeout);
		SessionContext session = new SessionContext(userinfo, properties, expired);
		_sessions.put(key, session);
		return "";
	}

	public synchronized void clearExpired() {
		Calendar now = Calendar.getInstance();
		ArrayList<String> removeKeys = new ArrayList<String>();
		// Uses the same two-pass removal as invalidSession so the map is not changed during
		// iteration.
		for (String key : _sessions.keySet()) {
			SessionContext session = _sessions.get(key);
			if (session.isExpired(now)) {
				removeKeys.add(key);
			}
		}

		for (String key : removeKeys) {
			_sessions.remove(key);
		}
	}

	private String getKey(Map<String, String[]> args) {
		String server = Utility.getParameter(args, "server");
		String application = Utility.getParameter(args, "application");
		String contract = Utility.getParameter(args, "contract");
		String session = Utility.getParameter(args, "session");
		return getKey(server, application, contract, session);
	}

	/**
	 * For example ("s1", "app", "c1", "abc") gives "s1!app!c1!abc".
	 */
	public static String getKey(String server, String application, String contract, String sessionid) {

		StringBuilder sb = new StringBuilder();
		sb.append(server).append(SEPARATOR)
				.append(application).append(SEPARATOR)
				.append(contract).append(SEPARATOR)
				.append(sessionid);
		return sb.toString();
	}

	@Override
	public void gc() {
		clearExpired();
	}

	@Override
	public int length() {
		return this._sessions.size();
	}

	@Override
	public void load(String filepath) {
		filepath = Path.combine(filepath, "sessions.txt");
		// A null result keeps the current map.
		SessionMap map = Utility.loadFromFile(filepath, SessionMap.class);
		if (map != null) {
			_sessions = map;
		}
	}

	@Override
	public synchronized void save(String filepath) {
		this.clearExpired(); // 存檔前先清掉已 expire 的 session。
		filepath = Path.combine(filepath, "sessions.txt");
		Utility.saveToFile(filepath, _sessions);
	}

}
