package ischool.dsa.utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class PropertyUtil {

	/**
	 * The text that passports sign: elements as &lt;name a="v"&gt;..&lt;/name&gt;, attributes
	 * sorted by name, text trimmed, whitespace-only text and everything else left out. So
	 * indentation and namespace declarations around the element do not change it.
	 */
	public static String toSimpleElementString(Element e) {
		StringBuilder sb = new StringBuilder();
		append(sb, e);
		return sb.toString();
	}

	private static void append(StringBuilder sb, Element e) {
		// The qualified name is used as written, so a different prefix changes the string.
		sb.append('<').append(e.getNodeName());
		NamedNodeMap attrs = e.getAttributes();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < attrs.getLength(); i++) {
			String name = ((Attr) attrs.item(i)).getName();
			if (!name.equals("xmlns") && !name.startsWith("xmlns:")) {
				names.add(name);
			}
		}
		// Sorting makes the string independent of attribute order. String order puts "B" before
		// "a".
		Collections.sort(names);
		for (String name : names) {
			sb.append(' ').append(name).append("=\"").append(escape(e.getAttribute(name))).append('"');
		}
		sb.append('>');
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				append(sb, (Element) n);
			} else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				// Each text node is trimmed on its own and inner spaces are kept: " x y " gives "x
				// y".
				sb.append(escape(n.getNodeValue().trim()));
			}
		}
		sb.append("</").append(e.getNodeName()).append('>');
	}

	private static String escape(String s) {
		// "&" is replaced first so the entities added after it are not escaped twice.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
