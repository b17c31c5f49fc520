/*
 * Holds one session's user info string, property string and expiry time. SessionAccess reads these
 * and replaces the properties and expiry, and toString returns the user info.
 */
package ischool.dma.access.session;

import java.io.Serializable;
import java.util.Calendar;

class SessionContext implements Serializable {
	private static final long serialVersionUID = 5342885872906470561L;

	private String _userInfo;
	private String _properties;
	private Calendar _expired;

	public SessionContext(String userinfo, String properties, Calendar expired) {
		this._properties = properties;
		this._userInfo = userinfo;
		this._expired = expired;
	}

	public String getProperties() {
		return this._properties;
	}

	public String getUserInfo() {
		return this._userInfo;
	}

	public Calendar getExpired() {
		return _expired;
	}

	/**
	 * True only when now is strictly later than the expiry, so the exact expiry instant still
	 * counts as live.
	 */
	public boolean isExpired(Calendar now) {
		return now.after(this._expired);
	}

	public void setExpired(Calendar expired) {
		this._expired = expired;
	}

	public void setProperties(String properties) {
		this._properties = properties;
	}

	@Override
	public String toString() {
		return this._userInfo;
	}
}
