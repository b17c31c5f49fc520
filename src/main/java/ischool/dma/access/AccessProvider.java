/*
 * A static registry that maps each "type" name to a single IAccess store, filled once in the
 * static initializer. invoke chooses the store from the request's "type" parameter and delegates
 * to it, while gc, save and load visit every store. All public methods are synchronized on the
 * class, so request handling, scheduled gc, and save/load run one at a time, and the stores hold
 * plain unsynchronized maps.
 */
package ischool.dma.access;

import ischool.dma.access.dictionary.DictionaryAccess;
import ischool.dma.access.event.EventAccess;
import ischool.dma.access.message.MessageQueueAccess;
import ischool.dma.access.notify.NotifyAccess;
import ischool.dma.access.notify.contract.ContractNotifyAccess;
import ischool.dma.access.session.SessionAccess;
import ischool.dma.utils.Utility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AccessProvider {
	private static HashMap<String, IAccess> _accesses;
	static {
		_accesses = new HashMap<String, IAccess>();
		_accesses.put("session", new SessionAccess());
		_accesses.put("mq", new MessageQueueAccess());
		_accesses.put("event", new EventAccess());
		_accesses.put("notify", new NotifyAccess());
		_accesses.put("contractnotify", new ContractNotifyAccess());
		_accesses.put("dictionary", new DictionaryAccess());
	}

	public synchronized static IAccess getInstance(String type) {
		if (_accesses.containsKey(type))
			return _accesses.get(type);
		// Keys are matched case-sensitively, so "Session" or an unknown type throws, and
		// DmaRunnable reports this as a stack trace.
		throw new RuntimeException("Not supporting type : " + type);
	}

	public synchronized static String invoke(Map<String, String[]> args) {
		String type = Utility.getParameter(args, "type");
		IAccess access = getInstance(type);
		return access.invoke(args);
	}
	
	public synchronized static void gc() {
		for(IAccess access : _accesses.values())
		{
			access.gc();
		}
	}

	public synchronized static void save(String filepath) throws IOException {
		if(_accesses == null) return;
		for(IAccess access : _accesses.values())
		{
			// Each store combines the same directory with its own file name, such as
			// dictionary.txt or event.txt.
			access.save(filepath);
		}
	}

	public synchronized static void load(String filepath) throws IOException {
		if(_accesses == null) return;
		for(IAccess access : _accesses.values())
		{
			access.load(filepath);
		}
	}	
}
