/*
 * A CancellationException subclass with a fixed message, so any handler that catches
 * CancellationException also catches this one.
 */
package com.brinorix.mi.util.background;

import java.util.concurrent.CancellationException;

/**
 * Thrown in a report run whose thread was asked to stop (e.g. a background run that was
 * cancelled).
 */
public class BackgroundCancellationException extends CancellationException {

	private static final long serialVersionUID = 1L;

	public BackgroundCancellationException() {
		super("The run was cancelled");
	}
}
