/*
 * Serves AJAX requests through Struts. execute first runs the logon and function checks when the
 * subclass asks for them, then calls runAction and writes the AjaxResult it returns straight to
 * the response. Every path returns null, so Struts forwards nowhere. Refusals and failures go
 * through refuse, which sets the HTTP status and writes a JSON error message read from the
 * resource bundle. Subclasses override checkLogon and checkLogonFunction to change what is
 * required.
 */
package com.brinorix.web.action;

import com.brinorix.data.AccessClassListBean;
import com.brinorix.data.SessionBean;
import com.brinorix.util.AjaxResult;
import com.brinorix.util.AuthUtil;
import com.brinorix.util.UtilString;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.json.JSONObject;

/**
 * Base of the actions that answer AJAX requests: the subclass's runAction builds the answer,
 * which is written as the response body. When the subclass requires it, the user must be logged
 * on (else 401) and hold its function (else 403); these refusals, and a failed runAction (500),
 * answer {"error": text}.
 */
public abstract class AjaxAction extends Action {

	private static final Logger logger = Logger.getLogger(AjaxAction.class);

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException {
		if (checkLogon()) {
			// getSession() creates a session if there is none; a missing "SessionData" becomes an
			// empty bean, so the logon check still gets a bean.
			SessionBean sb = (SessionBean) request.getSession().getAttribute("SessionData");
			if (sb == null) {
				sb = new SessionBean();
			}
			// Any non-null answer from AuthUtil.checkLogon refuses the request as unauthorized.
			if (AuthUtil.checkLogon(sb, request) != null) {
				return refuse(response, HttpServletResponse.SC_UNAUTHORIZED, request, "error.logon.timeout");
			}
			String function = checkLogonFunction();
			// The function check runs only when the subclass names a function, and only after the
			// logon check has passed.
			if (function != null && !hasFunction(sb, function)) {
				return refuse(response, HttpServletResponse.SC_FORBIDDEN, request, "error.logon.function");
			}
		}
		AjaxResult result;
		try {
			result = runAction(mapping, form, request, response);
		} catch (Exception e) {
			logger.error("AJAX action " + mapping.getPath() + " failed: " + e, e);
			return refuse(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, request, "error.process");
		}
		write(response, result);
		// Returning null tells Struts the response is already written and no forward is needed.
		return null;
	}

	/**
	 * Does the work of the request and builds its answer.
	 */
	protected abstract AjaxResult runAction(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception;

	/**
	 * Whether the user must be logged on.
	 */
	protected boolean checkLogon() {
		return true;
	}

	/**
	 * The function code the user's role must hold, or null when none is needed.
	 */
	protected String checkLogonFunction() {
		return null;
	}

	private static boolean hasFunction(SessionBean sb, String function) {
		// A user with no current role, or a role with no function list, holds no function.
		if (sb.getCurrRole() == null || sb.getCurrRole().getFunctions() == null) {
			return false;
		}
		for (AccessClassListBean granted : sb.getCurrRole().getFunctions()) {
			if (function.equals(granted.getFunctionCode())) {
				return true;
			}
		}
		return false;
	}

	private static ActionForward refuse(HttpServletResponse response, int status, HttpServletRequest request,
			String key) throws IOException {
		// The status is set before the body is written, because it cannot change once the response
		// is committed.
		response.setStatus(status);
		// The message is looked up by key for the request, and the JSON library escapes it inside
		// {"error": text}.
		write(response, AjaxResult.createResult(new JSONObject().put("error",
			UtilString.getResourceString(request, key)).toString(), "json"));
		return null;
	}

	private static void write(HttpServletResponse response, AjaxResult result) throws IOException {
		// The content type is set before getWriter so its character set applies to the writer.
		response.setContentType(result.getContentType());
		response.getWriter().write(result.getContent());
	}
}
