/*
 * A JFreeChart TimeSeriesCollection marked as a trellis panel, adding nothing; series go in
 * through addSeries.
 */
package com.brinorix.mi.util;

import org.jfree.data.time.TimeSeriesCollection;

/**
 * The data of one line panel of a trellis chart: one time series per line.
 */
public class TrellisTimeSeriesCollection extends TimeSeriesCollection implements SubTrellisData
{
	private static final long serialVersionUID = 1L;
}
