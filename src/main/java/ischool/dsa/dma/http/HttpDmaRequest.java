package ischool.dsa.dma.http;

import ischool.dsa.exception.DSAServerException;
import ischool.dsa.utility.DSStatus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * One request to the DMA servlet, sent as a UTF-8 form POST: session user info and properties are
 * Base64 text that can outgrow a request line, and "+" in it would otherwise arrive as a space.
 */
class HttpDmaRequest {

	/**
	 * Milliseconds: 10 s to connect and 30 s to read the answer.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	private String _url;
	private StringBuilder _form = new StringBuilder();

	HttpDmaRequest(String url, String type, String action) {
		_url = url;
		add("type", type);
		add("action", action);
	}

	/**
	 * A null value goes as "", since the servlet stores parameters as strings; call again with the
	 * same name for a multi-valued parameter.
	 */
	HttpDmaRequest add(String name, String value) {
		// Parameters keep the order of the add calls, with type and action always first.
		if (_form.length() > 0)
			_form.append('&');
		// Only the value is encoded, so names must already be plain form-safe text.
		_form.append(name).append('=').append(URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8));
		return this;
	}

	/**
	 * @return the response body; the DMA servlet answers in UTF-8.
	 */
	String send() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(_url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			// US-ASCII is enough, since URLEncoder output contains only ASCII characters.
			out.write(_form.toString().getBytes(StandardCharsets.US_ASCII));
			out.close();
			int code = conn.getResponseCode();
			// Any status but 200 becomes the same DSAServerException as a connection failure,
			// naming the URL.
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP status " + code);
			InputStream in = conn.getInputStream();
			byte[] body = in.readAllBytes();
			in.close();
			// Never null: an empty body gives "", which the callers test for.
			return new String(body, StandardCharsets.UTF_8);
		} catch (IOException ex) {
			throw new DSAServerException(DSStatus.MemoryAccessError("DMA request failed : " + _url), ex);
		}
	}
}
