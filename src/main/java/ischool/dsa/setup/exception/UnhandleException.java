/*
 * Wraps an unexpected exception as UNHANDLE_ERROR with a fixed message, keeping the original as
 * cause for toXml.
 */
package ischool.dsa.setup.exception;

public class UnhandleException extends DSASetupException{
	
	private static final long serialVersionUID = 1L;
	
    public UnhandleException(Object sender, Exception ex){
        className = sender.getClass().getName();
        cause = ex;
        code = SetupErrorCode.UNHANDLE_ERROR;
    }
    
    @Override
    public String getMessage() {
    	return "Unhandle Exception";
    }
}
