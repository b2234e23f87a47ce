/*
 * STAND-IN: for the chart engine's builder of the data set of one series at a time unit (values
 * of the series column grouped by the x column at that unit, with the series' aggregation). This
 * stand-in keeps the series' values and gives their total, which the series preview shows; it
 * groups nothing.
 */
package com.brinorix.mi.charting;

import com.brinorix.report.result.ReportDataValue;

import java.math.BigDecimal;

/**
 * Stand-in for the data set of one series of a chart: the total of its values.
 */
public class GranularDatasetCreator {

	private final Object[][] data;
	private final int seriesColumn;

	/**
	 * @param data - the report's rows
	 * @param xColumn - the column of the chart's x axis
	 * @param seriesColumn - the column of the series
	 * @param unit - the time unit of the x axis
	 * @param groupFunction - the aggregation of the series
	 */
	public GranularDatasetCreator(Object[][] data, int xColumn, int seriesColumn, String unit, String groupFunction) {
		// In this stub xColumn, unit and groupFunction are ignored, whereas the chart engine
		// groups the series by the x column at that unit.
		this.data = data;
		this.seriesColumn = seriesColumn;
	}

	/** The total of the series' numeric values */
	public BigDecimal getTotal() {
		BigDecimal total = BigDecimal.ZERO;
		for (Object[] row : data) {
			Object value = row[seriesColumn];
			if (value instanceof ReportDataValue) value = ((ReportDataValue) value).getRawValue();
			if (value instanceof Number) total = total.add(new BigDecimal(value.toString()));
		}
		return total;
	}
}
