/*
 * Unchecked, so command and parser code can raise it without declaring it, with a wrapped cause
 * when there is one.
 */
package ischool.udt.exception;

public class UDTException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    
    public UDTException(String message) {
        super(message);
    }
    
    public UDTException(String message, Throwable cause) {
        super(message, cause);
    }
}
