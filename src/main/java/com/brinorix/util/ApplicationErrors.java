/*
 * A Struts ActionErrors of its own type, kept by ActionErrorsException to hold its errors.
 */
package com.brinorix.util;

import org.apache.struts.action.ActionErrors;

/**
 * The errors a process method reports to its action, which saves them in the request as any
 * ActionErrors.
 */
public class ApplicationErrors extends ActionErrors {

	private static final long serialVersionUID = 1L;

	public ApplicationErrors() {
	}
}
