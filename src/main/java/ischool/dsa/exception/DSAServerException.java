/*
 * Unchecked exception that carries a DSStatus. Each constructor builds the message from
 * status.toString(), optionally with a cause or with a detail joined by one space. getStatusCode
 * reads the code from the stored status.
 */
package ischool.dsa.exception;

import ischool.dsa.utility.DSStatus;

/**
 * A server-side failure carrying the DSStatus that goes into the response.
 */
public class DSAServerException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private DSStatus _status;

	public DSAServerException(DSStatus status) {
		super(status.toString());
		_status = status;
	}

	public DSAServerException(DSStatus status, Throwable cause) {
		super(status.toString(), cause);
		_status = status;
	}

	public DSAServerException(DSStatus status, String detail) {
		// Status text X with detail y gives the message "X y".
		super(status.toString() + " " + detail);
		_status = status;
	}

	public DSStatus getStatus() {
		return _status;
	}

	public String getStatusCode() {
		return _status.code();
	}
}
