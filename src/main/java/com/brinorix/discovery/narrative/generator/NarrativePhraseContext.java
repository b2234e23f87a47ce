/*
 * Gathers what a chart's narrative generators read: the report, the chart fetched by its id, the
 * dataset and a map of field formatters. Names, plurals and aggregations are resolved from a chart
 * field through its report field to that field's template. Row and column fields are collected
 * once, when the context is built. Colour and size fields are collected again on every call. The
 * regression summary starts null, and generators read it to pick their reason phrase.
 */
package com.brinorix.discovery.narrative.generator;

import com.brinorix.mi.charting.ChartUtil;
import com.brinorix.mi.data.ChartAnalyticFieldBean;
import com.brinorix.mi.data.ChartBean;
import com.brinorix.mi.data.ChartFieldBean;
import com.brinorix.mi.data.ChartVarianceFieldBean;
import com.brinorix.mi.data.ReportFieldBean;
import com.brinorix.mi.data.ReportFieldTemplateBean;
import com.brinorix.mi.data.ReportWrapperBean;
import com.brinorix.mi.util.DataFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jfree.data.general.Dataset;

/**
 * What the narrative generators of one chart work from: the report definition, the chart and
 * the dataset it is drawn from, and the formatters of the report's fields.
 */
public class NarrativePhraseContext {

	/** The chart's fields at location TRELLISROW, in chart order */
	public List<ChartFieldBean> trellisRowFieldBeans;
	/** The chart's fields at location TRELLISCOLUMN, in chart order */
	public List<ChartFieldBean> trellisColumnFieldBeans;

	private final ReportWrapperBean rwb;
	private final Integer chartId;
	private final ChartBean chartObject;
	private final Dataset chartDataSet;
	/** FieldId -> the formatter of the field's values */
	private final Map<Integer, DataFormatter> formatters = new HashMap<Integer, DataFormatter>();
	/**
	 * Stays null unless setRegressionSummary is called. A non-null value makes the category
	 * generator use the regression reason phrase.
	 */
	private String regressionSummary = null;

	/**
	 * @param rwb - the report definition
	 * @param chartId - the chart's id in the report; the report must have this chart
	 * @param chartDataSet - the dataset the chart is drawn from
	 */
	public NarrativePhraseContext(ReportWrapperBean rwb, Integer chartId, Dataset chartDataSet) {
		this.rwb = rwb;
		this.chartId = chartId;
		this.chartDataSet = chartDataSet;
		// Null when the report has no chart with this id, and every field lookup below then fails.
		// This is why the example adds the chart before building the context.
		this.chartObject = rwb.getChart(chartId);
		// Fixed at construction, so chart fields added later are missed here but still found by
		// the colour and size getters.
		this.trellisRowFieldBeans = getChartFieldBeansForLocation("TRELLISROW");
		this.trellisColumnFieldBeans = getChartFieldBeansForLocation("TRELLISCOLUMN");
	}

	public ReportWrapperBean getRwb() {
		return rwb;
	}

	public Integer getChartId() {
		return chartId;
	}

	public ChartBean getChartObject() {
		return chartObject;
	}

	public Dataset getChartDataSet() {
		return chartDataSet;
	}

	public List<ChartFieldBean> getTrellisRowFieldBeans() {
		return trellisRowFieldBeans;
	}

	public List<ChartFieldBean> getTrellisColumnFieldBeans() {
		return trellisColumnFieldBeans;
	}

	public List<ChartFieldBean> getTrellisColourFieldBeans() {
		// Collected anew on each call, unlike the row and column lists.
		return getChartFieldBeansForLocation("COLOUR");
	}

	public List<ChartFieldBean> getTrellisSizeFieldBeans() {
		return getChartFieldBeansForLocation("SIZE");
	}

	/**
	 * @param location - a location code, e.g. X or Y
	 * @return the chart's fields at that location, in chart order
	 */
	public List<ChartFieldBean> getChartFieldBeansForLocation(String location) {
		List<ChartFieldBean> fields = new ArrayList<ChartFieldBean>();
		// The order is the iteration order of the chart's id map. A field with a null location
		// code never matches, and a null location argument throws.
		for (ChartFieldBean field : chartObject.getAllChartFieldsIdMap().values()) {
			if (location.equals(field.getLocationCode())) {
				fields.add(field);
			}
		}
		return fields;
	}

	public List<ChartAnalyticFieldBean> getAnalyticFields() {
		return chartObject.getAnalyticFields();
	}

	public List<ChartVarianceFieldBean> getVarianceFields() {
		return chartObject.getVarianceFields();
	}

	/**
	 * @return the name the chart field is shown with: its report field's name
	 */
	public String getFieldTitle(ChartFieldBean cfb) {
		// Null when the report has no field with this chart field's id.
		return getReportFieldName(cfb.getFieldId());
	}

	/**
	 * @return the report field's name (its template's description), null if the report has no
	 *         such field
	 */
	public String getReportFieldName(Integer fieldId) {
		ReportFieldTemplateBean template = getTemplate(fieldId);
		return template == null ? null : template.getShortDescription();
	}

	/**
	 * @return the plural of the chart field's name, the name itself if its template gives none
	 */
	public String getReportFieldPluralWithChartBean(ChartFieldBean cfb) {
		ReportFieldTemplateBean template = getTemplate(cfb.getFieldId());
		// Falls back to the singular name. That name is itself null when the field or its template
		// is missing.
		if (template != null && template.getPluralDescription() != null) {
			return template.getPluralDescription();
		}
		return getFieldTitle(cfb);
	}

	/**
	 * @return the aggregation of the chart field's values (SUM, AVG, ...), null for none
	 */
	public String getAggType(ChartFieldBean cfb) {
		// The report field comes from ChartUtil, given the report, the chart field and this
		// chart's id. Null when none is found.
		ReportFieldBean field = ChartUtil.getReportFieldForChartField(rwb, cfb, chartId);
		return field == null ? null : field.getGroupFunctionCode();
	}

	public DataFormatter getFormatter(ReportFieldBean field) {
		// A null field gives null, not an exception.
		return field == null ? null : getFormatter(field.getFieldId());
	}

	/**
	 * @return the formatter of the field's values, null to show them as they are
	 */
	public DataFormatter getFormatter(Integer fieldId) {
		// Null for any field never given a formatter, such as the dimensions in the example.
		return formatters.get(fieldId);
	}

	public void setFormatter(Integer fieldId, DataFormatter formatter) {
		// A second call for the same field replaces the first formatter.
		formatters.put(fieldId, formatter);
	}

	/**
	 * @return the summary of the regression line fitted to the chart's points (e.g. its equation
	 *         and fit), null when the chart has none
	 */
	public String getRegressionSummary() {
		return regressionSummary;
	}

	public void setRegressionSummary(String regressionSummary) {
		this.regressionSummary = regressionSummary;
	}

	private ReportFieldTemplateBean getTemplate(Integer fieldId) {
		// Two lookups: the field by its id, then the template by the field's template id. A
		// missing field gives null, and a template id absent from the map also gives null.
		ReportFieldBean field = rwb.getFields().get(fieldId);
		return field == null ? null : rwb.getReportFieldTemplates().get(field.getFieldTemplateId());
	}
}
