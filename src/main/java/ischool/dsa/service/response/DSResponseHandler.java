/*
 * Serialises the response envelope as UTF-8 XML and sends it with permissive cross-origin headers;
 * its static write also serves the JSON writer.
 */
package ischool.dsa.service.response;

import ischool.dsa.utility.DSResponse;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * Writes the response envelope as XML text.
 */
public class DSResponseHandler implements IResponseHandler
{
	@Override
	public void response(HttpServletResponse httpResponse, DSResponse response) throws IOException
	{
		write(httpResponse, "text/xml", response.getXML());
	}

	static void write(HttpServletResponse httpResponse, String contentType, String text) throws IOException
	{
		// The text is encoded first so Content-Length is the byte count; Chinese characters take
		// three bytes each, not one.
		byte[] data = text.getBytes("utf-8");
		httpResponse.setContentType(contentType);
		httpResponse.addHeader("Access-Control-Allow-Origin", "*");
		httpResponse.addHeader("Access-Control-Allow-Methods", "POST, GET, OPTIONS");
		httpResponse.setCharacterEncoding("utf-8");
		httpResponse.setContentLength(data.length);
		httpResponse.getOutputStream().write(data);
		// Closing the stream ends the body, so nothing can be written after this call.
		httpResponse.getOutputStream().close();
	}
}
