package com.brinorix.mi.data;

import com.brinorix.mi.process.MIReportGeneratorProcess;
import com.brinorix.mi.util.DataSet;
import com.brinorix.mi.util.OlapDataSet;
import com.brinorix.report.result.ReportResultSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * The definition of a report as ReportDefinitionCache holds it: its header and the view it is
 * built on. As MIReportProcess.loadReport loads it, also its source, fields, filters, sub-queries
 * and their child reports, and the state of its last run.
 */
public class ReportWrapperBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ReportHeaderBean reportHeader;
	private final ReportViewBean reportView;

	/** Why the last run failed */
	public enum RunError {
		RUN_NOERROR(null),
		RUN_REPORTERROR("mi.error.run.report"),
		RUN_SQLERROR("mi.error.run.query"),
		RUN_CONNECTIONERROR("mi.error.run.connection"),
		RUN_PROMPTFILTERS("mi.error.run.promptfilters"),
		RUN_REPORT_CANCELLED("mi.error.run.cancelled"),
		RUN_THIRDPARTY_CUSTOM_ERROR("mi.error.run.thirdparty"),
		RUN_THIRDPARTY_DIFF_AGGREGATION("mi.error.run.thirdparty.aggregation");

		private final String msgKey;

		private RunError(String msgKey) {
			this.msgKey = msgKey;
		}

		/** The key of the message that tells the user, null for no error */
		public String getMsgKey() {
			return msgKey;
		}
	}

	private ReportViewSourceBean source = null;
	private Map<Integer, ReportFieldTemplateBean> reportFieldTemplates = new LinkedHashMap<Integer, ReportFieldTemplateBean>();
	private final Map<Integer, ReportFieldBean> fields = new LinkedHashMap<Integer, ReportFieldBean>();
	private final Map<Integer, ReportFilterBean> filters = new LinkedHashMap<Integer, ReportFilterBean>();
	private final Map<Integer, ReportFilterBean> promptFilters = new HashMap<Integer, ReportFilterBean>();
	private final Map<Integer, ReportFilterBean> dashFilters = new LinkedHashMap<Integer, ReportFilterBean>();
	private final Map<Integer, String[]> dashFilterValues = new HashMap<Integer, String[]>();
	private final List<ReportAssociateBean> subQueryList = new ArrayList<ReportAssociateBean>();
	private final Map<Integer, ReportWrapperBean> relatedReports = new LinkedHashMap<Integer, ReportWrapperBean>();

	private DataSet dataSet = null;
	private ReportResultSet resultSet = null;
	private RunError runError = RunError.RUN_NOERROR;
	private Throwable lastException = null;
	private int absoluteRows = 0;
	private String lastSQLQuery = null;
	private String lastQueryFilterString = null;
	private Integer lastRunInstance = null;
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

	/** The source the report reads */
	public ReportViewSourceBean getSource() {
		return source;
	}

	public void setSource(ReportViewSourceBean source) {
		this.source = source;
	}

	/** Whether the report is built on another report rather than on a view of a source */
	public boolean isReportFromReport() {
		return reportView != null && "REPORT".equals(reportView.getViewTypeCode());
	}

	/** The field templates of the report's view by FieldTemplateId */
	public Map<Integer, ReportFieldTemplateBean> getReportFieldTemplates() {
		return reportFieldTemplates;
	}

	public void setReportFieldTemplates(Map<Integer, ReportFieldTemplateBean> reportFieldTemplates) {
		this.reportFieldTemplates = reportFieldTemplates;
	}

	/** The fields by FieldId, in column order */
	public Map<Integer, ReportFieldBean> getFields() {
		return fields;
	}

	public ReportFieldTemplateBean getTemplateForField(Integer fieldId) {
		ReportFieldBean field = fields.get(fieldId);
		return (field == null) ? null : reportFieldTemplates.get(field.getFieldTemplateId());
	}

	/** The template of a report or dashboard filter */
	public ReportFilterBean getFilter(Integer filterId) {
		ReportFilterBean filter = filters.get(filterId);
		return (filter != null) ? filter : dashFilters.get(filterId);
	}

	public ReportFieldTemplateBean getTemplateForFilter(Integer filterId) {
		ReportFilterBean filter = getFilter(filterId);
		return (filter == null) ? null : reportFieldTemplates.get(filter.getFieldTemplateId());
	}

	/** The filters of the report by FilterId */
	public Map<Integer, ReportFilterBean> getFilters() {
		return filters;
	}

	/**
	 * @param includeDashFilters - true to add the filters a dashboard applies to the report
	 * @return the report's filters
	 */
	public List<ReportFilterBean> getAllFilters(boolean includeDashFilters) {
		List<ReportFilterBean> all = new ArrayList<ReportFilterBean>(filters.values());
		if (includeDashFilters) all.addAll(dashFilters.values());
		return all;
	}

	/** The values the user gave for prompt filters, as copies of the filters, by FilterId */
	public Map<Integer, ReportFilterBean> getPromptFilters() {
		return promptFilters;
	}

	/** The filter with the values the user gave for it, the filter itself when none were given */
	public ReportFilterBean getPromptFilter(Integer filterId) {
		ReportFilterBean prompt = promptFilters.get(filterId);
		return (prompt != null) ? prompt : getFilter(filterId);
	}

	/** Whether the filter is a prompt that only feeds a parameter of an analytical function */
	public boolean isAnalyticalFuncParameterPrompt(Integer filterId) {
		ReportFilterBean filter = getFilter(filterId);
		return filter != null && "ANALYTICPARAMETER".equals(filter.getFilterTypeCode());
	}

	/** The filters a dashboard applies to the report by FilterId */
	public Map<Integer, ReportFilterBean> getDashFilters() {
		return dashFilters;
	}

	/** The dashboard's values of its filters by FilterId: value one, value two, unit code */
	public Map<Integer, String[]> getDashFilterValues() {
		return dashFilterValues;
	}

	/** The sub-queries (associated reports whose rows are merged into this report's) in order */
	public List<ReportAssociateBean> getSubQueryList() {
		return subQueryList;
	}

	/** The definitions of the associated reports by ReportId */
	public Map<Integer, ReportWrapperBean> getRelatedReports() {
		return relatedReports;
	}

	/** The child report a field is appended from, null for a field of the report's own data */
	public Integer getAppendChildReportId(Integer fieldId) {
		ReportFieldBean field = fields.get(fieldId);
		return (field == null) ? null : field.getAppendChildReportId();
	}

	/** The child report's field a field is appended from */
	public Integer getAppendChildFieldId(Integer fieldId) {
		ReportFieldBean field = fields.get(fieldId);
		return (field == null) ? null : field.getAppendChildFieldId();
	}

	/**
	 * Whether a field is a calculated field whose expression reads a field appended from a child
	 * report (a FIELDID token naming such a field)
	 */
	public boolean calcFieldUsesOtherSources(Integer fieldId) {
		ReportFieldTemplateBean template = getTemplateForField(fieldId);
		if (template == null || !"CALCFIELDSIMPLE".equals(template.getRefRltshpTypeCode()) || template.getValidationFunctionName() == null)
			return false;
		Matcher matcher = MIReportGeneratorProcess.CALC_FIELD_PATTERN.matcher(template.getValidationFunctionName());
		while (matcher.find()) {
			if ("FIELDID".equals(matcher.group(1)) && matcher.group(2).matches("\\d+")
					&& getAppendChildReportId(Integer.valueOf(matcher.group(2))) != null)
				return true;
		}
		return false;
	}

	/** The data set of the last run */
	public DataSet getDataSet() {
		return dataSet;
	}

	public void setDataSet(DataSet dataSet) {
		this.dataSet = dataSet;
	}

	/** The result of the last run, null when it failed */
	public ReportResultSet getResultSet() {
		return resultSet;
	}

	public void setResultSet(ReportResultSet resultSet) {
		this.resultSet = resultSet;
	}

	public RunError getRunError() {
		return runError;
	}

	public void setRunError(RunError runError) {
		this.runError = runError;
	}

	/** The error the last run ended with, e.g. one a third-party source reported */
	public Throwable getLastException() {
		return lastException;
	}

	public void setLastException(Throwable lastException) {
		this.lastException = lastException;
	}

	/** The number of rows of the last run */
	public int getAbsoluteRows() {
		return absoluteRows;
	}

	public void setAbsoluteRows(int absoluteRows) {
		this.absoluteRows = absoluteRows;
	}

	/** The query of the last run */
	public String getLastSQLQuery() {
		return lastSQLQuery;
	}

	public void setLastSQLQuery(String lastSQLQuery) {
		this.lastSQLQuery = lastSQLQuery;
	}

	/** The filter text of the last run that failed */
	public String getLastQueryFilterString() {
		return lastQueryFilterString;
	}

	public void setLastQueryFilterString(String lastQueryFilterString) {
		this.lastQueryFilterString = lastQueryFilterString;
	}

	/** The snapshot (ReportInstanceId) the last run showed, null for live data */
	public Integer getLastRunInstance() {
		return lastRunInstance;
	}

	public void setLastRunInstance(Integer lastRunInstance) {
		this.lastRunInstance = lastRunInstance;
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

	/** The data set of the last run as an OLAP result, null when it is none */
	public OlapDataSet getOlapDataSet() {
		return (dataSet instanceof OlapDataSet) ? (OlapDataSet) dataSet : null;
	}
}
