package ischool.dsa.interfaces.dma.event.service;

import java.io.Serializable;

/**
 * An event a service raises for an event caller. Serializable because the DMA servlet saves its
 * queued events.
 */
public interface IServiceEvent extends Serializable {

	String getEventTypeID();

	String getCaller();

	/**
	 * Carried as the element text in the XML form of ServiceEvent.
	 */
	String getArgument();
}
