/*
 * Wraps a failed SQL statement as SQL_EXECUTION_ERROR, keeping the SQLException as cause so toXml
 * emits its details.
 */
package ischool.dsa.setup.exception;

import java.sql.SQLException;

public class SQLExecuteException extends DSASetupException{
	
	private static final long serialVersionUID = 1L;
	
    public SQLExecuteException(Object sender, SQLException ex){
    	cause = ex;
        className = sender.getClass().getName();
    	code = SetupErrorCode.SQL_EXECUTION_ERROR;
    }
}
