/*
 * Parses a dotted version string into integer parts and orders versions numerically, padding the
 * shorter one with zeros, so "1.2" equals "1.2.0" and "1.10" ranks above "1.9".
 */
package ischool.dsa.utility.version;

/**
 * A dotted version such as "1.2.10", compared part by part as numbers; missing parts count as 0.
 */
public class Version implements Comparable<Version> {

	private String _text;
	private int[] _parts;

	public Version(String text) {
		_text = text.trim();
		// An empty or blank string gives no parts and compares equal to "0"; split drops trailing
		// empty parts, so "1.2." reads as 1.2, but "1..2" fails on its empty middle part.
		String[] parts = _text.isEmpty() ? new String[0] : _text.split("\\.");
		_parts = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			try {
				_parts[i] = Integer.parseInt(parts[i].trim());
			} catch (NumberFormatException ex) {
				throw new IllegalArgumentException("Invalid version : " + text, ex);
			}
		}
	}

	@Override
	public int compareTo(Version other) {
		int length = Math.max(_parts.length, other._parts.length);
		for (int i = 0; i < length; i++) {
			int a = i < _parts.length ? _parts[i] : 0;
			int b = i < other._parts.length ? other._parts[i] : 0;
			if (a != b) {
				return a < b ? -1 : 1;
			}
		}
		return 0;
	}

	@Override
	public String toString() {
		return _text;
	}
}
