/*
 * Carries a caller's validation message under VALIDATION_ERROR and records the sender's fully
 * qualified class name for toXml.
 */
package ischool.dsa.setup.exception;

public class ValidationException extends DSASetupException{
	
	private static final long serialVersionUID = 1L;
	
	private String _msg;
	
    public ValidationException(Object sender, String msg){
        className = sender.getClass().getName();
        code = SetupErrorCode.VALIDATION_ERROR;
        _msg = msg;
    }
    
    @Override
    public String getMessage() {
    	return _msg;
    }
}
