/*
 * Rejects an action name. It has no sender, so className is empty, and the message reads
 * "Unsupport action : " followed by the action.
 */
package ischool.dsa.setup.exception;

public class UnsupportActionException extends DSASetupException{

	private static final long serialVersionUID = 1L;

    private String _action;
	
    public UnsupportActionException(String action){
    	_action = action;
    	
    	code = SetupErrorCode.UNSUPPORT_ACTION;
    	className = "";
    }
    
    @Override
    public String getMessage() {
    	return new StringBuilder("Unsupport action : ")
    		.append(_action)
    		.toString();
    }
    
}
