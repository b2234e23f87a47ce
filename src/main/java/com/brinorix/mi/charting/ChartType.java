/*
 * Lists four chart kinds and maps each one to its data set type: LINE to TIMESERIES, SCATTER to
 * XY, and everything else to CATEGORY.
 */
package com.brinorix.mi.charting;

/**
 * The kinds of chart a report chart, or each panel of a trellis chart, is drawn as.
 */
public enum ChartType {
	HORIZONTALBAR,
	VERTICALBAR,
	LINE,
	SCATTER;

	/**
	 * @return the kind of data the chart type is drawn from
	 */
	public DataSetType getDataSetType() {
		if (this == LINE) return DataSetType.TIMESERIES;
		return (this == SCATTER) ? DataSetType.XY : DataSetType.CATEGORY;
	}
}
