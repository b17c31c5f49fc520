package ischool.dsa.utility;

public class SqlHelper {

	/**
	 * @return the text of a nullable column value, "" for NULL
	 */
	public static String getString(String value) {
		// An empty column value and NULL therefore read the same.
		return value == null ? "" : value;
	}
}
