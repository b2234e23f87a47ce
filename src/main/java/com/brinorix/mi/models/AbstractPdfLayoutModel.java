/*
 * Answers the PdfLayoutModel questions from text settings that a subclass holds by code. The
 * private value method is the one path for every setting: it takes the subclass value when that is
 * non-null, else, for settings that have one, the organisation parameter read through OrgCache for
 * ipOrg. Small helpers turn that text into booleans, integers or pixel strings, and the page size
 * is resolved to a canonical name and then to inches. Nothing is kept between calls, so each
 * getter reads the settings again.
 */
package com.brinorix.mi.models;

import com.brinorix.mi.util.FontObject;
import com.brinorix.util.OrgCache;
import com.brinorix.util.UtilInteger;
import com.brinorix.util.UtilString;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * A PDF layout from settings by code (PAGESIZE, ORIENTATION, HEADERSIZE, FOOTERSIZE, HEADERCSS,
 * FOOTERCSS, PAGEBREAK, CODISPLAYPAGEBREAK, CODISPLAYLEFTMAXSIZE, CODISPLAYRIGHTMAXSIZE,
 * CONTENTWIDTH, SCALETOFIT, SECUREPDF, PASSWORD). A setting the subclass does not hold falls back
 * to the organisation's parameter (PDFDEFAULTPAGESIZE, PDFDEFAULTPAGEORIENTATION,
 * PDFDEFAULTHEADERSIZE, PDFDEFAULTFOOTERSIZE, PDFDEFAULTPAGEBREAK, PDFDEFAULTCODISPLAYPAGEBREAK,
 * PDFDEFAULTSCALETOFIT, PDFSECUREDEFAULTPASSWORD). No font files are configured, so the PDF uses
 * the built-in fonts.
 */
public abstract class AbstractPdfLayoutModel implements PdfLayoutModel {

	private static final Logger logger = Logger.getLogger(AbstractPdfLayoutModel.class.getName());

	/** Named page sizes in inches, portrait */
	private static final String[] SIZES = { "A3", "11.69 16.54", "A4", "8.27 11.69", "A5", "5.83 8.27", "B4", "9.84 13.9",
			"B5", "6.93 9.84", "LETTER", "8.5 11", "LEGAL", "8.5 14" };

	/**
	 * Used only to read organisation parameters when a setting falls back.
	 */
	private final Integer ipOrg;

	/**
	 * @param ipOrg - the organisation whose parameters give the defaults
	 */
	protected AbstractPdfLayoutModel(Integer ipOrg) {
		this.ipOrg = ipOrg;
	}

	/** The value of a setting, null when it is not set here */
	protected abstract String getFormatValue(String code);

	/** Keeps the value of a setting (CONTENTWIDTH when the content was measured) */
	public abstract void saveFormatValue(String code, String value);

	/**
	 * An empty string from the subclass is not null, so it is kept and does not fall back. A
	 * failure reading the organisation parameter is logged and leaves null, so the setting reads
	 * as unset.
	 */
	private String value(String code, String orgParameter) {
		String value = getFormatValue(code);
		if (value == null && orgParameter != null) {
			try {
				value = OrgCache.getInstance().getOrgParm(ipOrg, orgParameter);
			} catch (Exception e) {
				logger.error("Parameter " + orgParameter + " not read: " + e);
			}
		}
		return value;
	}

	private boolean flag(String code, String orgParameter) {
		// parseBoolean gives true only for "true" in any case; unset, null or any other text gives
		// false.
		return Boolean.parseBoolean(value(code, orgParameter));
	}

	private Integer number(String code) {
		// Only the subclass value counts here, since no organisation parameter is passed, and null
		// is given as the default.
		return UtilInteger.TryParse(value(code, null), null);
	}

	public String getPageSize() {
		String size = value("PAGESIZE", "PDFDEFAULTPAGESIZE");
		if (UtilString.isNullOrEmpty(size)) {
			return "A4";
		}
		// SIZES holds name and inch pairs laid out flat, so the loop steps by 2. Names match
		// ignoring case and blanks and come back in the table's form, so " letter " gives
		// "LETTER". Any other text, such as "10in 12in", comes back trimmed.
		for (int i = 0; i < SIZES.length; i += 2) {
			if (SIZES[i].equalsIgnoreCase(size.trim())) {
				return SIZES[i];
			}
		}
		return size.trim();
	}

	public boolean isLandscape() {
		return "LANDSCAPE".equalsIgnoreCase(value("ORIENTATION", "PDFDEFAULTPAGEORIENTATION"));
	}

	/** Width and height in inches, portrait: a named size, else "<w>in <h>in"; A4 when unknown */
	private double[] portraitSize() {
		String size = getPageSize();
		for (int i = 0; i < SIZES.length; i += 2) {
			if (SIZES[i].equals(size)) {
				size = SIZES[i + 1];
			}
		}
		// Removes every "in" and splits on blanks, so "10in 12in" gives 10 and 12. A single number
		// indexes past the array, and non-numeric text fails to parse; both are RuntimeExceptions
		// and give A4.
		String[] parts = size.replace("in", "").trim().split("\\s+");
		try {
			return new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) };
		} catch (RuntimeException e) {
			return new double[] { 8.27, 11.69 };
		}
	}

	public Double getPageWidthInches() {
		double[] size = portraitSize();
		// Landscape swaps the portrait pair, so A4 landscape is 11.69 wide and 8.27 high.
		return Double.valueOf(isLandscape() ? size[1] : size[0]);
	}

	public Double getPageHeightInches() {
		double[] size = portraitSize();
		return Double.valueOf(isLandscape() ? size[0] : size[1]);
	}

	private String pixels(String code, String orgParameter) {
		// A whole number such as "120" becomes "120px"; unset or non-numeric text gives the empty
		// string.
		Integer height = UtilInteger.TryParse(value(code, orgParameter), null);
		return (height == null) ? "" : height + "px";
	}

	public String getHeaderSizeStr() {
		return pixels("HEADERSIZE", "PDFDEFAULTHEADERSIZE");
	}

	public String getFooterSizeStr() {
		return pixels("FOOTERSIZE", "PDFDEFAULTFOOTERSIZE");
	}

	public String getHeaderCss() {
		String css = value("HEADERCSS", null);
		return (css == null) ? "" : css;
	}

	public String getFooterCss() {
		String css = value("FOOTERCSS", null);
		return (css == null) ? "" : css;
	}

	public Set<String> getFontNames() {
		Set<String> names = new LinkedHashSet<String>();
		// The LinkedHashSet keeps the fonts' order and drops repeated names. With the empty
		// getFontSet here, the result is empty unless a subclass overrides it.
		for (FontObject font : getFontSet()) {
			names.add(font.getFontName());
		}
		return names;
	}

	public Set<FontObject> getFontSet() {
		return Collections.emptySet();
	}

	public FontObject getPdfOverrideFont() {
		return null;
	}

	public boolean isCodisplayPageBreak() {
		return flag("CODISPLAYPAGEBREAK", "PDFDEFAULTCODISPLAYPAGEBREAK");
	}

	public boolean isSectionPageBreak() {
		return flag("PAGEBREAK", "PDFDEFAULTPAGEBREAK");
	}

	public Integer getCodisplayLeftMaxSize() {
		return number("CODISPLAYLEFTMAXSIZE");
	}

	public Integer getCodisplayRightMaxSize() {
		return number("CODISPLAYRIGHTMAXSIZE");
	}

	public Integer getContentWidth() {
		Integer width = number("CONTENTWIDTH");
		// An unset or unparsable width becomes 0.
		return (width == null) ? Integer.valueOf(0) : width;
	}

	public boolean isScaleToFit() {
		return flag("SCALETOFIT", "PDFDEFAULTSCALETOFIT");
	}

	public boolean isSecurePdf() {
		// No organisation fallback here: only the subclass setting can turn protection on.
		return flag("SECUREPDF", null);
	}

	public boolean isAllowPasswordProtection() {
		// Checks the password after its organisation fallback, so an organisation default password
		// allows protection even when PASSWORD is unset.
		return !UtilString.isNullOrEmpty(getPdfPassword());
	}

	public String getPdfPassword() {
		return value("PASSWORD", "PDFSECUREDEFAULTPASSWORD");
	}
}
