/*
 * Sends the contract-scoped notify calls to the DMA servlet as form posts with type
 * contractnotify, one blocking request per call. check sends the contract id, the key and the
 * caller's version, and reads the answer with HttpNotifyAccess.parse. notify sends the note's key,
 * version and information under the contract id.
 */
package ischool.dsa.dma.http;

import ischool.dsa.interfaces.dma.notify.Notification;
import ischool.dsa.interfaces.dma.notify.contract.IContractNotifyAccess;

/**
 * Contract notify access through the DMA servlet (type=contractnotify).
 */
public class HttpContractNotifyAccess implements IContractNotifyAccess {

	private String _url;

	public HttpContractNotifyAccess(String url) {
		_url = url;
	}

	@Override
	public Notification check(String contractid, String key, String currentVersion) {
		String result = new HttpDmaRequest(_url, "contractnotify", "check")
				.add("contractid", contractid)
				.add("key", key)
				.add("version", currentVersion)
				.send();
		// An empty body gives null, meaning no newer version. Any other body must be Notification
		// XML, or a DSAServerException is thrown.
		return HttpNotifyAccess.parse(result);
	}

	@Override
	public void notify(String contractid, Notification note) {
		new HttpDmaRequest(_url, "contractnotify", "notify")
				.add("contractid", contractid)
				.add("key", note.getKey())
				.add("version", note.getVersion())
				.add("info", note.getInformation())
				.send();
	}
}
