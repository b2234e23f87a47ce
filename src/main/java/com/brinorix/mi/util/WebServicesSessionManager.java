/*
 * Keeps a static map from each web-service session id to the HTTP session id it is bound to;
 * removeSession can drop entries by either id.
 */
package com.brinorix.mi.util;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sessions of web-service clients, each bound to the HTTP session it was opened in.
 */
public class WebServicesSessionManager {

	/** Web-service session id to HTTP session id. */
	private static final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

	private WebServicesSessionManager() {
	}

	/**
	 * Ends the web-service session with the given id and every web-service session bound to the
	 * given HTTP session; either id may be null.
	 */
	public static void removeSession(String webServiceSessionId, String httpSessionId) {
		if (webServiceSessionId != null) {
			sessions.remove(webServiceSessionId);
		}
		if (httpSessionId != null) {
			// Removing through the values iterator deletes the whole entry, which
			// ConcurrentHashMap allows while others use the map, so every web-service session
			// bound to that HTTP session goes.
			Iterator<String> it = sessions.values().iterator();
			while (it.hasNext()) {
				if (httpSessionId.equals(it.next())) {
					it.remove();
				}
			}
		}
	}
}
