/*
 * Turns a report into PDF bytes. The main path swaps the report context's formatters to their PDF
 * form, then builds a jsoup HTML document: a head with CSS, header and footer divs, and co-display
 * reports placed above, to the right of and below the main report. Flying Saucer's ITextRenderer
 * lays that document out. Under scale-to-fit it may widen the page and lay out again, then iText
 * scales each page back down to the configured size and can add password encryption. The shared
 * document field is rebuilt on every call. Jasper, BIRT and SSRS reports have their own export
 * entry points.
 */
package com.brinorix.report.render;

import com.brinorix.mi.data.ReportAssociateBean;
import com.brinorix.mi.data.ReportFormatBean;
import com.brinorix.mi.data.ReportWrapperBean;
import com.brinorix.mi.export.ImageReplaceFactory;
import com.brinorix.mi.export.StyleUtil;
import com.brinorix.mi.models.AbstractPdfLayoutModel;
import com.brinorix.mi.models.PdfLayoutModel;
import com.brinorix.mi.models.report.ReportModelPdf;
import com.brinorix.mi.process.MIBIRTProcess;
import com.brinorix.mi.process.MISSRSProcess;
import com.brinorix.mi.util.JasperDataSet;
import com.brinorix.report.ReportContext;
import com.brinorix.report.render.options.RenderOptions;
import com.brinorix.report.result.modifier.FormatResultSetModifier;
import com.brinorix.util.UtilString;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;

import org.apache.log4j.Logger;
import org.jsoup.helper.W3CDom;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.xhtmlrenderer.layout.SharedContext;
import org.xhtmlrenderer.pdf.ITextRenderer;
import org.xhtmlrenderer.render.Box;

public class PdfReportRenderer extends AbstractPdfRenderer {
	
	private final static Logger logger = Logger.getLogger(PdfReportRenderer.class.getName());


	private ReportContext reportContext;
	
	private RenderOptions renderOptions;
	
	public PdfReportRenderer(ReportContext reportContext, RenderOptions renderOptions, PdfLayoutModel pdfLayoutModel) {
		this.reportContext = reportContext;
		this.renderOptions = renderOptions;
		this.pdfLayoutModel = pdfLayoutModel;
		
	}
	
	 
	/**
	 * The result set is reformatted with PDF formatters first; the finally block always recreates
	 * the default formatters and reformats again, so the context is restored even when building
	 * fails. Errors are logged and rethrown.
	 */
	public byte[] renderReport() throws Exception {
		byte[] data = null;
		reportContext.recreateFormatters(true, false);
		FormatResultSetModifier.formatResultSet(reportContext);
		try {
			data = buildPdf();
		} catch (Exception e) {
			logger.error("Error rendering report to PDF: " + e, e);
			throw e;
		} finally {
			reportContext.recreateFormatters(false, false);
			FormatResultSetModifier.formatResultSet(reportContext);
		}
		 
		return data;
	}


	/**
	 * Builds the HTML, lays it out, possibly widens the page and lays out again, then
	 * post-processes the PDF bytes. Each post-processing stage reads the previous stream and swaps
	 * os for its own output.
	 */
	private byte[] buildPdf() throws Exception {
		logger.debug("Exporting report to pdf");
		ReportModelPdf pdfHelper = new ReportModelPdf(reportContext, pdfLayoutModel);
		
		StringBuilder cssText = new StringBuilder();
		cssText.append(pdfHelper.getReportCss());
		cssText.append(" ");
		cssText.append(pdfHelper.getAllCodisplayReportCss());
		
		// create a blank html document
		doc = Document.createShell("");

		generateHeadTag(cssText.toString(), true, pdfHelper);
		
		// Only associations whose child exists among the related reports and can be exported to
		// PDF are kept; the rest are dropped without notice. The same filter is applied to the
		// right and below lists.
		List<ReportAssociateBean> aboveCodisplay = new ArrayList<ReportAssociateBean>();
		for (ReportAssociateBean ra : pdfHelper.getAboveCoDisplay()) {
			ReportWrapperBean rc = reportContext.getReport().getRelatedReports().get(ra.getChildReportId());
			if (rc != null && rc.canBeExportedToPdf()) {
				aboveCodisplay.add(ra);
			}
		}
		List<ReportAssociateBean> rightCoDisplay = new ArrayList<ReportAssociateBean>();
		for (ReportAssociateBean ra : pdfHelper.getRightCoDisplay()) {
			ReportWrapperBean rc = reportContext.getReport().getRelatedReports().get(ra.getChildReportId());
			if (rc != null && rc.canBeExportedToPdf()) {
				rightCoDisplay.add(ra);
			}
		}
		List<ReportAssociateBean> belowCodisplay = new ArrayList<ReportAssociateBean>();
		for (ReportAssociateBean ra : pdfHelper.getBelowCoDisplay()) {
			ReportWrapperBean rc = reportContext.getReport().getRelatedReports().get(ra.getChildReportId());
			if (rc != null && rc.canBeExportedToPdf()) {
				belowCodisplay.add(ra);
			}
		}
		// Either layout flag turns on page breaks between co-displays.
		boolean pageBreaks = (pdfHelper.getPdfLayoutModel().isCodisplayPageBreak() || pdfHelper.getPdfLayoutModel().isSectionPageBreak());
		
		Element bodyDiv = doc.body().appendElement("div");
		addHeaderAndFooter(bodyDiv, pdfHelper);
		
		
		//Generate codisplay reports above
		Element currentCodisplayDiv = null;
		// With page breaks, each child report gets its own pdfPageBreak div inside topcodisplays;
		// without them, all children are appended straight to topcodisplays.
		if (aboveCodisplay.size() > 0) {
			Element topcodisplays = bodyDiv.appendElement("div").attr("id", "topcodisplays");
			currentCodisplayDiv = topcodisplays;
			
			for (ReportAssociateBean ra : aboveCodisplay) {
				if (pageBreaks) {
					currentCodisplayDiv = topcodisplays.appendElement("div").addClass("pdfPageBreak");	
				}
				currentCodisplayDiv.appendChild(pdfHelper.getCodisplayReportHtmlElement(ra.getChildReportId()));
			}
		}

		// This wrapper holds the main report, or the main report plus the right co-display table.
		// It gets the page-break class only when below co-displays follow and page breaks are on.
		Element rel = bodyDiv.appendElement("div");
		setStyleProperty(rel, "overflow", "hidden");
		if (belowCodisplay.size() > 0) {
			if (pageBreaks) {
				rel.addClass("pdfPageBreak");
			}
		}
		
		Integer codisplayLeftMaxSize = pdfHelper.getPdfLayoutModel().getCodisplayLeftMaxSize();
		Element mainRptDiv = doc.createElement("div").attr("id", "mainreport");
		if (codisplayLeftMaxSize != null) {
			setStyleProperty(mainRptDiv, "width", codisplayLeftMaxSize + "px");
		}
		mainRptDiv.appendChild(pdfHelper.getReportHtmlElement());
		// Right co-displays sit in the second top-aligned cell of a one-row table beside the main
		// report. An hr marked printpagebreak separates consecutive children but never comes
		// before the first.
		if (rightCoDisplay.size() > 0) {
			Integer codisplayRightMaxSize = pdfHelper.getPdfLayoutModel().getCodisplayRightMaxSize();
			
			Element rcRptDiv = doc.createElement("div").attr("id", "rightcodisplays");
			if (codisplayRightMaxSize != null) {
				setStyleProperty(rcRptDiv, "width", codisplayRightMaxSize + "px");
			}
		
			boolean firstRp = true;
			for (ReportAssociateBean ra : rightCoDisplay) {
				if (pageBreaks && !firstRp) {
					rcRptDiv.appendElement("hr").addClass("printpagebreak");
				}
				rcRptDiv.appendChild(pdfHelper.getCodisplayReportHtmlElement(ra.getChildReportId()));
				firstRp = false;
			}
			Element tr = rel.appendElement("table").appendElement("tr");
			tr.appendElement("td").attr("valign", "top").appendChild(mainRptDiv);
			tr.appendElement("td").attr("valign", "top").appendChild(rcRptDiv);
		} else {
			rel.appendChild(mainRptDiv);
		}
		
		if (belowCodisplay.size() > 0) {
			Element bottomcodisplays = bodyDiv.appendElement("div").attr("id", "bottomcodisplays");
			
			int count = 0;
			for (ReportAssociateBean ra : belowCodisplay) {
				count++;
				// The count is compared with the size of the unfiltered list from pdfHelper. With
				// three children all kept, children one and two go into pdfPageBreak divs, and the
				// third follows a br directly in bottomcodisplays.
				boolean pageBreak = pageBreaks && count < pdfHelper.getBelowCoDisplay().size();
				if (pageBreak) {
					currentCodisplayDiv = bottomcodisplays.appendElement("div").addClass("pdfPageBreak");
				} else {
					bottomcodisplays.appendElement("br");
					currentCodisplayDiv = bottomcodisplays;
				}
				currentCodisplayDiv.appendChild(pdfHelper.getCodisplayReportHtmlElement(ra.getChildReportId()));
			}
		}
		
		boolean regenPageSize = false;
		// Reduce page width by 0.85 inches to account for rounding errors or header/footer width.
		float additionalReduction = 0.85f;
		float tolerance = 0.1f; // 10%

		// Content width is in pixels at 96 per inch, so 1200 px gives 12.5 in. A non-positive
		// width is left as is and never triggers widening.
		Integer pageWidthPixels = pdfHelper.getPdfLayoutModel().getContentWidth();
		float pageWidthInches = pageWidthPixels;
		if (pageWidthInches > 0) {
			pageWidthInches = pageWidthInches / 96;
		}
		float[] pageSize = decodePageSize();
		float originalPageWidth = 0, originalPageHeight = 0;
		// Widening applies when content is wider than the printable width. On an 8.27 by 11.69 in
		// page, 12.5 > 8.27 - 0.85 = 7.42, so regenPageSize is set.
		if (pdfHelper.getPdfLayoutModel().isScaleToFit()) {
			if (pageWidthInches > pageSize[0] - additionalReduction) {
				regenPageSize = true;
			}
		}

		if (regenPageSize) {
			// The new page keeps the configured aspect ratio. Continuing the example, the width is
			// 12.5 + 0.85 = 13.35 in and the height is 13.35 / 8.27 * 11.69 ≈ 18.87 in.
			originalPageWidth = pageWidthInches + additionalReduction;
			originalPageHeight = (pageWidthInches + additionalReduction) / pageSize[0] * pageSize[1];
			regeneratePageSizeStyle(pdfHelper, true, originalPageWidth, originalPageHeight);
		} else {
			originalPageWidth = pageSize[0];
			originalPageHeight = pageSize[1];
		}
		
		logger.debug("Html generated for pdf");
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		
		
		W3CDom w3cDom = new W3CDom();
		ITextRenderer renderer = createRenderer(w3cDom.fromJsoup(doc), pdfHelper);

		logger.debug("Generating PDF layout");
		renderer.layout();
		
		boolean fixPageSizes = false;
		float realContentWidth = 0;
		
		// After layout, the rightmost edge of any box is measured in dots and the 0.85 in margin
		// is added. A fix is needed either when content overflows the root box, or when an
		// enlarged page is more than 10% wider than that measured width.
		if (pdfHelper.getPdfLayoutModel().isScaleToFit()) {
			if (renderer.getRootBox().getWidth() < getRealContentWidth(renderer.getRootBox())) {
				fixPageSizes = true;
			}
			realContentWidth = getRealContentWidth(renderer.getRootBox());
			realContentWidth += renderer.getSharedContext().getDPI() * additionalReduction;
			if (regenPageSize) {
				float originalWidthInDots = originalPageWidth * renderer.getSharedContext().getDPI();
				if (originalWidthInDots > realContentWidth * (1 + tolerance)) {
					fixPageSizes = true;
				}
			}
		}
		
		if (fixPageSizes) {

			// Converts the measured dots back to inches and keeps the configured aspect ratio. The
			// document is then converted and laid out again from the updated styles.
			float updatedPageWidth = realContentWidth / renderer.getSharedContext().getDPI() + additionalReduction;

			float updatedPageHeight = updatedPageWidth / pageSize[0] * pageSize[1];
			regenPageSize = true;
			regeneratePageSizeStyle(pdfHelper, true, updatedPageWidth, updatedPageHeight);
			renderer = createRenderer(w3cDom.fromJsoup(doc), pdfHelper);
			logger.debug("Re-generating PDF layout - fixing page sizes.");
			renderer.layout();
			if (pdfLayoutModel instanceof AbstractPdfLayoutModel) {
				logger.debug("Saving new calculated width");
				// Stores the measured width in pixels as CONTENTWIDTH, so later renders of this
				// layout model start from the width that actually fitted.
				int pxWidth = (int) (realContentWidth / renderer.getSharedContext().getDotsPerPixel());
				AbstractPdfLayoutModel pdfLayoutModelII = (AbstractPdfLayoutModel) pdfLayoutModel;
				// Save new value to model
				String fmtValue = String.valueOf(pxWidth);
				pdfLayoutModelII.saveFormatValue("CONTENTWIDTH", fmtValue);
			}
		}
		
		renderer.createPDF(os);
		
		// PDF user space has 72 points per inch, so pageSize in inches times 72 gives the target
		// page in points.
		float DPI = 72;
		
		// Each oversized page is imported onto a page of the configured size and scaled uniformly
		// by the ratio of target to source width. Because the pages share an aspect ratio, the
		// content fills the page from the bottom-left origin.
		if (regenPageSize) {

			PdfReader reader = new PdfReader(os.toByteArray());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			logger.debug("Scaling down PDF");
			
			com.lowagie.text.Document document = new com.lowagie.text.Document(new Rectangle(
					pageSize[0] * DPI, pageSize[1] * DPI), 0, 0, 0, 0);
			PdfWriter writer = PdfWriter.getInstance(document, baos);
			document.open();
			for (int pageNum = 1; pageNum <= reader.getNumberOfPages(); pageNum++) {
				document.newPage();
				
				PdfContentByte cb = writer.getDirectContent();
				PdfImportedPage page = writer.getImportedPage(reader, pageNum);
				float ratio = document.getPageSize().getWidth() / page.getWidth();
				cb.addTemplate(page, ratio, 0, 0, ratio, 0, 0);
			}

			document.close();
			writer.close();
			reader.close();
			os = baos;
		}
		

		// Encryption needs both the layout's secure flag and the model's permission. It uses
		// AES-128 with the literal user password "user" and the model's password as owner
		// password, and allows printing and copying.
		if (pdfHelper.getPdfLayoutModel().isSecurePdf() && pdfLayoutModel.isAllowPasswordProtection()) {

			PdfReader reader = new PdfReader(os.toByteArray());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			logger.debug("Security being added to pdf");
			PdfStamper stamper = new PdfStamper(reader, baos);

			stamper.setEncryption(PdfWriter.ENCRYPTION_AES_128, "user", pdfHelper.getPdfLayoutModel().getPdfPassword(),
					PdfWriter.ALLOW_PRINTING | PdfWriter.ALLOW_COPY);
			stamper.close();
			os = baos;	
			reader.close();
		}

		logger.debug("Finished exporting report to pdf");
		
		return os.toByteArray();
	}

	/**
	 * Six divs are appended in a fixed order. Each is filled with the HTML value stored under its
	 * HEADER or FOOTER key, and the class names give the stylesheet a hook to place it.
	 */
	private void addHeaderAndFooter(Element bodyDiv, ReportModelPdf pdfHelper) {
		logger.debug("Generating header and footer for pdf - generateHeaderFooter");
	
		bodyDiv.appendElement("div").addClass("leftHeader").html(pdfHelper.getHeaderFooterValue("HEADERLEFT"));
        bodyDiv.appendElement("div").addClass("centreHeader").html(pdfHelper.getHeaderFooterValue("HEADERMID"));
        bodyDiv.appendElement("div").addClass("rightHeader").html(pdfHelper.getHeaderFooterValue("HEADERRIGHT"));
        bodyDiv.appendElement("div").addClass("leftFooter").html(pdfHelper.getHeaderFooterValue("FOOTERLEFT"));
        bodyDiv.appendElement("div").addClass("centreFooter").html(pdfHelper.getHeaderFooterValue("FOOTERMID"));
        bodyDiv.appendElement("div").addClass("rightFooter").html(pdfHelper.getHeaderFooterValue("FOOTERRIGHT"));

		logger.debug("Finished generating header and footer for pdf - generateHeaderFooter");
	}

    /**
     * When the map serialises to an empty string, the style attribute is removed rather than left
     * blank.
     */
    private void applyStyleMap(Element elem, Map<String,String> styleMap) {
        String defnAttr = StyleUtil.serialiseStyleMap(styleMap, false);
        if (UtilString.isNullOrEmpty(defnAttr)) {
        	elem.removeAttr("style");
        } else {
        	elem.attr("style", defnAttr);
        }
    }

    /**
     * Read, modify, write: existing declarations are kept, and an existing property of the same
     * name takes the new value.
     */
    private void setStyleProperty(Element elem, String name, String value) {
        Map<String, String> styleMap = parseStyleAttribute(elem);
        styleMap.put(name, value);
        applyStyleMap(elem, styleMap);
    }

	/**
	 * Declarations are split on semicolons and then on the first colon only, so a value such as
	 * url(a:b) stays whole. Parts with no colon, or with an empty key or value, are skipped, and a
	 * LinkedHashMap keeps the original declaration order.
	 */
	private Map<String,String> parseStyleAttribute(Element elem) {

        Set<String> lcKeys = new HashSet<String>();
    	Map<String, String> styleMap = new LinkedHashMap<String, String>();

    	String styleAttr = elem.attr("style");
    	if (styleAttr != null) {
        	String windowsCompatibleStyleAttr = styleAttr;
        	String[] styles = windowsCompatibleStyleAttr.split(";");
            for (String style : styles) {
            	style = style.trim();
            	if (style.length() == 0) {
            		continue;
            	}
            	int colonIdx = style.indexOf(':');
            	if (colonIdx < 0) {
            		continue;
            	}
            	String key = style.substring(0, colonIdx).trim();
            	String value = style.substring(colonIdx + 1).trim();
            	if (key.length() == 0 || value.length() == 0) {
            		continue;
            	}
            	
            	if (lcKeys.contains(key.toLowerCase())) {
            		styleMap.remove(key);
            	}
            	styleMap.put(key, value);
            }
    	}
        return styleMap;
    }


	/**
	 * The right-most edge (in dots) that a laid-out box or any box inside it reaches.
	 */
	private static int getRealContentWidth(Box box) {
		// Works recursively: a child placed further right than its parent's own edge widens the
		// result, so overflowing content is measured too.
		int width = box.getAbsX() + box.getWidth();
		for (int i = 0; i < box.getChildCount(); i++) {
			width = Math.max(width, getRealContentWidth(box.getChild(i)));
		}
		return width;
	}

	/**
	 * A new renderer is built each time because layout state cannot be reused after the page-size
	 * styles change. Images come from the helper's image data, print mode is set, and fonts are
	 * set up after the document is attached.
	 */
	private ITextRenderer createRenderer(org.w3c.dom.Document doc, ReportModelPdf pdfHelper) {		
	 
		ITextRenderer renderer = new ITextRenderer();

	 	PdfLayoutModel pdfLM = pdfHelper.getPdfLayoutModel();
		// Images are supplied through a replaced element factory.
		logger.debug("Images being added to pdf");
		SharedContext sharedContext = renderer.getSharedContext();
		sharedContext.setPrint(true);
		sharedContext.setReplacedElementFactory(new ImageReplaceFactory(pdfHelper.getImageData(), pdfLM));
		sharedContext.getTextRenderer().setSmoothingThreshold(0f);

		renderer.setDocument(doc, null);
		setupFonts(pdfLM, renderer);
		

		return renderer;
	}

	/**
	 * Jasper output keeps its own page size unless a recognised PAGESIZE code is set. Orientation
	 * is checked only in that case, and LANDSCAPE rotates the page by swapping width and height.
	 * Any exception is logged and null is returned.
	 */
	public byte[] renderJasperReport() {
	
		try {
			ReportWrapperBean rc = reportContext.getReport();
			Rectangle ps = null;
			ReportFormatBean jasperPageSize = rc.getReportFormat("PDF", null, "PAGESIZE");
			if(jasperPageSize!=null){
				if("A3".equals(jasperPageSize.getFormatCode())){
					ps = PageSize.A3;
				} else if("A4".equals(jasperPageSize.getFormatCode())){
					ps = PageSize.A4;
				} else if("A5".equals(jasperPageSize.getFormatCode())){
					ps = PageSize.A5;
				} else if("LEGAL".equals(jasperPageSize.getFormatCode())){
					ps = PageSize.LEGAL;
				} else if("LETTER".equals(jasperPageSize.getFormatCode())){
					ps = PageSize.LETTER;
				}
			}
			
			if(ps!=null){
				jasperPageSize = rc.getReportFormat("PDF", null, "ORIENTATION");
				
				if(jasperPageSize!=null && "LANDSCAPE".equals(jasperPageSize.getFormatCode())){
					ps = ps.rotate();
				}
			}

			JasperDataSet ds = (JasperDataSet) rc.getDataSet();
			JasperPrint jp = (JasperPrint) ds.getJp();
			if (ps != null) {
				// Page dimensions are truncated to whole points, as JasperPrint takes integers.
				jp.setPageWidth((int)ps.getWidth());
				jp.setPageHeight((int)ps.getHeight());
			}
			
			byte[] out = JasperExportManager.exportReportToPdf(jp);
			
			return out;
		} catch (Exception e) {
			logger.error("Error exporting jasper report to pdf: " + e, e);
		}
		return null;
	}

	/**
	 * The BIRT export is delegated entirely, with "pdf" as the target format.
	 */
	public byte[] renderBirtReport() {

		return MIBIRTProcess.exportBirt(reportContext.getReport(), "pdf");
	}


	/**
	 * The SSRS PDF is fetched through the SSRS process, passing the context, false and this
	 * renderer's layout model.
	 */
	public byte[] renderSSRSReport() {

		return MISSRSProcess.getSSRSReportPDF(reportContext, false, pdfLayoutModel);
	}
}
