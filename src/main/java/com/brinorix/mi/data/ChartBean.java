/*
 * Gathers one chart's definition in memory. Fields are added through addChartField and found by id
 * or by location. Sets, variances and analytic functions are added straight into the lists their
 * getters return. The getters hand out the live collections, not copies, so callers share and
 * change the chart's own state. Trend details found for an analytic function or a variance are
 * stored and read back by that field's UUID.
 */
package com.brinorix.mi.data;

import com.brinorix.discovery.narrative.generator.NarrativeTrendDetailData;
import com.brinorix.mi.charting.ChartType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A chart of a report: its fields, the sets and variances of its set analysis, its analytic
 * functions and the trend details they found.
 */
public class ChartBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Integer chartId;
	private ChartType trellisSubChartType;
	/** chart field id (as text) -> field, in the order the fields were added */
	private final Map<String, ChartFieldBean> fields = new LinkedHashMap<String, ChartFieldBean>();
	private final List<ChartSetFieldBean> setFields = new ArrayList<ChartSetFieldBean>();
	private final List<ChartVarianceFieldBean> varianceFields = new ArrayList<ChartVarianceFieldBean>();
	private final List<ChartAnalyticFieldBean> analyticFields = new ArrayList<ChartAnalyticFieldBean>();
	/** analytic or variance field UUID -> the trend details found for it */
	private final Map<String, List<NarrativeTrendDetailData>> trendDetails = new HashMap<String, List<NarrativeTrendDetailData>>();

	public ChartBean(Integer chartId) {
		this.chartId = chartId;
	}

	public Integer getChartId() {
		return chartId;
	}

	/**
	 * @return the chart type of each panel, when the chart is a trellis of small charts
	 */
	public ChartType getTrellisSubChartType() {
		return trellisSubChartType;
	}

	public void setTrellisSubChartType(ChartType trellisSubChartType) {
		this.trellisSubChartType = trellisSubChartType;
	}

	public void addChartField(ChartFieldBean field) {
		// The key is the id as text, so an id of 5 is stored under "5" and a null id under "null".
		// Adding a field whose id is already present replaces the old field but keeps its place in
		// the order.
		fields.put(String.valueOf(field.getChartFieldId()), field);
	}

	/**
	 * @return every field of the chart by its chart field id as text
	 */
	public Map<String, ChartFieldBean> getAllChartFieldsIdMap() {
		// This is the live map, so a change made through it changes the chart.
		return fields;
	}

	/**
	 * The field that gives each series its colour. A report can be shown as a table or as a
	 * cross-tab (pivot), and the chart keeps a colour field for each: location COLOUR for the
	 * table, PIVOTCOLOUR for the cross-tab.
	 *
	 * @param pivot - true when the report is shown as a cross-tab
	 * @return the first field at that location, null if there is none
	 */
	public ChartFieldBean getColourField(boolean pivot) {
		String location = pivot ? "PIVOTCOLOUR" : "COLOUR";
		// The fields are walked in the order they were added, so when two fields share a location
		// the first one added wins.
		for (ChartFieldBean field : fields.values()) {
			if (location.equals(field.getLocationCode())) {
				return field;
			}
		}
		return null;
	}

	/**
	 * @return the sets of the chart's set analysis, empty if it has none; add to the list to add one
	 */
	public List<ChartSetFieldBean> getSetFields() {
		return setFields;
	}

	/**
	 * @return the chart's variances; add to the list to add one
	 */
	public List<ChartVarianceFieldBean> getVarianceFields() {
		return varianceFields;
	}

	/**
	 * @return the variance with the UUID, null if the chart has none
	 */
	public ChartVarianceFieldBean getVarianceField(String uuid) {
		for (ChartVarianceFieldBean variance : varianceFields) {
			// A null uuid matches no variance, so it gives null.
			if (variance.getChartVarianceFieldUUID().equals(uuid)) {
				return variance;
			}
		}
		return null;
	}

	/**
	 * @return the chart's analytic functions; add to the list to add one
	 */
	public List<ChartAnalyticFieldBean> getAnalyticFields() {
		return analyticFields;
	}

	/**
	 * @param uuid - an analytic or variance field's UUID
	 * @return the trend details found for it, null if none were kept
	 */
	public List<NarrativeTrendDetailData> getNarrativeTrendDetailData(String uuid) {
		return trendDetails.get(uuid);
	}

	public void setNarrativeTrendDetailData(String uuid, List<NarrativeTrendDetailData> details) {
		// A second call with the same UUID replaces the details kept before.
		trendDetails.put(uuid, details);
	}

	/**
	 * Read through getChartType and ChartUtil.getChartType; it stays null until set.
	 */
	private ChartType chartType;

	/**
	 * @return the type the chart is drawn as, null when it is not set
	 */
	public ChartType getChartType() {
		return chartType;
	}

	public void setChartType(ChartType chartType) {
		this.chartType = chartType;
	}
}
