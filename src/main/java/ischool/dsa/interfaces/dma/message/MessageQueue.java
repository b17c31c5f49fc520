package ischool.dsa.interfaces.dma.message;

import ischool.dsa.utility.XmlHelper;
import ischool.dsa.utility.XmlUtil;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.w3c.dom.Element;

/**
 * Wire form: &lt;MessageQueue&gt;&lt;Message Sender="..."&gt;text&lt;/Message&gt;...&lt;/MessageQueue&gt;.
 */
public class MessageQueue extends ConcurrentLinkedQueue<Message> {

	private static final long serialVersionUID = 1L;

	/**
	 * Drains the queue: the DMA servlet answers type=mq&amp;action=get with toString() and takes
	 * messages out nowhere else, so without draining every get would repeat all earlier messages.
	 */
	@Override
	public String toString() {
		Element root = XmlUtil.createElement("MessageQueue");
		Message m;
		while ((m = poll()) != null) {
			Element e = XmlUtil.addElement(root, "Message", m.getMessage());
			e.setAttribute("Sender", m.getSender());
		}
		// By this point every message has been polled, so any messages written to the element are
		// already gone from the queue.
		return XmlHelper.convertToString(root);
	}

	/**
	 * Builds a fresh queue in document order, so messages keep the order they were written in.
	 */
	public static MessageQueue loadFromXml(Element e) {
		MessageQueue mq = new MessageQueue();
		for (Element m : XmlUtil.selectElements(e, "Message")) {
			mq.offer(new Message(m.getAttribute("Sender"), m.getTextContent()));
		}
		return mq;
	}
}
