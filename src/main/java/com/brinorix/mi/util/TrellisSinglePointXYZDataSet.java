/*
 * Marks a JFreeChart DefaultXYZDataset as a trellis panel and adds no behaviour; series go in
 * through addSeries.
 */
package com.brinorix.mi.util;

import org.jfree.data.xy.DefaultXYZDataset;

/**
 * The data of one scatter panel of a trellis chart: a series per entity, each point an x, y and
 * size (z) value.
 */
public class TrellisSinglePointXYZDataSet extends DefaultXYZDataset implements SubTrellisData
{
	private static final long serialVersionUID = 1L;
}
