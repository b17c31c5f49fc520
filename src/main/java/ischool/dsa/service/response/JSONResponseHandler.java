/*
 * Converts the envelope's XML text to JSON with org.json and sends it through
 * DSResponseHandler.write as text/x-json.
 */
package ischool.dsa.service.response;

import ischool.dsa.exception.DSAServerException;
import ischool.dsa.utility.DSResponse;
import ischool.dsa.utility.DSStatus;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.XML;

/**
 * Writes the whole response envelope converted to JSON (response type "json").
 */
public class JSONResponseHandler implements IResponseHandler
{
	@Override
	public void response(HttpServletResponse httpResponse, DSResponse response) throws IOException
	{
		String json;
		try {
			// A conversion failure becomes a DSAServerException with a response-type status before
			// any byte is written.
			json = XML.toJSONObject(response.getXML()).toString();
		} catch (JSONException ex) {
			throw new DSAServerException(DSStatus.ResponseTypeException("JSON parser occured an Exception."), ex);
		}
		DSResponseHandler.write(httpResponse, "text/x-json", json);
	}
}
