package ischool.dsa.exception;

/**
 * An error raised by service code; it becomes the DSFault of the response.
 */
public class DSAServiceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Any object; in the shown code it is the service name or the text "Batch".
	 */
	private Object _source;
	private String _code;

	public DSAServiceException(Object source, String code, String message) {
		super(message);
		_source = source;
		// The code may be empty, as in the DBHelper Type and Source errors.
		_code = code;
	}

	public DSAServiceException(Object source, String code, String message, Throwable cause) {
		super(message, cause);
		_source = source;
		_code = code;
	}

	public Object getSource() {
		return _source;
	}

	public String getCode() {
		return _code;
	}
}
