/*
 * Turns the header element of a DSResponse into XML text, converts that to JSON with org.json, and
 * writes it as the HTTP body with permissive cross-origin headers; it is used when errors are
 * returned to the client. A conversion failure and an I/O failure are each rethrown as
 * DSAServerException.
 */
package ischool.dsa.service.response.error;

import ischool.dsa.exception.DSAServerException;
import ischool.dsa.service.response.IResponseHandler;
import ischool.dsa.utility.DSResponse;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.XmlHelper;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import org.w3c.dom.Element;

/**
 * 將 DSResponse 所傳送的訊息直接利用 JSON 方式回傳給 Client 端，
 * 主要是在回傳錯誤訊息時使用。
 */
public class JSONErrorResponseHandler implements IResponseHandler {
	@Override
	public void response(HttpServletResponse httpResponse, DSResponse response){
		Element bodyElement = response.getHeader();
		// Without a header element the literal text "empty" is converted instead, so the
		// conversion still runs on a non-null string.
		String bodyString = "empty";
		if (bodyElement != null){
			bodyString = XmlHelper.convertToString(bodyElement);
		}
		try {
			JSONObject jobj = XML.toJSONObject(bodyString);
			bodyString = jobj.toString();
		} catch (JSONException ex) {
			throw new DSAServerException(DSStatus.ResponseTypeException("JSON parser occured an Exception."), ex);
		}
		try {
			httpResponse.setContentType("text/x-json");
			httpResponse.addHeader("Access-Control-Allow-Origin", "*");
			httpResponse.addHeader("Access-Control-Allow-Methods", "POST, GET, OPTIONS");
			httpResponse.setCharacterEncoding("utf-8");
			// The content length counts UTF-8 bytes, not characters: "é" is one char but two
			// bytes, so using the string length would undercount the body.
			httpResponse.setContentLength(bodyString.getBytes("utf-8").length);
			httpResponse.getOutputStream().write(bodyString.getBytes("utf-8"));
			httpResponse.getOutputStream().close();
		} catch (IOException ex) {
			throw new DSAServerException(DSStatus.InvalidRequestDocument("BinaryContent occur an IOException"), ex);
		}
	}
}
