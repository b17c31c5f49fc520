package ischool.dsa.utility.request.content;

import org.w3c.dom.Element;

/**
 * This is the interface for content parser. 
 */
public interface IContentParser {
	
	/**
	 * Parse content and return the XML element.
	 * @param content Request content.
	 * @return the request element.
	 */
	public Element parse(String content);
}
