/*
 * Binds message queue calls to the current service call. Every method looks up the queue from the
 * context's memory access, and the user name from its user info, at call time, so neither the
 * store nor the user is cached here.
 */
package ischool.dsa.interfaces.dma.message;

import ischool.dsa.interfaces.IServiceContext;

/**
 * The configured message queue, seen as the user of the current service call.
 */
public class MessageAccess {

	private IServiceContext _context;

	public MessageAccess(IServiceContext context) {
		_context = context;
	}

	public MessageQueue getMessage() {
		return getQueueAccess().getMessage(getCurrentUser());
	}

	public void setMessage(String message, String... targets) {
		getQueueAccess().setMessage(getCurrentUser(), message, targets);
	}

	public void setOnlineStatus(OnlineStatus status) {
		getQueueAccess().setOnlineStatus(getCurrentUser(), status);
	}

	/**
	 * No current user is needed; the targets pass through unchanged.
	 */
	public StatusList checkStatus(String... targets) {
		return getQueueAccess().checkStatus(targets);
	}

	private IMessageQueueAccess getQueueAccess() {
		return _context.getMemoryAccess().getMessageQueue();
	}

	private String getCurrentUser() {
		// The current user's name is used as the queue owner and as the sender.
		return _context.getUserInfo().getUserName();
	}
}
