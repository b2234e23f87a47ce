/*
 * STAND-IN: for the export of reports kept on a reporting server of another vendor (SSRS), which
 * renders them itself. No such server is reached by this application, so there is no output.
 */
package com.brinorix.mi.process;

import com.brinorix.mi.models.PdfLayoutModel;
import com.brinorix.report.ReportContext;

/**
 * Stand-in for the SSRS export: no output.
 */
public class MISSRSProcess {

	private MISSRSProcess() {
	}

	/** @return null: no SSRS server is reached */
	public static byte[] getSSRSReportPDF(ReportContext context, boolean html, PdfLayoutModel pdfLayoutModel) {
		return null;
	}
}
