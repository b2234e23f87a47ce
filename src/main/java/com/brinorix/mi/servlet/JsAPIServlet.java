/*
 * Serves the JavaScript report API over GET and POST. doGet checks the logon, makes sure the
 * session's MIForm exists, and then dispatches on cmd. Each branch either writes binary output
 * itself (an image or a PDF) or obtains a report context that render turns into the JSON answer.
 * Request errors become 400 with their messages and other failures 500, both through refuse.
 */
package com.brinorix.mi.servlet;

import com.brinorix.data.SessionBean;
import com.brinorix.mi.data.ReportWrapperBean;
import com.brinorix.mi.models.report.ReportPdfLayoutModel;
import com.brinorix.mi.process.ReportRunner;
import com.brinorix.mi.util.BinaryObject;
import com.brinorix.mi.web.form.MIForm;
import com.brinorix.report.ReportContext;
import com.brinorix.report.component.ReportComponent;
import com.brinorix.report.render.JsAPIHtmlRenderer;
import com.brinorix.report.render.PdfReportRenderer;
import com.brinorix.report.render.options.DisplaySize;
import com.brinorix.report.render.options.JsAPIRenderOptions;
import com.brinorix.report.render.options.ReportSizeInfo;
import com.brinorix.util.ActionErrorsException;
import com.brinorix.util.HttpUtils;
import com.brinorix.util.UtilString;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMessage;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The JavaScript API of reports, at the base URL JsAPIHtmlRenderer writes its links to. For a
 * logged-on user, with the report's id in reportId:
 * <ul>
 * <li>cmd=load: gets the report's context (HttpUtils.getCreateReportContext; with
 * openingReport=true the report is opened anew and the reports opened before are dropped), runs
 * the report and answers with its fragments;</li>
 * <li>cmd=reportcmd: runs the report command in command (PAGE|id|NEXT, TAB|id|index ...) on the
 * report displayed (HttpUtils.doReportCommandForDisplayedReport) and answers with the fragments of
 * the report displayed;</li>
 * <li>cmd=pdf: the report as a PDF (application/pdf), run first if it has not run;</li>
 * <li>cmd=img: the image of the report's context under key (404 when there is none, as for the
 * fixed images named by fn, which are not shipped).</li>
 * </ul>
 * The fragments come as a JSON object of HTML strings, null where a piece does not apply: info,
 * filters, timeSelection, sections, pageLinks, seriesSelection, export and gisNav, with runError
 * when the run failed. They are drawn for the display template in display (REPORT when not
 * given) and charts of width x height pixels (500 x 400). A refusal answers {"error": text}: 401
 * without a logon, 400 for the errors of a request (such as a report that does not exist), 500
 * when the request fails otherwise.
 */
public class JsAPIServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Logs each request that fails with a 500, with its query string.
	 */
	private static final Logger logger = Logger.getLogger(JsAPIServlet.class);

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// getSession creates a session when there is none, so a new visitor gets the 401 below.
		HttpSession session = request.getSession();
		SessionBean sb = (SessionBean) session.getAttribute("SessionData");
		if (sb == null || !sb.isLoggedOn()) {
			refuse(response, HttpServletResponse.SC_UNAUTHORIZED, UtilString.getResourceString(request, "error.logon.timeout"));
			return;
		}
		// The report pages keep their state in the session's form, as Struts keeps it for them.
		if (session.getAttribute("MIForm") == null) {
			session.setAttribute("MIForm", new MIForm());
		}
		String cmd = request.getParameter("cmd");
		try {
			Integer reportId = HttpUtils.getRequestedReportId(request);
			ReportContext context;
			if ("img".equals(cmd)) {
				// An image is looked up among the contexts already in the form; the report is not
				// loaded or run for it.
				writeImage(response, HttpUtils.getForm(request).getReportContextMap().get(reportId.toString()),
						request.getParameter("key"));
				return;
			} else if ("load".equals(cmd)) {
				context = HttpUtils.getCreateReportContext(request, reportId);
				// Request errors from the run are rethrown so the catch below answers 400 with
				// their messages.
				ActionErrors errors = new ReportRunner(context).runReport();
				if (errors != null) {
					throw new ActionErrorsException(errors);
				}
			} else if ("pdf".equals(cmd)) {
				writePdf(response, HttpUtils.getCreateReportContext(request, reportId));
				return;
			} else if ("reportcmd".equals(cmd)) {
				// The command is applied first, so the context read next and its fragments show
				// its effect.
				HttpUtils.doReportCommandForDisplayedReport(request, request.getParameter("command"));
				context = HttpUtils.getCreateReportContext(request, reportId);
			} else {
				// A missing or unknown cmd is refused with 400.
				refuse(response, HttpServletResponse.SC_BAD_REQUEST, UtilString.getResourceString(request, "error.process"));
				return;
			}
			response.setContentType("application/json;charset=UTF-8");
			response.getWriter().write(render(request, context, sb).toString());
		} catch (ActionErrorsException e) {
			// The messages are resolved with their values and joined with single spaces into one
			// text.
			StringBuilder text = new StringBuilder();
			for (Iterator<?> it = e.getErrors().get(); it.hasNext();) {
				ActionMessage message = (ActionMessage) it.next();
				text.append(text.length() == 0 ? "" : " ").append(UtilString.getResourceString(request, message.getKey(), message.getValues()));
			}
			refuse(response, HttpServletResponse.SC_BAD_REQUEST, text.toString());
		} catch (Exception e) {
			logger.error("Report API request " + request.getQueryString() + " failed: " + e, e);
			refuse(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, UtilString.getResourceString(request, "error.process"));
		}
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// POST is served exactly as GET.
		doGet(request, response);
	}

	/** The fragments of the report of a context */
	private static JSONObject render(HttpServletRequest request, ReportContext context, SessionBean sb) throws Exception {
		// Width and height default to 500 and 400 pixels.
		ReportSizeInfo size = new ReportSizeInfo(new DisplaySize(HttpUtils.tryParseInteger(request, "width", Integer.valueOf(500)).intValue()),
				new DisplaySize(HttpUtils.tryParseInteger(request, "height", Integer.valueOf(400)).intValue()));
		JsAPIRenderOptions options = new JsAPIRenderOptions(HttpUtils.getParameter(request, "display", "REPORT"), size);
		// Links in the fragments point back at this servlet through the context and servlet paths.
		JsAPIHtmlRenderer renderer = new JsAPIHtmlRenderer(context, sb, request.getContextPath() + request.getServletPath(), options,
				new ReportComponent());
		ReportWrapperBean report = context.getReport();
		JSONObject answer = new JSONObject();
		answer.put("reportId", report.getReportId());
		answer.put("info", orNull(renderer.renderInfo(true)));
		answer.put("filters", orNull(renderer.renderFilters()));
		answer.put("timeSelection", orNull(renderer.renderTimeSelection()));
		answer.put("sections", orNull(renderer.renderSections()));
		answer.put("pageLinks", orNull(renderer.renderPageLinks()));
		answer.put("seriesSelection", orNull(renderer.renderSeriesSelection()));
		answer.put("export", orNull(renderer.renderExport()));
		answer.put("gisNav", orNull(renderer.renderGISNav()));
		// Rows appear only when the run gave a result set.
		if (report.getResultSet() != null) {
			// the rows the run gave, as text, for a client that draws the table itself
			JSONArray rows = new JSONArray();
			for (Object[] row : report.getResultSet().getRawData()) {
				JSONArray values = new JSONArray();
				for (Object value : row) {
					// Each value is sent as its toString text, and a null becomes JSON null.
					values.put(value == null ? JSONObject.NULL : value.toString());
				}
				rows.put(values);
			}
			answer.put("rows", rows);
		}
		// The run error's message is looked up by its key in the request's resources.
		if (report.getRunError() != ReportWrapperBean.RunError.RUN_NOERROR) {
			answer.put("runError", UtilString.getResourceString(request, report.getRunError().getMsgKey()));
		}
		return answer;
	}

	/**
	 * A null fragment becomes JSON null, as org.json's put with null would drop the key instead.
	 */
	private static Object orNull(String fragment) {
		return (fragment == null) ? JSONObject.NULL : fragment;
	}

	/**
	 * Answers with the report of a context as a PDF, laid out as its PDF formats and the
	 * organisation's parameters say; the report is run first if it has not run. A report of the
	 * JASPER, BIRT or SSRS family is exported by its own engine.
	 */
	private static void writePdf(HttpServletResponse response, ReportContext context) throws Exception {
		ReportWrapperBean report = context.getReport();
		// The report runs only when it has no result set, so after a failed run it is run again.
		if (report.getResultSet() == null) {
			ActionErrors errors = new ReportRunner(context).runReport();
			if (errors != null) {
				throw new ActionErrorsException(errors);
			}
		}
		PdfReportRenderer renderer = new PdfReportRenderer(context, null, new ReportPdfLayoutModel(context.getIpClientOrg(), report));
		String family = report.getReportHeader().getActionFamilyCode();
		// JASPER, BIRT and SSRS reports use their own export; every other family gets the standard
		// render.
		byte[] pdf = "JASPER".equals(family) ? renderer.renderJasperReport() : "BIRT".equals(family) ? renderer.renderBirtReport()
				: "SSRS".equals(family) ? renderer.renderSSRSReport() : renderer.renderReport();
		// A missing PDF fails the request, and doGet then answers 500.
		if (pdf == null) {
			throw new IllegalStateException("No PDF made of report " + report.getReportId() + " of family " + family);
		}
		response.setContentType("application/pdf");
		// Inline, so a browser shows the PDF, under a name such as report42.pdf.
		response.setHeader("Content-Disposition", "inline; filename=\"report" + report.getReportId() + ".pdf\"");
		response.setContentLength(pdf.length);
		response.getOutputStream().write(pdf);
	}

	private static void writeImage(HttpServletResponse response, ReportContext context, String key) throws IOException {
		// An image is written only when its unique key matches; otherwise the answer is 404 with
		// no body.
		if (context != null && key != null) {
			for (BinaryObject image : context.getEmbeddedImages()) {
				if (key.equals(image.getUniqueKey())) {
					byte[] data = (byte[]) image.getBinaryData();
					response.setContentType(image.getMimeType());
					response.setContentLength(data.length);
					response.getOutputStream().write(data);
					return;
				}
			}
		}
		response.setStatus(HttpServletResponse.SC_NOT_FOUND);
	}

	/**
	 * Each refusal is a JSON object with the one key error.
	 */
	private static void refuse(HttpServletResponse response, int status, String text) throws IOException {
		response.setStatus(status);
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(new JSONObject().put("error", text).toString());
	}
}
