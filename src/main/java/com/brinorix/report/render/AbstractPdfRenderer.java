/*
 * Prepares the head of a jsoup document for the XHTML-to-PDF renderer. It adds an XHTML doctype,
 * an @page style, and a main stylesheet of page-break, header/footer, font and caller-supplied
 * rules. Subclasses must set pdfLayoutModel and doc before calling generateHeadTag, because every
 * step reads or writes them. The isServer flag chooses between two layouts. One is a page sized
 * from the model with running header and footer boxes; the other is a fixed A4 layout with
 * landscape and portrait pages. setupFonts separately registers the model's font files with an
 * ITextRenderer.
 */
package com.brinorix.report.render;

import com.brinorix.mi.models.PdfLayoutModel;
import com.brinorix.mi.models.report.ReportModelPdf;
import com.brinorix.mi.util.FontObject;
import com.brinorix.util.UtilString;

import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.DocumentType;
import org.jsoup.nodes.Element;
import org.xhtmlrenderer.pdf.ITextRenderer;

@SuppressWarnings("nls")
public abstract class AbstractPdfRenderer {
	private static final Logger logger = Logger.getLogger(AbstractPdfRenderer.class.getName());
	/**
	 * Source of page size, orientation, header/footer sizes and CSS, and font names; it must be
	 * set before generateHeadTag or any CSS method runs.
	 */
	protected PdfLayoutModel pdfLayoutModel;
	/**
	 * Document whose head is changed in place by generateHeadTag and regeneratePageSizeStyle.
	 */
	protected Document doc;

	protected void generateHeadTag(final String preparedCSS, final boolean isServer, final ReportModelPdf reportModelPdf) {
		logger.debug("Generating the head tag for pdf");
		// need a doctype for xhtmlrenderer
		doc.prependChild(new DocumentType("html", "-//W3C//DTD XHTML 1.0 Strict//EN", "http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd", ""));
		if (isServer) {
			// Server mode sizes the page from the model. The client path passes zeros, which
			// generatePageSizeCSSText ignores because its non-server branch writes fixed A4 sizes.
			final float[] pageDimensions = decodePageSize();
			regeneratePageSizeStyle(reportModelPdf, isServer, pageDimensions[0], pageDimensions[1]);
		} else {
			regeneratePageSizeStyle(reportModelPdf, isServer, 0, 0);
		}
		doc.head().appendElement("style").attr("type", "text/css").text(generateCSSText(preparedCSS, isServer));
		// A subclass that returns an element from getBookmarks gets it appended to the head; the
		// default null adds nothing.
		final Element bookmarks = getBookmarks();
		if (bookmarks != null) {
			doc.head().appendChild(bookmarks);
		}
		logger.debug("Finished generating the head tag for pdf");
	}

	protected Element getBookmarks() {
		return null;
	}

	protected float[] decodePageSize() {
		// Named page sizes (A*, B*, L*) use the model's dimensions; anything else is
		// a space separated "<width>in <height>in" string
		final String pageSize = pdfLayoutModel.getPageSize();
		final boolean isLandscape = pdfLayoutModel.isLandscape();
		// Named sizes return the model's width and height as given, with no landscape swap. A null
		// page size throws here.
		if (pageSize.startsWith("A") || pageSize.startsWith("B") || pageSize.startsWith("L")) {
			return new float[] { pdfLayoutModel.getPageWidthInches().floatValue(), pdfLayoutModel.getPageHeightInches().floatValue() };
		} else {
			// Get the width and height and return it
			final String[] dimensions = pageSize.split(" ");
			final float width = Float.parseFloat(dimensions[0].replace("in", ""));
			final float height = Float.parseFloat(dimensions[1].replace("in", ""));
			return new float[] { isLandscape ? height : width, isLandscape ? width : height };
		}
	}

	protected void regeneratePageSizeStyle(final ReportModelPdf reportModelPdf, final boolean isServer, final double width, final double height) {
		// Removing any earlier style#pageSize first stops repeated calls from leaving several
		// conflicting @page rules in the head.
		doc.head().select("style#pageSize").remove();
		// Add real page size css.
		doc.head().appendElement("style").attr("type", "text/css").attr("id", "pageSize").text(generatePageSizeCSSText(reportModelPdf, isServer, width, height));
	}

	protected String generatePageSizeCSSText(final ReportModelPdf reportModelPdf, final boolean isServer, final double width, final double height) {
		final StringBuilder styles = new StringBuilder();
		if (isServer) {

			// Margins start from the model's strings and are raised only when the report needs a
			// taller header or footer.
			String headerHeightStr = pdfLayoutModel.getHeaderSizeStr();
			String footerHeightStr = pdfLayoutModel.getFooterSizeStr();

			if (reportModelPdf != null) {
				final int headerMinHeight = reportModelPdf.getHeaderFooterMinHeight("HEADER");
				final int footerMinHeight = reportModelPdf.getHeaderFooterMinHeight("FOOTER");
				if (headerMinHeight > 0) {
					if (UtilString.isNullOrEmpty(headerHeightStr)) {
						// Adds 20 px above the minimum. The int sum happens before string
						// concatenation, so a minimum of 40 gives 60 and then "60px".
						headerHeightStr = headerMinHeight + 20 + "px";
					} else if (headerHeightStr.contains("px")) {
						// Only px values are compared; a value such as "1in" is kept as it is, and
						// "12.5px" makes parseInt throw. For example, "50px" with a minimum of 80
						// becomes "100px", while "120px" stays.
						int headerHeight = Integer.parseInt(headerHeightStr.substring(0, headerHeightStr.indexOf("px")));
						if (headerHeight < headerMinHeight) {
							headerHeightStr = headerMinHeight + 20 + "px";
						}
					}
				}
				if (footerMinHeight > 0) {
					if (UtilString.isNullOrEmpty(footerHeightStr)) {
						footerHeightStr = footerMinHeight + 20 + "px";
					} else if (footerHeightStr.contains("px")) {
						int footerHeight = Integer.parseInt(footerHeightStr.substring(0, footerHeightStr.indexOf("px")));
						if (footerHeight < footerMinHeight) {
							footerHeightStr = footerMinHeight + 20 + "px";
						}
					}
				}
			}

			// The margin boxes pull in the running elements leftHeader, centreHeader and the rest.
			// generateCSSText declares those with position: running(...) on the matching div
			// classes, so the names in both places must agree. Width and height are doubles here,
			// so a width of 11 prints as "11.0in".
			styles.append("@page {\n").append("  size: " + width + "in " + height + "in;\n").append("  @top-left { content: element(leftHeader) };\n")
					.append("  @top-center { content: element(centreHeader) };\n").append("  @top-right { content: element(rightHeader) };\n")
					.append("  @bottom-left { content: element(leftFooter) };\n").append("  @bottom-center { content: element(centreFooter) };\n")
					.append("  @bottom-right { content: element(rightFooter) };\n");
			if (!UtilString.isNullOrEmpty(headerHeightStr)) {
				styles.append("  margin-top: ").append(headerHeightStr).append(";\n");
			}
			if (!UtilString.isNullOrEmpty(footerHeightStr)) {
				styles.append("  margin-bottom: ").append(footerHeightStr).append(";\n");
			}
			styles.append("}\n");
		} else {
			// Client mode ignores the model, width and height. The default page is A4 landscape,
			// and the named page "port" gives A4 portrait.
			styles.append("@page {\n").append("  size: A4 landscape;\n").append("}\n").append("@page port {\n").append("  size: A4 portrait;\n").append("}\n");
		}
		return styles.toString();
	}

	protected String generateCSSText(final String preparedCSS, final boolean isServer) {
		final StringBuilder buf = new StringBuilder();
		if (isServer) {
			// Only the class for the model's orientation gets page rules in server mode; the other
			// class gets none.
			String nonDefaultPageClass = "portPage";
			if (pdfLayoutModel.isLandscape()) {
				nonDefaultPageClass = "landscapePage";
			}

			// Page class for the configured orientation
			buf.append("." + nonDefaultPageClass + " { page-break-before:avoid; page-break-after: always; }\n");
			buf.append(".pdfPageBreak { page-break-after:always; }\n");
			buf.append(".pdfPageBreakBefore { page-break-before:always; }\n");
			buf.append("hr.printpagebreak { border: 0px; page-break-before: always; }\n");

			// Header/Footer css
			final String headerCSS = pdfLayoutModel.getHeaderCss();
			final String footerCSS = pdfLayoutModel.getFooterCss();
			// The model's header and footer CSS is inserted after the fixed declarations. Because
			// later declarations in a rule win, it can override the text-align set here.
			buf.append("div.leftHeader { text-align: left; position: running(leftHeader); " + headerCSS + " }\n");
			buf.append("div.centreHeader { text-align: center; position: running(centreHeader); " + headerCSS + " }\n");
			buf.append("div.rightHeader { text-align: right; position: running(rightHeader); " + headerCSS + " }\n");
			buf.append("div.leftFooter { text-align: left; position: running(leftFooter); " + footerCSS + " }\n");
			buf.append("div.centreFooter { text-align: center; position: running(centreFooter); " + footerCSS + " }\n");
			buf.append("div.rightFooter { text-align: right; position: running(rightFooter); " + footerCSS + " }\n");

			// Standard CSS classes.
			buf.append(getStandardYellowfinStyles(pdfLayoutModel.getFontNames()));
			buf.append("#pagenumber:before { content: counter(page); }\n");
			buf.append("img { page-break-inside: avoid; }\n");
			buf.append(".avoidPageBreak { page-break-inside: avoid; }\n");

			// PDF Font override
			if (pdfLayoutModel.getPdfOverrideFont() != null) {
				buf.append("*{font-family: " + pdfLayoutModel.getPdfOverrideFont().getFontName() + " !important;}\n");
			}
		} else {
			buf.append("@page { size:A4 landscape; } @page port{ size:A4 portrait; } \n");
			buf.append(" .landscapePage { page-break-before:avoid; page-break-after:always; } \n");
			buf.append(" .portPage { page-break-after: always; }\n");
			// no break after the last page, which would leave an empty page at the end
			buf.append(" .landscapePage:last-child, .portPage:last-child { page-break-after: auto; }\n");
			buf.append(" p{ margin:0; padding:0; } \n");
			buf.append(getStandardYellowfinStyles(pdfLayoutModel.getFontNames()));

			// PDF Font override
			if (pdfLayoutModel.getPdfOverrideFont() != null) {
				buf.append("*{font-family: " + pdfLayoutModel.getPdfOverrideFont().getFontName() + " !important;}\n");
			}
		}
		// Caller CSS goes last, so at equal specificity its rules override the defaults above.
		buf.append(preparedCSS);
		return buf.toString();
	}

	/**
	 * Titles use the weighted face only when its full name, such as "Source Sans Pro Semibold" or
	 * "Arial Bold", is in usedFonts. Every other class uses the plain family.
	 */
	protected String getStandardYellowfinStyles(final Set<String> usedFonts) {
		final StringBuilder buf = new StringBuilder();
		buf.append(".i4ruler { BORDER-RIGHT: 0px; BORDER-TOP: 0px; BACKGROUND: #008BD0; BORDER-LEFT: 0px; WIDTH: 100%; BORDER-BOTTOM: 0px; HEIGHT: 1px; }\n");
		buf.append(".i4imgbox { BORDER-RIGHT: #c0c0c0 2px solid; BORDER-TOP: #c0c0c0 2px solid; BORDER-LEFT: #c0c0c0 2px solid; BORDER-BOTTOM: #c0c0c0 2px solid; BACKGROUND-COLOR: #eeeeee; }\n");
		// Fall back to Arial when the preferred font is not available
		String preferredFont = "Source Sans Pro";
		String fontWeight = " Semibold";

		// If "Source Sans Pro" is not in the set, the styles switch to Arial, with Bold as the
		// title weight.
		if (!usedFonts.contains(preferredFont)) {
			preferredFont = "Arial";
			fontWeight = " Bold";
		} else if (!usedFonts.contains(preferredFont)) {
			preferredFont = "Verdana";
			fontWeight = " Bold";
		}
		if (usedFonts.contains(preferredFont + fontWeight)) {
			buf.append(".i4bodytitle { FONT-SIZE: 15px; COLOR: #009eec; LINE-HEIGHT: 18px; FONT-FAMILY: " + preferredFont + fontWeight + "; }\n");
			buf.append(".i4tabletitle { FONT-SIZE: 14px; COLOR: #ffffff; FONT-FAMILY: " + preferredFont + fontWeight
					+ "; BACKGROUND-COLOR: #009EEC; line-height:20px; }\n");
		} else {
			buf.append(".i4bodytitle { FONT-SIZE: 15px; COLOR: #009eec; LINE-HEIGHT: 18px; FONT-FAMILY: " + preferredFont + "; }\n");
			buf.append(".i4tabletitle { FONT-SIZE: 14px; COLOR: #ffffff; FONT-FAMILY: " + preferredFont + "; BACKGROUND-COLOR: #009EEC; line-height:20px; }\n");
		}
		buf.append(".i4bodytext { FONT-SIZE: 14px; COLOR: #000000; LINE-HEIGHT: 15px; FONT-FAMILY: " + preferredFont + "; }\n");
		buf.append(".i4tabledata { BORDER-RIGHT: #ffffff 0px solid; BORDER-TOP: #ffffff 0px solid; FONT-SIZE: 12px; BORDER-LEFT: #ffffff 0px solid; BORDER-BOTTOM: #e7e7e7 1px solid; FONT-FAMILY: "
				+ preferredFont + "; }\n");
		buf.append(".i4tabledataedit { FONT-SIZE: 14px; FONT-FAMILY: " + preferredFont + "; BACKGROUND-COLOR: #F7F7F7; }\n");
		buf.append(".i4tabledatagrey { BORDER: 0px; FONT-SIZE: 12px; FONT-FAMILY: " + preferredFont + "; BACKGROUND-COLOR: #f7f7f7; BORDER-BOTTOM: #999999 1px solid; }\n");
		buf.append(".i4tabledata_variant { FONT-SIZE: 11px; FONT-FAMILY: " + preferredFont + "; BACKGROUND-COLOR: #f7f7f7; }\n");

		// Class for empty report messages and errors
		buf.append(".largeGreyErrorText { font-family: " + preferredFont + "; font-size: 18px; color: #999999; }");
		buf.append(".errorContainer { height: 100%; width: 500px; text-align: center; vertical-align: center; overflow: hidden; padding-left: 20px; padding-top: 20px; }");
		buf.append(".largeGreyErrorImage { float: left; }");
		return buf.toString();
	}

	/*
	 * Adds each configured non-CJK font to the iText PDF renderer's resolver.
	 */
	protected void setupFonts(final PdfLayoutModel pdfLayoutModel, final ITextRenderer renderer) {
		// Reads the parameter, not the pdfLayoutModel field, so the caller decides which layout's
		// fonts are registered.
		final Set<FontObject> usedFonts = pdfLayoutModel.getFontSet();
		for (final FontObject font : usedFonts) {
			final Map<String, String> locations = font.getFileSystemLocations();
			// CJK fonts are skipped and never registered with the renderer.
			if (font.isCjkFont()) {
				continue;
			}
			for (final String fontFile : locations.keySet()) {
				try {
					// File fonts are registered without embedding; all other fonts are embedded in
					// the PDF.
					boolean embedFont = true;
					if (font.isFileFont()) {
						embedFont = false;
					}
					// Identity-H registers the font with Unicode horizontal encoding, so text is
					// not limited to a single-byte code page.
					renderer.getFontResolver().addFont(locations.get(fontFile), "Identity-H", embedFont);
				} catch (final Exception e) {
					// A failure on one file is logged and the loop carries on, so one bad font
					// does not stop the others from loading.
					logger.warn("Unable to load font " + fontFile + " from location : " + locations.get(fontFile));
					logger.warn(e.getMessage());
				}
			}
		}
	}

}
