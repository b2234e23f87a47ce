/*
 * Serves the error page in two steps. On the first request, either through the /ErrorEntry path or
 * with no action parameter, it copies every request attribute into a new ErrorForm and stores it
 * in the session. When the page is later submitted with action=sendEmail, it reads the attributes
 * held by the submitted form and builds a report twice in parallel, once as HTML and once as plain
 * text. The report covers the exception and its cause, those attributes, system properties,
 * runtime figures, build data, licence details and the current request's headers. It is then
 * e-mailed to a support address chosen per organisation, and both branches forward to "success".
 */
package com.brinorix.web.action;

import com.brinorix.data.SessionBean;
import com.brinorix.process.BuildDataProcess;
import com.brinorix.servlet.SysSessionListener;
import com.brinorix.servlet.hofStartup;
import com.brinorix.util.Const;
import com.brinorix.util.DateParser;
import com.brinorix.util.Email;
import com.brinorix.util.LicenceControl;
import com.brinorix.util.OrgCache;
import com.brinorix.util.UtilAddress;
import com.brinorix.util.UtilArray;
import com.brinorix.util.UtilString;
import com.brinorix.web.form.ErrorForm;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Category;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Shows the error page and sends error reports to support by e-mail.
 */
public final class ErrorAction extends Action {

	// -------------------------------------------------------------- Constants

	private static final String revisionTag = "$Id$";

	// ------------------------------------------------------- Static Variables

	/**
	 * The <code>Category</code> instance for this class.
	 */
	@SuppressWarnings("unused")
	static Category logger = Category.getInstance(ErrorAction.class.getName());

	// ---------------------------------------------------------- Public Methods

	/**
	 * Stores the request attributes for the error page, or builds and e-mails
	 * an error report when the "sendEmail" action is requested.
	 *
	 * @param mapping contains the mapping for the command
	 * @param form the error form
	 */
	public ActionForward execute(ActionMapping mapping, 
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
	throws IOException, ServletException {
    	// Logs entry at info level, so every pass through the error page, display or send, leaves
    	// a trace.
    	logger.info("ErrorAction entered");

		// Extract attributes we will need
		HttpSession session = request.getSession();

		// Parse the input parameters
		ErrorForm errorForm = (ErrorForm)form;
		// The "action" parameter selects the branch: null means first display, "sendEmail" means
		// build and send the report, and any other value skips both branches and goes straight to
		// findForward.
		String requestedAction = request.getParameter("action");
		// Requests mapped to /ErrorEntry always count as a first display, even when they carry an
		// action parameter, so the entry path can never trigger a send.
		if ("/ErrorEntry".equals(mapping.getPath()))
			requestedAction = null;
		logger.debug("==> Requested action: " + requestedAction);

		// Determine what action to take
		String action = requestedAction;

		// If this is the initial display request, put the current attributes in
		if (action == null) {
			// A fresh form is built rather than reusing the bound one, so attributes from an
			// earlier error never mix with the current ones.
			ErrorForm newForm = new ErrorForm();
			// The attribute names come from the servlet request and are cast to String. The values
			// are copied as object references, including the container's
			// "javax.servlet.error.exception" attribute that the send branch reads later.
			Enumeration e = request.getAttributeNames();
			String key = null;
			while (e.hasMoreElements()) {
				key = (String)e.nextElement();
				newForm.getRequestAttributes().put(key, request.getAttribute(key));
			}
			// The form is put in the session under "ErrorForm", replacing any earlier one. A later
			// sendEmail request therefore reports on the most recent error shown in this session.
			session.setAttribute("ErrorForm", newForm);
			// The first display forwards to "success", the same target the send branch uses.
			action = "success";
		}
		else if (action.equals("sendEmail")) {
			// --------------------------------------------------------------------------------------------
			StringBuffer message = new StringBuffer();
			// Two buffers are built in lockstep. "message" holds the HTML body and "messageText"
			// holds the plain-text body, and every section below appends to both so the two
			// versions carry the same content.
			StringBuffer messageText = new StringBuffer();

			// The inline style block gives each table a border and pale cell lines, because the
			// report is read in a mail client without any external stylesheet.
			message.append("<html>\n");
			message.append("<head>\n");
			message.append("<style type=\"text/css\">\n");
			message.append("body, h1, h2, td { font-family: helvetica, sans-serif; }\n");
			message.append("table { border: 1px solid black; }\n");
			message.append("td { border: 1px solid #e0e0e0; }\n");
			message.append("</style>\n");
			message.append("</head>\n");
			message.append("<body>\n");


			message.append("<h1>Vantage Error Report</h1>\n");
			messageText.append("Vantage Error Report\n\n");

			//	++++++++++++++++++++++++++++++++++++++++++++++++	
			
			message.append("<h2>Error Details</h2>\n");
			messageText.append("Error Details\n");
			
			// The exception is taken from the attributes saved at first display, not from the
			// current request, which is a new request and no longer carries the error attribute.
			Throwable t = (Throwable)errorForm.getRequestAttributes().get("javax.servlet.error.exception");
			message.append("<table cellpadding=\"2\" cellspacing=\"0\">\n");
			message.append("<tr>\n");
			message.append("<td>Exception:</td>\n");
			messageText.append("Exception: ");
			message.append("<td><pre>");
			// With no saved exception, both the exception row and the stack trace row print the
			// literal text "null" instead of failing.
			if (t == null) {
				message.append("null");
				messageText.append("null\n");
			}
			else {
				// The HTML text goes through UtilString.makeHtmlSafe, while the plain-text body
				// gets the raw toString value.
				message.append(UtilString.makeHtmlSafe(t.toString()));
				messageText.append(t.toString());
				messageText.append("\n");
			}
			message.append("</pre></td>\n");
			message.append("</tr>\n");

			message.append("<tr>\n");
			message.append("<td>Stacktrace:</td>\n");
			messageText.append("Stacktrace:\n");
			message.append("<td><pre>");
			// The trace is read only when an exception exists. A null exception leaves stackTrace
			// null, so the next check prints "null".
			StackTraceElement[] stackTrace = t == null ? null : t.getStackTrace();
			if (stackTrace == null) {
				message.append("null");
				messageText.append("null\n");
			}
			else {
				// Each stack frame becomes one line inside the <pre> cell, and the same line is
				// added to the text body.
				for (int i = 0; i < stackTrace.length; ++i) {
					message.append(UtilString.makeHtmlSafe(stackTrace[i].toString()));
					message.append("\n");
					messageText.append(stackTrace[i].toString());
					messageText.append("\n");
				}
			}
			message.append("</pre></td>\n");
			message.append("</tr>\n");
			
			
			// Steps down exactly one level of cause. A ServletException is unwrapped through
			// getRootCause and any other Throwable through getCause; deeper causes are not
			// followed.
			if (t != null) {
				if (t instanceof ServletException)
					t = ((ServletException)t).getRootCause();
				else
					t = t.getCause();
			}
			// The root cause rows appear only when one exists. For example, a ServletException
			// wrapping a SQLException gets a second exception row and a second stack trace, while
			// a bare RuntimeException with no cause gets neither.
			if (t != null) {
				message.append("<tr>\n");
				message.append("<td>Root Cause:</td>\n");
				messageText.append("Root Cause: ");
				message.append("<td><pre>");
				message.append(UtilString.makeHtmlSafe(t.toString()));
				message.append("</pre></td>\n");
				message.append("</tr>\n");
				messageText.append(t.toString());
				messageText.append("\n");

				// Reuses the stackTrace variable for the cause's frames, since the first trace has
				// already been written.
				stackTrace = t.getStackTrace();
				if (stackTrace != null) {
					message.append("<tr>\n");
					message.append("<td>Stacktrace:</td>\n");
					messageText.append("Stacktrace:\n");
					message.append("<td><pre>");
					for (int i = 0; i < stackTrace.length; ++i) {
						message.append(UtilString.makeHtmlSafe(stackTrace[i].toString()));
						message.append("\n");
						messageText.append(stackTrace[i].toString());
						messageText.append("\n");
					}
					message.append("</pre></td>\n");
					message.append("</tr>\n");
				}
			}
			message.append("</table>\n");
			messageText.append("\n");
			
			//	++++++++++++++++++++++++++++++++++++++++++++++++	
			message.append("<h2>Request Attributes</h2>\n");
			messageText.append("Request attributes:\n");
			message.append("<table cellpadding=\"2\" cellspacing=\"0\">\n");
			Object obj = null;
			// Lists every attribute saved in the form, so the report reflects the request at the
			// moment of the error, not the request that asked for the e-mail.
			for (Iterator i = errorForm.getRequestAttributes().keySet().iterator(); i.hasNext(); ) {
				String attribute = (String)i.next();
				message.append("<tr>\n");
				message.append("<td>");
				message.append(attribute);
				messageText.append(attribute);
				messageText.append(": ");
				message.append("</td>\n");
				message.append("<td>");
				obj = errorForm.getRequestAttributes().get(attribute);
				// String values are HTML-escaped and shown as they are. Other values are prefixed
				// with their class name; for example, an Integer 404 becomes "java.lang.Integer:
				// 404".
				if (obj instanceof String) {
					message.append(UtilString.makeHtmlSafe((String)obj));
					messageText.append(obj);
					messageText.append("\n");
				}
				else {
					message.append(obj.getClass().getName());
					message.append(": ");
					message.append(UtilString.makeHtmlSafe(String.valueOf(obj)));
					messageText.append(obj.getClass().getName());
					messageText.append(": ");
					messageText.append(obj);
					messageText.append("\n");
				}
				message.append("</td>\n");
				message.append("</tr>\n");
			}
			message.append("</table>\n");
			messageText.append("\n");

			//	++++++++++++++++++++++++++++++++++++++++++++++++	

			message.append("<h2>System Properties</h2>\n");
			messageText.append("System Properties\n");
			message.append("<table cellpadding=\"2\" cellspacing=\"0\">\n");
			// Takes a snapshot of all JVM system property keys and passes it to
			// UtilArray.sortArray before listing. The loop then casts each key to String.
			Object[] propertyKeys = System.getProperties().keySet().toArray();
			UtilArray.sortArray(propertyKeys);
			String propertyKey = null;
			for (int i = 0; i < propertyKeys.length; ++i) {
				propertyKey = (String)propertyKeys[i];
				message.append("<tr>\n");
				message.append("<td valign=\"top\">");
				message.append(propertyKey);
				message.append("</td>\n");
				messageText.append(propertyKey);
				messageText.append(": ");
				message.append("<td valign=\"top\">");
				// These two properties hold path lists. In the HTML they are split on
				// File.pathSeparator with one entry per line; for example "/a:/b" on a Unix host
				// gives "/a" and "/b" on separate lines. The text body keeps the joined value.
				if ("java.library.path".equals(propertyKey) || "org.apache.catalina.jsp_classpath".equals(propertyKey)) {
					StringTokenizer tokenizer = new StringTokenizer(System.getProperty(propertyKey), File.pathSeparator);
					while (tokenizer.hasMoreTokens()) {
						message.append(tokenizer.nextToken());
						message.append("<br />\n");
					}
					messageText.append(System.getProperty(propertyKey));
					messageText.append("\n");
				}
				else {
					// Other property values are written into the HTML as they are, without
					// makeHtmlSafe.
					message.append(System.getProperty(propertyKey));
					messageText.append(System.getProperty(propertyKey));
					messageText.append("\n");
				}
				message.append("</td>\n");
				message.append("</tr>\n");
			}
			message.append("</table>\n");
			messageText.append("\n");

			//	++++++++++++++++++++++++++++++++++++++++++++++++	
			
			message.append("<h2>Environment</h2>\n");
			messageText.append("Environment\n");
			// The runtime figures come from the Runtime singleton at the moment of sending, not at
			// the moment of the error.
			java.lang.Runtime currentRuntime;
			currentRuntime = java.lang.Runtime.getRuntime();
			
			message.append("<table cellpadding=\"2\" cellspacing=\"0\">\n");
			message.append("<tr>\n");
			message.append("<td>Available Processors:</td>\n");
			messageText.append("Available Processors: ");
			message.append("<td>");
				message.append(currentRuntime.availableProcessors());
			message.append("</td>\n");
			messageText.append(currentRuntime.availableProcessors());
			messageText.append("\n");
			message.append("</tr>\n");
			
			message.append("<tr>\n");
			message.append("<td>JVM current total memory:</td>\n");
			messageText.append("JVM current total memory: ");
			message.append("<td>");
				// totalMemory, freeMemory and maxMemory are raw byte counts, written without any
				// unit conversion.
				message.append(currentRuntime.totalMemory());
			message.append("</td>\n");
			messageText.append(currentRuntime.totalMemory());
			messageText.append("\n");
			message.append("</tr>\n");
			
			message.append("<tr>\n");
			message.append("<td>Free memory:</td>\n");
			messageText.append("Free memory: ");
			message.append("<td>");
				message.append(currentRuntime.freeMemory());
			message.append("</td>\n");
			messageText.append(currentRuntime.freeMemory());
			messageText.append("\n");
			message.append("</tr>\n");
			
			message.append("<tr>\n");
			message.append("<td>JVM max memory:</td>\n");
			messageText.append("JVM max memory: ");
			message.append("<td>");
				message.append(currentRuntime.maxMemory());
			message.append("</td>\n");
			messageText.append(currentRuntime.maxMemory());
			messageText.append("\n");
			message.append("</tr>\n");
			
			message.append("<tr>\n");
			message.append("<td>JVM Locale:</td>\n");
			messageText.append("JVM Locale: ");
			message.append("<td>");
				// Locale.getDefault gives the JVM's default locale, not the browser's. The next
				// row shows only its language code.
				message.append(java.util.Locale.getDefault());
			message.append("</td>\n");
			messageText.append(java.util.Locale.getDefault());
			messageText.append("\n");
			message.append("</tr>\n");
			
			message.append("<tr>\n");
			message.append("<td>JVM Locale Language:</td>\n");
			messageText.append("JVM Locale Language: ");
			message.append("<td>");
				message.append(java.util.Locale.getDefault().getLanguage());
			message.append("</td>\n");
			messageText.append(java.util.Locale.getDefault().getLanguage());
			messageText.append("\n");
			message.append("</tr>\n");
			message.append("</table>\n");
			messageText.append("\n");


			//	++++++++++++++++++++++++++++++++++++++++++++++++	
			
			message.append("<h2>Vantage Details</h2>\n");
			messageText.append("Vantage Details\n");
			// Build data is a map read by key. A missing "SCHEMAVERSION" or "CODEVERSION" entry
			// appends as the text "null" in both bodies.
			Map buildData = BuildDataProcess.getBuildData();
			
			message.append("<table cellpadding=\"2\" cellspacing=\"0\">\n");
			message.append("<tr>\n");
			message.append("<td>Release Version:</td>\n");
			messageText.append("Release Version: ");
			message.append("<td>");
				// The release and build values are literal strings written into the report, not
				// values read from the build data map.
				message.append("7.2");
			message.append("</td>\n");
			messageText.append("7.2");
			messageText.append("\n");
			message.append("</tr>\n");
			
			message.append("<tr>\n");
			message.append("<td>Build Version:</td>\n");
			messageText.append("Build Version: ");
			message.append("<td>");
				message.append("20160907");
			message.append("</td>\n");
			messageText.append("20160907");
			messageText.append("\n");
			message.append("</tr>\n");
			
			message.append("<tr>\n");
			message.append("<td>Current Schema Version:</td>\n");
			messageText.append("Current Schema Version: ");
			message.append("<td>");
				message.append(buildData.get("SCHEMAVERSION"));
			message.append("</td>\n");
			messageText.append(buildData.get("SCHEMAVERSION"));
			messageText.append("\n");
			message.append("</tr>\n");
			
			message.append("<tr>\n");
			message.append("<td>Original Code Version:</td>\n");
			messageText.append("Original Code Version: ");
			message.append("<td>");
				message.append(buildData.get("CODEVERSION"));
			message.append("</td>\n");
			messageText.append(buildData.get("CODEVERSION"));
			messageText.append("\n");
			message.append("</tr>\n");
			
			message.append("<tr>\n");
			message.append("<td>Current Session Count:</td>\n");
			messageText.append("Current Session Count: ");
			message.append("<td>");
				// The live session count comes from SysSessionListener and is read when the report
				// is sent.
				message.append(SysSessionListener.getCurrentSessions());
			message.append("</td>\n");
			messageText.append(SysSessionListener.getCurrentSessions());
			messageText.append("\n");
			message.append("</tr>\n");
			
			message.append("<tr>\n");
			message.append("<td>Vantage Server Boot Time:</td>\n");
			messageText.append("Vantage Server Boot Time: ");
			message.append("<td>");
				// The boot time is appended through its own string form, so its format is whatever
				// hofStartup.getBootTime returns.
				message.append(hofStartup.getBootTime());
			message.append("</td>\n");
			messageText.append(hofStartup.getBootTime());
			messageText.append("\n");
			message.append("</tr>\n");
			message.append("</table>\n");
			messageText.append("\n");


			//	++++++++++++++++++++++++++++++++++++++++++++++++	

			// LICENCE INFO
			message.append("<h2>Licence Details</h2>\n");
			messageText.append("Licence Details\n");

			// licenceControl stays null when getInstance throws. That failure is written into both
			// bodies, and every per-feature row below then leaves its licence column empty instead
			// of failing.
			LicenceControl licenceControl = null;
			try {
				licenceControl = LicenceControl.getInstance();
			} catch (Exception ex) {
				message.append("Error getting Licence Details: ");
				message.append(ex);
				message.append("<br />\n");
				messageText.append("Error getting Licence Details: ");
				messageText.append(ex);
				messageText.append("\n");
			}
			// Check licence
			if (licenceControl != null) {
				// The validity check has its own try block, so an error here adds a note but does
				// not stop the feature table.
				try {
					if (licenceControl.isValid()) {
						message.append("Licence is valid<br />\n");
						messageText.append("Licence is valid\n");
					} else {
						message.append("Licence is not valid<br />\n");
						messageText.append("Licence is not valid\n");
					}
				} catch (Exception ex) {
					message.append("Exception getting licence valid: ");
					message.append(ex);
					message.append("<br />\n");
					messageText.append("Exception getting licence valid: ");
					messageText.append(ex);
					messageText.append("\n");
				}
			}
			
			// The table has three columns: the feature name, the value recorded in the licence,
			// and the value currently in use. The text body puts the current value in parentheses
			// after the licence value.
			message.append("<table cellpadding=\"2\" cellspacing=\"0\">\n");
			message.append("<tr>\n");
			message.append("<td><b>Feature</b></td>\n");
			message.append("<td><b>Licence</b></td>\n");
			message.append("<td><b>Current</b></td>\n");
			message.append("</tr>\n");

			message.append("<tr>\n");
			message.append("<td>Licenced To:</td>\n");
			messageText.append("Licenced To: ");
			message.append("<td>");
				// Each licence lookup is wrapped separately, so one failing feature shows
				// "Exception: ..." in its own cell and the remaining rows are still built.
				if (licenceControl != null) {
					try {
						message.append(licenceControl.getFeature("Licensee"));
						messageText.append(licenceControl.getFeature("Licensee"));
						messageText.append("\n");
					} catch (Exception ex) {
						message.append("Exception: ");
						message.append(ex);

						messageText.append("Exception: ");
						messageText.append(ex);
						messageText.append("\n");
					}
				}
			message.append("</td>\n");
			message.append("<td></td>\n");
			message.append("</tr>\n");

			message.append("<tr>\n");
			message.append("<td>Licence Type:</td>\n");
			messageText.append("Licence Type: ");
			message.append("<td>");
				if (licenceControl != null) {
					try {
						message.append(licenceControl.getFeature("LicenseType"));
						messageText.append(licenceControl.getFeature("LicenseType"));
						messageText.append("\n");
					} catch (Exception ex) {
						message.append("Exception: ");
						message.append(ex);
	
						messageText.append("Exception: ");
						messageText.append(ex);
						messageText.append("\n");
					}
				}
			message.append("</td>\n");
			message.append("<td></td>\n");
			message.append("</tr>\n");

			message.append("<tr>\n");
			message.append("<td>Server Name:</td>\n");
			messageText.append("Server Name: ");
			message.append("<td>");
				if (licenceControl != null) {
					try {
						message.append(licenceControl.getFeature("ServerName"));
						// Unlike the first two rows, this value gets no newline in the text body,
						// because the current host names are appended to the same line below.
						messageText.append(licenceControl.getFeature("ServerName"));
					} catch (Exception ex) {
						message.append("Exception: ");
						message.append(ex);
	
						messageText.append("Exception: ");
						messageText.append(ex);
					}
				}
			message.append("</td>\n");
			message.append("<td>");
			
			messageText.append(" (Current: ");
            ArrayList names;
            // The third column lists the host's own names from UtilAddress. The HTML puts one per
            // line, and the text body joins them with commas.
            names = UtilAddress.getAllLocalHostNames(true);
            {
               int i;
               for (i=0; i < names.size(); i += 1) {
            	   message.append(names.get(i));
            	   message.append("<br />\n");
                  // The separator is written only before the second and later names. For example,
                  // ["app1", "app1.local"] gives " (Current: app1, app1.local)".
                  if (i > 0) {
                     messageText.append(", ");
                  }
                  messageText.append(names.get(i));
               }
            }
            messageText.append(")\n");
            
			message.append("</td>\n");
			message.append("</tr>\n");

			// One formatter gives a four-digit year, two-digit month and two-digit day joined by
			// hyphens. It is shared by the issue date, the expiration date and today's date so all
			// three line up.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

			message.append("<tr>\n");
			message.append("<td>Licence Issue Date:</td>\n");
			messageText.append("Licence Issue Date: ");
			message.append("<td>");
				if (licenceControl != null) {
					try {
						// The licence stores dates as text. DateParser reads the text with an
						// English locale and the result is reformatted, so a date that cannot be
						// parsed ends up in the catch as an exception message.
						String licenseDate = formatter.format(DateParser.toUtilDate(licenceControl.getFeature("IssueDate"), Locale.ENGLISH));
						message.append(licenseDate);
						messageText.append(licenseDate);
					} catch (Exception ex) {
						message.append("Exception: ");
						message.append(ex);

						messageText.append("Exception: ");
						messageText.append(ex);
					}
				}
			message.append("</td>\n");
			message.append("<td>");
				// Current date
				Date today = new Date(System.currentTimeMillis());
				// Today's date is built from the current time and fills the "Current" column next
				// to the issue date.
				String todayStr = formatter.format(today);
				message.append(todayStr);
			messageText.append(" (Current: ");
			messageText.append(todayStr);
			messageText.append(")\n");
			message.append("</td>\n");
			message.append("</tr>\n");

			message.append("<tr>\n");
			message.append("<td>Expiration Date:</td>\n");
			messageText.append("Expiration Date: ");
			message.append("<td>");
				if (licenceControl != null) {
					try {
						// Uses the same parse-and-format steps as the issue date, applied to the
						// "Expiration" feature.
						String licenseDate = formatter.format(DateParser.toUtilDate(licenceControl.getFeature("Expiration"), Locale.ENGLISH));
						message.append(licenseDate);
						messageText.append(licenseDate);
					} catch (Exception ex) {
						message.append("Exception: ");
						message.append(ex);

						messageText.append("Exception: ");
						messageText.append(ex);
					}
				}
			message.append("</td>\n");
			message.append("<td>");
				if (licenceControl != null) {
					// The days-left count goes in the third column of the expiration row, and in
					// parentheses on the same text line.
					message.append(licenceControl.getDaysLeft());
					message.append(" days left");

					messageText.append(" (");
					messageText.append(licenceControl.getDaysLeft());
					messageText.append(" days left");
					messageText.append(")");
				}
			messageText.append("\n");
			message.append("</td>\n");
			message.append("</tr>\n");

			message.append("<tr>\n");
			message.append("<td>Data Sources:</td>\n");
			messageText.append("Data Sources: ");
			message.append("<td>");
				if (licenceControl != null) {
					try {
						message.append(licenceControl.getFeature("DataSources"));
						messageText.append(licenceControl.getFeature("DataSources"));
					} catch (Exception ex) {
						message.append("Exception: ");
						message.append(ex);
	
						messageText.append("Exception: ");
						messageText.append(ex);
					}
				}
			message.append("</td>\n");
			message.append("<td>");
			messageText.append(" (Current: ");
				// Each "Current" figure (data sources, client data sources, consumers, writers,
				// dashboards, multicasts) has its own try block. A failure shows as "Exception:
				// ..." inside that cell and the parentheses in the text body are still closed.
				try {
					message.append(licenceControl.getDataSources());
					messageText.append(licenceControl.getDataSources());
				} catch (Exception ex) {
					message.append("Exception: ");
					message.append(ex);

					messageText.append("Exception: ");
					messageText.append(ex);
				}
			messageText.append(")\n");
			message.append("</td>\n");
			message.append("</tr>\n");

			message.append("<tr>\n");
			message.append("<td>Client Data Sources:</td>\n");
			messageText.append("Client Data Sources: ");
			message.append("<td>");
				if (licenceControl != null) {
					try {
						message.append(licenceControl.getFeature("ClientDataSources"));
						messageText.append(licenceControl.getFeature("ClientDataSources"));
					} catch (Exception ex) {
							message.append("Exception: ");
							message.append(ex);

							messageText.append("Exception: ");
							messageText.append(ex);
					}
				}
			message.append("</td>\n");
			message.append("<td>");
			messageText.append(" (Current: ");
				try {
						message.append(licenceControl.getClientDataSources());
					messageText.append(licenceControl.getClientDataSources());;
				} catch (Exception ex) {
					message.append("Exception: ");
					message.append(ex);
	
					messageText.append("Exception: ");
					messageText.append(ex);
				}
			messageText.append(")\n");
			message.append("</td>\n");
			message.append("</tr>\n");

			message.append("<tr>\n");
			message.append("<td>Consumers:</td>\n");
			messageText.append("Consumers: ");
			message.append("<td>");
				if (licenceControl != null) {
					try {
						message.append(licenceControl.getFeature("Consumers"));
						messageText.append(licenceControl.getFeature("Consumers"));
					} catch (Exception ex) {
						message.append("Exception: ");
						message.append(ex);
	
						messageText.append("Exception: ");
						messageText.append(ex);
					}
				}
			message.append("</td>\n");
			message.append("<td>");
			messageText.append(" (Current: ");
				try {
					message.append(licenceControl.getConsumers());
					messageText.append(licenceControl.getConsumers());
				} catch (Exception ex) {
					message.append("Exception: ");
					message.append(ex);
	
					messageText.append("Exception: ");
					messageText.append(ex);
				}
			messageText.append(")\n");
			message.append("</td>\n");
			message.append("</tr>\n");

			message.append("<tr>\n");
			message.append("<td>Writers:</td>\n");
			messageText.append("Writers: ");
			message.append("<td>");
				if (licenceControl != null) {
					try {
						message.append(licenceControl.getFeature("Writers"));
						messageText.append(licenceControl.getFeature("Writers"));
					} catch (Exception ex) {
						message.append("Exception: ");
						message.append(ex);
	
						messageText.append("Exception: ");
						messageText.append(ex);
					}
				}
			message.append("</td>\n");
			message.append("<td>");
			messageText.append(" (Current: ");
				try {
					message.append(licenceControl.getWriters());
					messageText.append(licenceControl.getWriters());
				} catch (Exception ex) {
					message.append("Exception: ");
					message.append(ex);
	
					messageText.append("Exception: ");
					messageText.append(ex);
				}
			messageText.append(")\n");
			message.append("</td>\n");
			message.append("</tr>\n");

			message.append("<tr>\n");
			message.append("<td>Dashboard:</td>\n");
			messageText.append("Dashboard: ");
			message.append("<td>");
				if (licenceControl != null) {
					try {
						message.append(licenceControl.getFeature("Dashboard"));
						messageText.append(licenceControl.getFeature("Dashboard"));
					} catch (Exception ex) {
						message.append("Exception: ");
						message.append(ex);
	
						messageText.append("Exception: ");
						messageText.append(ex);
					}
				}
			message.append("</td>\n");
			message.append("<td>");
			messageText.append(" (Current: ");
				try {
					message.append(licenceControl.getDashBoards());
					messageText.append(licenceControl.getDashBoards());
				} catch (Exception ex) {
					message.append("Exception: ");
					message.append(ex);
	
					messageText.append("Exception: ");
					messageText.append(ex);
				}
			messageText.append(")\n");
			message.append("</td>\n");
			message.append("</tr>\n");

			message.append("<tr>\n");
			message.append("<td>Multicast:</td>\n");
			messageText.append("Multicast: ");
			message.append("<td>");
				if (licenceControl != null) {
					try {
						message.append(licenceControl.getFeature("MultiCast"));
						messageText.append(licenceControl.getFeature("MultiCast"));
					} catch (Exception ex) {
						message.append("Exception: ");
						message.append(ex);
	
						messageText.append("Exception: ");
						messageText.append(ex);
					}
				}
			message.append("</td>\n");
			message.append("<td>");
			messageText.append(" (Current: ");
				try {
					message.append(licenceControl.getMulticasts());
					messageText.append(licenceControl.getMulticasts());
				} catch (Exception ex) {
					message.append("Exception: ");
					message.append(ex);
	
					messageText.append("Exception: ");
					messageText.append(ex);
				}
			messageText.append(")\n");
			message.append("</td>\n");
			message.append("</tr>\n");

			message.append("</table>\n");
			messageText.append("\n");

			//	++++++++++++++++++++++++++++++++++++++++++++++++	
			
			message.append("<h2>Request Headers</h2>\n");
			messageText.append("Request Headers\n");
			message.append("<table cellpadding=\"2\" cellspacing=\"0\">\n");
			// Headers come from the current request, the one asking for the e-mail, unlike the
			// attributes above, which were saved at first display.
			Enumeration headerNames = request.getHeaderNames();
			String headerName = null;
			Object headerValue = null;
			while (headerNames.hasMoreElements()) {
				headerName = (String)headerNames.nextElement();
				message.append("<tr>\n");
				message.append("<td>");
				message.append(UtilString.makeHtmlSafe(headerName));
				message.append("</td>\n");
				messageText.append(headerName);
				messageText.append(": ");
				message.append("<td>");
				// A header may repeat. In the HTML each value goes on its own line; in the text
				// body the values are comma-joined. For example, two Accept values "a" and "b"
				// become "Accept: a, b".
				Enumeration headerValues = request.getHeaders(headerName);
				while (headerValues.hasMoreElements()) {
					headerValue = headerValues.nextElement();
					message.append(UtilString.makeHtmlSafe(String.valueOf(headerValue)));
					message.append("<br />\n");
					messageText.append(headerValue);
					// A comma is added only while more values remain, so no separator trails the
					// last value.
					if (headerValues.hasMoreElements())
						messageText.append(", ");
				}
				message.append("</td>\n");
				message.append("</tr>\n");
				messageText.append("\n");
			}
			message.append("</table>\n");
			messageText.append("\n");
			
			//	++++++++++++++++++++++++++++++++++++++++++++++++	

			message.append("</body>\n");
			message.append("</html>\n");

			
			// Everything from the organisation lookup to the send shares one try block, so any
			// failure there marks the result as FAIL instead of reaching the caller.
			try {
				OrgCache orgCache = OrgCache.getInstance();
				String fromEmail;
				String toEmail;
				SessionBean sessionData = null;
				Integer ipOrg = null;
				Integer defaultIpOrg = null;
				
				// Without a "SessionData" bean, for example when the error happened before login,
				// both organisation ids fall back to Const.UNO.
				sessionData = (SessionBean)session.getAttribute("SessionData");
				if (sessionData == null) {
					ipOrg = Const.UNO;
					defaultIpOrg = ipOrg;
				}
				else {
					// With a session, the recipient comes from the user's own organisation and the
					// sender from the person-search organisation, so these two can differ.
					ipOrg = sessionData.getOrgBean().getIpOrg();
					defaultIpOrg = sessionData.getPersonSearchIpOrg();
				}
				
				// A null or blank "YFSUPPORTEMAIL" parameter falls back to a fixed sender address.
				// The recipient lookup below uses the same rule with its own fixed default.
				fromEmail = orgCache.getOrgParm(defaultIpOrg, "YFSUPPORTEMAIL");
				if (fromEmail == null || fromEmail.trim().length() == 0)
					fromEmail = "noreply@reports.example";
					
				toEmail = orgCache.getOrgParm(ipOrg, "YFSUPPORTEMAIL");
				if (toEmail == null || toEmail.trim().length() == 0)
					toEmail = "support@reports.example";

				Email em = new Email();
				try {
					// If the configured sender is rejected, a warning is logged and the fixed
					// default sender is used, so a bad organisation setting does not stop the
					// report.
					em.setFrom(fromEmail, null);
				} catch (Exception ex) {
					logger.warn("Error setting from address: " + fromEmail + ": " + ex, ex);
					em.setFrom("noreply@reports.example", null);
				}
				try {
					// A rejected recipient falls back the same way to the fixed support address.
					em.addRecipient(toEmail, null);
				} catch (Exception ex) {
					logger.warn("Error setting recipient: " + toEmail + ": " + ex, ex);
					em.addRecipient("support@reports.example", null);
				}
				em.setSubject("Vantage Error Report");
				// Passes the plain-text buffer first and the HTML buffer second. Both are complete
				// at this point because every section has been closed.
				em.setMessage(messageText.toString(), message.toString());
				em.send();

				// The outcome is recorded on the form as "OK" or "FAIL". The forward target is
				// "success" either way.
				errorForm.setEmailResult("OK");
				
			} catch (Exception ex) {
				// The failure is logged and printed, but not rethrown, so the user still reaches
				// the success page.
				logger.error("Unable to send message: " + ex);
				ex.printStackTrace();
				
				errorForm.setEmailResult("FAIL");
			}

			action = "success";
		}

    	// Whichever branch ran, this logs the forward name that will be looked up.
    	logger.info("ErrorAction exiting with action: " + action);
    	// findForward uses the action name directly, so an unrecognised action value has to match
    	// a forward in the mapping by that same name.
    	return (mapping.findForward(action));
	} 

	
}
