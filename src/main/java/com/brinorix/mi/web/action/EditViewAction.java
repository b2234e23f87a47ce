/*
 * Handles the Struts request that opens a view for editing. It checks the session logon, then
 * reads the view named by the viewId parameter through ReportViewManager on a connection of its
 * own. On success it stores the view and the user's person-search organisation in the MIForm and
 * forwards to success. Any failure to read the view, including a missing or non-numeric viewId,
 * ends in the failure forward with a generic error.
 */
package com.brinorix.mi.web.action;

import com.brinorix.data.SessionBean;
import com.brinorix.mi.data.ReportViewBean;
import com.brinorix.mi.manager.ReportViewManager;
import com.brinorix.mi.web.form.MIForm;
import com.brinorix.util.AuthUtil;
import com.brinorix.util.DBAction;

import java.io.IOException;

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
 * Opens a view (request parameter viewId) for editing: the view goes into the session MIForm
 * (rvb), with the user's organisation (ipOrg), where the view's popups read it, such as the
 * editor of its field categories (RefCodesEdit) and the reference-code AJAX calls.
 */
public final class EditViewAction extends Action {

	private static final Logger logger = Logger.getLogger(EditViewAction.class);

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException {
		HttpSession session = request.getSession();
		SessionBean sb = (SessionBean) session.getAttribute("SessionData");
		// A missing session bean is replaced by a fresh one, so checkLogon always gets a bean to
		// work with.
		if (sb == null) {
			sb = new SessionBean();
		}
		// A non-null result is the forward to take when the user may not go on; its errors come
		// from the session bean.
		String forward = AuthUtil.checkLogon(sb, request);
		if (forward != null) {
			saveErrors(request, sb.getErrors());
			return (new ActionForward(forward));
		}

		MIForm miForm = (MIForm) form;
		ReportViewBean view = null;
		DBAction action = null;
		try {
			action = new DBAction("EditViewAction");
			// Integer.valueOf throws NumberFormatException for a missing or non-numeric parameter,
			// and the catch sends that to the failure path below.
			view = new ReportViewManager().selectReportView(action, Integer.valueOf(request.getParameter("viewId")));
		} catch (Exception e) {
			logger.error("View " + request.getParameter("viewId") + " not read: " + e, e);
		} finally {
			try {
				// The connection is closed on every path; a failure to close is only logged.
				if (action != null) action.disconnect();
			} catch (Exception e) {
				logger.error(e, e);
			}
		}
		// Reached both after a read error and when the read returned no view.
		if (view == null) {
			ActionErrors errors = new ActionErrors();
			errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionError("error.process"));
			saveErrors(request, errors);
			return (mapping.findForward("failure"));
		}
		miForm.setRvb(view);
		miForm.setIpOrg(sb.getPersonSearchIpOrg());
		return (mapping.findForward("success"));
	}
}
