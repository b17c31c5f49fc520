/*
 * Treats the request content as URL-encoded XML. It decodes the content as UTF-8 and parses it
 * with XmlHelper.parseXmlWithException, and it returns an empty Request element for null or empty
 * input.
 */
package ischool.dsa.utility.request.content;

import ischool.dsa.exception.DSAServerException;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.XmlHelper;
import ischool.dsa.utility.XmlUtil;

import java.net.URLDecoder;

import org.w3c.dom.Element;

/**
 * This is the raw content parser.
 */
public class RawContentParser implements IContentParser {

	/* (non-Javadoc)
	 * @see ischool.dsa.utility.request.content.IContentParser#parse(java.lang.String)
	 */
	@Override
	public Element parse(String content) {
		if(content == null)
		{
			return XmlUtil.createElement("Request");
		}		
		if(content.equals(""))
		{
			return XmlUtil.createElement("Request");
		}
		
		try
		{
			content = URLDecoder.decode(content, "UTF-8");
			return XmlHelper.parseXmlWithException(content);
		}
		catch(Exception ex)
		{
			// Decode and parse failures alike become an invalid request document error that quotes
			// the content.
			throw new DSAServerException(DSStatus.InvalidRequestDocument("Request content parse error : " + content), ex);
		}
	}
}
