/*
 * Handles the logon form post. Authentication checks the credentials on its own database
 * connection, which is committed whatever the outcome and always disconnected. On success, the
 * SessionBean is filled from the person, the current staff role, the role's organisation and its
 * function list. A refusal or failure adds a global error and forwards back to the logon page. A
 * successful logon replaces the old session with a new one holding the bean and registers it with
 * SysSessionListener.
 */
package com.brinorix.web.action;

import com.brinorix.data.OrganisationBean;
import com.brinorix.data.PersonBean;
import com.brinorix.data.SessionBean;
import com.brinorix.data.StaffMemberRoleBean;
import com.brinorix.interfaces.Authentication;
import com.brinorix.manager.OrganisationManager;
import com.brinorix.manager.StaffMemberRoleManager;
import com.brinorix.mi.process.TranslationProcess;
import com.brinorix.process.PersonProcess;
import com.brinorix.servlet.SysSessionListener;
import com.brinorix.util.AuthUtil;
import com.brinorix.util.BOFinder;
import com.brinorix.util.Const;
import com.brinorix.util.DBAction;
import com.brinorix.util.OrgCache;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Logs a user on: the login (userid) and password posted from the logon page are checked by the
 * Authentication business object; on success the session gets the user's SessionBean
 * ("SessionData": person, organisation and current role) and is registered with
 * SysSessionListener. A refused logon shows the logon page again with the reason.
 */
public final class LogonAction extends Action {

	private static final Logger logger = Logger.getLogger(LogonAction.class);

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException {
		// This may create a session; it is thrown away below once the logon succeeds.
		HttpSession session = request.getSession();
		String userid = request.getParameter("userid");
		logger.info("LogonAction entered for " + userid);

		String errorKey = null;
		// The bean is only filled on the success path, so every error path leaves it unused.
		SessionBean sb = new SessionBean();
		DBAction action = null;
		try {
			action = new DBAction("LogonAction");
			// The Authentication implementation is found by its interface name through BOFinder.
			Authentication auth = (Authentication) BOFinder.getInstance().find(Authentication.class.getName());
			Map authOps = new HashMap();
			// authenticate fills authOps, and NEXTACTION is read from it below.
			Integer ipPerson = auth.authenticate(action, Const.UNO, userid, request.getParameter("password"),
				authOps, true, true, true);
			int nextAction = ((Integer) authOps.get(Authentication.NEXTACTION)).intValue();
			// the failed-attempt count is kept whether or not the logon succeeds
			action.commit();
			// Locked and expired are checked before the person id, so they take priority over the
			// other outcomes.
			if (nextAction == Authentication.NEXTACTION_LOCKED) {
				errorKey = "error.logon.locked";
			} else if (nextAction == Authentication.NEXTACTION_EXPIRED) {
				errorKey = "error.logon.expired";
			} else if (ipPerson == null) {
				errorKey = "error.logon.invalid";
			} else {
				// A user who authenticates but has no current role or person record is refused
				// with error.logon.norole.
				StaffMemberRoleBean role = new StaffMemberRoleManager().selectCurrentRole(action, ipPerson);
				PersonBean person = PersonProcess.loadPerson(action, ipPerson);
				if (role == null || person == null) {
					errorKey = "error.logon.norole";
				} else {
					OrganisationBean org = new OrganisationManager().selectOrganisation(action, role.getIpAccessOrg());
					sb.setUserid(userid.trim());
					sb.setPrsnBean(person);
					// The role's functions come from OrgCache for its organisation and role code;
					// AjaxAction checks function codes against this list.
					role.setFunctions(OrgCache.getInstance().getOrgRoleFunctions(role.getIpAccessOrg(), role.getRoleCode()));
					sb.setCurrRole(role);
					sb.setOrgBean(org);
					sb.setPersonSearchIpOrg(role.getIpAccessOrg());
					sb.setMultiLanguage(TranslationProcess.getMultiLanguage(role.getIpAccessOrg()));
					sb.setPreferredLanguage(person.getPreferredLanguageCode());
					sb.setLoggedOn(true);
				}
			}
		} catch (Exception e) {
			// Any failure leaves errorKey set, so the user sees error.process and the session is
			// not changed.
			logger.error("Logon failed: " + e, e);
			errorKey = "error.process";
		} finally {
			try {
				// The connection is released on every path; a failure to disconnect is only logged
				// and does not change the outcome.
				if (action != null) action.disconnect();
			} catch (Exception e) {
				logger.error(e, e);
			}
		}

		// On a refusal, the existing session is kept and the saved errors show on the logon page.
		if (errorKey != null) {
			ActionErrors errors = new ActionErrors();
			errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionError(errorKey));
			saveErrors(request, errors);
			return (new ActionForward(AuthUtil.findLogonPage(request)));
		}
		// Invalidating and recreating the session gives the logged-on user a new session id; any
		// attributes set before logon are dropped.
		session.invalidate();
		session = request.getSession(true);
		session.setAttribute("SessionData", sb);
		// The listener is given the new session's id, not the invalidated one.
		SysSessionListener.LogonSession(session.getId(), session);
		logger.info("LogonAction: " + userid + " logged on");
		// The "success" forward is the one configured for this action's mapping.
		return (mapping.findForward("success"));
	}
}
