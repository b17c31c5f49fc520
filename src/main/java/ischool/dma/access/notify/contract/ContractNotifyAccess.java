/*
 * Uses the same version check as the plain notification store, but groups notifications per
 * contract id, so one key can hold different notifications under different contracts. The outer
 * map is keyed by contract id and each inner map by notification key. invoke reads contractid,
 * key, version and info from the request, and load and save use contract_notify.txt.
 */
package ischool.dma.access.notify.contract;

import ischool.dma.access.IAccess;
import ischool.dma.utils.Utility;
import ischool.dsa.interfaces.dma.notify.Notification;
import ischool.dsa.interfaces.dma.notify.contract.IContractNotifyAccess;
import ischool.dsa.utility.Path;

import java.util.HashMap;
import java.util.Map;

public class ContractNotifyAccess implements IContractNotifyAccess, IAccess {
	private static final long serialVersionUID = 1L;
	private ContractNotifyMap _notify = new ContractNotifyMap();

	/**
	 * A missing contract, a missing key or an equal version all give null; only a stored note
	 * whose version differs from the caller's is returned.
	 */
	@Override
	public Notification check(String contractid, String key, String currentVersion) {
		if (!_notify.containsKey(contractid))
			return null;

		HashMap<String, Notification> ns = _notify.get(contractid);
		if (!ns.containsKey(key))
			return null;
		
		Notification n = ns.get(key);
		if (n.getVersion().equals(currentVersion))
			return null;
		else
			return n;
	}

	@Override
	public void notify(String contractid, Notification note) {
		// Creates the contract's inner map on first use, so the put below always has a map to
		// write into.
		if (!_notify.containsKey(contractid)) {
			HashMap<String, Notification> ns = new HashMap<String, Notification>();
			_notify.put(contractid, ns);
		}
		// A note with a key already present under this contract replaces the old one.
		_notify.get(contractid).put(note.getKey(), note);
	}

	@Override
	public void gc() {
		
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
		String contractid = Utility.getParameter(args, "contractid");
		String version = Utility.getParameter(args, "version");
		String key = Utility.getParameter(args, "key");
		Notification n = check(contractid, key, version);
		if (n == null) {
			return "";
		}
		else {
			return n.toXmlString();
		}
	}
	
	private String notify(Map<String, String[]> args) {
		String contractid = Utility.getParameter(args, "contractid");
		String info = Utility.getParameter(args, "info");
		String version = Utility.getParameter(args, "version");
		String key = Utility.getParameter(args, "key");
		
		Notification n = new Notification();
		n.setKey(key);
		n.setInformation(info);
		n.setVersion(version);
		
		notify(contractid, n);
		return "";
	}

	/**
	 * Counts contracts, not notifications: two notes under one contract give 1.
	 */
	@Override
	public int length() {
		return this._notify.size();
	}

	@Override
	public void load(String filepath) {
		filepath = Path.combine(filepath, "contract_notify.txt");
		// A null result keeps the current map.
		ContractNotifyMap map = Utility.loadFromFile(filepath, ContractNotifyMap.class);
		if (map != null) {
			this._notify = map;
		}
	}

	@Override
	public void save(String filepath) {
		filepath = Path.combine(filepath, "contract_notify.txt");
		Utility.saveToFile(filepath, _notify);
	}
}
