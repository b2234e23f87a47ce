/*
 * A JFreeChart DefaultCategoryDataset marked as a trellis panel with no behaviour of its own;
 * values go in through addValue or setValue.
 */
package com.brinorix.mi.util;

import org.jfree.data.category.DefaultCategoryDataset;

/**
 * The data of one bar panel of a trellis chart: a value per series (row key) and category
 * (column key).
 */
public class TrellisSubCategoryDataset extends DefaultCategoryDataset implements SubTrellisData
{
	private static final long serialVersionUID = 1L;
}
