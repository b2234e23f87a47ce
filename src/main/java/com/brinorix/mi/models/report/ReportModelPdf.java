/*
 * Supplies a PDF template with one report's content, using the report in reportContext and the
 * layout model passed in. The report and its co-displayed reports are rendered to jsoup Elements
 * by PlainHtmlReport, and all of them use the shared CSS. Co-displays are picked out of the
 * report's subquery list by placement. Header and footer cells come from the report's PDF formats,
 * and images from the context. This class keeps no result between calls, so each call reads or
 * renders again.
 */
package com.brinorix.mi.models.report;

import com.brinorix.mi.data.ReportAssociateBean;
import com.brinorix.mi.data.ReportFormatBean;
import com.brinorix.mi.data.ReportWrapperBean;
import com.brinorix.mi.models.PdfLayoutModel;
import com.brinorix.mi.process.ReportRunner;
import com.brinorix.mi.util.BinaryObject;
import com.brinorix.report.ReportContext;
import com.brinorix.report.ReportContextNonSessionImpl;
import com.brinorix.report.render.PlainHtmlReport;
import com.brinorix.util.UtilString;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.nodes.Element;

/**
 * What the PDF of a report shows: the report's HTML and that of the reports co-displayed with it
 * (associations with PlacementCode ABOVE, RIGHT or BELOW), the cells of the running header and
 * footer (the report's PDF formats HEADERLEFT, HEADERMID, HEADERRIGHT, FOOTERLEFT, FOOTERMID,
 * FOOTERRIGHT, as HTML) and the images of the report's display.
 */
public class ReportModelPdf {

	private final ReportContext reportContext;
	private final PdfLayoutModel pdfLayoutModel;

	public ReportModelPdf(ReportContext reportContext, PdfLayoutModel pdfLayoutModel) {
		this.reportContext = reportContext;
		this.pdfLayoutModel = pdfLayoutModel;
	}

	public PdfLayoutModel getPdfLayoutModel() {
		return pdfLayoutModel;
	}

	public String getReportCss() {
		return PlainHtmlReport.getCss();
	}

	/** The co-displayed reports are written with the report's own styles, so they add none */
	public String getAllCodisplayReportCss() {
		return "";
	}

	/**
	 * Keeps the associates whose placement code equals the given one exactly, in the order of the
	 * subquery list. An associate with another code or a null code is never returned.
	 */
	private List<ReportAssociateBean> getCoDisplay(String placementCode) {
		List<ReportAssociateBean> coDisplay = new ArrayList<ReportAssociateBean>();
		for (ReportAssociateBean associate : reportContext.getReport().getSubQueryList()) {
			if (placementCode.equals(associate.getPlacementCode())) {
				coDisplay.add(associate);
			}
		}
		return coDisplay;
	}

	public List<ReportAssociateBean> getAboveCoDisplay() {
		return getCoDisplay("ABOVE");
	}

	public List<ReportAssociateBean> getRightCoDisplay() {
		return getCoDisplay("RIGHT");
	}

	public List<ReportAssociateBean> getBelowCoDisplay() {
		return getCoDisplay("BELOW");
	}

	public Element getReportHtmlElement() {
		return PlainHtmlReport.render(reportContext.getReport());
	}

	/** The HTML of a co-displayed report, which is run first if it has not run */
	public Element getCodisplayReportHtmlElement(Integer childReportId) {
		ReportWrapperBean child = reportContext.getReport().getRelatedReports().get(childReportId);
		// A child without a result set is run first, in Layer mode, with a context made from this
		// one, so that rendering has rows to show.
		if (child.getResultSet() == null) {
			new ReportRunner(new ReportContextNonSessionImpl(reportContext, child, ReportRunner.RunMode.Layer)).runReport();
		}
		return PlainHtmlReport.render(child);
	}

	/** The HTML of a header or footer cell (HEADERLEFT ... FOOTERRIGHT), empty when it has none */
	public String getHeaderFooterValue(String code) {
		ReportFormatBean format = reportContext.getReport().getReportFormat("PDF", null, code);
		// The cell's HTML is held in the format code; a missing format or a null code gives the
		// empty string.
		return (format == null || format.getFormatCode() == null) ? "" : format.getFormatCode();
	}

	/**
	 * The height (px) the running header or footer needs: a line of text when one of its cells
	 * has content, else 0
	 *
	 * @param code - HEADER or FOOTER
	 */
	public int getHeaderFooterMinHeight(String code) {
		for (String cell : new String[] { "LEFT", "MID", "RIGHT" }) {
			// For HEADER this checks HEADERLEFT, HEADERMID and HEADERRIGHT. If only FOOTERMID has
			// text, the footer needs 20 and the header needs 0.
			if (!UtilString.isNullOrEmpty(getHeaderFooterValue(code + cell))) {
				return 20;
			}
		}
		return 0;
	}

	/** The images of the report's display by key */
	public Map<String, BinaryObject> getImageData() {
		Map<String, BinaryObject> images = new LinkedHashMap<String, BinaryObject>();
		for (BinaryObject image : reportContext.getEmbeddedImages()) {
			// Images are keyed by unique key in the context's order. A second image with the same
			// key replaces the first but keeps the first one's position.
			images.put(image.getUniqueKey(), image);
		}
		return images;
	}
}
