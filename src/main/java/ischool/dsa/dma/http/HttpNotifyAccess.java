/*
 * Carries server-wide notifications to and from the DMA servlet with type notify. check posts the
 * key and the caller's version and hands the body to parse, which HttpContractNotifyAccess also
 * uses. notify posts the note's key, version and information.
 */
package ischool.dsa.dma.http;

import ischool.dsa.exception.DSAServerException;
import ischool.dsa.interfaces.dma.notify.INotifyAccess;
import ischool.dsa.interfaces.dma.notify.Notification;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.XmlHelper;

/**
 * Notify access through the DMA servlet (type=notify).
 */
public class HttpNotifyAccess implements INotifyAccess {

	private String _url;

	public HttpNotifyAccess(String url) {
		_url = url;
	}

	@Override
	public Notification check(String key, String currentVersion) {
		String result = new HttpDmaRequest(_url, "notify", "check")
				.add("key", key)
				.add("version", currentVersion)
				.send();
		return parse(result);
	}

	@Override
	public void notify(Notification note) {
		// Null fields of the note are sent as empty strings, because HttpDmaRequest.add replaces
		// null with "".
		new HttpDmaRequest(_url, "notify", "notify")
				.add("key", note.getKey())
				.add("version", note.getVersion())
				.add("info", note.getInformation())
				.send();
	}

	/**
	 * The check answer of both notify stores: "" for no change, else a Notification.
	 */
	static Notification parse(String result) {
		// An empty body means the key is unknown or the version is the same, so null is returned
		// without parsing.
		if (result.isEmpty())
			return null;
		try {
			return Notification.loadFromXml(XmlHelper.parseXml(result));
		} catch (Exception ex) {
			throw new DSAServerException(DSStatus.MemoryAccessError("Notification parse error."), ex);
		}
	}
}
