/*
 * Checked exception carrying a UDMErrorCode, an optional inner exception and an optional message
 * that overrides the code's default text.
 */
package ischool.udm;

/**
 * Defines the UDM application exception.
 */
public class UDMException extends Throwable
{
    private static final long serialVersionUID = 1L;
    private UDMErrorCode _error;
    /**
     * Kept apart from the Throwable cause, which is never set, so getCause returns null and
     * callers must use getInnException.
     */
    private Exception _innerException;
    private String _message;
    
    public UDMException(UDMErrorCode error)
    {
        _error = error;
    }
    
    public UDMException(UDMErrorCode error, Exception innerEx)
    {
        _error = error;
        _innerException = innerEx;
    }
    
    public UDMException(UDMErrorCode error, String message, Exception innerEx)
    {
        _error = error;
        _innerException = innerEx;
        _message = message;
    }
        
    public int getCode()
    {
        return _error.getCode();
    }
    
    @Override
    public String getMessage()
    {
        // With no message of its own, the code's default text is used; this fallback and getCode
        // both need a non-null error.
        if (_message == null) return _error.getMessage();
        else return _message;
        
    }
    
    public Exception getInnException(){
        return _innerException;
    }
    
}
