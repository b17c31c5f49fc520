/*
 * Unchecked engine error, optionally carrying the underlying cause.
 */
package ischool.uds.exception;

public class UDSException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UDSException(String msg)
	{
		super(msg);
	}
	
	public UDSException(String msg, Throwable ex)
	{
		super(msg,ex);
	}
}
