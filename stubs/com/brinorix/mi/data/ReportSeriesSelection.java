/*
 * STAND-IN: for the series selection of a report's charts: which series a chart lets the user
 * choose among, and with which control. It belongs to chart drawing, which is not rebuilt, so no
 * chart offers a series selection.
 */
package com.brinorix.mi.data;

/**
 * Stand-in for the series selection of charts: there is none.
 */
public class ReportSeriesSelection {

	private ReportSeriesSelection() {
	}

	public static SeriesSelectionInfo getSeriesSelectionInfo(ReportWrapperBean report, Integer chartId) {
		// Null for every chart here, so no chart offers a series selection.
		return null;
	}

	public static SeriesSelectionInfo getGISSeriesSelectionInfo(ReportWrapperBean report, Integer chartId, String displayTemplate) {
		return null;
	}
}
