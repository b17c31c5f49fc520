/*
 * Raised when setup is switched off; records the sender's full class name and a fixed message.
 */
package ischool.dsa.setup.exception;

public class DisabledSetupException extends DSASetupException {
	private static final long serialVersionUID = -2235226845583727725L;

	public DisabledSetupException(Object sender) {
		this.className = sender.getClass().getName();
		code = SetupErrorCode.SETUP_DISABLED;
	}
	
	@Override
	public String getMessage() {
		return "Setup Disabled";
	}
}
