package com.brinorix.mi.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The definition of a report as ReportDefinitionCache holds it: its header and the view it is
 * built on.
 */
public class ReportWrapperBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ReportHeaderBean reportHeader;
	private final ReportViewBean reportView;
	/** FieldId -> the report's fields, in report order */
	private final Map<Integer, ReportFieldBean> fields = new LinkedHashMap<Integer, ReportFieldBean>();
	/** FieldTemplateId -> the templates the report's fields are made from */
	private final Map<Integer, ReportFieldTemplateBean> reportFieldTemplates = new HashMap<Integer, ReportFieldTemplateBean>();
	/** chart id -> the report's charts */
	private final Map<Integer, ChartBean> charts = new HashMap<Integer, ChartBean>();
	private boolean pivot = false;

	/**
	 * @param reportHeader - the report's ReportHeader row
	 * @param reportView - the view the report is built on, null if it is missing
	 */
	public ReportWrapperBean(ReportHeaderBean reportHeader, ReportViewBean reportView) {
		this.reportHeader = reportHeader;
		this.reportView = reportView;
	}

	public ReportHeaderBean getReportHeader() {
		return reportHeader;
	}

	public ReportViewBean getReportView() {
		return reportView;
	}

	public Integer getReportId() {
		return reportHeader.getReportId();
	}

	/**
	 * @return the report's fields by FieldId; put into the map to add one
	 */
	public Map<Integer, ReportFieldBean> getFields() {
		return fields;
	}

	/**
	 * @return the templates of the report's fields by FieldTemplateId; put into the map to add one
	 */
	public Map<Integer, ReportFieldTemplateBean> getReportFieldTemplates() {
		return reportFieldTemplates;
	}

	public ChartBean getChart(Integer chartId) {
		return charts.get(chartId);
	}

	public void addChart(ChartBean chart) {
		charts.put(chart.getChartId(), chart);
	}

	/**
	 * @return true when the report is shown as a cross-tab rather than a table
	 */
	public boolean isPivot() {
		return pivot;
	}

	public void setPivot(boolean pivot) {
		this.pivot = pivot;
	}
}
