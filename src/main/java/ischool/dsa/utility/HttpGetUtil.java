/*
 * Fetches a URL with a plain GET and returns the whole body decoded as UTF-8, whatever charset the
 * server declares.
 */
package ischool.dsa.utility;

import ischool.dsa.exception.DSAServerException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP GET returning the body as UTF-8 text.
 */
public class HttpGetUtil {

	public static String getString(String url) {
		try {
			// Any IOException, including one openStream raises for an HTTP error status, becomes
			// server unavailable (501).
			InputStream in = new URL(url).openStream();
			try {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
		} catch (IOException ex) {
			throw new DSAServerException(DSStatus.ServerUnavailable("HTTP GET failed : " + url), ex);
		}
	}
}
