package ischool.dsa.security.hash;

/**
 * Turns a typed password into the form the user stores keep.
 */
public interface IHashProvider {

	/**
	 * Every implementation here is deterministic, so one password always gives the same result.
	 */
	String compute(String password) throws Exception;
}
