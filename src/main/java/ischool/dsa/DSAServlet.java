/*
 * Servlet mapped to every path that hands each GET and POST to a fixed thread pool as a
 * DSARunnable using async processing. init starts Server with the web app's real path, sizes the
 * pool from server settings, and schedules log saving every 20 seconds and session work every
 * minute. destroy shuts those executors down. Before each request, while auto-update is on, a
 * shared lock makes update checks run one at a time.
 */
package ischool.dsa;

import ischool.dsa.debug.log.BackgroundSaver;
import ischool.dsa.security.session.schedule.SessionScheduler;
import ischool.dsa.server.Server;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.servlet.AsyncContext;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "DSAServlet", urlPatterns = { "/*" }, asyncSupported = true)
public class DSAServlet extends HttpServlet {
	private static final long serialVersionUID = 693544006540123942L;
	private ExecutorService _executorService;
	private ScheduledExecutorService _logScheduler;
	private ScheduledExecutorService _sessionScheduler;
	public static final String Get = "GET";
	public static final String Post = "POST";
	
	// Shared monitor guarding Server.hasUpdate and Server.update, so only one request thread
	// applies an update at a time.
	public static final Object LOCK = new Object();

	public void doPost(HttpServletRequest httpRequest, HttpServletResponse httpResponse)
			throws ServletException, IOException {
		processDSARequest(httpRequest, httpResponse, Post);
	}

	public void doGet(HttpServletRequest httpRequest, HttpServletResponse httpResponse)
			throws ServletException, IOException {
		processDSARequest(httpRequest, httpResponse, Get);
	}

	@Override
	public void init() throws ServletException {
		super.init();
		// Server.startup must run before getServerHandler is used for the pool size.
		Server.startup(getServletContext().getRealPath(""));
		int count = Server.getServerHandler().getThreadPoolCount();
		_executorService = Executors.newFixedThreadPool(count);
		_logScheduler = Executors.newSingleThreadScheduledExecutor();
		_sessionScheduler = Executors.newSingleThreadScheduledExecutor();
		// The first run waits 20 seconds, then repeats every 20 seconds.
		_logScheduler.scheduleAtFixedRate(new BackgroundSaver(), 20, 20, TimeUnit.SECONDS); // log daemon
		_sessionScheduler.scheduleAtFixedRate(new SessionScheduler(), 1, 1, TimeUnit.MINUTES);
	}
	
	public void destroy(){
		// shutdown stops new submissions but lets queued requests finish.
		_executorService.shutdown();
		_logScheduler.shutdown();
		_sessionScheduler.shutdown();
		
		Server.getServerHandler().stopScheduledExecutors();
	}
	
	private void processDSARequest(final HttpServletRequest httpRequest, final HttpServletResponse httpServletResponse, final String method)
			throws IOException {
		if (Server.isAutoUpdate()) {
			// The check and the update share one lock, so two threads cannot both see the update
			// pending and apply it twice.
			synchronized (LOCK) {
				if (Server.hasUpdate()) {
					Server.update();
				}
			}
		}
		
		// The container clears the context path once this call returns, before the pool thread reads it.
		final String contextPath = httpRequest.getContextPath();
		// DSARunnable gets this wrapper from AsyncContext.getRequest.
		final AsyncContext ctx = httpRequest.startAsync(new HttpServletRequestWrapper(httpRequest) {
			public String getContextPath() {
				return contextPath;
			}
		}, httpServletResponse);
		// The container thread returns at once; the pool thread must call complete on the context.
		_executorService.submit(new DSARunnable(ctx, method));
	}
	
}
