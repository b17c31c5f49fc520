/*
 * Named map type from notification key to its latest notification, used when loading and saving.
 */
package ischool.dma.access.notify;

import ischool.dsa.interfaces.dma.notify.Notification;

import java.io.Serializable;
import java.util.HashMap;

class NotifyMap extends HashMap<String, Notification> implements Serializable {
	private static final long serialVersionUID = 6289896407524523396L;
}
