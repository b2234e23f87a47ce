/*
 * Serves one storyboard as PDF bytes. It checks the session's logon, loads the storyboard under
 * the user's session and remote host, renders it with a layout for the user's organisation, and
 * writes the bytes straight to the response. Returning null tells Struts the response is already
 * complete, for the PDF and for the 404 answer alike.
 */
package com.brinorix.mi.web.action;

import com.brinorix.data.SessionBean;
import com.brinorix.mi.models.storyboard.StoryboardPdfLayoutModel;
import com.brinorix.mi.process.StoryboardProcess;
import com.brinorix.mi.util.StoryboardObject;
import com.brinorix.report.render.PdfStoryboardRenderer;
import com.brinorix.util.AuthUtil;
import com.brinorix.util.DBAction;
import com.brinorix.util.HttpUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * A storyboard of the logged-on user's organisation (storyboardId) as a PDF (application/pdf): a
 * page per slide, with a page of the slide's comments after each when includeComments is true. A
 * storyboard the organisation does not have answers 404; without a logon the logon page opens.
 */
public final class StoryboardPdfAction extends Action {

	private static final Logger logger = Logger.getLogger(StoryboardPdfAction.class);

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// With no session data, a fresh empty bean still goes through the logon check, so that
		// check decides where the request goes.
		SessionBean sb = (SessionBean) request.getSession().getAttribute("SessionData");
		if (sb == null) {
			sb = new SessionBean();
		}
		String forward = AuthUtil.checkLogon(sb, request);
		if (forward != null) {
			saveErrors(request, sb.getErrors());
			return new ActionForward(forward);
		}

		// A missing or non-numeric storyboardId comes back null and skips the load, so it gets the
		// same 404 as a storyboard the user cannot load.
		Integer storyboardId = HttpUtils.tryParseInteger(request, "storyboardId");
		StoryboardObject storyboard = null;
		DBAction action = new DBAction("StoryboardPdfAction");
		try {
			storyboard = (storyboardId == null) ? null : StoryboardProcess.loadStoryboard(action, storyboardId, sb, request.getRemoteHost());
		} finally {
			action.disconnect();
		}
		if (storyboard == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
		logger.debug("Exporting storyboard " + storyboardId + " to PDF");
		// includeComments is true only for the text "true" in any case; a missing parameter gives
		// false. Rendering finishes before any header is set.
		byte[] pdf = new PdfStoryboardRenderer(new StoryboardPdfLayoutModel(sb.getOrgBean().getIpOrg()), storyboard, sb,
				Boolean.parseBoolean(request.getParameter("includeComments"))).renderStoryboard();
		response.setContentType("application/pdf");
		// For example, storyboardId 42 gives the file name storyboard42.pdf, and inline asks the
		// browser to show it in place.
		response.setHeader("Content-Disposition", "inline; filename=\"storyboard" + storyboardId + ".pdf\"");
		response.setContentLength(pdf.length);
		response.getOutputStream().write(pdf);
		return null;
	}
}
