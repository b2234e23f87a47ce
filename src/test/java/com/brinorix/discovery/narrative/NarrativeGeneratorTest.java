/*
 * Drives the trellis bar, line and scatter narrative generators over small reports built in memory
 * and checks the exact, ordered list of phrases each one produces. Before each test a fresh
 * five-field report is built. chart() adds a trellis chart with a row field and a column field to
 * that report and wraps the panel datasets. context() then attaches zero-decimal formatters for
 * the two measures. The bars, lines and points helpers build the panel data, and phrases()
 * flattens a generator's output into "TYPE: text" strings. Tests cover wording, which generator
 * accepts which chart, single values, ties, regression reasons, mixed signs, variance sets and
 * analytic trends.
 */
package com.brinorix.discovery.narrative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinorix.discovery.narrative.generator.NarrativePhraseContext;
import com.brinorix.discovery.narrative.generator.NarrativeTrendDetailData;
import com.brinorix.discovery.narrative.generator.data.NarrativeDataGenerator;
import com.brinorix.discovery.narrative.generator.data.TrellisDatasetBarNarrativeDataGenerator;
import com.brinorix.discovery.narrative.generator.data.TrellisDatasetLineNarrativeDataGenerator;
import com.brinorix.discovery.narrative.generator.data.TrellisDatasetScatterNarrativeDataGenerator;
import com.brinorix.discovery.narrative.generator.phrase.NarrativePhraseModel;
import com.brinorix.mi.charting.ChartType;
import com.brinorix.mi.custom.format.NumericFormatter;
import com.brinorix.mi.data.ChartAnalyticFieldBean;
import com.brinorix.mi.data.ChartBean;
import com.brinorix.mi.data.ChartFieldBean;
import com.brinorix.mi.data.ChartSetFieldBean;
import com.brinorix.mi.data.ChartVarianceFieldBean;
import com.brinorix.mi.data.ReportFieldBean;
import com.brinorix.mi.data.ReportFieldTemplateBean;
import com.brinorix.mi.data.ReportFilterBean;
import com.brinorix.mi.data.ReportHeaderBean;
import com.brinorix.mi.data.ReportWrapperBean;
import com.brinorix.mi.util.DataFormatter;
import com.brinorix.mi.util.SubTrellisData;
import com.brinorix.mi.util.TrellisDataset;
import com.brinorix.mi.util.TrellisSinglePointXYZDataSet;
import com.brinorix.mi.util.TrellisSubCategoryDataset;
import com.brinorix.mi.util.TrellisTimeSeriesCollection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.time.Month;
import org.jfree.data.time.TimeSeries;
import org.junit.Before;
import org.junit.Test;

/**
 * The trellis bar, line and scatter generators on small charts built in memory, as the README
 * example builds them: the numbers and names their phrases state, then the branches.
 */
public class NarrativeGeneratorTest {

	/**
	 * Each constant is used both as the field template id and as the key of the report field in
	 * field(), so chart fields and formatters refer to a field by the same number.
	 */
	static final int REGION = 1, REVENUE = 2, COST = 3, MONTH = 4, YEAR = 5;

	/**
	 * A new report is built before each test, so charts added by earlier tests never leak into
	 * later ones.
	 */
	private ReportWrapperBean report;
	/**
	 * chart, row and column keep the most recent chart built by chart(), so a scatter test can
	 * call chart() with no panels and then build its own TrellisDataset from the same row and
	 * column fields.
	 */
	private ChartBean chart;
	private ChartFieldBean row;
	private ChartFieldBean column;

	/**
	 * REGION and MONTH get plural descriptions, which the phrases use, as in "across Regions".
	 * REVENUE and COST carry a SUM group function, and YEAR has neither; it serves only as the
	 * filter field of the variance sets.
	 */
	@Before
	public void buildReport() {
		report = new ReportWrapperBean(new ReportHeaderBean(1, 1, 1), null);
		field(REGION, "Region", "Regions", null);
		field(REVENUE, "Revenue", null, "SUM");
		field(COST, "Cost", null, "SUM");
		field(MONTH, "Month", "Months", null);
		field(YEAR, "Year", null, null);
	}

	/**
	 * Registers a template and a field under the same id, and every field is typed as TEXT. The
	 * plural may be null; the tests only ever pluralise REGION and MONTH.
	 */
	private void field(int id, String name, String plural, String groupFunction) {
		ReportFieldTemplateBean template = new ReportFieldTemplateBean();
		template.setFieldTemplateId(id);
		template.setShortDescription(name);
		template.setPluralDescription(plural);
		template.setDataTypeCode("TEXT");
		report.getReportFieldTemplates().put(id, template);
		ReportFieldBean field = new ReportFieldBean(1, id, id, null, null);
		field.setGroupFunctionCode(groupFunction);
		report.getFields().put(id, field);
	}

	/** A trellis chart of the type with the row and column field; the context formats measures with 0 places. */
	private NarrativePhraseContext chart(ChartType type, int rowField, int columnField, SubTrellisData... panels) {
		// Chart id 7 must match the id passed to NarrativePhraseContext in context(), and
		// phrases() asserts that id on every phrase.
		chart = new ChartBean(7);
		chart.setTrellisSubChartType(type);
		row = new ChartFieldBean(1, rowField, "TRELLISROW");
		column = new ChartFieldBean(2, columnField, "TRELLISCOLUMN");
		chart.addChartField(row);
		chart.addChartField(column);
		report.addChart(chart);
		// Panels are appended in the order given, and the scatter tests show that phrases follow
		// the panels in that order.
		TrellisDataset dataset = new TrellisDataset(row, column);
		dataset.getDataSets().addAll(Arrays.asList(panels));
		return context(dataset);
	}

	private NarrativePhraseContext context(org.jfree.data.general.Dataset dataset) {
		// The 7 selects the chart built by chart(); the dataset may be a TrellisDataset or any
		// other JFree dataset, which is how the refusal test feeds a plain category dataset.
		NarrativePhraseContext ctx = new NarrativePhraseContext(report, 7, dataset);
		NumericFormatter whole = new NumericFormatter();
		// With zero places, 100.4 and 99.6 both format as 100, which drives the level-trend case;
		// the expected texts also show grouped thousands, such as 1,500.
		whole.setParameterValue("DECIMALPLACES", "0");
		ctx.setFormatter(REVENUE, new DataFormatter(whole));
		ctx.setFormatter(COST, new DataFormatter(whole));
		return ctx;
	}

	/**
	 * Builds one series, "Revenue", with one category per region in array order. revenue must have
	 * at least as many values as regions; otherwise the loop throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static TrellisSubCategoryDataset bars(String[] regions, double... revenue) {
		TrellisSubCategoryDataset bars = new TrellisSubCategoryDataset();
		for (int i = 0; i < regions.length; i++) {
			bars.addValue(revenue[i], "Revenue", regions[i]);
		}
		return bars;
	}

	/**
	 * Arguments alternate between a series name and a double[]. Value m lands on month m+1 of one
	 * fixed year, so more than twelve values would make the JFree Month constructor throw, and an
	 * odd argument count fails on the cast or the index.
	 */
	private static TrellisTimeSeriesCollection lines(Object... seriesThenValues) {
		TrellisTimeSeriesCollection lines = new TrellisTimeSeriesCollection();
		for (int i = 0; i < seriesThenValues.length; i += 2) {
			TimeSeries series = new TimeSeries((String) seriesThenValues[i]);
			double[] values = (double[]) seriesThenValues[i + 1];
			for (int m = 0; m < values.length; m++) {
				series.add(new Month(m + 1, 2024), values[m]);
			}
			lines.addSeries(series);
		}
		return lines;
	}

	/** series name, x, y, ... : one point per series */
	private static TrellisSinglePointXYZDataSet points(Object... nameXY) {
		// Each series gets a three-row array: x, then y, then a z of 1. x becomes the column
		// measure (Cost) and y the row measure (Revenue) in the expected range phrases. With no
		// arguments it returns an empty dataset, which is used as a panel without points.
		TrellisSinglePointXYZDataSet points = new TrellisSinglePointXYZDataSet();
		for (int i = 0; i < nameXY.length; i += 3) {
			double x = ((Number) nameXY[i + 1]).doubleValue();
			double y = ((Number) nameXY[i + 2]).doubleValue();
			points.addSeries((String) nameXY[i], new double[][] { { x }, { y }, { 1 } });
		}
		return points;
	}

	/** "TYPE: narrative" of each phrase, in order */
	private static List<String> phrases(NarrativeDataGenerator generator) {
		// The chart-id assertion runs for every phrase, so every test that calls this helper also
		// checks that id. A generator with no phrases yields an empty list.
		List<String> texts = new ArrayList<String>();
		for (NarrativePhraseModel phrase : generator.getPhrases()) {
			assertEquals(Integer.valueOf(7), phrase.getChartId());
			texts.add(phrase.getNarrativeType() + ": " + phrase.getNarrative());
		}
		return texts;
	}

	/**
	 * The order matters: on ties the expected phrases name the region that comes first here.
	 */
	private static final String[] REGIONS = { "North", "South", "East", "West" };

	@Test
	public void barPhrasesStateRangeWithCategoriesAndTopShare() {
		NarrativeDataGenerator bar = new TrellisDatasetBarNarrativeDataGenerator(
				chart(ChartType.VERTICALBAR, REGION, REVENUE, bars(REGIONS, 1200, 800, 1500, 500)));
		assertTrue(bar.supportsDataSet());
		assertEquals(Arrays.asList(
				"DESCRIPTION: This chart compares Revenue across Regions.",
				"REASON: Comparing Revenue by Region shows where it is highest and lowest.",
				"RANGE: Revenue ranges from 500 (West) to 1,500 (East), a difference of 1,000.",
				// (1500 + 1200) / 4000 = 0.675, rounded to 0.68
				"TOPN: The top 2 Regions, East and North, make up 68% of Revenue."), phrases(bar));
	}

	@Test
	public void linePhrasesStateRangeWithSeriesAndPeriodAndEachTrend() {
		NarrativeDataGenerator line = new TrellisDatasetLineNarrativeDataGenerator(chart(ChartType.LINE, MONTH, REVENUE,
				lines("North", new double[] { 300, 340, 410, 390 }, "South", new double[] { 260, 250, 230, 210 })));
		assertTrue(line.supportsDataSet());
		assertEquals(Arrays.asList(
				"DESCRIPTION: This chart compares Revenue across Months.",
				"REASON: Comparing Revenue by Month shows where it is highest and lowest.",
				"RANGE: Revenue ranges from 210 (South, April 2024) to 410 (North, March 2024), a difference of 200.",
				"TREND: Revenue for North rose from 300 in January 2024 to 390 in April 2024, up 90.",
				"TREND: Revenue for South fell from 260 in January 2024 to 210 in April 2024, down 50."), phrases(line));
	}

	@Test
	public void scatterPhrasesStateBothRangesWithSeries() {
		chart(ChartType.SCATTER, REVENUE, COST);
		chart.addChartField(new ChartFieldBean(3, REGION, "COLOUR"));
		// A new dataset is built because chart() was called without panels; it shares the row and
		// column fields that chart() just created.
		TrellisDataset dataset = new TrellisDataset(row, column);
		dataset.getDataSets().add(points("North", 700, 1200, "South", 650, 800, "East", 900, 1500, "West", 400, 500));
		NarrativeDataGenerator scatter = new TrellisDatasetScatterNarrativeDataGenerator(context(dataset));
		assertTrue(scatter.supportsDataSet());
		assertEquals(Arrays.asList(
				"DESCRIPTION: This chart plots Revenue against Cost. It shows 4 Regions: North, South, East and West.",
				"RANGE: Cost ranges from 400 (West) to 900 (East), a difference of 500.",
				"RANGE: Revenue ranges from 500 (West) to 1,500 (East), a difference of 1,000."), phrases(scatter));
	}

	@Test
	public void eachGeneratorRefusesOtherChartsAndPlainDatasets() {
		NarrativePhraseContext line = chart(ChartType.LINE, MONTH, REVENUE, lines("North", new double[] { 1, 2 }));
		assertFalse(new TrellisDatasetBarNarrativeDataGenerator(line).supportsDataSet());
		assertFalse(new TrellisDatasetScatterNarrativeDataGenerator(line).supportsDataSet());
		NarrativePhraseContext horizontal = chart(ChartType.HORIZONTALBAR, REGION, REVENUE);
		assertTrue(new TrellisDatasetBarNarrativeDataGenerator(horizontal).supportsDataSet());
		assertFalse(new TrellisDatasetLineNarrativeDataGenerator(horizontal).supportsDataSet());
		// a chart without a panel type, and a dataset that is not a trellis
		assertFalse(new TrellisDatasetBarNarrativeDataGenerator(chart(null, REGION, REVENUE)).supportsDataSet());
		NarrativePhraseContext plain = context(new DefaultCategoryDataset());
		assertFalse(new TrellisDatasetBarNarrativeDataGenerator(plain).supportsDataSet());
		assertFalse(new TrellisDatasetLineNarrativeDataGenerator(plain).supportsDataSet());
		assertFalse(new TrellisDatasetScatterNarrativeDataGenerator(plain).supportsDataSet());
		assertTrue(phrases(new TrellisDatasetBarNarrativeDataGenerator(plain)).isEmpty());
	}

	@Test
	public void singleValuesNameNoEntityAndMakeNoShareOrTrend() {
		List<String> bar = phrases(new TrellisDatasetBarNarrativeDataGenerator(
				chart(ChartType.VERTICALBAR, REGION, REVENUE, bars(new String[] { "North" }, 1200))));
		assertEquals(Arrays.asList("RANGE: Revenue is 1,200 throughout."), bar.subList(2, bar.size()));

		List<String> line = phrases(new TrellisDatasetLineNarrativeDataGenerator(
				chart(ChartType.LINE, MONTH, REVENUE, lines("North", new double[] { 300 }))));
		assertEquals(Arrays.asList("RANGE: Revenue is 300 throughout."), line.subList(2, line.size()));

		// one series, one point: both ranges without series names
		chart(ChartType.SCATTER, REVENUE, COST);
		TrellisDataset dataset = new TrellisDataset(row, column);
		dataset.getDataSets().add(points("North", 700, 1200));
		List<String> scatter = phrases(new TrellisDatasetScatterNarrativeDataGenerator(context(dataset)));
		assertEquals(Arrays.asList("RANGE: Cost is 700 throughout.", "RANGE: Revenue is 1,200 throughout."),
				scatter.subList(1, scatter.size()));

		// a first panel without points keeps the phrases of the others
		dataset = new TrellisDataset(row, column);
		dataset.getDataSets().add(points());
		dataset.getDataSets().add(points("North", 700, 1200));
		scatter = phrases(new TrellisDatasetScatterNarrativeDataGenerator(context(dataset)));
		assertEquals(Arrays.asList("RANGE: Cost is 700 throughout.", "RANGE: Revenue is 1,200 throughout."),
				scatter.subList(1, scatter.size()));

		// each panel states its own values, not those of the panels before it
		dataset = new TrellisDataset(row, column);
		dataset.getDataSets().add(points("North", 700, 1200));
		dataset.getDataSets().add(points("South", 650, 800));
		scatter = phrases(new TrellisDatasetScatterNarrativeDataGenerator(context(dataset)));
		assertEquals(Arrays.asList("RANGE: Cost is 700 throughout.", "RANGE: Revenue is 1,200 throughout.",
				"RANGE: Cost is 650 throughout.", "RANGE: Revenue is 800 throughout."), scatter.subList(1, scatter.size()));
	}

	@Test
	public void tiesKeepTheFirstEntityAndEqualShownValuesMakeALevelTrend() {
		List<String> bar = phrases(new TrellisDatasetBarNarrativeDataGenerator(
				chart(ChartType.VERTICALBAR, REGION, REVENUE, bars(REGIONS, 900, 900, 300, 300))));
		assertEquals("RANGE: Revenue ranges from 300 (East) to 900 (North), a difference of 600.", bar.get(2));

		chart(ChartType.SCATTER, REVENUE, COST);
		TrellisDataset dataset = new TrellisDataset(row, column);
		dataset.getDataSets().add(points("North", 500, 800, "South", 500, 900, "East", 200, 900));
		List<String> scatter = phrases(new TrellisDatasetScatterNarrativeDataGenerator(context(dataset)));
		assertEquals("RANGE: Cost ranges from 200 (East) to 500 (North), a difference of 300.", scatter.get(1));
		assertEquals("RANGE: Revenue ranges from 800 (North) to 900 (South), a difference of 100.", scatter.get(2));

		// 100.4 and 99.6 both show as 100: the difference is taken of the shown values
		List<String> line = phrases(new TrellisDatasetLineNarrativeDataGenerator(
				chart(ChartType.LINE, MONTH, REVENUE, lines("North", new double[] { 100.4, 120, 99.6 }))));
		// Index 3 is the first TREND phrase, after DESCRIPTION, REASON and RANGE.
		assertEquals("TREND: Revenue was 100 in January 2024 and 100 in March 2024, level overall.", line.get(3));
	}

	@Test
	public void reasonIsTheRegressionLineWhenTheChartHasOne() {
		chart(ChartType.SCATTER, REVENUE, COST);
		TrellisDataset dataset = new TrellisDataset(row, column);
		dataset.getDataSets().add(points("North", 700, 1200, "South", 650, 800));
		NarrativePhraseContext ctx = context(dataset);
		ctx.setRegressionSummary("Revenue = 2.2 x Cost - 300");
		assertEquals("REASON: The regression line, Revenue = 2.2 x Cost - 300, shows how the measures relate.",
				phrases(new TrellisDatasetScatterNarrativeDataGenerator(ctx)).get(1));
		// bars too; without a regression line or sets their reason is the measure compared (first test)
		NarrativePhraseContext bars = chart(ChartType.VERTICALBAR, REGION, REVENUE, bars(REGIONS, 1, 2, 3, 4));
		bars.setRegressionSummary("Revenue = 1 x Region");
		assertEquals("REASON: The regression line, Revenue = 1 x Region, shows how the measures relate.",
				phrases(new TrellisDatasetBarNarrativeDataGenerator(bars)).get(1));
	}

	@Test
	public void mixedSignsCountBySize() {
		List<String> bar = phrases(new TrellisDatasetBarNarrativeDataGenerator(
				chart(ChartType.VERTICALBAR, REGION, REVENUE, bars(REGIONS, 300, -500, 100, 100))));
		// top 2 by value: North 300 and East 100, of |300| + |-500| + 100 + 100 = 1000
		assertEquals("TOPN: The top 2 Regions, North and East, make up 40% of Revenue. Values below zero count by their size.",
				bar.get(3));
	}

	@Test
	public void varianceChartWithSetsComparesTheSetsAndRanksTheChanges() {
		// Revenue 2024 less Revenue 2023 by Region, as a variance of two sets
		ChartSetFieldBean set2023 = set("S1", "2023");
		ChartSetFieldBean set2024 = set("S2", "2024");
		NarrativePhraseContext ctx = chart(ChartType.VERTICALBAR, REGION, REVENUE, bars(REGIONS, 60, -20, 15, 5));
		// The two sets and the variance V1 are added to the chart, and the column field is linked
		// to V1 by its UUID; this is what produces the COMPARISON, TOPNVARIANCE and CONTRIBUTION
		// phrases.
		chart.getSetFields().addAll(Arrays.asList(set2023, set2024));
		chart.getVarianceFields().add(new ChartVarianceFieldBean("V1", ChartVarianceFieldBean.VarianceType.CHANGEINVALUE, "1", "2"));
		column.setChartVarianceFieldUUID("V1");
		List<String> phrases = phrases(new TrellisDatasetBarNarrativeDataGenerator(ctx));
		assertEquals(Arrays.asList(
				"DESCRIPTION: This chart compares Revenue across Regions.",
				"COMPARISON: This chart shows the change in Revenue between Year 2023 and 2024 by Region.",
				"REASON: Comparing Revenue for 2023 and 2024 by Region shows how the sets differ.",
				"RANGE: Revenue ranges from -20 (South) to 60 (North), a difference of 80.",
				"TOPN: The top 2 Regions, North and East, make up 75% of Revenue. Values below zero count by their size.",
				// |60| + |-20| = 80 of 100
				"TOPNVARIANCE: North and South make up 80% of the change in Revenue between Year 2023 and 2024.",
				"CONTRIBUTION: North had the largest change in Revenue between Year 2023 and 2024: 60, against an average of 25 per Region.",
				"CONTRIBUTION: South had the second largest change in Revenue between Year 2023 and 2024: -20, against an average of 25 per Region.",
				"CONTRIBUTION: East had the third largest change in Revenue between Year 2023 and 2024: 15, against an average of 25 per Region.",
				"CONTRIBUTION: North made the largest share of the rises, 60% of all change (60).",
				"CONTRIBUTION: South made the largest share of the falls, 20% of all change (-20)."), phrases);
	}

	/** A set of Revenue where Year equals the value */
	private static ChartSetFieldBean set(String uuid, String year) {
		// The filter id is the UUID without its first character, so "S1" gives 1 and "S2" gives 2.
		// A UUID that is not one letter followed by digits throws NumberFormatException.
		ReportFilterBean filter = new ReportFilterBean(1, Integer.valueOf(uuid.substring(1)));
		filter.setFieldId(YEAR);
		filter.setColumnOperator("EQUAL");
		filter.setValueDataOne(year);
		ChartSetFieldBean set = new ChartSetFieldBean(uuid, REVENUE);
		set.getSetFilters().add(filter);
		return set;
	}

	@Test
	public void analyticTrendsOfInterestBecomeTrendPhrases() {
		NarrativePhraseContext ctx = chart(ChartType.VERTICALBAR, REGION, REVENUE, bars(REGIONS, 1, 2, 3, 4));
		chart.getAnalyticFields().add(new ChartAnalyticFieldBean("A1"));
		chart.setNarrativeTrendDetailData("A1", Arrays.asList(
				new NarrativeTrendDetailData(NarrativeTrendDetailData.Trend.FLAT, "Revenue", "West", "2023", "5", "2024", "5", "0"),
				new NarrativeTrendDetailData(NarrativeTrendDetailData.Trend.DOWN, "Revenue", "East", "2023", "9", "2024", "3", "6")));
		List<String> phrases = phrases(new TrellisDatasetBarNarrativeDataGenerator(ctx));
		assertEquals("TREND: Revenue for East fell from 9 in 2023 to 3 in 2024, down 6.", phrases.get(phrases.size() - 1));
		assertEquals(1, phrases.stream().filter(p -> p.startsWith("TREND")).count());
	}
}
