/*
 * A Struts ActionError built from a message key alone, used by ActionErrorsException.
 */
package com.brinorix.util;

import org.apache.struts.action.ActionError;

/**
 * An error message of the application, named by its key in the message resources.
 */
public class ApplicationError extends ActionError {

	private static final long serialVersionUID = 1L;

	public ApplicationError(String key) {
		super(key);
	}
}
