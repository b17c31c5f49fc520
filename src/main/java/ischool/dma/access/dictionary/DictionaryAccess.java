/*
 * An in-memory string key/value store. invoke reads "action": get returns the value, or an empty
 * string for a missing key; set stores "value" under "key"; keyset returns the keys as a KeySet
 * XML element with one Key child each; remove deletes every "key" value given. Unknown actions
 * return an empty string. The map persists as dictionary.txt in the directory passed to save and
 * load.
 */
package ischool.dma.access.dictionary;

import ischool.dma.access.IAccess;
import ischool.dma.utils.Utility;
import ischool.dsa.interfaces.dma.dictionary.IDictionaryAccess;
import ischool.dsa.utility.Path;
import ischool.dsa.utility.XmlHelper;
import ischool.dsa.utility.XmlUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

public class DictionaryAccess implements IDictionaryAccess, IAccess {
	private static final long serialVersionUID = 1L;
	/**
	 * A plain HashMap, relying on AccessProvider's class-level lock for serialized access.
	 */
	private HashMap<String, String> _dictionary = new HashMap<String, String>();

	public void set(String key, String value) {
		_dictionary.put(key, value);
	}

	public String get(String key) {
		if (_dictionary.containsKey(key))
			return _dictionary.get(key);
		return "";
	}

	@Override
	public String invoke(Map<String, String[]> args) {
		String action = Utility.getParameter(args, "action");
		String key = Utility.getParameter(args, "key");
		String result = "";
		// Only get and keyset return content; set and remove fall through and return an empty
		// string.
		if (action.equalsIgnoreCase("get"))
			return get(key);
		else if (action.equalsIgnoreCase("set")) {
			String value = Utility.getParameter(args, "value");
			set(key, value);
		} else if (action.equalsIgnoreCase("keyset"))
			result = getKeySetElement();
		else if (action.equalsIgnoreCase("remove")) {
			// All values of a repeated key are taken, so key=a&key=b removes both entries.
			String[] keys = Utility.getParameters(args, "key");
			remove(keys);
		}

		return result;
	}

	@Override
	public int length() {
		return _dictionary.size();
	}

	@Override
	public void gc() {
		// do nothing
	}

	@Override
	public void save(String filepath) {
		String dicpath = Path.combine(filepath, "dictionary.txt");
		Utility.saveToFile(dicpath, _dictionary);
	}

	@Override
	public void load(String filepath) {
		String dicpath = Path.combine(filepath, "dictionary.txt");
		@SuppressWarnings("unchecked")
		HashMap<String, String> map = Utility.loadFromFile(dicpath, _dictionary.getClass());
		// A null result leaves the current map in place.
		if (map != null)
			_dictionary = map;
	}

	@Override
	public Set<String> keySet() {
		// Returns the live key view of the map, not a copy.
		return _dictionary.keySet();
	}

	public String getKeySetElement() {
		Set<String> keys = keySet();
		Element ksElement = XmlUtil.createElement("KeySet");
		for (String key : keys)
			XmlUtil.addElement(ksElement, "Key", key);
		return XmlHelper.convertToString(ksElement);
	}

	@Override
	public void remove(String... keys) {
		for (String key : keys) {
			// Keys that are not present are skipped.
			if (_dictionary.containsKey(key))
				_dictionary.remove(key);
		}
	}
}
