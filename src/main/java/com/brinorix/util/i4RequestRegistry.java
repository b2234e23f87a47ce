/*
 * Lets code far from the servlet API find the request its thread is serving, and the user's
 * SessionBean. The single instance keeps one request per thread in a ThreadLocal, which the
 * serving code sets on entry and clears on exit, so requests on other threads never mix.
 */
package com.brinorix.util;

import com.brinorix.data.SessionBean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Holds the request the current thread is serving, so code without a request parameter can reach
 * the request and the user's session data. Whoever serves a request sets it at the start and
 * clears it (null) at the end.
 */
public class i4RequestRegistry {

	private static final i4RequestRegistry instance = new i4RequestRegistry();

	/**
	 * Each thread sees only the request it set itself.
	 */
	private final ThreadLocal<HttpServletRequest> currentRequest = new ThreadLocal<HttpServletRequest>();

	private i4RequestRegistry() {
	}

	public static i4RequestRegistry getInstance() {
		return instance;
	}

	/**
	 * Sets the request of the current thread; null clears it.
	 */
	public void setCurrentRequest(HttpServletRequest request) {
		if (request == null) {
			// remove drops the thread's entry entirely, so a pooled thread does not keep holding
			// the last request it served.
			currentRequest.remove();
		} else {
			currentRequest.set(request);
		}
	}

	/**
	 * The request of the current thread, or null outside a request.
	 */
	public HttpServletRequest getCurrentRequest() {
		return currentRequest.get();
	}

	/**
	 * The logged-on user's session data (session attribute "SessionData") of the current request,
	 * or null.
	 */
	public SessionBean getCurrentSessionBean() {
		HttpServletRequest request = currentRequest.get();
		if (request == null) {
			return null;
		}
		// false avoids creating a session just to look into it.
		HttpSession session = request.getSession(false);
		if (session == null) {
			return null;
		}
		// The attribute is cast, so anything other than a SessionBean stored under "SessionData"
		// throws ClassCastException.
		return (SessionBean) session.getAttribute("SessionData");
	}
}
