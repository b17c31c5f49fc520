/*
 * Forwards message queue calls to the DMA servlet with type mq and turns the XML answers back into
 * StatusList and MessageQueue objects. Calls with several targets repeat the target parameter once
 * per name in one post. getMessage receives what the servlet drains for the user, so earlier
 * messages do not come back again.
 */
package ischool.dsa.dma.http;

import ischool.dsa.exception.DSAServerException;
import ischool.dsa.interfaces.dma.message.IMessageQueueAccess;
import ischool.dsa.interfaces.dma.message.MessageQueue;
import ischool.dsa.interfaces.dma.message.OnlineStatus;
import ischool.dsa.interfaces.dma.message.StatusList;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.XmlHelper;

/**
 * Message queue access through the DMA servlet (type=mq).
 */
public class HttpMessageQueueAccess implements IMessageQueueAccess {

	private String _url;

	public HttpMessageQueueAccess(String url) {
		_url = url;
	}

	@Override
	public StatusList checkStatus(String... targets) {
		HttpDmaRequest request = new HttpDmaRequest(_url, "mq", "checkStatus");
		for (String target : targets)
			request.add("target", target);
		String result = request.send();
		try {
			// Targets missing from the answer get no entry. Status text other than Online or
			// Offline, in any case, becomes Offline through OnlineStatus.parse.
			return StatusList.loadFromXml(XmlHelper.parseXml(result));
		} catch (Exception ex) {
			throw new DSAServerException(DSStatus.MemoryAccessError("StatusList parse error."), ex);
		}
	}

	@Override
	public MessageQueue getMessage(String currentUser) {
		String result = new HttpDmaRequest(_url, "mq", "get").add("target", currentUser).send();
		try {
			return MessageQueue.loadFromXml(XmlHelper.parseXml(result));
		} catch (Exception ex) {
			throw new DSAServerException(DSStatus.MemoryAccessError("MessageQueue parse error."), ex);
		}
	}

	@Override
	public void setMessage(String currentUser, String message, String... targets) {
		HttpDmaRequest request = new HttpDmaRequest(_url, "mq", "set")
				.add("sender", currentUser)
				.add("message", message);
		// An empty targets array still posts the message, but with no target parameter.
		for (String target : targets)
			request.add("target", target);
		request.send();
	}

	@Override
	public void setOnlineStatus(String currentUser, OnlineStatus status) {
		// status.name() sends Online or Offline. A null status throws NullPointerException before
		// any request is sent.
		new HttpDmaRequest(_url, "mq", "setStatus")
				.add("target", currentUser)
				.add("status", status.name())
				.send();
	}
}
