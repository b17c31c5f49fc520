/*
 * Converts a JSON request body to a DOM element: null or empty text yields an empty Request
 * element, otherwise the text is read as a JSON object, rewritten as XML by org.json and handed to
 * XmlHelper.parseXml.
 */
package ischool.dsa.utility.request.content;

import ischool.dsa.exception.DSAServerException;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.XmlHelper;
import ischool.dsa.utility.XmlUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import org.w3c.dom.Element;

/**
 * This is content parser for JSON.
 */
public class JSONContentParser implements IContentParser {

	/* (non-Javadoc)
	 * @see ischool.dsa.utility.request.content.IContentParser#parse(java.lang.String)
	 */
	@Override
	public Element parse(String content) {
		if(content == null)
		{
			return XmlUtil.createElement("Request");
		}
		if(content.isEmpty())
		{
			return XmlUtil.createElement("Request");
		}
		try
		{
			// Only JSONException is wrapped here; the text must be a JSON object, so a JSON array
			// or a bare value fails at this step.
			JSONObject j = new JSONObject(content);
			content = XML.toString(j);
			return XmlHelper.parseXml(content);
		}
		catch(JSONException ex)
		{
			throw new DSAServerException(DSStatus.RequestParserException("json parser occured an Exception."), ex);
		}
	}

}
