/*
 * Holds the row and column chart fields shared by every panel, plus an ordered list of per-panel
 * datasets of the SubTrellisData types. getDataSets returns the live list, so callers add panels
 * in the order they are shown.
 */
package com.brinorix.mi.util;

import com.brinorix.mi.data.ChartFieldBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jfree.data.general.AbstractDataset;

/**
 * The data of a trellis chart: one dataset per panel, all drawn against the same row field and
 * column field.
 */
public class TrellisDataset extends AbstractDataset
{
	private static final long serialVersionUID = 1L;

	private final ChartFieldBean rowFieldCfb;
	private final ChartFieldBean colFieldCfb;
	/**
	 * An ArrayList, so iteration follows insertion order.
	 */
	private final List<SubTrellisData> dataSets = new ArrayList<SubTrellisData>();

	public TrellisDataset(ChartFieldBean rowFieldCfb, ChartFieldBean colFieldCfb)
	{
		this.rowFieldCfb = rowFieldCfb;
		this.colFieldCfb = colFieldCfb;
	}

	public ChartFieldBean getRowFieldCfb()
	{
		return rowFieldCfb;
	}

	public ChartFieldBean getColFieldCfb()
	{
		return colFieldCfb;
	}

	/**
	 * @return the panels' datasets, in order; add to the collection to add a panel
	 */
	public Collection<SubTrellisData> getDataSets()
	{
		return dataSets;
	}
}
