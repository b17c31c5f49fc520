/*
 * Keeps per-user message queues and online statuses in memory. They are reached either through
 * invoke, which routes request parameters by the "action" value, or through the typed interface
 * methods. Both paths share the same two maps, so messages queued or statuses set through one are
 * seen by the other. load and save move both maps to and from msg.txt and online.txt under one
 * directory.
 */
package ischool.dma.access.message;

import ischool.dma.access.IAccess;
import ischool.dma.utils.Utility;
import ischool.dsa.interfaces.dma.message.IMessageQueueAccess;
import ischool.dsa.interfaces.dma.message.Message;
import ischool.dsa.interfaces.dma.message.MessageQueue;
import ischool.dsa.interfaces.dma.message.OnlineStatus;
import ischool.dsa.interfaces.dma.message.StatusList;
import ischool.dsa.utility.Path;
import ischool.dsa.utility.XmlHelper;

import java.util.Map;

public class MessageQueueAccess implements IAccess, IMessageQueueAccess {

	private static final long serialVersionUID = 1L;
	/**
	 * Recipient name to that user's pending queue; entries are added by getMessageQueue and
	 * nothing in this class removes them.
	 */
	private MessageMap _msg = new MessageMap();
	/**
	 * User name to the last status set for it; users absent from this map are reported as Offline
	 * by checkStatus.
	 */
	private OnlineMap _onlines = new OnlineMap();
	
	public String invoke(Map<String, String[]> args) {
		String action = Utility.getParameter(args, "action");
		if (action.equalsIgnoreCase("get")) {
			return getMessage(args);
		}
		else if (action.equalsIgnoreCase("set")) {
			return setMessage(args);
		}
		else if(action.equalsIgnoreCase("checkStatus")) {
			return checkOnlineStatus(args);
		}
		else if(action.equalsIgnoreCase("setStatus")) {
			return setOnlineStatus(args);
		}
		
		// Any action other than the four above gets an empty string.
		return "";
	}
	
	private String setOnlineStatus(Map<String, String[]> args) {
		String target = Utility.getParameter(args, "target");
		String status = Utility.getParameter(args, "status");
		OnlineStatus os = OnlineStatus.parse(status);
		
		// Overwrites any earlier status for the same target.
		setOnlineStatus(target, os);
		return "";
	}
	
	private String checkOnlineStatus(Map<String, String[]> args) {
		String[] targets = Utility.getParameters(args, "target");
		StatusList status = checkStatus(targets);
		
		return XmlHelper.convertToString(status.toXml(), true);
	}
	
	private String getMessage(Map<String, String[]> args) {
		String target = Utility.getParameter(args, "target");
		return getMessage(target).toString();
	}
	
	private String setMessage(Map<String, String[]> args) {
		String[] targets = Utility.getParameters(args, "target");
		String sender = Utility.getParameter(args, "sender");
		String message = Utility.getParameter(args, "message");
		
		setMessage(sender, message, targets);
		
		return "true";
	}
	
	/**
	 * Returns the stored queue, or creates and registers an empty one, so even reading an unknown
	 * user's messages adds an entry and raises length() by one.
	 */
	private MessageQueue getMessageQueue(String target) {
		MessageQueue mq;
		if (!_msg.containsKey(target)) {
			mq = new MessageQueue();
			_msg.put(target, mq);
		}
		else {
			mq = _msg.get(target);
		}
		
		return mq;
	}
	

	/**
	 * Builds one entry per requested target: with targets a and b, where only a was set Online,
	 * the list holds a as Online and b as Offline.
	 */
	@Override
	public StatusList checkStatus(String... targets) {
		StatusList list = new StatusList();
		for(String target : targets) {
			OnlineStatus status = OnlineStatus.Offline;
			if (_onlines.containsKey(target)) {
				status = _onlines.get(target);
			}
			list.put(target, status);
		}
		return list;
	}

	@Override
	public MessageQueue getMessage(String currentUser) {
		return getMessageQueue(currentUser);
	}

	/**
	 * Each target gets its own Message object carrying the same sender and text, appended to that
	 * target's queue, which is created if missing.
	 */
	@Override
	public void setMessage(String currentUser, String message, String... targets) {
		for(String target : targets) {
			MessageQueue mq = getMessageQueue(target);
			
			Message m = new Message(currentUser, message);
			mq.offer(m);
		}		
	}

	@Override
	public void setOnlineStatus(String currentUser, OnlineStatus status) {
		_onlines.put(currentUser, status);
	}

	@Override
	public void gc() {
	}

	/**
	 * Counts users that have a queue, not the messages waiting in them.
	 */
	@Override
	public int length() {
		return this._msg.size();
	}

	@Override
	public void load(String filepath) {
		String msgpath = Path.combine(filepath, "msg.txt");
		String onlinepath = Path.combine(filepath, "online.txt");
		
		// A null result keeps the current in-memory map instead of replacing it.
		MessageMap map = Utility.loadFromFile(msgpath, MessageMap.class);
		if (map != null) {
			this._msg = map;
		}
		OnlineMap omap = Utility.loadFromFile(onlinepath, OnlineMap.class);
		if (omap != null) {
			this._onlines = omap;
		}
	}

	@Override
	public void save(String filepath) {
		String msgpath = Path.combine(filepath, "msg.txt");
		String onlinepath = Path.combine(filepath, "online.txt");
		
		Utility.saveToFile(msgpath, this._msg);
		Utility.saveToFile(onlinepath, this._onlines);
	}
}
