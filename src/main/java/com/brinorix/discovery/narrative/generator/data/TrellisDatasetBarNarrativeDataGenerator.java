/*
 * Builds narrative data for trellis charts whose sub-charts are horizontal or vertical bars.
 * runGenerator first sorts the trellis row and column field beans into metric and dimension lists.
 * For a TrellisDataset it then decides which of the row and column fields is the metric and which
 * is the dimension, keeps their titles, and sets the matching formatter. Each category sub-dataset
 * is then passed to the inherited category processing. format and addDescription read the state
 * that runGenerator stores, so until it has run they see false flags and null titles.
 */
package com.brinorix.discovery.narrative.generator.data;

import com.brinorix.discovery.narrative.generator.NarrativePhraseContext;
import com.brinorix.discovery.narrative.generator.phrase.DescriptionPhraseGenerator;
import com.brinorix.mi.charting.ChartType;
import com.brinorix.mi.charting.ChartUtil;
import com.brinorix.mi.data.ChartFieldBean;
import com.brinorix.mi.util.SubTrellisData;
import com.brinorix.mi.util.TrellisDataset;
import com.brinorix.mi.util.TrellisSubCategoryDataset;

import java.util.Collection;

import org.jfree.data.general.Dataset;

public class TrellisDatasetBarNarrativeDataGenerator extends CategoryDatasetNarrativeDataGenerator {

	public TrellisDatasetBarNarrativeDataGenerator(NarrativePhraseContext ctx) {
		super(ctx);
	}

	private boolean rowIsMeasure;
	private boolean colIsMeasure;
	private ChartFieldBean metricBean;
	private ChartFieldBean dimensionBean;
	private String metricTitle;
	private String dimensionTitle;
	private String dimensionPlural;

	@Override
	public void setupFields() {
		// Each bean goes into either metrics or dimensions, chosen by its measure flag in the
		// report, and also into rowFields whatever that flag is.
		for (ChartFieldBean rowFieldBean : ctx.getTrellisRowFieldBeans()) {
			if (rowFieldBean.isFieldMeasure(ctx.getRwb())) {
				metrics.add(rowFieldBean);
			} else {
				dimensions.add(rowFieldBean);
			}
			rowFields.add(rowFieldBean);
		}
		for (ChartFieldBean columnFieldBean : ctx.getTrellisColumnFieldBeans()) {
			if (columnFieldBean.isFieldMeasure(ctx.getRwb())) {
				metrics.add(columnFieldBean);
			} else {
				dimensions.add(columnFieldBean);
			}
			columnFields.add(columnFieldBean);
		}
	}

	@Override
	public void runGenerator() {
		// Setup the basic fields.
		setupFields();
		Dataset chartDataSet = ctx.getChartDataSet();
		if (chartDataSet instanceof TrellisDataset) {
			TrellisDataset trellisDataset = (TrellisDataset) chartDataSet;
			ChartFieldBean colFieldCfb = trellisDataset.getColFieldCfb();
			ChartFieldBean rowFieldCfb = trellisDataset.getRowFieldCfb();
			rowIsMeasure = rowFieldCfb.isFieldMeasure(ctx.getRwb());
			colIsMeasure = colFieldCfb.isFieldMeasure(ctx.getRwb());
			// The column field is the metric only when it is a measure. Otherwise the row field is
			// taken as the metric, even if it is not a measure either.
			metricBean = colIsMeasure ? colFieldCfb : rowFieldCfb;
			dimensionBean = colIsMeasure ? rowFieldCfb : colFieldCfb;
			metricTitle = ctx.getFieldTitle(metricBean);
			dimensionTitle = ctx.getFieldTitle(dimensionBean);
			dimensionPlural = ctx.getReportFieldPluralWithChartBean(dimensionBean);
			setupFormatters();

			Collection<SubTrellisData> dataSets = trellisDataset.getDataSets();
			for (SubTrellisData dss : dataSets) {
				// Sub-datasets of any other type are skipped without a phrase.
				if (dss instanceof TrellisSubCategoryDataset) {
					processCategoryDataSet((TrellisSubCategoryDataset) dss);
				}
			}
		}

	}

	public void setupFormatters() {
		// The column test runs first, so the column format wins when both fields are measures.
		// When neither is a measure, no formatter is set here.
		if (colIsMeasure) {
			setColumnFormatFromChartFieldBean(metricBean);
		} else if (rowIsMeasure) {
			setRowFormatFromChartFieldBean(metricBean);
		}
	}

	@Override
	public String format(Object value) {
		// This follows the same choice as runGenerator: a column measure routes every value
		// through the column formatter, and any other case uses the row formatter.
		return colIsMeasure ? formatColumn(value) : formatRow(value);
	}

	@Override
	public void addDescription() {
		addPhraseGenerator(new DescriptionPhraseGenerator(ctx)
				.addMetric(metricTitle)
				.addDimension(dimensionTitle)
				.setDimensionPlural(dimensionPlural)
				.setIsColumnMetric(colIsMeasure));

	}

	@Override
	public boolean supportsDataSet() {

		if (!(ctx.getChartDataSet() instanceof TrellisDataset)) {
			return false;
		}

		ChartType ct = ChartUtil.getTrellisSubChartType(ctx.getRwb(),
				ctx.getChartId());
		// Only a bar sub-chart type, horizontal or vertical, claims the dataset.
		return ChartType.HORIZONTALBAR == ct || ChartType.VERTICALBAR == ct;
	}
}
