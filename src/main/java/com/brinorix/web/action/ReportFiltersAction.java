/*
 * Loads a report's filters and fields into the form for a logged-on user and forwards to the
 * filter page. Both lists are read through one DBAction. If either read fails, the failure is
 * logged and shown as error.process.load, but the page is still shown with whatever the form
 * holds.
 */
package com.brinorix.web.action;

import com.brinorix.data.SessionBean;
import com.brinorix.mi.manager.ReportFieldManager;
import com.brinorix.mi.manager.ReportFilterManager;
import com.brinorix.util.AuthUtil;
import com.brinorix.util.DBAction;
import com.brinorix.web.form.ReportFilterForm;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The filter page of a report (reportId) for the logged-on user: loads the report's filters and
 * fields into the form; the page writes each filter's value entry with util.FilterEditTag, which
 * takes the fields (request attribute "reportFields") for column comparisons.
 */
public final class ReportFiltersAction extends Action {

	private static final Logger logger = Logger.getLogger(ReportFiltersAction.class);

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException {
		SessionBean sb = (SessionBean) request.getSession().getAttribute("SessionData");
		if (sb == null) {
			sb = new SessionBean();
		}
		String forward = AuthUtil.checkLogon(sb, request);
		if (forward != null) {
			saveErrors(request, sb.getErrors());
			return new ActionForward(forward);
		}

		ReportFilterForm rf = (ReportFilterForm) form;
		DBAction action = null;
		try {
			action = new DBAction("ReportFiltersAction");
			// Filters are read before fields, so a failure on the fields leaves the newly read
			// filters in the form next to its previous field list.
			rf.setFilters(new ReportFilterManager().selectReportFilters(action, rf.getReportId()));
			rf.setFields(new ReportFieldManager().selectReportFields(action, rf.getReportId()));
		} catch (Exception e) {
			logger.error("Filters of report " + rf.getReportId() + " not loaded: " + e, e);
			ActionErrors errors = new ActionErrors();
			errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionError("error.process.load"));
			saveErrors(request, errors);
		} finally {
			// Only reads happen here, so there is no commit. Disconnect always runs, and its own
			// failure is only logged.
			try {
				if (action != null) action.disconnect();
			} catch (Exception e) {
				logger.error(e, e);
			}
		}
		// This attribute is set even after a failed load, so the page always finds it; it holds
		// the form's current field list.
		request.setAttribute("reportFields", rf.getFields());
		return mapping.findForward("success");
	}
}
