package ischool.dsa.interfaces.dma.message;

/**
 * Instant messages between users: one queue per target user, and an online status per user.
 */
public interface IMessageQueueAccess {

	/**
	 * Users never seen are Offline.
	 */
	StatusList checkStatus(String... targets);

	/**
	 * Returns the queue for currentUser; its toString drains it, so each message is delivered
	 * once.
	 */
	MessageQueue getMessage(String currentUser);

	/**
	 * @param currentUser the sender
	 */
	void setMessage(String currentUser, String message, String... targets);

	void setOnlineStatus(String currentUser, OnlineStatus status);
}
