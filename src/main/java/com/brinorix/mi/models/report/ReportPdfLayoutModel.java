/*
 * Lets the shared PDF layout logic of AbstractPdfLayoutModel read and write PDF settings on the
 * report itself. Reads and writes both use the report wrapper's formats under entity PDF with a
 * null second key. So after saveFormatValue stores a value for a code, getFormatValue returns that
 * value for the same code.
 */
package com.brinorix.mi.models.report;

import com.brinorix.mi.data.ReportFormatBean;
import com.brinorix.mi.data.ReportWrapperBean;
import com.brinorix.mi.models.AbstractPdfLayoutModel;

/**
 * The PDF layout of a report: its PDF format settings (ReportFormat rows of entity PDF: PAGESIZE,
 * ORIENTATION, HEADERSIZE ...), the organisation's PDF parameters where it has none.
 */
public class ReportPdfLayoutModel extends AbstractPdfLayoutModel {

	private final ReportWrapperBean report;

	/**
	 * @param ipOrg - the organisation the report is run for (its parameters give the defaults)
	 * @param report - the report
	 */
	public ReportPdfLayoutModel(Integer ipOrg, ReportWrapperBean report) {
		super(ipOrg);
		this.report = report;
	}

	protected String getFormatValue(String code) {
		ReportFormatBean format = report.getReportFormat("PDF", null, code);
		// Null means the report has no PDF row for this code. A row that exists is returned as its
		// format code, even if that is empty.
		return (format == null) ? null : format.getFormatCode();
	}

	/** Stores the value among the report's PDF formats, in place of the one it had */
	public void saveFormatValue(String code, String value) {
		report.addReportFormat(new ReportFormatBean(report.getReportId(), "PDF", null, code, value));
	}
}
