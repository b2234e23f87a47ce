/*
 * Holds the one report that filter evaluation refers to; it is set at construction and never
 * changed.
 */
package com.brinorix.mi.util;

import com.brinorix.mi.data.ReportWrapperBean;

/**
 * The report a filter is evaluated for (a report run on its own, or as a sub-query of another).
 */
public class ReportLevelFilterContext {

	private final ReportWrapperBean report;

	public ReportLevelFilterContext(ReportWrapperBean report) {
		this.report = report;
	}

	public ReportWrapperBean getReport() {
		return report;
	}
}
