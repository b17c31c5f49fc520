/*
 * Named map type from recipient to message queue, used when loading and saving.
 */
package ischool.dma.access.message;

import ischool.dsa.interfaces.dma.message.MessageQueue;

import java.util.HashMap;

class MessageMap extends HashMap<String, MessageQueue> {
	private static final long serialVersionUID = 7386205734384384277L;
}
