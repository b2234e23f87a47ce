package com.brinorix.mi.charting;

/**
 * The kinds of chart a report chart, or each panel of a trellis chart, is drawn as.
 */
public enum ChartType {
	HORIZONTALBAR,
	VERTICALBAR,
	LINE,
	SCATTER
}
