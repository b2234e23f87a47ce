/*
 * Builds one report definition in memory with two dimensions (Region, Month) and two summed
 * measures (Revenue, Cost). It then adds three single-panel trellis charts to it, a bar, a line
 * and a scatter chart. For each chart, print adds the chart to the report and wraps the panel in a
 * TrellisDataset. It builds a NarrativePhraseContext over both and asks each of three generators
 * whether it supports the dataset. Every generator that answers yes prints its phrases, so the
 * output shows which generator took each chart type.
 */
package com.brinorix.discovery.narrative;

import com.brinorix.discovery.narrative.generator.NarrativePhraseContext;
import com.brinorix.discovery.narrative.generator.data.NarrativeDataGenerator;
import com.brinorix.discovery.narrative.generator.data.TrellisDatasetBarNarrativeDataGenerator;
import com.brinorix.discovery.narrative.generator.data.TrellisDatasetLineNarrativeDataGenerator;
import com.brinorix.discovery.narrative.generator.data.TrellisDatasetScatterNarrativeDataGenerator;
import com.brinorix.discovery.narrative.generator.phrase.NarrativePhraseModel;
import com.brinorix.mi.charting.ChartType;
import com.brinorix.mi.custom.format.NumericFormatter;
import com.brinorix.mi.data.ChartBean;
import com.brinorix.mi.data.ChartFieldBean;
import com.brinorix.mi.data.ReportFieldBean;
import com.brinorix.mi.data.ReportFieldTemplateBean;
import com.brinorix.mi.data.ReportHeaderBean;
import com.brinorix.mi.data.ReportWrapperBean;
import com.brinorix.mi.util.DataFormatter;
import com.brinorix.mi.util.SubTrellisData;
import com.brinorix.mi.util.TrellisDataset;
import com.brinorix.mi.util.TrellisSinglePointXYZDataSet;
import com.brinorix.mi.util.TrellisSubCategoryDataset;
import com.brinorix.mi.util.TrellisTimeSeriesCollection;

import org.jfree.data.time.Month;
import org.jfree.data.time.TimeSeries;

/**
 * The example of the README: a report with a trellis bar, line and scatter chart, each built in
 * memory; for each chart the generator that supports it prints its phrases.
 */
public class NarrativeExample {

	/**
	 * These ids serve as both field ids and template ids. They are the keys the context's lookups
	 * and formatters use.
	 */
	static final int REGION = 1, REVENUE = 2, COST = 3, MONTH = 4;

	public static void main(String[] args) {
		ReportWrapperBean report = new ReportWrapperBean(new ReportHeaderBean(1, 1, 1), null);
		// Dimensions get a plural and no group function. Measures get SUM and no plural, which is
		// what getAggType later reports for them.
		addField(report, REGION, "Region", "Regions", null);
		addField(report, REVENUE, "Revenue", null, "SUM");
		addField(report, COST, "Cost", null, "SUM");
		addField(report, MONTH, "Month", "Months", null);

		// Bar chart: Revenue by Region
		TrellisSubCategoryDataset bars = new TrellisSubCategoryDataset();
		// Highest is East at 1500 and lowest is West at 500, so the panel's spread is 1000.
		bars.addValue(1200, "Revenue", "North");
		bars.addValue(800, "Revenue", "South");
		bars.addValue(1500, "Revenue", "East");
		bars.addValue(500, "Revenue", "West");
		print(report, 1, ChartType.VERTICALBAR, REGION, REVENUE, null, bars);

		// Line chart: Revenue of two regions by month
		TimeSeries north = new TimeSeries("North");
		TimeSeries south = new TimeSeries("South");
		int[] northRevenue = { 300, 340, 410, 390 };
		int[] southRevenue = { 260, 250, 230, 210 };
		// Four consecutive months, January to April 2024. North goes from 300 to 390 and South
		// from 260 to 210, so the two series move in opposite directions.
		for (int m = 0; m < 4; m++) {
			north.add(new Month(m + 1, 2024), northRevenue[m]);
			south.add(new Month(m + 1, 2024), southRevenue[m]);
		}
		TrellisTimeSeriesCollection lines = new TrellisTimeSeriesCollection();
		lines.addSeries(north);
		lines.addSeries(south);
		print(report, 2, ChartType.LINE, MONTH, REVENUE, null, lines);

		// Scatter chart: Revenue (y) against Cost (x), one point per Region
		TrellisSinglePointXYZDataSet points = new TrellisSinglePointXYZDataSet();
		// Each region is one point given as three one-element arrays. The first two numbers are
		// that region's cost and revenue (the revenue matches the bar values above), and the third
		// is 1 for every point.
		points.addSeries("North", new double[][] { { 700 }, { 1200 }, { 1 } });
		points.addSeries("South", new double[][] { { 650 }, { 800 }, { 1 } });
		points.addSeries("East", new double[][] { { 900 }, { 1500 }, { 1 } });
		points.addSeries("West", new double[][] { { 400 }, { 500 }, { 1 } });
		print(report, 3, ChartType.SCATTER, REVENUE, COST, REGION, points);
	}

	static void addField(ReportWrapperBean report, int fieldId, String name, String plural, String groupFunction) {
		// The template and the field are both stored under fieldId. The context finds the field by
		// that id and its template through the field's template id, which is where names and
		// plurals come from.
		ReportFieldTemplateBean template = new ReportFieldTemplateBean();
		template.setFieldTemplateId(fieldId);
		template.setShortDescription(name);
		template.setPluralDescription(plural);
		report.getReportFieldTemplates().put(fieldId, template);
		ReportFieldBean field = new ReportFieldBean(1, fieldId, fieldId, null, null);
		field.setGroupFunctionCode(groupFunction);
		report.getFields().put(fieldId, field);
	}

	/**
	 * Adds a trellis chart of one panel to the report, with the row, column and (if not null)
	 * colour field, and prints the phrases of the generator that supports it.
	 */
	static void print(ReportWrapperBean report, int chartId, ChartType type, int rowField, int columnField,
			Integer colourField, SubTrellisData panel) {
		// Chart field ids 1, 2 and 3 are local to this chart. The location codes are the ones
		// NarrativePhraseContext filters by.
		ChartBean chart = new ChartBean(chartId);
		chart.setTrellisSubChartType(type);
		ChartFieldBean row = new ChartFieldBean(1, rowField, "TRELLISROW");
		ChartFieldBean column = new ChartFieldBean(2, columnField, "TRELLISCOLUMN");
		chart.addChartField(row);
		chart.addChartField(column);
		if (colourField != null) {
			chart.addChartField(new ChartFieldBean(3, colourField, "COLOUR"));
		}
		// The chart must be in the report before the context is built. Its constructor fetches the
		// chart by id and reads its fields at once.
		report.addChart(chart);

		// The row and column chart fields are the ones just added, and the dataset holds just this
		// one panel.
		TrellisDataset dataset = new TrellisDataset(row, column);
		dataset.getDataSets().add(panel);
		NarrativePhraseContext ctx = new NarrativePhraseContext(report, chartId, dataset);
		// Zero decimal places, so 1200 is shown as a whole number. Only the two measures get a
		// formatter, while Region and Month have none registered.
		NumericFormatter whole = new NumericFormatter();
		whole.setParameterValue("DECIMALPLACES", "0");
		ctx.setFormatter(REVENUE, new DataFormatter(whole));
		ctx.setFormatter(COST, new DataFormatter(whole));

		// All three generators share one context. Only those whose supportsDataSet is true print
		// anything, under the chart type and the generator's class name.
		NarrativeDataGenerator[] generators = { new TrellisDatasetBarNarrativeDataGenerator(ctx),
				new TrellisDatasetLineNarrativeDataGenerator(ctx), new TrellisDatasetScatterNarrativeDataGenerator(ctx) };
		for (NarrativeDataGenerator generator : generators) {
			if (generator.supportsDataSet()) {
				System.out.println(type + " chart (" + generator.getClass().getSimpleName() + "):");
				for (NarrativePhraseModel phrase : generator.getPhrases()) {
					System.out.println("  [" + phrase.getNarrativeType() + "] " + phrase.getNarrative());
				}
			}
		}
	}
}
