package ischool.dsa.security;

/**
 * AuthenticLevel values.
 *
 */
public class AuthenticLevel {

	/**
	 * Token created normally.
	 */
	public static final String Normal="Normal";
	/**
	 * Token created in a advance way.
	 */
	public static final String Enhanced = "Enhanced";
}
