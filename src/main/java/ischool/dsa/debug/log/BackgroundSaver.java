package ischool.dsa.debug.log;

import ischool.dsa.server.Server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Appends the saved request records to WEB-INF/log/dsa-yyyyMMdd.log under the server root.
 */
public class BackgroundSaver implements Runnable
{
	/**
	 * Static, so records from every request land in one queue, drained by whichever run call polls
	 * them.
	 */
	private static ConcurrentLinkedQueue<Logger> _queue = new ConcurrentLinkedQueue<Logger>();

	static void add(Logger logger)
	{
		_queue.add(logger);
	}

	@Override
	public void run()
	{
		// Skips creating the folder and opening the file when nothing is pending.
		if (_queue.isEmpty())
			return;
		File folder = new File(Server.SERVER_ROOT, "WEB-INF/log");
		folder.mkdirs();
		// The name follows the day of the write, not of the request, so records queued near
		// midnight can land in the next day's file.
		String name = "dsa-" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log";
		Writer writer = null;
		try {
			// true opens in append mode, so every run during one day adds to the same file.
			writer = new OutputStreamWriter(new FileOutputStream(new File(folder, name), true), "UTF-8");
			Logger logger;
			// poll stops only at the first null, so records added while this loop writes are taken
			// in the same run.
			while ((logger = _queue.poll()) != null)
				writer.write(logger.toText());
		} catch (IOException ex) {
			// A scheduled task that throws is never run again, so a failed write only loses records.
			ex.printStackTrace();
		} finally {
			if (writer != null) {
				try { writer.close(); } catch (IOException ex) { ex.printStackTrace(); }
			}
		}
	}
}
