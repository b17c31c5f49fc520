package ischool.dsa.security.hash;

/**
 * Passwords are stored as typed.
 */
public class NoneHashProvider implements IHashProvider {

	@Override
	public String compute(String password) {
		// Returns the given reference, so a null password gives null.
		return password;
	}
}
