/*
 * Returns the two constructor values unchanged; nothing checks the language code, including for
 * null.
 */
package com.brinorix.util;

/**
 * Language settings given directly: a preferred language, and whether it is used.
 */
public class LanguageInfoImpl implements LanguageInfo {

	private final String preferredLanguage;
	private final boolean multiLanguage;

	public LanguageInfoImpl(String preferredLanguage, boolean multiLanguage) {
		this.preferredLanguage = preferredLanguage;
		this.multiLanguage = multiLanguage;
	}

	public boolean isMultiLanguage() {
		return multiLanguage;
	}

	public String getPreferredLanguage() {
		return preferredLanguage;
	}
}
