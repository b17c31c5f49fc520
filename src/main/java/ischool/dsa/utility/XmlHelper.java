/*
 * Wraps one DOM element so that child elements can be built under it, including under a node
 * chosen by XPath. Its static methods parse strings and files and serialize elements to text or
 * files. Every parse goes through one namespace-aware builder setup that refuses DOCTYPEs, and all
 * output goes through one transformer setup that writes UTF-8. Malformed input surfaces as
 * IllegalArgumentException and configuration or transform problems as IllegalStateException, which
 * lets DSRequest turn the former into a status.
 */
package ischool.dsa.utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses and serializes XML; an instance builds under the element it wraps.
 * The boolean of convertToString, serialXmlTo and toString means "omit the XML declaration".
 */
public class XmlHelper {

	private Element _element;

	public XmlHelper(String rootName) {
		_element = XmlUtil.createElement(rootName);
	}

	public XmlHelper(Element element) {
		_element = element;
	}

	public XmlHelper addAsHelper(String name) {
		// Returns a helper on the new child, so nested structure is built by chaining helpers that
		// all write into the same tree.
		return new XmlHelper(XmlUtil.addElement(_element, name));
	}

	public void addElement(String name) {
		XmlUtil.addElement(_element, name);
	}

	/**
	 * Adds the element under the element that xpath selects from this one ("." is this one).
	 */
	public void addElement(String xpath, String name, String text) {
		Element parent;
		try {
			// With NODE the first match in document order is used when the expression selects
			// several, and "." selects the wrapped element itself.
			parent = (Element) XPathFactory.newInstance().newXPath().evaluate(xpath, _element, XPathConstants.NODE);
		} catch (XPathExpressionException ex) {
			throw new IllegalArgumentException("Invalid XPath : " + xpath, ex);
		}
		if (parent == null) {
			throw new IllegalArgumentException("No element at XPath : " + xpath);
		}
		XmlUtil.addElement(parent, name, text);
	}

	public String getElementText(String name) {
		return XmlUtil.getElementText(_element, name);
	}

	public String toString(boolean omitDeclaration) {
		return convertToString(_element, omitDeclaration);
	}

	public static Element parseXml(String xml) {
		try {
			return parseXmlWithException(xml);
		} catch (SAXException ex) {
			// The checked SAXException is turned into an unchecked IllegalArgumentException whose
			// message carries the parser's text.
			throw new IllegalArgumentException("Invalid XML : " + ex.getMessage(), ex);
		}
	}

	public static Element parseXml(File file) {
		try {
			// The file's URI is passed as the system id, so the parser opens and reads the file
			// itself.
			return parse(new InputSource(file.toURI().toString()));
		} catch (SAXException ex) {
			throw new IllegalArgumentException("Invalid XML in " + file + " : " + ex.getMessage(), ex);
		} catch (IOException ex) {
			throw new IllegalArgumentException("Cannot read " + file + " : " + ex.getMessage(), ex);
		}
	}

	public static Element parseXmlWithException(String xml) throws SAXException {
		try {
			// Unlike parseXml, this lets SAXException reach the caller, for callers that handle
			// malformed text themselves.
			return parse(new InputSource(new StringReader(xml)));
		} catch (IOException ex) {
			// a StringReader does not fail
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Namespace aware, so that XML signatures can be checked on what was parsed. DOCTYPEs are
	 * refused: requests come from the network and no document of this server needs one.
	 */
	static Element parse(InputSource source) throws SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			// A parser without this feature throws ParserConfigurationException, which is turned
			// into an IllegalStateException below.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// fails on fatal errors as the default does, without printing them to stderr
			builder.setErrorHandler(new DefaultHandler());
			// Only the root element is returned; the Document is reached through its owner
			// document, which later nodes are created in.
			return builder.parse(source).getDocumentElement();
		} catch (ParserConfigurationException ex) {
			throw new IllegalStateException(ex);
		}
	}

	public static String convertToString(Element e) {
		return convertToString(e, false);
	}

	public static String convertToString(Element e, boolean omitDeclaration) {
		StringWriter writer = new StringWriter();
		// A StringWriter receives characters, so the UTF-8 setting affects only the declaration
		// text and not the returned string.
		transform(e, omitDeclaration, new StreamResult(writer));
		return writer.toString();
	}

	public static void serialXmlTo(Element e, File file, boolean omitDeclaration) throws IOException {
		// Missing parent directories are created first so the stream can open; an existing file is
		// overwritten.
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			transform(e, omitDeclaration, new StreamResult(out));
		} finally {
			out.close();
		}
	}

	private static void transform(Element e, boolean omitDeclaration, StreamResult result) {
		try {
			// A new transformer is made for each call because Transformer instances are not
			// thread-safe. No indentation is set, so whitespace in the tree is written exactly as
			// it stands.
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitDeclaration ? "yes" : "no");
			t.transform(new DOMSource(e), result);
		} catch (TransformerException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
