package ischool.dsa.service;

import ischool.dsa.interfaces.core.IService;
import ischool.dsa.sharedservices.uds.defaultservice.DsBaseConnect;
import ischool.dsa.sharedservices.uds.defaultservice.DsServiceListServices;

/**
 * Built-in services answered by UDS, develop-mode and built-in contracts.
 */
public enum DefaultServiceEnum {

	/**
	 * Each constant holds one service instance, created when the enum is first used, so every
	 * lookup of that name returns the same object.
	 */
	BaseConnect("DS.Base.Connect", new DsBaseConnect()),
	ServiceListServices("DS.Service.ListServices", new DsServiceListServices());

	private final String _fullname;
	private final IService _service;

	DefaultServiceEnum(String fullname, IService service) {
		_fullname = fullname;
		_service = service;
	}

	/**
	 * Matching ignores case; returns null when the name is not a built-in service.
	 */
	public static DefaultServiceEnum findService(String fullname) {
		for (DefaultServiceEnum s : values()) {
			if (s._fullname.equalsIgnoreCase(fullname))
				return s;
		}
		return null;
	}

	public IService getService() { return _service; }
}
