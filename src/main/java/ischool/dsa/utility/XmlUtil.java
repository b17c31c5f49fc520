/*
 * Builds, walks and reads small DOM trees by direct child tag name. createElement starts a new
 * document whose root is the new element, and the add methods create children through the parent's
 * owner document, so the nodes they make can be appended without importing; appendElement imports
 * a deep copy for nodes from other documents. The select methods scan only immediate children in
 * document order and skip text and comment nodes. The getters build on selectElement, so a missing
 * child or a null parent gives null, an empty list or "". loadURL fetches and parses a document
 * and closes the stream in every case.
 */
package ischool.dsa.utility;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * DOM helpers. Names are plain child tag names; lookups on a null parent find nothing and text
 * getters answer "" instead of null.
 */
public class XmlUtil {

	public static Element createElement(String name) {
		Document doc;
		try {
			// Each call builds a new empty Document, so elements from separate createElement calls
			// belong to different documents and are combined only through appendElement.
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException ex) {
			// The checked ParserConfigurationException is rethrown unchecked, so callers need no
			// throws clause.
			throw new IllegalStateException(ex);
		}
		Element e = doc.createElement(name);
		doc.appendChild(e);
		return e;
	}

	public static Element addElement(Element parent, String name) {
		// The child is created by the parent's owner document because appendChild rejects a node
		// that belongs to another document.
		Element e = parent.getOwnerDocument().createElement(name);
		parent.appendChild(e);
		return e;
	}

	public static Element addElement(Element parent, String name, String text) {
		Element e = addElement(parent, name);
		// A null text leaves the new element empty.
		if (text != null) {
			e.setTextContent(text);
		}
		return e;
	}

	public static void addCDATASection(Element parent, String name, String text) {
		Element e = addElement(parent, name);
		// A null text becomes an empty CDATA section, so the child element still gets a CDATA
		// node.
		e.appendChild(parent.getOwnerDocument().createCDATASection(text == null ? "" : text));
	}

	/**
	 * Appends a deep copy of child, which may belong to another document.
	 */
	public static void appendElement(Element parent, Element child) {
		parent.appendChild(parent.getOwnerDocument().importNode(child, true));
	}

	public static void removeChilds(Element e) {
		// Always removing the current first child avoids indexing into a live child list that
		// shrinks with each removal.
		while (e.getFirstChild() != null) {
			e.removeChild(e.getFirstChild());
		}
	}

	public static Element selectElement(Element parent, String name) {
		if (parent == null) {
			return null;
		}
		// Only direct children are checked, not deeper descendants, and the first match in
		// document order wins.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name)) {
				return (Element) n;
			}
		}
		return null;
	}

	/**
	 * @return a snapshot list of all child elements
	 */
	public static List<Element> selectElements(Element parent) {
		return selectElements(parent, null);
	}

	/**
	 * @return a snapshot list of the child elements named name (all when name is null)
	 */
	public static List<Element> selectElements(Element parent, String name) {
		// The list is filled once, so later changes to the parent's children do not alter it.
		List<Element> list = new ArrayList<Element>();
		if (parent == null) {
			return list;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && (name == null || n.getNodeName().equals(name))) {
				list.add((Element) n);
			}
		}
		return list;
	}

	public static Element selectFirstElement(Element parent) {
		List<Element> list = selectElements(parent);
		return list.isEmpty() ? null : list.get(0);
	}

	public static Element selectElementByAttribute(Element parent, String name, String attrName, String value) {
		return selectElementByAttribute(parent, name, attrName, value, false);
	}

	public static Element selectElementByAttribute(Element parent, String name, String attrName, String value,
			boolean ignoreCase) {
		for (Element e : selectElements(parent, name)) {
			// getAttribute returns "" for an absent attribute, so a value of "" matches elements
			// that lack attrName, while a null value matches none.
			String v = e.getAttribute(attrName);
			if (ignoreCase ? v.equalsIgnoreCase(value) : v.equals(value)) {
				return e;
			}
		}
		return null;
	}

	public static String getElementText(Element parent, String name) {
		Element e = selectElement(parent, name);
		return e == null ? "" : e.getTextContent();
	}

	/**
	 * @return the attribute attrName of the child element name, "" when either is missing
	 */
	public static String getAttribute(Element parent, String name, String attrName) {
		Element e = selectElement(parent, name);
		return e == null ? "" : e.getAttribute(attrName);
	}

	public static boolean hasElement(Element parent, String name) {
		return selectElement(parent, name) != null;
	}

	public static Element loadURL(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			return XmlHelper.parse(new InputSource(in));
		} catch (SAXException ex) {
			// The parse error is rethrown as an IOException that names the URL, so callers handle
			// one checked exception for both fetch and parse failures.
			throw new IOException("Invalid XML at " + url + " : " + ex.getMessage(), ex);
		} finally {
			// The stream is closed whether parsing succeeds or throws.
			in.close();
		}
	}
}
