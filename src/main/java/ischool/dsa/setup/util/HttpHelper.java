/*
 * Static helpers for servlet handlers: read request parameters as UTF-8 with a fallback value,
 * insist on required ones, and write a bare success reply.
 */
package ischool.dsa.setup.util;

import ischool.dsa.setup.exception.MissingParameterException;
import ischool.dsa.utility.StringHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpHelper {
    public static final String DEFAULT_ENCODING = "UTF-8";
	public static String getParameter(HttpServletRequest httpRequest, String paramName, String defaultValue) {
		
        try {
			// Set before getParameter, because the servlet container applies a request's character
			// encoding only if it is set before parameters are first read.
			httpRequest.setCharacterEncoding(DEFAULT_ENCODING);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String value = httpRequest.getParameter(paramName);
		return StringHelper.getString(value, defaultValue);
	}
	
	public static String getParameter(HttpServletRequest httpRequest, String paramName) {
		return getParameter(httpRequest, paramName, "");
	}
	
	public static String getMustParam(HttpServletRequest httpRequest, String parmName) throws MissingParameterException {
		String value = getParameter(httpRequest, parmName);
		// Read with an empty default, so an empty value counts as missing and raises
		// MissingParameterException named after this helper.
		if (value.isEmpty()) {
			throw new MissingParameterException("HttpHelper", parmName);
		}
		return value;
	}
	
    public static void responseSecceed(HttpServletResponse httpResponse) {
        String succeed = "<Succeed/>";      
        try {
            httpResponse.getWriter().write(succeed);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
