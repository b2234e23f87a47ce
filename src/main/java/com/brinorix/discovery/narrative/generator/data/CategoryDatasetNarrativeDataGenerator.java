/*
 * Turns each category panel into phrase generators, after adding the chart-level phrases once per
 * generator instance. Non-null cells become ValueHelpers in row-then-column order. Those feed the
 * range phrase, a top-N phrase over the values sorted high to low and, on variance charts with a
 * set analysis, each entity's signed percent share of the total absolute change. metrics,
 * dimensions, hasSetAnalysis and isBasedOnVariance come from the base class and must be set before
 * the first panel.
 */
package com.brinorix.discovery.narrative.generator.data;

import com.brinorix.discovery.narrative.generator.NarrativePhraseContext;
import com.brinorix.discovery.narrative.generator.phrase.RangePhraseGenerator;
import com.brinorix.mi.util.DataFormatter;
import com.brinorix.util.DecimalUtil;
import com.brinorix.util.UtilString;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jfree.data.category.CategoryDataset;

/**
 * Narrates charts drawn from category datasets, one dataset (panel) at a time. The chart as a
 * whole gets a description, a comparison description when it has a set analysis, and one reason
 * phrase; each panel gets the range of its values, the top entities' share and, on a variance
 * chart with a set analysis, the phrases of the largest changes.
 *
 * The measure is the first of metrics and the entities' plural that of the first of dimensions,
 * so subclasses fill those (setupFields) before the first panel.
 */
public abstract class CategoryDatasetNarrativeDataGenerator extends NarrativeDataGenerator {

	/**
	 * Per instance, so one generator adds the chart phrases only once, however many panels it
	 * processes.
	 */
	private boolean chartPhrasesAdded = false;

	public CategoryDatasetNarrativeDataGenerator(NarrativePhraseContext ctx) {
		super(ctx);
	}

	/**
	 * Formats a value of the measure; here with the column format. Subclasses whose measure may
	 * be on the rows pick the side.
	 */
	public String format(Object value) {
		// Always the column format here. A subclass overrides this when the measure may be on the
		// rows.
		return formatColumn(value);
	}

	/**
	 * Adds the phrases of one panel: each value is an entity, its category (column key), or its
	 * series and category when the panel has several series (row keys). Empty cells are skipped.
	 */
	public void processCategoryDataSet(CategoryDataset dataset) {
		// Runs on every panel but adds phrases only the first time, so they come before the first
		// panel's phrases.
		addChartPhrases();
		List<ValueHelper> values = new ArrayList<ValueHelper>();
		// Row-major order, which decides ties: the first value met stays highest or lowest.
		for (int row = 0; row < dataset.getRowCount(); row++) {
			for (int column = 0; column < dataset.getColumnCount(); column++) {
				Number value = dataset.getValue(row, column);
				if (value != null) {
					// Entities are named by series and category only when the panel has more than
					// one row.
					values.add(createValueHelper(value, dataset.getRowKey(row).toString(),
							dataset.getColumnKey(column).toString(), dataset.getRowCount() > 1));
				}
			}
		}
		addValuePhrases(values);
	}

	/**
	 * @param series - the value's series (row value)
	 * @param category - its category or period (column value)
	 * @param named - true to name the entity by series and category, false by category alone
	 */
	protected ValueHelper createValueHelper(Number value, String series, String category, boolean named) {
		ValueHelper helper = new ValueHelper();
		// Built from the number's text, so a value like 0.1 stays 0.1 rather than taking a binary
		// double's long expansion.
		helper.value = new BigDecimal(value.toString());
		helper.rowValue = series;
		helper.columnValue = category;
		helper.entityValue = named ? UtilString.getResourceString("mi.text.narrative.entity.pair", new Object[] { series, category }) : category;
		// Formats the original value, not the BigDecimal.
		helper.formattedValue = format(value);
		return helper;
	}

	/**
	 * The description, the comparison description and the reason: once, before the first panel's
	 * phrases. The reason is the regression line when the chart has one, else the comparison of
	 * the sets, else the comparison of the measures.
	 */
	protected void addChartPhrases() {
		if (chartPhrasesAdded) {
			return;
		}
		// Set before the phrases are added, so any later call returns at once.
		chartPhrasesAdded = true;
		addDescription();
		if (hasSetAnalysis) {
			addComparisonDescriptions();
		}
		// The regression summary wins over the set analysis, which wins over the plain metric
		// comparison. Exactly one reason is added.
		if (ctx.getRegressionSummary() != null) {
			addReasonPhraseGenerator();
		} else if (hasSetAnalysis) {
			addComparisonReasonPhraseGenerator();
		} else {
			addMetricComparisonReasonPhraseGenerator();
		}
	}

	/**
	 * The range phrase of a panel's values. Highest and lowest are found with strict comparisons,
	 * so on ties the first value keeps them; entities are named when there is more than one value.
	 */
	protected void addRangePhrase(List<ValueHelper> values) {
		// An empty panel gives no range phrase.
		if (values.isEmpty()) {
			return;
		}
		String metric = metrics.isEmpty() ? null : ctx.getFieldTitle(metrics.get(0));

		// Both start at the first value. The strict comparisons below keep it on ties.
		ValueHelper max = values.get(0);
		ValueHelper min = values.get(0);
		for (ValueHelper helper : values) {
			if (helper.value.compareTo(max.value) > 0) {
				max = helper;
			}
			if (helper.value.compareTo(min.value) < 0) {
				min = helper;
			}
		}
		// For the example bars this gives a maximum of 1500 (East), a minimum of 500 (West) and a
		// difference of 1000.
		RangePhraseGenerator range = new RangePhraseGenerator(ctx).setMetricName(metric)
				.setMinEntityValue(min.formattedValue)
				.setMaxEntityValue(max.formattedValue)
				.setDifference(format(difference(max.value, min.value)));
		// With a single value, highest and lowest are the same entry, so no entity names are set.
		if (values.size() > 1) {
			range.setMaxEntity(max.entityValue).setMinEntity(min.entityValue);
		}
		addPhraseGenerator(range);
	}

	/**
	 * The range and top-N phrases of a panel's values (the top half of the entities), and on a
	 * variance chart with a set analysis the top-N share of the change and the largest
	 * contributions. An entity's proportional change there is its signed share of all the change
	 * (the sum of the changes' sizes), in percent.
	 */
	protected void addValuePhrases(List<ValueHelper> values) {
		addRangePhrase(values);
		String metric = metrics.isEmpty() ? null : ctx.getFieldTitle(metrics.get(0));
		String plural = dimensions.isEmpty() ? null : ctx.getReportFieldPluralWithChartBean(dimensions.get(0));
		if (values.size() > 1) {
			// A copy, so values keeps its original order for the variance steps below.
			List<ValueHelper> sorted = new ArrayList<ValueHelper>(values);
			Collections.sort(sorted, new Comparator<ValueHelper>() {
				public int compare(ValueHelper value1, ValueHelper value2) {
					// Reversed arguments give a descending order, largest first.
					return value2.value.compareTo(value1.value);
				}
			});
			// Half the count, rounded down: 4 values give a top 2, and 5 values also give 2.
			addTopNPhrase(values.size() / 2, sorted, metric, plural);
		}

		if (isBasedOnVariance && hasSetAnalysis) {
			// The total is the sum of absolute changes. For changes +30, -10 and +60 it is 100,
			// giving shares of 30.00, -10.00 and 60.00.
			BigDecimal total = BigDecimal.ZERO;
			for (ValueHelper helper : values) {
				total = total.add(helper.value.abs());
			}
			for (ValueHelper helper : values) {
				helper.proportionalChange = DecimalUtil.divide(helper.value.multiply(new BigDecimal(100)), total, 2, RoundingMode.HALF_UP);
			}
			List<ValueHelper> bySize = new ArrayList<ValueHelper>(values);
			Collections.sort(bySize, new AbsValueHelperComparator());
			// At least 1, so a single entity still gets a top-N variance phrase.
			addTopNVariancePhrase(Math.max(1, values.size() / 2), bySize);
			addContributionChanges(bySize, getMetricFormat());
		}
	}

	/**
	 * @return n1 - n2, each first rounded as the measure's numeric format shows it
	 */
	protected BigDecimal difference(BigDecimal n1, BigDecimal n2) {
		DataFormatter format = getMetricFormat();
		// Used when a format exists and calDifferenceByFormat gives a result. Otherwise the plain
		// subtraction below is used.
		BigDecimal difference = format == null ? null : calDifferenceByFormat(n1, n2, format);
		return difference == null ? n1.subtract(n2) : difference;
	}

	/**
	 * @return the measure's format: the column format, or the row format when only that is set
	 */
	protected DataFormatter getMetricFormat() {
		// The column format is preferred, and the row format is used only when the column has
		// none.
		return getColumnFormat() != null ? getColumnFormat() : getRowFormat();
	}
}
