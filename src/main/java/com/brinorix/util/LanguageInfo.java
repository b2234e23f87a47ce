package com.brinorix.util;

/**
 * Language preference of a user, used to choose the language of reference code descriptions.
 */
public interface LanguageInfo {

	/**
	 * True when the user works in more than one language, so the preferred language applies.
	 */
	boolean isMultiLanguage();

	/**
	 * Language code of the preferred language (e.g. "EN", "FR_CA"), or null.
	 */
	String getPreferredLanguage();
}
