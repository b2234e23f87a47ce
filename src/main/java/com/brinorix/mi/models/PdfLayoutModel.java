/*
 * Gathers the read-only answers a PDF writer needs about the layout of one report or storyboard.
 * Each answer is in the unit its comment names: inches for the page, pixel strings for header and
 * footer heights, and pixel integers for widths. Page width and height already account for
 * orientation. getFontNames is defined in terms of getFontSet, so implementations keep the two
 * consistent.
 */
package com.brinorix.mi.models;

import com.brinorix.mi.util.FontObject;

import java.util.Set;

/**
 * How a report or storyboard is laid out in a PDF: its page, running header and footer,
 * co-displayed reports, fonts, scaling and protection.
 */
public interface PdfLayoutModel {

	/** A named size (A4, A3, A5, B5, LETTER, LEGAL ...) or "<width>in <height>in" */
	String getPageSize();

	/**
	 * True for a landscape page; the inch getters then return the portrait width and height
	 * swapped.
	 */
	boolean isLandscape();

	/** The page width in inches, turned for landscape */
	Double getPageWidthInches();

	/** The page height in inches, turned for landscape */
	Double getPageHeightInches();

	/** The height of the running header ("<n>px"), empty for none */
	String getHeaderSizeStr();

	/** The height of the running footer ("<n>px"), empty for none */
	String getFooterSizeStr();

	/** CSS declarations (no braces) for the header cells */
	String getHeaderCss();

	/** CSS declarations (no braces) for the footer cells */
	String getFooterCss();

	/** The names of the fonts of getFontSet() */
	Set<String> getFontNames();

	/** The fonts the PDF may use, besides the built-in ones */
	Set<FontObject> getFontSet();

	/** The font all text is written in, null to keep the fonts of the styles */
	FontObject getPdfOverrideFont();

	/** Whether each co-displayed report starts a page */
	boolean isCodisplayPageBreak();

	/** Whether each section of a report starts a page */
	boolean isSectionPageBreak();

	/** The widest the report beside right co-displays may be (px), null for no limit */
	Integer getCodisplayLeftMaxSize();

	/** The widest the right co-displays may be (px), null for no limit */
	Integer getCodisplayRightMaxSize();

	/** The width the content was last measured at (px), 0 when not known */
	Integer getContentWidth();

	/** Whether content wider than the page is laid out on a larger page and shrunk onto it */
	boolean isScaleToFit();

	/** Whether the PDF is to be protected by a password */
	boolean isSecurePdf();

	/** Whether protection by a password is possible: an owner password is set */
	boolean isAllowPasswordProtection();

	/** The owner password of a protected PDF */
	String getPdfPassword();
}
