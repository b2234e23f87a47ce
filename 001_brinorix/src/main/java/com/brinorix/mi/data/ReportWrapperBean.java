package com.brinorix.mi.data;

import java.io.Serializable;

/**
 * The definition of a report as ReportDefinitionCache holds it: its header and the view it is
 * built on.
 */
public class ReportWrapperBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ReportHeaderBean reportHeader;
	private final ReportViewBean reportView;

	/**
	 * @param reportHeader - the report's ReportHeader row
	 * @param reportView - the view the report is built on, null if it is missing
	 */
	public ReportWrapperBean(ReportHeaderBean reportHeader, ReportViewBean reportView) {
		this.reportHeader = reportHeader;
		this.reportView = reportView;
	}

	public ReportHeaderBean getReportHeader() {
		return reportHeader;
	}

	public ReportViewBean getReportView() {
		return reportView;
	}

	public Integer getReportId() {
		return reportHeader.getReportId();
	}
}
