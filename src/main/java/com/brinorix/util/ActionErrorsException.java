/*
 * Lets a process method that returns a value report user-facing errors by throwing. Each
 * constructor puts its errors into one ApplicationErrors the action reads with getErrors, and sets
 * the exception message to the error key or a fixed text.
 */
package com.brinorix.util;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * Thrown by process methods that return a value, carrying the errors the action is to show.
 */
public class ActionErrorsException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Created with the exception, so getErrors never returns null.
	 */
	private final ApplicationErrors errors = new ApplicationErrors();

	/**
	 * One error under a property (ActionErrors.GLOBAL_MESSAGE for the page)
	 */
	public ActionErrorsException(String property, ActionError error) {
		// The key becomes the exception message, so a log shows which error was raised.
		super(error.getKey());
		errors.add(property, error);
	}

	/**
	 * One error under a property, caused by another exception
	 */
	public ActionErrorsException(String property, ApplicationError error, Throwable cause) {
		super(error.getKey(), cause);
		errors.add(property, error);
	}

	/**
	 * All the errors collected in an ActionErrors
	 */
	public ActionErrorsException(ActionErrors actionErrors) {
		// All properties and messages of the given errors are copied into this exception's own
		// errors.
		super("Action errors");
		errors.add(actionErrors);
	}

	public ApplicationErrors getErrors() {
		return errors;
	}
}
