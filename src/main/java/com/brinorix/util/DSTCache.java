/*
 * Builds, on the first getInstance call, a map from each upper-cased ID of
 * TimeZone.getAvailableIDs to the ID itself. Lookups trim and upper-case the code the same way, so
 * "europe/london " finds "Europe/London".
 */
package com.brinorix.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Maps the application's time-zone codes to Java time-zone IDs. A code is a Java time-zone ID in
 * any letter case ("GMT", "UTC", "EUROPE/LONDON", "Australia/Sydney"); callers upper-case codes,
 * so the lookup ignores case. Java's zone rules supply the daylight-saving offsets.
 */
public class DSTCache {

	private static DSTCache instance = null;

	/** Upper-case code to Java time-zone ID. */
	private final Map<String, String> javaZoneIds = new HashMap<String, String>();

	private DSTCache() {
		String[] ids = TimeZone.getAvailableIDs();
		for (int i = 0; i < ids.length; i++) {
			// Locale.ENGLISH keeps the upper-casing the same whatever the default locale is, so
			// keys built here always match lookup codes.
			String code = ids[i].toUpperCase(Locale.ENGLISH);
			// When two IDs differ only in case, the first one in the returned array is kept.
			if (!javaZoneIds.containsKey(code)) {
				javaZoneIds.put(code, ids[i]);
			}
		}
	}

	public static synchronized DSTCache getInstance() {
		if (instance == null) {
			instance = new DSTCache();
		}
		return instance;
	}

	/**
	 * The Java time-zone ID of a time-zone code, or null if the code is null, blank or unknown.
	 */
	public static String getJavaTimeZoneID(String timeZoneCode) {
		if (timeZoneCode == null) {
			return null;
		}
		return getInstance().javaZoneIds.get(timeZoneCode.trim().toUpperCase(Locale.ENGLISH));
	}
}
