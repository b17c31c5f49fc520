package ischool.dsa.interfaces.dma.event.service;

/**
 * One FIFO event queue per caller.
 */
public interface IServiceEventAccess {

	/**
	 * Drains the caller's queue; null once the caller is completed and its queue is empty.
	 */
	IServiceEvent[] checkEvent(String callerid);

	void onEventCompleted(String caller);

	/**
	 * Appends to the queue of callerid, and checkEvent reads it back in the same order.
	 */
	void raiseEvent(String callerid, IServiceEvent event);
}
