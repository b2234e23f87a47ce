/*
 * Turns a thread interrupt into a BackgroundCancellationException, so long-running work can stop
 * wherever it calls checkThreadInterrupted.
 */
package com.brinorix.util;

import com.brinorix.mi.util.background.BackgroundCancellationException;

/**
 * Helpers for work that may be cancelled while it runs.
 */
public class ExecutionQueueUtil {

	private ExecutionQueueUtil() {
	}

	/**
	 * Ends the work of the current thread when the thread was interrupted (the interrupt is
	 * cleared).
	 *
	 * @throws BackgroundCancellationException when the thread was interrupted
	 */
	public static void checkThreadInterrupted() {
		// Thread.interrupted clears the flag, so a second check straight after returns normally.
		if (Thread.interrupted()) {
			throw new BackgroundCancellationException();
		}
	}
}
