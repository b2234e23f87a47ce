/*
 * Wraps a log4j Logger behind debug, info, warn and error methods. Every call goes through
 * Logger.log with this class's name as the wrapper, so log4j skips this class's frames and records
 * the caller's class and line as the source of the message.
 */
package com.brinorix.util;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Logging facade over log4j. Messages are passed on with this class as the logging wrapper, so
 * log4j reports the caller's class and line.
 */
public class YFLogger {

	/**
	 * log4j looks up the call stack for the frame just above this class name to find where the
	 * message came from.
	 */
	private static final String FQCN = YFLogger.class.getName();

	private final Logger logger;

	private YFLogger(Logger logger) {
		this.logger = logger;
	}

	public static YFLogger getLogger(Class clazz) {
		// Each call makes a new facade, but log4j returns the same Logger for the same class, so
		// configuration is shared.
		return new YFLogger(Logger.getLogger(clazz));
	}

	public static YFLogger getLogger(String name) {
		return new YFLogger(Logger.getLogger(name));
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public void debug(Object message) {
		// Calling logger.debug here would make the log show YFLogger as the caller; log4j still
		// checks the level inside log.
		logger.log(FQCN, Level.DEBUG, message, null);
	}

	public void info(Object message) {
		logger.log(FQCN, Level.INFO, message, null);
	}

	public void warn(Object message) {
		logger.log(FQCN, Level.WARN, message, null);
	}

	public void warn(Object message, Throwable t) {
		logger.log(FQCN, Level.WARN, message, t);
	}

	public void error(Object message) {
		logger.log(FQCN, Level.ERROR, message, null);
	}

	public void error(Object message, Throwable t) {
		logger.log(FQCN, Level.ERROR, message, t);
	}
}
