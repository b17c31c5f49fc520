/*
 * Immutable pair of sender and text, Serializable so that it can sit in a MessageQueue.
 */
package ischool.dsa.interfaces.dma.message;

import java.io.Serializable;

public class Message implements Serializable {

	private static final long serialVersionUID = 1L;
	private String _sender;
	private String _message;

	public Message(String sender, String message) {
		_sender = sender;
		_message = message;
	}

	public String getSender() {
		return _sender;
	}

	public String getMessage() {
		return _message;
	}
}
