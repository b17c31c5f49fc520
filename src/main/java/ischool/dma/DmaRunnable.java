/*
 * Runs one async /dma request on a pool thread. It writes the string from AccessProvider.invoke as
 * UTF-8 plain text. On any exception it prints the request parameters to stdout as "&name=value"
 * pairs and writes the stack trace into the response body. The async context is completed on every
 * path.
 */
package ischool.dma;

import ischool.dma.access.AccessProvider;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.AsyncContext;
import javax.servlet.http.HttpServletRequest;

public class DmaRunnable implements Runnable {

	private AsyncContext context;
	public DmaRunnable(AsyncContext ctx)
	{
		context = ctx;
	}
	@Override
	public void run() {
		PrintWriter out;
		try {
			context.getResponse().setContentType("text/plain;charset=UTF-8");
			out = context.getResponse().getWriter();
		} catch (IOException ex) {
			// If no writer can be obtained, the request is ended with no body.
			context.complete();
			return;
		}
		try
		{
			String result = AccessProvider.invoke(context.getRequest().getParameterMap());
			out.write(result);
		} catch(Exception ex)
		{
			HttpServletRequest req = (HttpServletRequest)context.getRequest();
			StringBuilder sb = new StringBuilder();
			for(Object key : req.getParameterMap().keySet())
			{
				String name = key.toString();
				// Appending "" turns a null parameter value into the text "null".
				String value = (req.getParameter(name) + "");
				sb.append("&").append(name).append("=").append(value);
			}
			System.out.println(sb.toString());
			// The stack trace goes to the client as the response text.
			ex.printStackTrace(out);
		} finally {
			context.complete();
		}
	}

}
