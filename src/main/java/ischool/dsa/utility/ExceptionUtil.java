package ischool.dsa.utility;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtil {

	/**
	 * @return the exception's stack trace, with its causes
	 */
	public static String getErrorMessage(Exception ex) {
		// Returns the whole printed trace, "Caused by" sections included, not only getMessage().
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
