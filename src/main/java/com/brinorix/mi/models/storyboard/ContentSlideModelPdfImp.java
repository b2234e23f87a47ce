/*
 * Builds the HTML fragments and pixel sizes that the PDF template needs for a content slide.
 * Whether the slide has a report context decides what goes where. With a context, the left part is
 * the rendered report and the right part is the joined component HTML. Without one, the components
 * move to the left and the right is null. The layout type string then changes only the widths, the
 * heights and the spacer between the parts. Any type other than HALVES or TOPBOTTOM gets the whole
 * content area for the left part.
 */
package com.brinorix.mi.models.storyboard;

import com.brinorix.mi.models.PdfLayoutModel;
import com.brinorix.mi.util.SlideComponentObject;
import com.brinorix.mi.util.SlideObject;
import com.brinorix.mi.util.StoryboardObject;
import com.brinorix.report.ReportContext;
import com.brinorix.report.render.PlainHtmlReport;

/**
 * A content, quote or associated content slide of a storyboard's PDF: below its title and
 * subtitle (for a quote, the quote and who it is by), the content area holds on the left the
 * HTML of the slide's report and on the right the HTML of the slide's components; a slide with no
 * report shows its components on the left. The layout type shares the area: FULL (the left part
 * only), HALVES (side by side) or TOPBOTTOM (one above the other).
 */
public class ContentSlideModelPdfImp extends AbstractSlideModelPdf {

	/**
	 * Subtracts the 30px horizontal padding on each side, matching getSlideContentCss: 880 - 60 =
	 * 820px.
	 */
	private static final int CONTENT_WIDTH = SLIDE_WIDTH - 60;
	/**
	 * Reserves 130px for the title and subtitle above the content, leaving 495 - 130 = 365px.
	 */
	private static final int CONTENT_HEIGHT = SLIDE_HEIGHT - 130;
	private static final int GAP = 20;

	/**
	 * @param pdfLayoutModel - the PDF's layout; the slide is drawn at its own size, so it is not
	 *        read
	 */
	public ContentSlideModelPdfImp(StoryboardObject storyboard, SlideObject slide, String overrideFontName, PdfLayoutModel pdfLayoutModel) {
		// pdfLayoutModel is accepted but never stored.
		super(storyboard, slide, overrideFontName);
	}

	/** The context the slide's report was run in, null when the slide shows none */
	public ReportContext getContext() {
		return slide.getReportContext();
	}

	/** The report the slide shows */
	public Integer getContentId() {
		return getSlideBean().getContentId();
	}

	/** The style of the report's HTML, null when the slide shows no report */
	public String getReportCSS() {
		// Uses the same null test as getLeftHtml, so report CSS is offered only when a report is
		// actually rendered.
		return (getContext() == null) ? null : PlainHtmlReport.getCss();
	}

	/** The slide's content drawn as an image: content is written as HTML, so none */
	public byte[] getContentImageData() {
		return null;
	}

	public String getTitleCellCss() {
		// The italic rule is appended after the base CSS, including fontCss, so it comes last in
		// the style string.
		return "QUOTE".equals(getSlideBean().getSlideTypeCode()) ? super.getTitleCellCss() + "font-style: italic;" : super.getTitleCellCss();
	}

	public String getQuoteAttribute() {
		return getSlideBean().getQuoteAttribute();
	}

	public String getQuoteAttributeCellCss() {
		return "position: relative; z-index: 10; padding: 10px 30px; text-align: right; font-size: 18px; color: #666666; " + fontCss;
	}

	public String getSlideContentCss() {
		return "position: relative; z-index: 10; padding: 10px 30px 0px 30px; " + fontCss;
	}

	private String getComponentsHtml() {
		StringBuilder html = new StringBuilder();
		// Components come back untyped and are cast one by one. Null component HTML is skipped.
		for (Object component : slide.getSlideComponentsAsList()) {
			String componentHtml = ((SlideComponentObject) component).getComponentHtml();
			html.append(componentHtml == null ? "" : componentHtml);
		}
		// Returns null rather than an empty string when no component gave any HTML. That matches
		// the null that getRightHtml returns when there is no report.
		return (html.length() == 0) ? null : html.toString();
	}

	public String getLeftHtml() {
		// The report is rendered anew on every call, so reading this twice renders it twice.
		return (getContext() == null) ? getComponentsHtml() : PlainHtmlReport.render(getContext().getReport()).outerHtml();
	}

	public String getRightHtml() {
		return (getContext() == null) ? null : getComponentsHtml();
	}

	/** What separates the two parts: a gap below the top part, nothing between halves (they float apart) */
	public String getContentPaddingHtml() {
		// Compared against the layout type string exactly; any other value gives no spacer.
		return "TOPBOTTOM".equals(slide.getSlideLayoutType()) ? "<div style=\"height: " + GAP + "px;\"></div>" : "";
	}

	public int getLeftWidth() {
		// HALVES gives (820 - 20) / 2 = 400px per part. FULL and TOPBOTTOM use the whole 820px.
		return "HALVES".equals(slide.getSlideLayoutType()) ? (CONTENT_WIDTH - GAP) / 2 : CONTENT_WIDTH;
	}

	public int getRightWidth() {
		// Always equal to the left width, so both parts have the same width.
		return getLeftWidth();
	}

	public int getLeftHeight() {
		// TOPBOTTOM gives (365 - 20) / 2 = 172px per part, as integer division drops the half
		// pixel. Otherwise the full 365px.
		return "TOPBOTTOM".equals(slide.getSlideLayoutType()) ? (CONTENT_HEIGHT - GAP) / 2 : CONTENT_HEIGHT;
	}

	public int getRightHeight() {
		return getLeftHeight();
	}
}
