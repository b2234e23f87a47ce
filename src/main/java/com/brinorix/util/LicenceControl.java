/*
 * Reports an installation with no licence. The static entry points throw with NO_LICENCE_MESSAGE,
 * and the instance methods return fixed values: false, zero counts, null features and error code
 * 1. getErrorString maps code 1 back to that same message.
 */
package com.brinorix.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Licence state of the installation. No licence verification key ships with this application, so
 * no licence can be verified: getInstance() and reset() always throw, and no instance is ever
 * made. The instance members describe an installation without a valid licence.
 */
public class LicenceControl {

	/** Error code: no verifiable licence is installed. */
	private static final int ERROR_NO_LICENCE = 1;

	private static final String NO_LICENCE_MESSAGE =
		"No valid licence installed (no licence verification key is available)";

	private LicenceControl() {
	}

	/**
	 * The installed, verified licence.
	 * @throws Exception always, as no licence can be verified
	 */
	public static LicenceControl getInstance() throws Exception {
		throw new Exception(NO_LICENCE_MESSAGE);
	}

	/**
	 * Reloads the installed licence.
	 * @throws Exception always, as no licence can be verified
	 */
	public static LicenceControl reset() throws Exception {
		throw new Exception(NO_LICENCE_MESSAGE);
	}

	/**
	 * Text of an error code of getErrorCodes().
	 */
	public static String getErrorString(int errorCode) {
		if (errorCode == ERROR_NO_LICENCE) {
			return NO_LICENCE_MESSAGE;
		}
		// Any other code is echoed in the text, so getErrorString(7) returns "Unknown licence
		// error 7".
		return "Unknown licence error " + errorCode;
	}

	public boolean isValid() {
		// Both validity checks return false, consistent with getErrorCodes never being empty.
		return false;
	}

	public boolean isLicenceValid() {
		return false;
	}

	/**
	 * Integer codes of the reasons the licence is not valid.
	 */
	public Collection<Integer> getErrorCodes() {
		// A new modifiable list is built on each call, holding only ERROR_NO_LICENCE.
		Collection<Integer> codes = new ArrayList<Integer>();
		codes.add(Integer.valueOf(ERROR_NO_LICENCE));
		return codes;
	}

	/**
	 * Value of a licensed feature, or null when not licensed.
	 */
	public String getFeature(String name) {
		// Every feature name, known or not, gives null.
		return null;
	}

	public int getDaysLeft() {
		return 0;
	}

	public int getDataSources() {
		return 0;
	}

	public int getClientDataSources() {
		return 0;
	}

	public int getConsumers() {
		return 0;
	}

	public int getWriters() {
		return 0;
	}

	public int getDashBoards() {
		return 0;
	}

	public int getNamedUsers() {
		return 0;
	}

	public int getServerCores() {
		return 0;
	}

	public int getMulticasts() {
		return 0;
	}

	public int getClients() {
		return 0;
	}

	/**
	 * 1 evaluation, 2 full, 3 development; 0 when there is no licence.
	 */
	public int getLicenceType() {
		return 0;
	}

	/**
	 * Names of the functions the licence switches off.
	 */
	public Collection<String> getDisabledFunctions() {
		// Collections.emptySet is immutable, so a caller that tries to add to it gets
		// UnsupportedOperationException.
		return Collections.<String>emptySet();
	}

	/**
	 * Footer image of the licence, or null for the default.
	 */
	public String getImageString() {
		return null;
	}
}
