/*
 * An unchecked exception: because it is a RuntimeException, it passes through callers that do not
 * declare it, and the throws clauses above serve as documentation only.
 */
package com.brinorix.mi.thirdparty.interfaces;

/**
 * An error a third-party data source reports to the user: a report run that ends with it
 * records it as the report's last exception.
 */
public class ThirdPartyException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ThirdPartyException(String message) {
		super(message);
	}

	public ThirdPartyException(String message, Throwable cause) {
		super(message, cause);
	}
}
