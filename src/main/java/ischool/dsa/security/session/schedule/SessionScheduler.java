package ischool.dsa.security.session.schedule;

import ischool.dsa.security.session.DBSessionManager;
import ischool.dsa.server.Server;

/**
 * Clears the expired sessions of the memory store and of the session table.
 */
public class SessionScheduler implements Runnable {

	@Override
	public void run() {
		// A scheduled executor stops all later runs after one escaping throwable; a store that
		// fails now is tried again at the next run.
		try {
			Server.getServerHandler().getMemoryAccess().getSessionAccess().clearExpiredSession();
		} catch (Throwable ex) {
		}
		try {
			// Runs even after the memory clear failed, so each store is cleared on its own.
			DBSessionManager.clearExpiredSessions();
		} catch (Throwable ex) {
		}
	}
}
