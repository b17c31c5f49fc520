package ischool.dsa.service.response;

import ischool.dsa.utility.DSResponse;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * Writes a DSResponse to the HTTP response.
 */
public interface IResponseHandler
{
	/**
	 * Implementations here write the full body and close the output stream.
	 */
	void response(HttpServletResponse httpResponse, DSResponse response) throws IOException;
}
