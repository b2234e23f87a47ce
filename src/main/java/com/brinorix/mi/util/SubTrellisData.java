package com.brinorix.mi.util;

/**
 * The data of one panel of a trellis chart. Each kind of panel chart has its own dataset class:
 * TrellisSubCategoryDataset (bars), TrellisTimeSeriesCollection (lines),
 * TrellisSinglePointXYZDataSet (scatter).
 */
public interface SubTrellisData
{
}
