/*
 * Keeps one event queue per caller. raise appends a ServiceEvent built from etype, caller and
 * args. check drains the caller's pending events into an EventList XML string, and completed marks
 * the caller's queue as done. Every action creates the caller's queue on first use. A queue is
 * removed when check finds it completed and drained, or by gc when it is completed or has been
 * untouched for more than two hours. Queues persist as event.txt in the given directory.
 */
package ischool.dma.access.event;

import ischool.dma.access.IAccess;
import ischool.dma.utils.Utility;
import ischool.dsa.interfaces.dma.event.service.IServiceEvent;
import ischool.dsa.interfaces.dma.event.service.IServiceEventAccess;
import ischool.dsa.interfaces.dma.event.service.ServiceEvent;
import ischool.dsa.utility.Converter;
import ischool.dsa.utility.Path;
import ischool.dsa.utility.XmlHelper;
import ischool.dsa.utility.XmlUtil;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

public class EventAccess implements IServiceEventAccess, IAccess {
	private static final long serialVersionUID = 1L;
	private EventQueueMap _events;

	public EventAccess() {
		_events = new EventQueueMap();
	}

	@Override
	public IServiceEvent[] checkEvent(String callerid) {
		EventQueue eq = getEventQueue(callerid);
		IServiceEvent[] events = null;
		if (eq.isCompleted())
			_events.remove(callerid);
		else
			events = Converter.toArray(IServiceEvent.class, eq.getEvents());
		return events;
	}

	@Override
	public void onEventCompleted(String caller) {
		EventQueue eq = getEventQueue(caller);
		eq.completed();
	}

	@Override
	public void raiseEvent(String callerid, IServiceEvent event) {
		EventQueue eq = getEventQueue(callerid);
		eq.addEvent(event);
	}

	/**
	 * Creates the queue lazily, so check or completed for an unknown caller registers an empty
	 * queue.
	 */
	private EventQueue getEventQueue(String caller) {
		if (_events.containsKey(caller))
			return _events.get(caller);
		EventQueue eq = new EventQueue(caller);
		_events.put(caller, eq);
		return eq;
	}

	@Override
	public String invoke(Map<String, String[]> args) {
		String action = Utility.getParameter(args, "action");
		if (action.equalsIgnoreCase("raise"))
			return raiseEvent(args);
		else if (action.equalsIgnoreCase("completed"))
			return onEventCompleted(args);
		else if (action.equalsIgnoreCase("check"))
			return checkEvent(args);
		else
			return "";
	}

	private String checkEvent(Map<String, String[]> args) {
		String caller = Utility.getParameter(args, "caller");
		// For a caller never seen before, this yields an empty EventList and leaves a new queue
		// behind.
		IServiceEvent[] list = checkEvent(caller);
		Element result = XmlUtil.createElement("EventList");
		// a completed queue yields no events
		if (list != null)
			for (IServiceEvent e : list)
				XmlUtil.appendElement(result, ServiceEvent.toXml(e));
		return XmlHelper.convertToString(result, true);
	}

	private String onEventCompleted(Map<String, String[]> args) {
		String caller = Utility.getParameter(args, "caller");
		onEventCompleted(caller);
		return "";
	}

	private String raiseEvent(Map<String, String[]> args) {
		String caller = Utility.getParameter(args, "caller");
		String eventType = Utility.getParameter(args, "etype");
		String argString = Utility.getParameter(args, "args");
		ServiceEvent event = new ServiceEvent(eventType, caller, argString);
		raiseEvent(caller, event);
		return "";
	}

	@Override
	public void gc() {
		if (_events.isEmpty())
			return;
		Calendar now = Calendar.getInstance();
		// The cutoff is now minus two hours; at 14:00, any queue last changed before 12:00 is
		// dropped.
		now.add(Calendar.HOUR, -2);
		// Removal goes through the iterator so the map can shrink during the loop without a
		// ConcurrentModificationException.
		Iterator<String> it = _events.keySet().iterator();
		while (it.hasNext()) {
			EventQueue eq = _events.get(it.next());
			if (eq.isCompleted())
				it.remove();
			else if (eq.getLastModify().before(now))
				it.remove();
		}
	}

	@Override
	public int length() {
		return _events.size();
	}

	@Override
	public void load(String filepath) {
		filepath = Path.combine(filepath, "event.txt");
		EventQueueMap map = Utility.loadFromFile(filepath, EventQueueMap.class);
		// A null result keeps the queues already in memory.
		if (map != null)
			_events = map;
	}

	@Override
	public void save(String filepath) {
		filepath = Path.combine(filepath, "event.txt");
		Utility.saveToFile(filepath, _events);
	}
}
