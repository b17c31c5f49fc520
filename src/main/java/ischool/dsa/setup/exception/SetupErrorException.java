/*
 * Carries a caller's message under VALIDATION_ERROR. Unlike its siblings, it records the sender's
 * simple class name, without the package.
 */
package ischool.dsa.setup.exception;

public class SetupErrorException extends DSASetupException{
	
	private static final long serialVersionUID = 1L;
	private String _message;
	
    public SetupErrorException(Object sender, String message){
        code = SetupErrorCode.VALIDATION_ERROR;
        className = sender.getClass().getSimpleName();
        _message = message;
    }
    
    @Override
    public String getMessage() {
    	return _message;
    }
}
