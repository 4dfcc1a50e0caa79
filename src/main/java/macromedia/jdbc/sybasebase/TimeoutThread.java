package macromedia.jdbc.sybasebase;

import java.sql.SQLException;

import macromedia.sybaseutil.ObjectList;

/**
 * Thread that runs a connection operation under a time limit.
 */
final class TimeoutThread extends Thread {

	private static String footprint =
		"$Revision$";

	private BaseConnection con; // associated connection
	private volatile boolean timedOut; // set when the wait has ended
	private boolean completed; // set when thread completes
	private SQLException failure; // set when thread fails
	static ObjectList activeThreads = null;
	static Object sync;
	static {
		activeThreads = null;
		sync = new Object();
	}

	/**
	 * Static function to add a new item to the list.
	 **/
	public static void register(TimeoutThread th) {
		// The list is created lazily under the lock. unregister assumes register has already run.
		synchronized (sync) {
			if (activeThreads == null)
				activeThreads = new ObjectList();
			activeThreads.add(th);
		}
	}

	/**
	 * Static function to remove an item from the list.
	 */
	public static void unregister(TimeoutThread th) {
		synchronized (sync) {
			activeThreads.remove(th);
		}
	}

	/**
	 * Runs the operation on this thread and waits up to the given number of
	 * seconds for it. Throws the operation's failure, or a timeout error if
	 * it did not complete.
	 */
	public void runWithTimeout(
		BaseConnection connection,
		int timeout,
		int type,
		ExceptionFactory ef)
		throws SQLException {
		this.con = connection;
		// The state is reset so that the outcome of an earlier run cannot leak into this one.
		timedOut = completed = false;
		failure = null;

		register(this);

		boolean timedOutEx = false;
		// Exceptions are wrapped only while the operation runs and are restored afterwards on
		// every path.
		ef.setWrapExceptions(true);

		start();
		long startTime = System.currentTimeMillis();
		long wait = timeout * 1000L;
		long waitRemaining = wait;
		int irqCount = 0;
		do {
			try {
				// join returns both when the operation finishes and when the wait elapses.
				// timedOut tells run() that the caller has stopped waiting.
				join(waitRemaining);

				timedOut = true;
				break;
			}
			// This occurs if the waiting thread is interrupted from the outside:
			catch (InterruptedException intex) {
				long timeRun = System.currentTimeMillis() - startTime;

				if (timeRun < wait) {
					irqCount++;
					// For type 1, an interrupt before the deadline is ignored and the wait
					// continues for the remaining time.
					if (type == 1) {
						// keep waiting for the rest of the period
						waitRemaining = wait - timeRun;
						continue;
					}
				}
				// The interrupt is passed on to the worker only when one was caught.
				if (irqCount > 0) {
					interrupt();
				}
				break;
			}
		}
		while (true);

		ef.setWrapExceptions(false);

		if (failure != null)
			throw failure;
		else if (!completed) {
			// wait time expired or was interrupted, cancel the operation
			con.abortTimedOperation();

			// The error code is 6201 only for type 0 interrupted early; otherwise it is 6049.
			if (type == 0 && irqCount > 0) {
				timedOutEx = true;
			}

			throw ef.createWithState(timedOutEx ? 6201 : 6049, "HYT00");
		}
	}

	public void run() {
		try {
			this.con.runTimedOperation();
			// If the result arrives after the caller gave up, completed stays false and the
			// transport is closed instead.
			if (timedOut) {
				// The caller stopped waiting; shut down the connection's transport.
				this.con.abortTimedOperation();
			}
			else {
				completed = true;
				return;
			}
		}
		catch (SQLException x) {
			failure = x;
		}
		catch (Throwable t) {
			failure = (SQLException) new SQLException(t.toString()).initCause(t);
		}
		finally {
			unregister(this);
		}

		return;
	}

}
