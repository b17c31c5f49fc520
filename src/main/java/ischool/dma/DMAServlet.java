/*
 * A servlet at /dma that handles GET and POST the same way. A "type" parameter of save, load or gc
 * runs that AccessProvider operation on the request thread. Any other value switches the request
 * to async mode and hands it to a pool thread running DmaRunnable. init restores the stored state
 * from a WEB-INF/tmp directory under the web app's real path, and destroy stops both executors and
 * then saves state there. The first async request also starts a scheduler that runs GCRunnable on
 * a timer.
 */
package ischool.dma;

import ischool.dma.access.AccessProvider;
import ischool.dma.utils.Utility;
import ischool.dsa.utility.Path;

import java.io.File;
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
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class DMAServlet
 */
@WebServlet(name = "DMAServlet", urlPatterns = { "/dma" }, asyncSupported = true)
public class DMAServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	// Each async request holds one of these 1000 threads until its DmaRunnable completes the
	// context.
	private ExecutorService executorService = Executors.newFixedThreadPool(1000);
	private ScheduledExecutorService _gcScheduler = Executors.newSingleThreadScheduledExecutor();

	// Read and written only inside synchronized(this) in invoke, so the gc schedule is registered
	// once per servlet instance.
	private boolean startup = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.
	 * HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void doPost(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws ServletException,
			IOException {
		invoke(httpRequest, httpResponse);
	}

	public void doGet(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws ServletException,
			IOException {
		invoke(httpRequest, httpResponse);
	}

	public void destroy() {
		executorService.shutdown();
		_gcScheduler.shutdown();
		try {
			AccessProvider.save(getTmpPath());
		} catch (IOException e) {
			// A failed save is printed and not rethrown, so destroy still returns normally.
			e.printStackTrace();
		}
	}

	public void init() throws ServletException {
		super.init();
		try {
			AccessProvider.load(getTmpPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// An empty string means the path has not been computed yet; after the first call the cached
	// value is reused.
	private String _tmpFilePath = "";

	private String getTmpPath() {
		if (_tmpFilePath.isEmpty() == false)
			return _tmpFilePath;
		String root = getServletContext().getRealPath("");
		String path = Path.combine(root, "WEB-INF", "tmp");
		File file = new File(path);
		// Permissions are set only when this call creates the directory, and an existing directory
		// is left as it is: owner-only write, execute cleared for everyone, owner-only read.
		if (file.exists() == false && file.mkdirs()) {
			file.setWritable(true, true);
			file.setExecutable(false, false);
			file.setReadable(true, true);
		}
		_tmpFilePath = path;
		return _tmpFilePath;
	}

	private void invoke(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws ServletException,
			IOException {
		String type = Utility.getParameter(httpRequest.getParameterMap(), "type");
		if (type.equalsIgnoreCase("save"))
			AccessProvider.save(getTmpPath());
		else if (type.equalsIgnoreCase("load"))
			AccessProvider.load(getTmpPath());
		else if (type.equalsIgnoreCase("gc"))
			AccessProvider.gc();
		else {
			// startAsync keeps the response open after invoke returns, and DmaRunnable is
			// responsible for calling complete.
			AsyncContext ctx = httpRequest.startAsync();
			executorService.submit(new DmaRunnable(ctx));
			synchronized (this) {
				if (startup == false) {
					// The first run comes 60 minutes after the first async request, then a run
					// every 30 minutes, on a single thread so runs never overlap.
					_gcScheduler.scheduleAtFixedRate(new GCRunnable(), 60, 30, TimeUnit.MINUTES);
					startup = true;
				}
			}
		}
	}
}
