/*
 * Named map type from user name to online status, used when loading and saving.
 */
package ischool.dma.access.message;

import ischool.dsa.interfaces.dma.message.OnlineStatus;

import java.util.HashMap;

class OnlineMap extends HashMap<String, OnlineStatus> {
	private static final long serialVersionUID = 1693491060915129154L;
}
