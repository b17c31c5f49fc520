/*
 * Reports a missing file with the caller's message under IO_EXECUTION_ERROR, since SetupErrorCode
 * defines no file-specific value.
 */
package ischool.dsa.setup.exception;

public class FileNotExistsException extends DSASetupException{

	private static final long serialVersionUID = 1L;
    private String _message;
	
    public FileNotExistsException(Object sender, String message){
        code = SetupErrorCode.IO_EXECUTION_ERROR;
        className = sender.getClass().getName();
        _message = message;
    }
    
    @Override
    public String getMessage() {
    	return _message;
    }
}
