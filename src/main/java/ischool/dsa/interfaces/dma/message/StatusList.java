/*
 * A map from user name to OnlineStatus, with XML conversion both ways. toXml writes one Status
 * element per entry, in HashMap iteration order, and loadFromXml rebuilds the map.
 */
package ischool.dsa.interfaces.dma.message;

import ischool.dsa.utility.XmlUtil;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Online status by user. Wire form: &lt;StatusList&gt;&lt;Status Target="user"&gt;Online&lt;/Status&gt;...&lt;/StatusList&gt;.
 */
public class StatusList extends HashMap<String, OnlineStatus> {

	private static final long serialVersionUID = 1L;

	public Element toXml() {
		Element root = XmlUtil.createElement("StatusList");
		for (Map.Entry<String, OnlineStatus> entry : entrySet()) {
			Element e = XmlUtil.addElement(root, "Status", entry.getValue().name());
			e.setAttribute("Target", entry.getKey());
		}
		return root;
	}

	public static StatusList loadFromXml(Element e) {
		StatusList list = new StatusList();
		for (Element s : XmlUtil.selectElements(e, "Status")) {
			// The text is trimmed before parsing. A repeated Target keeps the last value read.
			list.put(s.getAttribute("Target"), OnlineStatus.parse(s.getTextContent().trim()));
		}
		return list;
	}
}
