/*
 * Wraps a failed I/O operation as IO_EXECUTION_ERROR, keeping the original exception as cause for
 * toXml.
 */
package ischool.dsa.setup.exception;

public class IOExecutionException extends DSASetupException{
	
	private static final long serialVersionUID = 1L;
	
    public IOExecutionException(Object sender, Exception cause){
        className = sender.getClass().getName();
        this.cause = cause;
        
    	code = SetupErrorCode.IO_EXECUTION_ERROR;
    }
}
