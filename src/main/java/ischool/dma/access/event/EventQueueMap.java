/*
 * A named HashMap type from caller id to EventQueue, used as the class that event.txt is loaded
 * as.
 */
package ischool.dma.access.event;

import java.io.Serializable;
import java.util.HashMap;

class EventQueueMap extends HashMap<String, EventQueue> implements Serializable {
	private static final long serialVersionUID = -7791788049721529801L;
}
