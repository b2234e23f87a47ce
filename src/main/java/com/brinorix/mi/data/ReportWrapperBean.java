/*
 * Gathers everything one run and display of a report needs: its fixed header and view, the source,
 * fields, filters and sub-queries loaded with it, the outcome of its last run, and its format
 * settings, charts, images and display state. Most lookups chain through these maps: a field or
 * filter leads to a FieldTemplateId and that leads to reportFieldTemplates, and a filter id is
 * looked up first in the report's filters and then in the dashboard's. Format settings sit in one
 * map whose keys join entity code, entity id and format type with "|". The section, export and
 * display checks are all derived from that map or from the organisation parameters. The maps are
 * returned as they are, so callers fill or change them in place.
 */
package com.brinorix.mi.data;

import com.brinorix.content.data.ContentManagementBean;
import com.brinorix.mi.process.MIReportGeneratorProcess;
import com.brinorix.mi.util.BinaryObject;
import com.brinorix.mi.util.DataSet;
import com.brinorix.mi.util.OlapDataSet;
import com.brinorix.report.result.ReportResultSet;
import com.brinorix.util.OrgCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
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

	/**
	 * Final and used without a null check by getReportId and the export checks, so it must be
	 * given.
	 */
	private final ReportHeaderBean reportHeader;
	/**
	 * May be null; isReportFromReport allows for that.
	 */
	private final ReportViewBean reportView;

	/** Why the last run failed */
	public enum RunError {
		/**
		 * The only constant with no message key, and the value runError starts with.
		 */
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
	/**
	 * Not final, unlike the other maps: setReportFieldTemplates swaps in the caller's map whole.
	 */
	private Map<Integer, ReportFieldTemplateBean> reportFieldTemplates = new LinkedHashMap<Integer, ReportFieldTemplateBean>();
	private final Map<Integer, ReportFieldBean> fields = new LinkedHashMap<Integer, ReportFieldBean>();
	private final Map<Integer, ReportFilterBean> filters = new LinkedHashMap<Integer, ReportFilterBean>();
	/**
	 * A plain HashMap, since prompt values are only looked up by id and never listed in order.
	 */
	private final Map<Integer, ReportFilterBean> promptFilters = new HashMap<Integer, ReportFilterBean>();
	private final Map<Integer, ReportFilterBean> dashFilters = new LinkedHashMap<Integer, ReportFilterBean>();
	/**
	 * Each array is read by position: value one, value two, then the unit code.
	 */
	private final Map<Integer, String[]> dashFilterValues = new HashMap<Integer, String[]>();
	private final List<ReportAssociateBean> subQueryList = new ArrayList<ReportAssociateBean>();
	/**
	 * Linked so that the related reports keep the order they were added in.
	 */
	private final Map<Integer, ReportWrapperBean> relatedReports = new LinkedHashMap<Integer, ReportWrapperBean>();

	private DataSet dataSet = null;
	private ReportResultSet resultSet = null;
	/**
	 * Starts with no error, so a report that has never run reports none.
	 */
	private RunError runError = RunError.RUN_NOERROR;
	private Throwable lastException = null;
	/**
	 * Zero until a run sets it.
	 */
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
		// The constant comes first in equals, so a null view type code gives false instead of
		// throwing.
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
		// Two lookups: the field gives its FieldTemplateId and that id is found in the templates.
		// Null comes back when the field is not there or its template was never loaded.
		return (field == null) ? null : reportFieldTemplates.get(field.getFieldTemplateId());
	}

	/** The template of a report or dashboard filter */
	public ReportFilterBean getFilter(Integer filterId) {
		ReportFilterBean filter = filters.get(filterId);
		// A report filter wins over a dashboard filter with the same id; the dashboard map is read
		// only when the report map has no entry.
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
		// A new list each call, with the report's filters first and the dashboard's after them.
		// Adding to it or removing from it leaves the maps unchanged.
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
		// Falls back to getFilter, so a prompt the user left empty still gives the filter with its
		// stored values.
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
		// Only a CALCFIELDSIMPLE template that has an expression is scanned; any other field
		// answers false without a regex search.
		if (template == null || !"CALCFIELDSIMPLE".equals(template.getRefRltshpTypeCode()) || template.getValidationFunctionName() == null)
			return false;
		// Group 1 is compared with the token kind and group 2 is read as the id it names.
		Matcher matcher = MIReportGeneratorProcess.CALC_FIELD_PATTERN.matcher(template.getValidationFunctionName());
		while (matcher.find()) {
			// The digit check keeps Integer.valueOf from throwing on a non-numeric id. For
			// example, a match whose groups are FIELDID and "42" is true only when field 42 has an
			// appended child report.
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
		// A null data set fails the instanceof test as well, so it gives null too.
		return (dataSet instanceof OlapDataSet) ? (OlapDataSet) dataSet : null;
	}

	// What the JavaScript API fragments and the report commands read: the report's format
	// settings and field parameters, its folder, its place among related reports and the state of
	// its display (page or section shown, map zoom).

	private final Map<String, ReportFormatBean> reportFormats = new HashMap<String, ReportFormatBean>();
	private final List<ReportFieldParameterBean> fieldParameters = new ArrayList<ReportFieldParameterBean>();
	private ContentManagementBean cmb = null;
	private ReportWrapperBean rootReport = null;
	private boolean relatedreportsloaded = false;
	private int reportDisplayOffset = 0;
	private final Map<Integer, Integer> zoomLevel = new HashMap<Integer, Integer>();

	private static String formatKey(String entityCode, Integer entityId, String formatTypeCode) {
		// Turns null into an empty id, so ("REPORT", null, "SECTIONTYPE") gives
		// "REPORT||SECTIONTYPE" and ("FILTER", 7, "FILTERDISPLAY") gives "FILTER|7|FILTERDISPLAY".
		return entityCode + "|" + (entityId == null ? "" : entityId.toString()) + "|" + formatTypeCode;
	}

	/** Adds a format setting of the report (a ReportFormat row) */
	public void addReportFormat(ReportFormatBean format) {
		// A second setting with the same entity code, id and type replaces the first.
		reportFormats.put(formatKey(format.getEntityCode(), format.getEntityId(), format.getFormatTypeCode()), format);
	}

	/**
	 * The format code of a setting by its key, entity code, entity id and format type joined by
	 * "|", the id empty for a setting of the whole entity (e.g. "REPORT||PROMPTFILTERAPPLYLOCATION")
	 *
	 * @return the code, null when the report has no such setting
	 */
	public String getMappedFormat(String key) {
		ReportFormatBean format = reportFormats.get(key);
		return (format == null) ? null : format.getFormatCode();
	}

	/** The setting of a whole entity (TABLE, PDF ...), null when the report has none */
	public ReportFormatBean getReportFormat(String entityCode, String subEntityCode, String formatTypeCode) {
		return getReportFormat(entityCode, subEntityCode, formatTypeCode, null, null);
	}

	/**
	 * A format setting. The ReportFormat table keys a setting by entity code, entity id and format
	 * type only, so the sub-entity arguments do not narrow it.
	 *
	 * @param entityCode - REPORT, TABLE, CHART, FILTER ...
	 * @param subEntityCode - not kept
	 * @param formatTypeCode - the setting
	 * @param subEntityId - not kept
	 * @param entityId - the entity's id (e.g. the chart id), null for the setting of the whole entity
	 * @return the setting, null when the report has none
	 */
	public ReportFormatBean getReportFormat(String entityCode, String subEntityCode, String formatTypeCode, Integer subEntityId, Integer entityId) {
		return reportFormats.get(formatKey(entityCode, entityId, formatTypeCode));
	}

	/** A setting of one series of a chart: entity CHARTSERIES with the chart field's id */
	public ReportFormatBean getReportFormatForChartSeries(String formatTypeCode, Integer chartId, Integer chartFieldId) {
		// The key is made from CHARTSERIES and the chart field's id alone; chart field 12 is found
		// under "CHARTSERIES|12|" followed by the format type.
		return reportFormats.get(formatKey("CHARTSERIES", chartFieldId, formatTypeCode));
	}

	/** The rows a page of the report's table shows (TABLE PERPAGE, 100 when not set); zero or less for no paging */
	public int getReportPageSize() {
		ReportFormatBean format = getReportFormat("TABLE", null, "PERPAGE");
		// With no TABLE PERPAGE setting the page size is 100.
		return (format == null) ? 100 : format.getFormatValue();
	}

	/**
	 * The first row shown (from 0), or when the report is shown a section at a time (paged or in
	 * tabs) the section shown
	 */
	public int getReportDisplayOffset() {
		return reportDisplayOffset;
	}

	public void setReportDisplayOffset(int reportDisplayOffset) {
		this.reportDisplayOffset = reportDisplayOffset;
	}

	/** The field whose values split the rows into sections (output location SECTION), null for none */
	private ReportFieldBean getSectionField() {
		for (ReportFieldBean field : fields.values()) {
			// The first SECTION field in column order wins when there are several.
			if ("SECTION".equals(field.getOutputLocationCode())) return field;
		}
		return null;
	}

	/** The section field when the report shows one section a page (REPORT SECTIONTYPE MULTIPAGE) */
	public ReportFieldBean getMultipageSectionField() {
		// This and getTabbedSectionField read the same REPORT||SECTIONTYPE setting, so at most one
		// of them returns a field.
		return "MULTIPAGE".equals(getMappedFormat("REPORT||SECTIONTYPE")) ? getSectionField() : null;
	}

	/** The section field when the report shows its sections in tabs (REPORT SECTIONTYPE TABBED) */
	public ReportFieldBean getTabbedSectionField() {
		return "TABBED".equals(getMappedFormat("REPORT||SECTIONTYPE")) ? getSectionField() : null;
	}

	public boolean isSectionPagenated() {
		return getMultipageSectionField() != null;
	}

	/** Whether a prompt filter is shown to the user: not when its FILTERDISPLAY setting is HIDE */
	public boolean shouldDisplayFilter(Integer filterId) {
		// With no setting the lookup returns null, which is not "HIDE", so the filter is shown by
		// default.
		return !"HIDE".equals(getMappedFormat(formatKey("FILTER", filterId, "FILTERDISPLAY")));
	}

	/** A report may be exported as its organisation's REPORTDEFAULT...EXPORT parameter says (true) */
	private boolean isExportAllowed(String parameter) {
		try {
			// Boolean.parseBoolean gives true only for "true" in any case. A missing parameter
			// (null) or any failure while reading it gives false, so export is refused unless it
			// is allowed outright.
			return Boolean.parseBoolean(OrgCache.getInstance().getOrgParm(reportHeader.getIpOrg(), parameter));
		} catch (Exception e) {
			return false;
		}
	}

	public boolean canBeExportedToCsv() {
		return isExportAllowed("REPORTDEFAULTCSVEXPORT");
	}

	public boolean canBeExportedToDoc() {
		return isExportAllowed("REPORTDEFAULTDOCEXPORT");
	}

	public boolean canBeExportedToPdf() {
		return isExportAllowed("REPORTDEFAULTPDFEXPORT");
	}

	public boolean canBeExportedToXls() {
		return isExportAllowed("REPORTDEFAULTEXCELEXPORT");
	}

	/** The folder the report is kept in: its ContentManagement row (category and sub-category) */
	public ContentManagementBean getCmb() {
		return cmb;
	}

	public void setCmb(ContentManagementBean cmb) {
		this.cmb = cmb;
	}

	/** The fields in column order */
	public ReportFieldBean[] getFieldArr() {
		// A new array of the fields in column order; changing it does not change the map.
		return fields.values().toArray(new ReportFieldBean[fields.size()]);
	}

	private final Map<String, Object> images = new HashMap<String, Object>();

	/**
	 * The images drawn for the report (BinaryObject or bytes) by key, such as a chart under
	 * chart&lt;chartId&gt;; add to the map to add one
	 */
	public Map<String, Object> getImages() {
		return images;
	}

	/** The image a chart of the report was drawn as, null when it has not been drawn */
	public byte[] getChartImageData(Integer chartId) {
		Object image = images.get("chart" + chartId);
		// A BinaryObject is unwrapped and any other value is cast to byte[], so a missing image
		// gives null. The map must hold only BinaryObject or byte[] values, or the cast throws.
		return (image instanceof BinaryObject) ? (byte[]) ((BinaryObject) image).getBinaryData() : (byte[]) image;
	}

	/** The chart shown by default: the one with the lowest id, null when the report has none */
	public Integer getDefaultChartId() {
		// Collections.min takes the smallest chart id; an empty map is checked first because min
		// throws on an empty collection.
		return charts.isEmpty() ? null : Collections.min(charts.keySet());
	}

	/** The first field of a chart at a location (X, Y ...), null when there is none */
	public ChartFieldBean getChartField(Integer chartId, String locationCode) {
		return getChartField(chartId, locationCode, Integer.valueOf(1));
	}

	/** The index-th field (from 1) of a chart at a location, null when there is none */
	public ChartFieldBean getChartField(Integer chartId, String locationCode, Integer index) {
		ChartBean chart = charts.get(chartId);
		if (chart == null) return null;
		int found = 0;
		// The count goes up only for fields at the requested location, so index 2 returns the
		// second such field in the map's order. An index of zero or less never matches and gives
		// null. locationCode must not be null, since equals is called on it.
		for (ChartFieldBean field : chart.getAllChartFieldsIdMap().values()) {
			if (locationCode.equals(field.getLocationCode()) && ++found == index.intValue()) return field;
		}
		return null;
	}

	/** The parameters of the formatters of the report's fields and of their templates; add to the list to add one */
	public List<ReportFieldParameterBean> getFieldParameters() {
		return fieldParameters;
	}

	/**
	 * The formatter parameters of a field by key (DECIMALPLACES, PREFIX ...): its template's, with
	 * the field's own in their place. A field keeps one set of parameters, that of the formatter
	 * it is shown with, so the class name does not narrow them.
	 */
	public Map<String, ReportFieldParameterBean> getMergedFieldParameters(int fieldId, String formatterClassName) {
		// Built fresh on each call, so changes to it do not affect fieldParameters.
		Map<String, ReportFieldParameterBean> merged = new HashMap<String, ReportFieldParameterBean>();
		ReportFieldBean field = fields.get(Integer.valueOf(fieldId));
		// With an unknown field the template id is null and the first pass adds nothing.
		Integer templateId = (field == null) ? null : field.getFieldTemplateId();
		// The template's values are gathered in a pass of their own, before the field's, so the
		// field's values replace them whatever order the list is in. For example, a template
		// DECIMALPLACES of 2 and a field DECIMALPLACES of 0 merge to 0, while a template PREFIX
		// with no field override is kept.
		for (ReportFieldParameterBean parameter : fieldParameters) {
			if ("REPORTFIELDTEMPLATE".equals(parameter.getEntityTypeCode()) && parameter.getEntityId().equals(templateId))
				merged.put(parameter.getParameterKey(), parameter);
		}
		for (ReportFieldParameterBean parameter : fieldParameters) {
			// Compares by int value, since fieldId is a primitive here.
			if ("REPORTFIELD".equals(parameter.getEntityTypeCode()) && parameter.getEntityId().intValue() == fieldId)
				merged.put(parameter.getParameterKey(), parameter);
		}
		return merged;
	}

	/** The time unit the user chose for a chart, null when none: no command of this application chooses one */
	public String getUserUnitSelection(Integer chartId) {
		// Always null; the chart id is not looked at.
		return null;
	}

	/** The zoom level of the report's map by map (0 for the main one), changed by the ZOOMIN and ZOOMOUT commands */
	public Map<Integer, Integer> getZoomLevel() {
		return zoomLevel;
	}

	/** The report the user opened, that this one was reached from; the report itself when it was opened */
	public ReportWrapperBean getRootReport() {
		// A report with no root set counts as its own root.
		return (rootReport == null) ? this : rootReport;
	}

	public void setRootReport(ReportWrapperBean rootReport) {
		this.rootReport = rootReport;
	}

	/** Whether MIReportProcess.loadRelatedReports has made this report the root of its related reports */
	public boolean isRelatedreportsloaded() {
		return relatedreportsloaded;
	}

	public void setRelatedreportsloaded(boolean relatedreportsloaded) {
		this.relatedreportsloaded = relatedreportsloaded;
	}
}
