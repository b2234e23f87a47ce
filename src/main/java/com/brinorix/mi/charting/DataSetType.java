/*
 * Names the four shapes of data a chart can be built from.
 */
package com.brinorix.mi.charting;

/**
 * The kind of data a chart is drawn from: values per category, values over time, x/y points,
 * or values per geographic area of a map (no chart type of this application draws a map).
 */
public enum DataSetType {
	CATEGORY,
	TIMESERIES,
	XY,
	GISMAP
}
