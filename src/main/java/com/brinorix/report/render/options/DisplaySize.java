/*
 * Wraps an immutable length in pixels; ReportSizeInfo uses it for default chart sizes.
 */
package com.brinorix.report.render.options;

/**
 * A length on the screen.
 */
public class DisplaySize {

	private final int pixelValue;

	public DisplaySize(int pixelValue) {
		this.pixelValue = pixelValue;
	}

	/** The length in pixels */
	public int getPixelValue() {
		return pixelValue;
	}
}
