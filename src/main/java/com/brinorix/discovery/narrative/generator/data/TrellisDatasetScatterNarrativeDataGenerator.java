/*
 * Builds narrative phrases for trellis charts whose sub-charts are scatter plots. runGenerator
 * sets the row and column formatters, assembles one description from the x and y titles, the
 * colour and size fields and the series names, and adds a single reason phrase. It then scans each
 * single-point XYZ sub-dataset for the smallest and largest x and y values and adds two range
 * phrases for that sub-dataset. X values are formatted with the column formatter and y values with
 * the row formatter.
 */
package com.brinorix.discovery.narrative.generator.data;

import com.brinorix.discovery.narrative.generator.NarrativePhraseContext;
import com.brinorix.discovery.narrative.generator.phrase.DescriptionPhraseGenerator;
import com.brinorix.discovery.narrative.generator.phrase.RangePhraseGenerator;
import com.brinorix.mi.charting.ChartType;
import com.brinorix.mi.charting.ChartUtil;
import com.brinorix.mi.data.ChartFieldBean;
import com.brinorix.mi.util.DataFormatter;
import com.brinorix.mi.util.SubTrellisData;
import com.brinorix.mi.util.TrellisDataset;
import com.brinorix.mi.util.TrellisSinglePointXYZDataSet;

import java.util.Collection;

import org.jfree.data.general.Dataset;

public class TrellisDatasetScatterNarrativeDataGenerator extends NarrativeDataGenerator
{
	private DataFormatter dataFormatter = null;
	public TrellisDatasetScatterNarrativeDataGenerator(NarrativePhraseContext ctx)
	{
		super(ctx);
	}

	@Override
	public void runGenerator()
	{
		Dataset chartDataSet = ctx.getChartDataSet();
		if (chartDataSet instanceof TrellisDataset)
		{
			TrellisDataset td = (TrellisDataset) chartDataSet;
			ChartFieldBean rowCfb = td.getRowFieldCfb();
			ChartFieldBean colCfb = td.getColFieldCfb();
			// Later steps rely on these two formatters: y values use the row format and x values
			// use the column format.
			setRowFormatFromChartFieldBean(rowCfb);
			setColumnFormatFromChartFieldBean(colCfb);
			// The measure flags come from the first bean of each trellis list, so get(0) throws if
			// either list is empty.
			ChartFieldBean xBean = ctx.trellisRowFieldBeans.get(0);
			ChartFieldBean yBean = ctx.trellisColumnFieldBeans.get(0);
			boolean isRowMeasure = xBean.isFieldMeasure(ctx.getRwb());
			boolean isColMeasure = yBean.isFieldMeasure(ctx.getRwb());
			String xTitle = ctx.getFieldTitle(td.getColFieldCfb());
			String yTitle = ctx.getFieldTitle(td.getRowFieldCfb());
			DescriptionPhraseGenerator descGen = new DescriptionPhraseGenerator(ctx)
					.addMetric(yTitle)
					.addMetric(xTitle)
					.setIsRowMetric(isRowMeasure)
					.setIsColumnMetric(isColMeasure);
			
			if (!ctx.getTrellisColourFieldBeans().isEmpty())
			{
				for (ChartFieldBean cfb : ctx.getTrellisColourFieldBeans())
				{
					// A measure colour field adds a colour metric. A non-measure one sets the
					// dimension plural, so when there are several, the last one wins.
					if (cfb.isFieldMeasure(ctx.getRwb()))
					{
						descGen.addMetricColour(ctx.getFieldTitle(cfb));
					}
					else
					{
						descGen.setDimensionPlural(ctx.getReportFieldPluralWithChartBean(cfb));
					}
				}
			}
			
			if (!ctx.getTrellisSizeFieldBeans().isEmpty())
			{
				for (ChartFieldBean cfb : ctx.getTrellisSizeFieldBeans())
				{
					// Every size field is added as a size metric, whatever its measure flag.
					descGen.addMetricSize(ctx.getFieldTitle(cfb));
				}
			}
			addPhraseGenerator(descGen);
			// Exactly one reason phrase is added. A regression summary takes precedence, then set
			// analysis, and otherwise a plain metric comparison is used.
			if(ctx.getRegressionSummary() != null){
				addReasonPhraseGenerator();
			}else if(hasSetAnalysis){
				addComparisonReasonPhraseGenerator();
			}else{
				addMetricComparisonReasonPhraseGenerator();
			}		
			
			Collection<SubTrellisData> dssc = td.getDataSets();
			for (SubTrellisData std : dssc)
			{
				if (std instanceof TrellisSinglePointXYZDataSet)
				{
					// Declared for each sub-dataset, so its range phrases cover its own points.
					Number xMaxValue = null;
					Number xMinValue = null;
					String maxXSeries = null;
					String minXSeries = null;
					Number yMaxValue = null;
					Number yMinValue = null;
					String maxYSeries = null;
					String minYSeries = null;

					TrellisSinglePointXYZDataSet sac = (TrellisSinglePointXYZDataSet) std;
					String xTitle2 = ctx.getFieldTitle(ctx.getTrellisRowFieldBeans().get(0));
					Integer seriesCount = sac.getSeriesCount();
					for (int series = 0; series < sac.getSeriesCount(); series++)
					{
						String seriesName = sac.getSeriesKey(series).toString();
						// Series names from every sub-dataset are added to the one description
						// generator registered above.
						descGen.addSeries(seriesName);
						for (int point = 0; point < sac.getItemCount(series); point++)
						{
							Number xValue = sac.getX(series, point);
							Number yValue = sac.getY(series, point);
							
							String xSeries = sac.getSeriesKey(series).toString();
							String ySeries = sac.getSeriesKey(series).toString();

							// The comparisons are strict, so on a tie the series seen first is
							// kept. For example, x values 3, 7 and 5 in series A, B and C give a
							// minimum of 3 from A and a maximum of 7 from B.
							if (xMinValue == null)
							{
								xMinValue = xValue;
								minXSeries = xSeries;
							} else if (compareNumbers(xValue, xMinValue) < 0)
							{
								xMinValue = xValue;
								minXSeries = xSeries;
							}

							if (xMaxValue == null)
							{
								xMaxValue = xValue;
								maxXSeries = xSeries;
							} else if (compareNumbers(xValue, xMaxValue) > 0)
							{
								xMaxValue = xValue;
								maxXSeries = xSeries;
							}

							if (yMinValue == null)
							{
								yMinValue = yValue;
								minYSeries = ySeries;
							} else if (compareNumbers(yValue, yMinValue) < 0)
							{
								yMinValue = yValue;
								minYSeries = ySeries;
							}

							if (yMaxValue == null)
							{
								yMaxValue = yValue;
								maxYSeries = ySeries;
							} else if (compareNumbers(yValue, yMaxValue) > 0)
							{
								yMaxValue = yValue;
								maxYSeries = ySeries;
							}
						}
					}
					// A sub-dataset with no recorded point is skipped, so the formatting below
					// never receives a null minimum or maximum.
					if (xMinValue == null)
					{
						continue;
					}
					// The range phrase generator expects the values already formatted. 
					RangePhraseGenerator xMetricRangeGenerator = new RangePhraseGenerator(ctx).setMetricName(xTitle)
							.setMinEntityValue(formatColumn(xMinValue.toString()))
							.setMaxEntityValue(formatColumn(xMaxValue.toString()))
							.setDifference(formatColumn(subtract(xMaxValue, xMinValue)));
					// In the example above, the difference is 7 − 3 = 4. Entity names are set only
					// when there are two or more series; with a single series, the same name would
					// sit at both ends.
					if (seriesCount > 1)
					{
						xMetricRangeGenerator.setMaxEntity(maxXSeries).setMinEntity(minXSeries);
					}
					RangePhraseGenerator yMetricRangeGenerator = new RangePhraseGenerator(ctx).setMetricName(yTitle)
							.setMinEntityValue(formatRow(yMinValue.toString()))
							.setMaxEntityValue(formatRow(yMaxValue.toString()))
							.setDifference(formatRow(subtract(yMaxValue, yMinValue)));
					if (seriesCount > 1)
					{
						yMetricRangeGenerator.setMaxEntity(maxYSeries).setMinEntity(minYSeries);
					}
					// Both range phrases are added per sub-dataset, x first and then y.
					addPhraseGenerator(xMetricRangeGenerator);
					addPhraseGenerator(yMetricRangeGenerator);
				}
			}
		}
	}

	@Override
	public boolean supportsDataSet()
	{
		if (!(ctx.getChartDataSet() instanceof TrellisDataset)) return false;

		// Only the scatter sub-chart type is handled here.
		return ChartType.SCATTER == ChartUtil.getTrellisSubChartType(ctx.getRwb(), ctx.getChartId());
	}
}
