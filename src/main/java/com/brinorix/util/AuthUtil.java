/*
 * Gathers the logon checks the actions run before their work. A page check records a timeout error
 * in the session bean and sends the user to their organisation's logon page; a popup check sends a
 * logged-out user to the popup timeout page and a guest to the popup function page. findLogonPage
 * works without a session bean, so it can serve a request whose session has expired.
 */
package com.brinorix.util;

import com.brinorix.data.SessionBean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * Logon checks of the actions. Each check returns null when the user may go on, else the
 * context-relative path to send the user to, with the reason added to the session bean's errors.
 */
public final class AuthUtil {

	private AuthUtil() {
	}

	/**
	 * For a page: null when the session's user is logged on, else the logon page (the session has
	 * expired, or nobody logged on).
	 */
	public static String checkLogon(SessionBean sb, HttpServletRequest request) {
		if (sb.isLoggedOn()) {
			return null;
		}
		// The error is kept on the session bean so the logon page can show why the user was sent
		// there.
		sb.getErrors().add(ActionErrors.GLOBAL_MESSAGE, new ActionError("error.logon.timeout"));
		return findLogonPage(request);
	}

	/**
	 * For a popup: null when the session's user is logged on (with a role other than guest,
	 * unless allowGuest), else the popup-unavailable page that says why.
	 */
	public static String checkLogonPopup(SessionBean sb, HttpServletRequest request, boolean allowGuest) {
		if (!sb.isLoggedOn()) {
			sb.getErrors().add(ActionErrors.GLOBAL_MESSAGE, new ActionError("error.logon.timeout"));
			return "/PopupTimeout.do";
		}
		// A session with no current role is treated as not a guest and passes.
		if (!allowGuest && sb.getCurrRole() != null && sb.getCurrRole().isGuest()) {
			// Unlike the timeout case, no error is added for a guest.
			return "/PopupFunction.do";
		}
		return null;
	}

	/**
	 * The logon page of the session user's organisation, or of the primary organisation when
	 * nobody is logged on.
	 */
	public static String findLogonPage(HttpServletRequest request) {
		// false keeps the check from creating a new session for an expired one.
		HttpSession session = request.getSession(false);
		SessionBean sb = (session == null) ? null : (SessionBean) session.getAttribute("SessionData");
		// Const.UNO, the primary organisation, is used when there is no session, bean or
		// organisation.
		Integer ipOrg = (sb != null && sb.getOrgBean() != null) ? sb.getOrgBean().getIpOrg() : Const.UNO;
		try {
			return OrgCache.getInstance().getLogonPage(ipOrg);
		} catch (Exception e) {
			return "/";
		}
	}
}
