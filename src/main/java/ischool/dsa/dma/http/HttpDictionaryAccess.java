/*
 * Maps the dictionary store onto DMA servlet calls with type dictionary, each method being one
 * blocking form post through HttpDmaRequest. get returns the response body as it is, and set sends
 * a key and a value. keySet parses a returned XML list of Key elements. remove sends every key as
 * a repeated key parameter in a single request.
 */
package ischool.dsa.dma.http;

import ischool.dsa.exception.DSAServerException;
import ischool.dsa.interfaces.dma.dictionary.IDictionaryAccess;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.XmlHelper;
import ischool.dsa.utility.XmlUtil;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Dictionary access through the DMA servlet (type=dictionary).
 */
public class HttpDictionaryAccess implements IDictionaryAccess {

	private String _url;

	public HttpDictionaryAccess(String url) {
		_url = url;
	}

	@Override
	public String get(String key) {
		return new HttpDmaRequest(_url, "dictionary", "get").add("key", key).send();
	}

	@Override
	public void set(String key, String value) {
		new HttpDmaRequest(_url, "dictionary", "set").add("key", key).add("value", value).send();
	}

	@Override
	public Set<String> keySet() {
		// The servlet reads "key" before it looks at the action, so keyset needs one too.
		String result = new HttpDmaRequest(_url, "dictionary", "keyset").add("key", "").send();
		// A HashSet, so a key listed twice in the answer appears once.
		HashSet<String> keys = new HashSet<String>();
		try {
			for (Element e : XmlUtil.selectElements(XmlHelper.parseXml(result), "Key"))
				keys.add(e.getTextContent());
		} catch (Exception ex) {
			// Any parse failure, including a body that is not XML, becomes a memory access error
			// that keeps the cause.
			throw new DSAServerException(DSStatus.MemoryAccessError("KeySet parse error."), ex);
		}
		return keys;
	}

	@Override
	public void remove(String... keys) {
		HttpDmaRequest request = new HttpDmaRequest(_url, "dictionary", "remove");
		// An empty keys array still sends a remove request, just with no key parameter.
		for (String key : keys)
			request.add("key", key);
		request.send();
	}
}
