/*
 * STAND-IN: for the value formatting of the report engine, which formats a report's result set
 * with the formatters of its context (for the screen, or for a PDF). Value formatting is not
 * rebuilt: the plain report body (report.render.PlainHtmlReport) writes each value as it is, so
 * there is nothing to format and this leaves the result set as it is.
 */
package com.brinorix.report.result.modifier;

import com.brinorix.report.ReportContext;

/**
 * Stand-in for the formatting of a report's result set: values stay as they are.
 */
public class FormatResultSetModifier {

	private FormatResultSetModifier() {
	}

	public static void formatResultSet(ReportContext context) {
	}
}
