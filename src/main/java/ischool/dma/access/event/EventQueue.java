/*
 * A FIFO of service events for one caller, with a completion flag and a last-modified time.
 * Adding, draining and marking completed each refresh the timestamp that EventAccess.gc compares
 * against its two-hour cutoff.
 */
package ischool.dma.access.event;

import ischool.dsa.interfaces.dma.event.service.IServiceEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class EventQueue implements Serializable {
	private static final long serialVersionUID = 1L;
	private String _caller;
	private LinkedList<IServiceEvent> _events;
	private boolean _completed;
	private Calendar _lastModify;

	public EventQueue(String caller) {
		_caller = caller;
		_events = new LinkedList<IServiceEvent>();
		_completed = false;
		_lastModify = Calendar.getInstance();
	}

	public void addEvent(IServiceEvent event) {
		_events.offer(event);
		_lastModify = Calendar.getInstance();
	}

	/**
	 * Removes and returns every pending event in arrival order; the result is an empty list when
	 * none are pending, and the queue is empty afterwards.
	 */
	public List<IServiceEvent> getEvents() {
		ArrayList<IServiceEvent> list = new ArrayList<IServiceEvent>();
		IServiceEvent e;
		while ((e = _events.pollFirst()) != null)
			list.add(e);
		_lastModify = Calendar.getInstance();
		return list;
	}

	public String getCaller() {
		return _caller;
	}

	public void completed() {
		_completed = true;
		_lastModify = Calendar.getInstance();
	}

	/**
	 * Counts as completed only once it is both flagged and drained, so events raised before or
	 * after completed are still returned by the next check.
	 */
	public boolean isCompleted() {
		if (_events.isEmpty() && _completed)
			return true;
		else
			return false;
	}

	public Calendar getLastModify() {
		return _lastModify;
	}

	public boolean isEmpty() {
		return _events.isEmpty();
	}
}
