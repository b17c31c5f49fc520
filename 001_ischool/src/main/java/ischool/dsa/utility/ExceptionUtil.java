package ischool.dsa.utility;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtil {

	/**
	 * @return the exception's stack trace, with its causes
	 */
	public static String getErrorMessage(Exception ex) {
		StringWriter writer = new StringWriter();
		PrintWriter out = new PrintWriter(writer);
		ex.printStackTrace(out);
		out.flush();
		return writer.toString();
	}
}
