package ischool.dsa.setup.exception;

public class ServerXmlException extends DSASetupException{
	private static final long serialVersionUID = 1L;
	private String _message;
    
    /**
     * Has no sender and no cause. The message is the text passed in.
     */
    public ServerXmlException(String message){
    	code = SetupErrorCode.SERVER_XML_ERROR;
    	_message = message;
    }
    
    @Override
    public String getMessage() {
    	return _message;
    }
    
}
