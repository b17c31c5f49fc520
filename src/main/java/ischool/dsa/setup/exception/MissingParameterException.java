/*
 * Signals an absent required parameter under MISSING_PARAMETER; the message names it, for example
 * "Missing parameter : id".
 */
package ischool.dsa.setup.exception;

public class MissingParameterException extends DSASetupException{

	private static final long serialVersionUID = 1L;

    private String _paramName;
	
    public MissingParameterException(Object sender, String paramName){
    	_paramName = paramName;
    	className = sender.getClass().getName();
    	
    	code = SetupErrorCode.MISSING_PARAMETER;
    }
    
    /**
     * Takes the sender as a plain name for static callers that have no instance to pass, such as
     * HttpHelper.
     */
    public MissingParameterException(String sender, String paramName){
    	_paramName = paramName;
    	className = sender;
    	
    	code = SetupErrorCode.MISSING_PARAMETER;
    }
    
    public String getMissingParamName(){
        return _paramName;
    }
    
    @Override
    public String getMessage() {
    	return new StringBuilder("Missing parameter : ")
    		.append(_paramName)
    		.toString();
    }
    
}
