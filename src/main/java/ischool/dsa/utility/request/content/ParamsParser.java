/*
 * Builds the Request element from the HTTP request's parameters instead of from the content
 * string. Parameters the service reads itself are skipped, and each remaining parameter becomes
 * one child element.
 */
package ischool.dsa.utility.request.content;

import ischool.dsa.exception.DSAServerException;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.XmlUtil;

import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class ParamsParser implements IContentParser {
	/**
	 * Supplied by ContentParserFactory; parse calls methods on it, so it must not be null.
	 */
	private HttpServletRequest _request;
	
	public ParamsParser(HttpServletRequest request)
	{
		_request = request;		
	}

	@Override
	public Element parse(String content) {
		Element req = XmlUtil.createElement("Request");
		
		try {
			// The decoded query string replaces content only so that the error message below can
			// show it; the content passed in is otherwise unused.
			if (_request.getQueryString() != null)
				content = URLDecoder.decode(_request.getQueryString(), "UTF-8");
			
			for (Object obj : _request.getParameterMap().keySet())
			{
				String key = String.valueOf(obj);
				if (key.equals("stt"))
					continue;
				else if (key.equals("content"))
					continue;
				else if (key.equals("parser"))
					continue;
				else if (key.equals("username"))
					continue;
				else if (key.equals("password"))
					continue;
				else if (key.equals("sessionid"))
					continue;
				else if (key.equals("rsptype"))
					continue;
				// The servlet getParameter call returns only the first value, so a repeated
				// parameter keeps only its first occurrence.
				String value = _request.getParameter(key);
				XmlUtil.addElement(req, key, value);
			}
			return req;
		} catch (Exception ex) {
			throw new DSAServerException(DSStatus.InvalidRequestDocument("Request content parse error : " + content), ex);
		}
	}
}
