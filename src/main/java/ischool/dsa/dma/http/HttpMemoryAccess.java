/*
 * Builds one HTTP-backed accessor per shared store, all pointing at the same DMA servlet URL taken
 * from the config element's text. Construction does no network work. Each getter returns the
 * instance made in the constructor, so every caller shares it for the life of this object. The
 * accessors keep only the URL, and each call sends its own request.
 */
package ischool.dsa.dma.http;

import ischool.dsa.interfaces.dma.IDsaMemoryAccess;
import ischool.dsa.interfaces.dma.dictionary.IDictionaryAccess;
import ischool.dsa.interfaces.dma.event.service.IServiceEventAccess;
import ischool.dsa.interfaces.dma.message.IMessageQueueAccess;
import ischool.dsa.interfaces.dma.notify.INotifyAccess;
import ischool.dsa.interfaces.dma.notify.contract.IContractNotifyAccess;
import ischool.dsa.interfaces.dma.session.ISessionAccess;

import org.w3c.dom.Element;

/**
 * Memory access through a DMA servlet; the config element's text is its /dma URL, without a
 * query string.
 */
public class HttpMemoryAccess implements IDsaMemoryAccess {

	public HttpMemoryAccess(Element config) {
		// trim drops whitespace around the URL in the config text. An empty element gives an empty
		// URL, which fails only at the first send, as a malformed URL wrapped in
		// DSAServerException.
		String url = config.getTextContent().trim();
		_session = new HttpSessionAccess(url);
		_msg = new HttpMessageQueueAccess(url);
		_events = new HttpEventAccess(url);
		_notify = new HttpNotifyAccess(url);
		_contractNotify = new HttpContractNotifyAccess(url);
		_dictionary = new HttpDictionaryAccess(url);
	}

	private HttpSessionAccess _session;
	@Override
	public ISessionAccess getSessionAccess() {
		return _session;
	}

	private HttpMessageQueueAccess _msg;
	@Override
	public IMessageQueueAccess getMessageQueue() {
		return _msg;
	}

	private HttpEventAccess _events;
	@Override
	public IServiceEventAccess getEventAccess() {
		return _events;
	}

	private HttpNotifyAccess _notify;
	@Override
	public INotifyAccess getNotifyAccess() {
		return _notify;
	}

	private HttpContractNotifyAccess _contractNotify;
	@Override
	public IContractNotifyAccess getContractNotifyAccess() {
		return _contractNotify;
	}

	private HttpDictionaryAccess _dictionary;
	@Override
	public IDictionaryAccess getDictionaryAccess() {
		return _dictionary;
	}
}
