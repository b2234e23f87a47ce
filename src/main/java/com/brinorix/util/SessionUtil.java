/*
 * Builds session-tracking URLs for pages written by hand. encodeURL inserts ";jsessionid=<id>"
 * into the path only when the request has a session, the session id did not come in a cookie, and
 * the URL does not carry an id already.
 */
package com.brinorix.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Session helpers for pages built outside the JSP tags.
 */
public final class SessionUtil {

	private SessionUtil() {
	}

	/**
	 * Adds the session id to the URL (";jsessionid=..." before any query or anchor) when the
	 * request has a session that the browser does not carry in a cookie; otherwise the URL is
	 * returned unchanged.
	 */
	public static String encodeURL(String url, HttpServletRequest request) {
		if (url == null || request == null) {
			return url;
		}
		// false means no new session is created here, so a visitor without a session gets the URL
		// back unchanged.
		HttpSession session = request.getSession(false);
		if (session == null || request.isRequestedSessionIdFromCookie()
				|| url.indexOf(";jsessionid=") >= 0) {
			return url;
		}
		int end = url.length();
		int query = url.indexOf('?');
		int anchor = url.indexOf('#');
		if (query >= 0) {
			end = query;
		}
		// The id goes before the first '?' or '#', whichever comes first, so "page.jsp?id=1"
		// becomes "page.jsp;jsessionid=ID?id=1" and "a.jsp#x?y" becomes "a.jsp;jsessionid=ID#x?y".
		if (anchor >= 0 && anchor < end) {
			end = anchor;
		}
		return url.substring(0, end) + ";jsessionid=" + session.getId() + url.substring(end);
	}
}
