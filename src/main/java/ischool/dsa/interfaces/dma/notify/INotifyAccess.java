package ischool.dsa.interfaces.dma.notify;

/**
 * A server-wide "data changed" notification per key.
 */
public interface INotifyAccess {

	/**
	 * @return null when the key is unknown or its version equals currentVersion.
	 */
	Notification check(String key, String currentVersion);

	/**
	 * Stores or replaces the notification under note.getKey().
	 */
	void notify(Notification note);
}
