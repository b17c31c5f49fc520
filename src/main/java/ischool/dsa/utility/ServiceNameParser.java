package ischool.dsa.utility;

/**
 * Splits a service full name at its last dot: "UDTService.DDL.X" is package "UDTService.DDL",
 * name "X". Without a dot the package is ".".
 */
public class ServiceNameParser {

	private String _fullname;
	private String _packageFullname;
	private String _name;

	public ServiceNameParser(String fullname) {
		_fullname = fullname;
		// Only the last dot splits: "A.B.C" gives package "A.B" and name "C"; "X." gives package
		// "X" and an empty name.
		int dot = fullname.lastIndexOf('.');
		if (dot < 0) {
			_packageFullname = ".";
			_name = fullname;
		} else {
			_packageFullname = fullname.substring(0, dot);
			_name = fullname.substring(dot + 1);
		}
	}

	public String getFullname() {
		return _fullname;
	}

	public String getPackageFullname() {
		return _packageFullname;
	}

	public String getName() {
		return _name;
	}
}
