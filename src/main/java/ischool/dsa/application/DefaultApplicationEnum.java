/*
 * Maps a case-insensitive application name to one enum constant, each holding an application
 * instance created once when the enum is initialized.
 */
package ischool.dsa.application;

import ischool.dsa.application.servermanager.ServerManagerApplication;

public enum DefaultApplicationEnum {

	ServerManager("manager");
	
	private final String _applicationName;
	private final ServerManagerApplication _app;
	
	DefaultApplicationEnum(String applicationName) {
		_applicationName = applicationName;
		if (_applicationName.equalsIgnoreCase("manager")) {
			_app = new ServerManagerApplication();
		}
		else {
			_app = new ServerManagerApplication();
		}
		
	}
	
	/**
	 * Compares names ignoring case, so "MANAGER" finds ServerManager; returns null when nothing
	 * matches.
	 */
	public static synchronized DefaultApplicationEnum findApplication(String applicationName) {
		for (DefaultApplicationEnum t : values()) {
			if ( t.getApplicationName().equalsIgnoreCase(applicationName))
				return t;				
		}
		return null;
	}

	public String getApplicationName() { return _applicationName; }
	public IApplication getApplication() { return _app; }
}
