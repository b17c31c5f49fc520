/*
 * Stores one notification per key and lets a caller learn whether the version it holds is out of
 * date. invoke maps the "notify" and "check" actions onto the typed methods, building a
 * Notification from the info, version and key parameters. load and save persist the whole map to
 * notify.txt.
 */
package ischool.dma.access.notify;

import ischool.dma.access.IAccess;
import ischool.dma.utils.Utility;
import ischool.dsa.interfaces.dma.notify.INotifyAccess;
import ischool.dsa.interfaces.dma.notify.Notification;
import ischool.dsa.utility.Path;

import java.util.Map;

public class NotifyAccess implements INotifyAccess, IAccess {

	private static final long serialVersionUID = 1L;
	private NotifyMap _notify = new NotifyMap();
	
	/**
	 * Returns null when the key is unknown or the stored version equals the caller's; stored "3"
	 * with caller "2" returns the notification, caller "3" returns null.
	 */
	@Override
	public Notification check(String key, String currentVersion) {
		if (!_notify.containsKey(key))
			return null;
		
		Notification n = _notify.get(key);
		if (n.getVersion().equals(currentVersion))
			return null;
		return n;
	}

	/**
	 * Keyed by the note's own key, so a later note with the same key replaces the earlier one
	 * whatever its version.
	 */
	@Override
	public void notify(Notification note) {
		_notify.put(note.getKey(), note);
	}

	@Override
	public void gc() {
		//nothing to GC in notify cache access.
	}
	
	public String invoke(Map<String, String[]> args) {
		String action = Utility.getParameter(args, "action");
		if (action.equalsIgnoreCase("notify")) {
			return notify(args);
		}
		else if (action.equalsIgnoreCase("check")) {
			return check(args);
		}

		return "";
	}
	
	private String check(Map<String, String[]> args) {
		String version = Utility.getParameter(args, "version");
		String key = Utility.getParameter(args, "key");
		Notification n = check(key, version);
		// An unknown key or an up-to-date version becomes an empty response; otherwise the
		// notification's XML is returned.
		if (n == null) {
			return "";
		}
		else {
			return n.toXmlString();
		}
	}
	
	private String notify(Map<String, String[]> args) {
		String info = Utility.getParameter(args, "info");
		String version = Utility.getParameter(args, "version");
		String key = Utility.getParameter(args, "key");
		
		Notification n = new Notification();
		n.setKey(key);
		n.setInformation(info);
		n.setVersion(version);
		
		notify(n);
		return "";
	}

	@Override
	public int length() {
		return this._notify.size();
	}

	@Override
	public void load(String filepath) {
		filepath = Path.combine(filepath, "notify.txt");
		// A null result keeps the current map.
		NotifyMap map = Utility.loadFromFile(filepath, NotifyMap.class);
		if (map != null) {
			this._notify = map;
		}
	}

	@Override
	public void save(String filepath) {
		filepath = Path.combine(filepath, "notify.txt");
		Utility.saveToFile(filepath, _notify);
	}
}
