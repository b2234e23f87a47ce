/*
 * STAND-IN: for the report engine's HTML of a report (its components - title, sections, tables,
 * charts - drawn as HTML), as a PDF or a storyboard slide shows it. This stand-in writes the
 * report's name and description and one plain table of its result set: a heading per column (the
 * field's name) and the rows with each value as it is. A report whose run failed shows the run's
 * error message; charts are not drawn.
 */
package com.brinorix.report.render;

import com.brinorix.mi.data.ReportFieldTemplateBean;
import com.brinorix.mi.data.ReportWrapperBean;
import com.brinorix.report.result.ReportResultSet;
import com.brinorix.util.UtilString;

import org.jsoup.nodes.Element;

/**
 * Stand-in for the HTML of a report: its name, description and a plain table of its rows.
 */
public class PlainHtmlReport {

	private PlainHtmlReport() {
	}

	/** The style of the table the body writes */
	public static String getCss() {
		return "table.reportTable { border-collapse: collapse; } table.reportTable td { padding: 2px 8px; }\n";
	}

	/** The report's HTML: a div holding its name, description and the table of its rows */
	public static Element render(ReportWrapperBean report) {
		Element div = new Element("div").addClass("report");
		div.appendElement("div").addClass("i4bodytitle").text(text(report.getReportHeader().getReportName()));
		if (!UtilString.isNullOrEmpty(report.getReportHeader().getReportDescription())) {
			div.appendElement("div").addClass("i4bodytext").text(report.getReportHeader().getReportDescription());
		}
		ReportResultSet result = report.getResultSet();
		if (result == null || result.getRawData() == null) {
			String key = report.getRunError().getMsgKey();
			div.appendElement("div").addClass("largeGreyErrorText").text(text(key == null ? null : UtilString.getResourceString(key)));
			return div;
		}
		Element table = div.appendElement("table").addClass("reportTable");
		Element heading = table.appendElement("tr");
		for (Integer fieldId : result.getFieldIds()) {
			ReportFieldTemplateBean template = report.getTemplateForField(fieldId);
			heading.appendElement("td").addClass("i4tabletitle").text(text(template == null ? null : template.getShortDescription()));
		}
		for (Object[] row : result.getRawData()) {
			Element tr = table.appendElement("tr");
			for (Object value : row) {
				tr.appendElement("td").addClass("i4tabledata").text(text(value == null ? null : value.toString()));
			}
		}
		return div;
	}

	private static String text(String value) {
		return (value == null) ? "" : value;
	}
}
