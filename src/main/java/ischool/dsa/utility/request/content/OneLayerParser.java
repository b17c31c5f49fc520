/*
 * Turns a flat list of name:value pairs separated by semicolons into child elements of a Request
 * element, after URL-decoding the whole string as UTF-8.
 */
package ischool.dsa.utility.request.content;

import ischool.dsa.exception.DSAServerException;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.XmlUtil;

import java.net.URLDecoder;

import org.w3c.dom.Element;

public class OneLayerParser implements IContentParser {

	@Override
	public Element parse(String content) {		
		Element req = XmlUtil.createElement("Request");
		
		if(content == null)
		{
			return req;
		}
		if(content.equals(""))
		{
			return req;
		}
		
		try
		{
			content = URLDecoder.decode(content, "UTF-8");
			// Decoding happens before the split, so an encoded semicolon or colon also acts as a
			// separator; for example "a:1;b:x:y;c" gives a=1, b="x:y" (the limit of 2 keeps later
			// colons in the value) and c="".
			for (String condition : content.split(";"))
			{
				String[] split = condition.split(":", 2);
				String name = split[0];
                String value = "";
                if (split.length > 1) value = split[1];
                XmlUtil.addElement(req, name, value);
			}
			return req;
		}
		catch(Exception ex)
		{
			// Any failure, including a bad percent escape, becomes an invalid request document
			// error that quotes the content.
			throw new DSAServerException(DSStatus.InvalidRequestDocument("Request content parse error : " + content), ex);
		}
	}

}
