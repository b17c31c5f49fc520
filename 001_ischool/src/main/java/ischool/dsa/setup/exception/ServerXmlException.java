package ischool.dsa.setup.exception;

public class ServerXmlException extends DSASetupException{
	private static final long serialVersionUID = 1L;
	private String _message;
    
    /**
     * Has no sender and no cause. The code is explicitly null, and the message is the text passed
     * in.
     */
    public ServerXmlException(String message){
    	code = null;
    	_message = message;
    }
    
    @Override
    public String getMessage() {
    	return _message;
    }
    
}
