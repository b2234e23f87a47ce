/*
 * Serves the page for adding a data source. After the logon check, it builds every class in
 * PLATFORMS, keeps those the session's user may use, orders them for display and finds the one the
 * form names. The save step runs only when such a platform was found and the form's action is
 * "save". It then builds a CreateSimpleSourceModel from the form and the platform's parameters,
 * validates it and writes the source and its parameters in one DBAction. The "success" forward is
 * always returned, and any errors are saved on the request.
 */
package com.brinorix.web.action;

import com.brinorix.data.SessionBean;
import com.brinorix.manager.SeqManager;
import com.brinorix.mi.data.ReportViewSourceBean;
import com.brinorix.mi.data.ReportViewSourceParameterBean;
import com.brinorix.mi.interfaces.UserInputParameters;
import com.brinorix.mi.manager.ReportViewSourceManager;
import com.brinorix.mi.manager.ReportViewSourceParameterManager;
import com.brinorix.mi.models.source.CreateSimpleSourceModel;
import com.brinorix.mi.models.source.SourcePlatformInputModel;
import com.brinorix.sources.CSVSourcePlatformImplementation;
import com.brinorix.sources.JDBCSourcePlatformImplementation;
import com.brinorix.sources.SourcePlatform;
import com.brinorix.util.AuthUtil;
import com.brinorix.util.DBAction;
import com.brinorix.util.UtilString;
import com.brinorix.web.form.DataSourceForm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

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
 * The "new data source" page of the logged-on user: it lists the source platforms the user is
 * allowed (request attribute "platforms"), shows the parameters of the one chosen ("platform"),
 * and on "save" validates the inputs and the connection and saves the source the platform makes
 * ("savedSource").
 */
public final class NewDataSourceAction extends Action {

	private static final Logger logger = Logger.getLogger(NewDataSourceAction.class);

	/** The source platforms there are, by class name */
	private static final String[] PLATFORMS = { JDBCSourcePlatformImplementation.class.getName(),
		CSVSourcePlatformImplementation.class.getName() };

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException {
		// Without a session bean a fresh one is used, so checkLogon always has an object to judge,
		// and its errors are what get shown when logon fails.
		SessionBean sb = (SessionBean) request.getSession().getAttribute("SessionData");
		if (sb == null) {
			sb = new SessionBean();
		}
		// A non-null result is the page to go to instead, and nothing below runs for that request.
		String forward = AuthUtil.checkLogon(sb, request);
		if (forward != null) {
			saveErrors(request, sb.getErrors());
			return new ActionForward(forward);
		}

		DataSourceForm df = (DataSourceForm) form;
		List<SourcePlatform> platforms = new ArrayList<SourcePlatform>();
		SourcePlatform platform = null;
		// Each platform is built by reflection through its no-argument constructor. A class that
		// fails to load or build is logged and left out, so the other platforms are still offered.
		for (String className : PLATFORMS) {
			try {
				SourcePlatform p = (SourcePlatform) Class.forName(className).getDeclaredConstructor().newInstance();
				// Boolean.TRUE.equals treats a null answer as not allowed. The chosen platform is
				// matched only among allowed ones, so a form naming a disallowed class leaves
				// platform null and nothing is saved.
				if (Boolean.TRUE.equals(p.isSourcePlatformAllowed(sb))) {
					platforms.add(p);
					if (p.getSourceClassName().equals(df.getPlatform())) {
						platform = p;
					}
				}
			} catch (Exception e) {
				logger.error("Source platform " + className + " not available: " + e, e);
			}
		}
		// Sorting happens after filtering, so the page lists platforms by
		// getConnectionDisplayOrder rather than in PLATFORMS order.
		platforms.sort(Comparator.comparing(SourcePlatform::getConnectionDisplayOrder));
		request.setAttribute("platforms", platforms);
		request.setAttribute("platform", platform);

		// Any other action value, or no matching platform, just redraws the page with the lists
		// set above.
		if (platform != null && "save".equals(df.getAction())) {
			ActionErrors errors = save(platform, df, sb, request);
			if (!errors.isEmpty()) {
				saveErrors(request, errors);
			}
		}
		return mapping.findForward("success");
	}

	/**
	 * Turns the form into the platform's model, validates it and saves the source it makes.
	 */
	private ActionErrors save(SourcePlatform platform, DataSourceForm df, SessionBean sb, HttpServletRequest request) {
		// Errors are collected here and returned, and execute saves them on the request only when
		// there are some.
		ActionErrors errors = new ActionErrors();
		List<SourcePlatformInputModel> inputs = new ArrayList<SourcePlatformInputModel>();
		// Only platforms implementing UserInputParameters contribute custom inputs; for the others
		// the input list stays empty.
		if (platform instanceof UserInputParameters) {
			for (UserInputParameters.Parameter p : ((UserInputParameters) platform).getParameters()) {
				// The key is the platform's class name, "|" and the parameter key. For example, a
				// parameter "host" of the JDBC platform is read from
				// com.brinorix.sources.JDBCSourcePlatformImplementation|host.
				Object value = df.getValue(platform.getClass().getName() + "|" + p.getUniqueKey());
				// Null and empty values are left out rather than passed as blanks. Boolean
				// parameters are converted from their text, where "true" in any case gives true
				// and anything else gives false.
				if (value != null && !value.toString().isEmpty()) {
					if (p.getDataType() == UserInputParameters.TYPE_BOOLEAN) {
						value = Boolean.valueOf(value.toString());
					}
					inputs.add(new SourcePlatformInputModel(p.getUniqueKey(), value));
				}
			}
		}
		CreateSimpleSourceModel model = new CreateSimpleSourceModel();
		// A null or empty name becomes null, and any other name is stored trimmed.
		model.setSourceName(UtilString.isNullOrEmpty(df.getSourceName()) ? null : df.getSourceName().trim());
		model.setSourceDescription(df.getSourceDescription());
		model.setConnectionMethodCode(platform.getSourceConnectionMethodCode());
		model.setDatabaseTypeCode(platform.getDatabaseTypeCode());
		model.setCustomParameters(inputs);
		// The platform adds its own values last, so it sees the common fields and inputs already
		// set.
		platform.setPlatformSpecificValues(model);

		// The connection is tried only when every parameter is valid. Each invalid entry becomes
		// one global error with its key and text as arguments, and any error returns before the
		// database is touched.
		Map<String, String> invalid = platform.validateParameters(model);
		if (invalid.isEmpty()) {
			invalid = platform.validateConnection(model);
		}
		for (Map.Entry<String, String> e : invalid.entrySet()) {
			errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionError("error.datasource.field", e.getKey(), e.getValue()));
		}
		if (!errors.isEmpty()) {
			return errors;
		}

		// The source row and its parameter rows share one DBAction and are committed together. If
		// any step throws, commit is skipped, the failure is logged and reported as
		// error.process.save, and disconnect still runs.
		DBAction action = null;
		try {
			action = new DBAction("NewDataSourceAction");
			ReportViewSourceBean source = platform.createReportViewSourceBean(model, sb);
			// The new id comes from SeqManager in the same DBAction and is copied onto each
			// parameter before that parameter's insert, after the source itself is inserted.
			source.setSourceId(SeqManager.getNextObjectiveId(action));
			new ReportViewSourceManager().insertReportViewSource(action, source);
			if (source.getParameterList() != null) {
				ReportViewSourceParameterManager rvspm = new ReportViewSourceParameterManager();
				for (ReportViewSourceParameterBean parameter : source.getParameterList()) {
					parameter.setSourceId(source.getSourceId());
					rvspm.insertReportViewSourceParameter(action, parameter);
				}
			}
			action.commit();
			// savedSource is set only after a successful commit.
			request.setAttribute("savedSource", source);
			logger.info("Data source " + source.getSourceId() + " saved: " + source.getSourceName());
		} catch (Exception e) {
			logger.error("Data source not saved: " + e, e);
			errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionError("error.process.save"));
		} finally {
			// A failure to disconnect is only logged, so the errors already gathered are still
			// returned.
			try {
				if (action != null) action.disconnect();
			} catch (Exception e) {
				logger.error(e, e);
			}
		}
		return errors;
	}
}
