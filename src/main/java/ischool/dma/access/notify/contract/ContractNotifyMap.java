/*
 * Named map type from contract id to that contract's key-to-notification map, used when loading
 * and saving.
 */
package ischool.dma.access.notify.contract;

import ischool.dsa.interfaces.dma.notify.Notification;

import java.io.Serializable;
import java.util.HashMap;

class ContractNotifyMap extends HashMap<String, HashMap<String, Notification>> implements Serializable {
	private static final long serialVersionUID = 5907950001697148828L;
}
