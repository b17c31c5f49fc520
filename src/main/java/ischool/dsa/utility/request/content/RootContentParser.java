/*
 * Wraps the content, neither decoded nor parsed, as the text of a single Request element; null
 * yields an empty element.
 */
package ischool.dsa.utility.request.content;

import ischool.dsa.utility.XmlUtil;

import org.w3c.dom.Element;

/**
 * This is the "root content" parser.
 */
public class RootContentParser implements IContentParser {

	/* (non-Javadoc)
	 * @see ischool.dsa.utility.request.content.IContentParser#parse(java.lang.String)
	 */
	@Override
	public Element parse(String content) {
		Element req = XmlUtil.createElement("Request");
		if(content != null)
		{
			req.setTextContent(content);
		}
		return req;
	}
	
}
