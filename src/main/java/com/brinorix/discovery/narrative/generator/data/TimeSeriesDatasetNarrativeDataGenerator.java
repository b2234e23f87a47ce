/*
 * Narrates time-series panels with the same machinery as category panels. Periods take the role of
 * categories, and series keys take the role of rows. Every non-null point becomes a ValueHelper
 * tagged with its period, and together they feed one range phrase over all series. Each series
 * with two or more values also records the change from its first to its last value, which becomes
 * one trend phrase added after the range phrase.
 */
package com.brinorix.discovery.narrative.generator.data;

import com.brinorix.discovery.narrative.generator.NarrativePhraseContext;
import com.brinorix.discovery.narrative.generator.NarrativeTrendDetailData;
import com.brinorix.discovery.narrative.generator.phrase.TrendPhraseGenerator;
import com.brinorix.mi.util.DataFormatter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Narrates charts drawn from time series, one collection (panel) at a time. The periods play
 * the part of a category chart's categories: a panel gets the chart phrases and the range phrase
 * of a category panel (no shares: values over time need not add up), then a trend phrase for
 * each series of two values or more.
 */
public abstract class TimeSeriesDatasetNarrativeDataGenerator extends CategoryDatasetNarrativeDataGenerator {

	public TimeSeriesDatasetNarrativeDataGenerator(NarrativePhraseContext ctx) {
		super(ctx);
	}

	/**
	 * Adds the phrases of one panel. A period is shown with the format of the first dimension
	 * (the time field) when it has one, else as the period names itself (e.g. March 2024). A
	 * series' trend goes from its first value to its last; it is level when the two show the same.
	 */
	public void processTimeSeriesDataSet(TimeSeriesCollection dataset) {
		addChartPhrases();
		String metric = metrics.isEmpty() ? null : ctx.getFieldTitle(metrics.get(0));
		// The first dimension is taken as the time field. Without one, periods show as their own
		// text.
		DataFormatter periodFormat = dimensions.isEmpty() ? null : getDataFormatterWithChartField(dimensions.get(0));
		// Decides whether entities and trends carry the series name.
		boolean severalSeries = dataset.getSeriesCount() > 1;
		List<ValueHelper> values = new ArrayList<ValueHelper>();
		List<NarrativeTrendDetailData> trends = new ArrayList<NarrativeTrendDetailData>();
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			TimeSeries series = dataset.getSeries(s);
			String name = series.getKey().toString();
			ValueHelper first = null;
			ValueHelper last = null;
			for (int i = 0; i < series.getItemCount(); i++) {
				Number value = series.getValue(i);
				// Null points are skipped entirely, so they can be neither the first nor the last
				// value.
				if (value == null) {
					continue;
				}
				RegularTimePeriod period = series.getTimePeriod(i);
				String periodName = periodFormat == null ? period.toString() : formatValue(period.getStart(), periodFormat);
				// last moves to each new value, while first is fixed at the first non-null one.
				last = createValueHelper(value, name, periodName, severalSeries);
				last.timePeriod = period;
				values.add(last);
				if (first == null) {
					first = last;
				}
			}
			// Compares identity. No values leaves both null, and one value makes them the same
			// object, so neither case gets a trend.
			if (first != last) {
				// Last minus first: North's 390 - 300 = 90 gives UP, and South's 210 - 260 = -50
				// gives DOWN with change 50.
				BigDecimal change = difference(last.value, first.value);
				NarrativeTrendDetailData.Trend trend = change.signum() > 0 ? NarrativeTrendDetailData.Trend.UP
						: change.signum() < 0 ? NarrativeTrendDetailData.Trend.DOWN : NarrativeTrendDetailData.Trend.FLAT;
				// Only the change's size is passed, and the direction travels in the trend.
				trends.add(new NarrativeTrendDetailData(trend, metric, severalSeries ? name : null, first.columnValue,
						first.formattedValue, last.columnValue, last.formattedValue, format(change.abs())));
			}
		}
		// Covers the values of every series together, so the highest and lowest may come from
		// different series.
		addRangePhrase(values);
		for (NarrativeTrendDetailData trend : trends) {
			addPhraseGenerator(new TrendPhraseGenerator(ctx).setTrendDetailData(trend));
		}
	}
}
