package ischool.dsa.utility;

public class StringHelper {

	/**
	 * @return value, or dflt when value is null or empty
	 */
	public static String getString(String value, String dflt) {
		return value == null || value.isEmpty() ? dflt : value;
	}

	public static boolean isNullOrWhiteSpace(String value) {
		// Any characters up to U+0020, not only spaces, count as white space here.
		return value == null || value.trim().isEmpty();
	}
}
