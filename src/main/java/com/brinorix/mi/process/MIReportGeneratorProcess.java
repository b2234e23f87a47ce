/*
 * Static helpers the report runner calls around fetching data. generateThirdPartySql builds a
 * query text that, together with the source id, keys the shared dataCache. getCachedDataSet and
 * cacheDataSet read and write that cache under its own lock, judging freshness against the
 * organisation's REPORTCACHEMINUTES. describeFilter turns one filter into text, by column name for
 * the query text and by field description for the filter string shown to users. The remaining
 * methods give the client source, the row cap and the FIELD ids of a calculated field, and they
 * refuse snapshots and geographic pack data.
 */
package com.brinorix.mi.process;

import com.brinorix.mi.data.ReportFieldBean;
import com.brinorix.mi.data.ReportFieldTemplateBean;
import com.brinorix.mi.data.ReportFilterBean;
import com.brinorix.mi.data.ReportSourceFilterBean;
import com.brinorix.mi.data.ReportViewSourceBean;
import com.brinorix.mi.data.ReportWrapperBean;
import com.brinorix.mi.manager.ReportViewSourceManager;
import com.brinorix.mi.util.CacheDataSet;
import com.brinorix.mi.util.DataSet;
import com.brinorix.mi.util.DummyDataSet;
import com.brinorix.mi.util.ResultSetDataSet;
import com.brinorix.mi.util.ViewCache;
import com.brinorix.report.result.FieldInformationContainer;
import com.brinorix.util.DBAction;
import com.brinorix.util.LanguageInfo;
import com.brinorix.util.OrgCache;
import com.brinorix.util.UtilString;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Category;

/**
 * The parts of generating a report's data that do not depend on the kind of source: the query
 * text of a third-party report, the filter text, the client organisation's source, the row cap,
 * snapshots and the report data cache, and the fields a calculated field reads.
 */
public class MIReportGeneratorProcess
{
	private static Category log = Category.getInstance(MIReportGeneratorProcess.class.getName());

	/**
	 * A token of a calculated field expression: TYPE[text], where a ] or \ in the text is written
	 * \] or \\. Group 1 is the type, group 2 the text. The types are FIELD (a field template id),
	 * FIELDID (a report field id), CONST (a number), SET (an operator + - * / or a parenthesis)
	 * and AGGREGATE (an aggregation, applied to the parenthesised SET group that follows it).
	 */
	public static final Pattern CALC_FIELD_PATTERN = Pattern.compile("([A-Z]+)\\[((?:\\\\.|[^\\]\\\\])*)\\]");

	/** The report data cache: data sets by source and query text */
	private static final Map<String, CacheDataSet> dataCache = new LinkedHashMap<String, CacheDataSet>();

	/**
	 * The source a client organisation uses in place of a source (ReportClientSource rows). With a
	 * null action a connection of its own is used.
	 *
	 * @return the client's source, null when the client has none
	 */
	public static ReportViewSourceBean getClientSource(Integer ipClientOrg, Integer sourceId, DBAction action) throws Exception
	{
		// With ownAction the connection is opened here and closed in finally; an action the caller
		// passes is never disconnected.
		boolean ownAction = (action == null);
		try {
			if (ownAction) {
				action = new DBAction("MIReportGeneratorProcess loading the client source");
			}
			Integer clientSourceId = new ReportViewSourceManager().selectClientSourceId(action, sourceId, ipClientOrg);
			// The client's source is fetched through ViewCache like any other source, on the same
			// action.
			return (clientSourceId == null) ? null : ViewCache.getInstance().getSourceBean(action, clientSourceId);
		}
		finally {
			try { if (ownAction && action != null) action.disconnect(); } catch (Exception e) { log.error(e, e); }
		}
	}

	/**
	 * The query text of a report on a third-party source, e.g.
	 * "SELECT REGION, SUM(AMOUNT) FROM SALES WHERE AMOUNT GREATER '5'": the dataset (the view's
	 * name), the fields' columns with their aggregations, and the filters with the values they are
	 * run with. It identifies the request, e.g. in the report data cache.
	 */
	public static String generateThirdPartySql(ReportWrapperBean report)
	{
		StringBuilder sql = new StringBuilder("SELECT ");
		String separator = "";
		for (ReportFieldBean field : report.getFields().values()) {
			// Fields for which the report gives an append child id are left out of the column
			// list.
			if (report.getAppendChildFieldId(field.getFieldId()) != null) continue;
			ReportFieldTemplateBean template = report.getTemplateForField(field.getFieldId());
			// A field without a template shows as ?, so the text still builds; a column AMOUNT
			// with group function SUM becomes SUM(AMOUNT).
			String column = (template == null) ? "?" : template.getColumnName();
			sql.append(separator).append(UtilString.isNullOrEmpty(field.getGroupFunctionCode()) ? column : field.getGroupFunctionCode() + "(" + column + ")");
			separator = ", ";
		}
		sql.append(" FROM ").append(report.getReportView() == null ? "?" : report.getReportView().getViewName());
		separator = " WHERE ";
		// getPromptFilter gives each filter with the values a user entered, so two runs with
		// different prompt answers give different texts and therefore different cache entries.
		for (ReportFilterBean filter : report.getAllFilters(true)) {
			String condition = describeFilter(report, report.getPromptFilter(filter.getFilterId()), true);
			// Filters that describeFilter drops are skipped, and the separator turns to AND only
			// after the first kept condition, so WHERE is written once or not at all.
			if (condition != null) {
				sql.append(separator).append(condition);
				separator = " AND ";
			}
		}
		return sql.toString();
	}

	/**
	 * A filter as text: column (or field name), operator and values, null when it has no values.
	 */
	private static String describeFilter(ReportWrapperBean report, ReportFilterBean filter, boolean byColumn)
	{
		// A prompt not yet answered yields null, and both callers leave such filters out.
		if (filter == null || filter.isPromptIncomplete(null)) return null;
		ReportFieldTemplateBean template = report.getTemplateForFilter(filter.getFilterId());
		// byColumn picks the column name for the query text and the short description for text
		// shown to users; without a template the filter id is used as the name.
		String name = (template == null) ? String.valueOf(filter.getFilterId()) : byColumn ? template.getColumnName() : template.getShortDescription();
		StringBuilder text = new StringBuilder(name).append(' ').append(filter.getColumnOperator());
		// Each list value is quoted, so values N and S end the text with ('N', 'S').
		if (filter.isInList()) {
			text.append(" (");
			String separator = "";
			for (String value : filter.getListElements()) {
				text.append(separator).append('\'').append(value).append('\'');
				separator = ", ";
			}
			text.append(')');
		}
		else if (filter.getValueDataOne() != null) {
			text.append(" '").append(filter.getValueDataOne()).append('\'');
			if (filter.isBetween()) text.append(" AND '").append(filter.getValueDataTwo()).append('\'');
		}
		return text.toString();
	}

	/**
	 * The text of the filters a report is run with, one per line: its filters (with the values a
	 * user gave for prompts) and the access filters of the person.
	 *
	 * @param ipOrg - the organisation
	 * @param clientReferenceId - the client organisation's reference
	 * @param ipPerson - the person
	 * @param report - the report
	 * @param sourceFilters - the person's access filters on the report's source, may be null
	 * @param languageInfo - the person's languages
	 * @return the text, empty when the report is not filtered
	 */
	public static String generateFilterString(Integer ipOrg, String clientReferenceId, Integer ipPerson, ReportWrapperBean report,
			List sourceFilters, LanguageInfo languageInfo)
	{
		List<String> lines = new ArrayList<String>();
		for (ReportFilterBean filter : report.getAllFilters(true)) {
			String line = describeFilter(report, report.getPromptFilter(filter.getFilterId()), false);
			if (line != null) lines.add(line);
		}
		if (sourceFilters != null) {
			// Access filters are grouped by internal reference type in first-seen order. Rows
			// (REGION, N), (REGION, S), (DEPT, 7) give the lines REGION INLIST [N, S] and DEPT
			// INLIST [7], with the brackets coming from List.toString. Any element that is not a
			// ReportSourceFilterBean fails the cast.
			Map<String, List<String>> access = new LinkedHashMap<String, List<String>>();
			for (Object item : sourceFilters) {
				ReportSourceFilterBean sourceFilter = (ReportSourceFilterBean) item;
				if (!access.containsKey(sourceFilter.getInternalRefType())) access.put(sourceFilter.getInternalRefType(), new ArrayList<String>());
				access.get(sourceFilter.getInternalRefType()).add(sourceFilter.getInternalRefId());
			}
			for (Map.Entry<String, List<String>> entry : access.entrySet()) {
				lines.add(entry.getKey() + " INLIST " + entry.getValue());
			}
		}
		// With no report filters and no access filters the result is the empty string.
		return String.join("\n", lines);
	}

	/**
	 * The data of a snapshot of the report. Snapshots are not stored by this application, so
	 * only a live run (no run instance) can be given.
	 *
	 * @return null for a live run
	 * @throws Exception when a snapshot is asked for
	 */
	public static DataSet getSnapShotDataSet(ReportWrapperBean report, Integer runInstance, List<ReportFieldBean> fields) throws Exception
	{
		// A null runInstance marks a live run, and the null return tells the caller to fetch data
		// as usual.
		if (runInstance == null) return null;
		throw new Exception("Snapshot " + runInstance + " of report " + report.getReportId() + " is not stored");
	}

	/**
	 * The report data cache keeps a report's data set for the minutes the REPORTCACHEMINUTES
	 * parameter of the report's organisation gives (none when it is not set).
	 */
	private static long cacheMillis(ReportWrapperBean report)
	{
		try {
			String minutes = OrgCache.getInstance().getOrgParm(report.getReportHeader().getIpOrg(), "REPORTCACHEMINUTES");
			// The parameter is in minutes, so 15 gives 900000 ms. A missing or empty value gives
			// 0, and so does a value that does not parse or any lookup failure, after a warning; 0
			// turns caching off.
			return UtilString.isNullOrEmpty(minutes) ? 0L : Long.parseLong(minutes.trim()) * 60000L;
		}
		catch (Exception e) {
			log.warn("No report cache period: " + e);
			return 0L;
		}
	}

	/**
	 * The cached data set of the same query on the same source, when it is still fresh and holds
	 * every field asked for.
	 *
	 * @return the data set wrapped in a CacheDataSet, null when there is none
	 */
	public static DataSet getCachedDataSet(ReportWrapperBean report, Integer runInstance, List<ReportFieldBean> fields, Integer sourceId,
			String query)
	{
		CacheDataSet cached;
		synchronized (dataCache) {
			// Only the map lookup is locked; the freshness test and the column check run on the
			// entry outside the lock.
			cached = dataCache.get(sourceId + "|" + query);
		}
		// An entry older than the period is ignored: with 15 minutes, one cached 16 minutes ago is
		// stale. The period is read again on every call, so a changed parameter applies to
		// existing entries. With a period of 0, any entry older than the current millisecond is
		// stale.
		if (cached == null || System.currentTimeMillis() - cached.getCachedTime() > cacheMillis(report)) return null;
		// The columns are checked only when the original is a ResultSetDataSet: every field
		// without an append child must have a column, or the entry is not used. Other data set
		// kinds are returned without this check.
		if (cached.getOriginal() instanceof ResultSetDataSet) {
			for (ReportFieldBean field : fields) {
				if (report.getAppendChildFieldId(field.getFieldId()) == null
						&& ((ResultSetDataSet) cached.getOriginal()).findColumn(field.getFieldId()) < 0) return null;
			}
		}
		return cached;
	}

	/**
	 * Keeps the data set of a run in the report data cache, when the report's organisation caches
	 * report data. Data from the cache and made-up data are not kept.
	 */
	public static void cacheDataSet(ReportWrapperBean report, Integer sourceId, String query, DataSet dataSet)
	{
		// A null query or set, data already taken from the cache and DummyDataSet data are never
		// stored, so a cache hit is not stored again with a new time.
		if (query == null || dataSet == null || dataSet instanceof CacheDataSet || dataSet instanceof DummyDataSet) return;
		final long millis = cacheMillis(report);
		if (millis <= 0) return;
		final long now = System.currentTimeMillis();
		synchronized (dataCache) {
			// Before the new entry goes in, stale entries of the same source are removed, so the
			// map is pruned only as sources are run again. The put replaces any entry with the
			// same key and gives it the current time.
			dataCache.entrySet().removeIf(e -> e.getKey().startsWith(sourceId + "|") && now - e.getValue().getCachedTime() > millis);
			dataCache.put(sourceId + "|" + query, new CacheDataSet(dataSet, now));
		}
	}

	/**
	 * The most rows a run returns: the source's MaxRowCount when a user runs the report (run
	 * modes Report, Layer and EditReportDummyData), no limit (0) for broadcasts and background
	 * runs, which deliver the whole report.
	 */
	public static int getMaxReportRows(ReportWrapperBean report, ReportRunner.RunMode runMode)
	{
		// To the caller, 0 means no limit. Broadcast and Background runs always get 0, and so does
		// a missing source or a missing or negative MaxRowCount; a MaxRowCount of 500 in Report
		// mode gives 500.
		if (runMode == ReportRunner.RunMode.Broadcast || runMode == ReportRunner.RunMode.Background) return 0;
		Integer max = (report.getSource() == null) ? null : report.getSource().getMaxRowCount();
		return (max == null || max < 0) ? 0 : max;
	}

	/**
	 * The field templates (FIELD tokens) a calculated field's expression reads, in order, each
	 * once.
	 */
	public static ArrayList<Integer> scanCalcField(ReportFieldTemplateBean template)
	{
		ArrayList<Integer> templateIds = new ArrayList<Integer>();
		// With no expression there are no FIELD tokens, and the empty list is returned.
		if (template.getValidationFunctionName() == null) return templateIds;
		Matcher matcher = CALC_FIELD_PATTERN.matcher(template.getValidationFunctionName());
		while (matcher.find()) {
			if ("FIELD".equals(matcher.group(1))) {
				// Group 2 is trimmed and parsed as a template id, and non-numeric FIELD text
				// throws NumberFormatException to the caller. Each id is kept once, in first-seen
				// order: FIELD[3] SET[+] FIELD[5] SET[*] FIELD[3] gives [3, 5].
				Integer id = Integer.valueOf(matcher.group(2).trim());
				if (!templateIds.contains(id)) templateIds.add(id);
			}
		}
		return templateIds;
	}

	/**
	 * Would replace the values of the fields that name a geographic pack (GeoPackDemographicUUID or
	 * GeoPackAliasUUID) with the pack's data. No geographic packs are installed in this
	 * application.
	 *
	 * @throws Exception always: a field names a pack that is not installed
	 */
	public static void substitutePackData(ReportWrapperBean report, List<Integer> columnIndexes, FieldInformationContainer[] columns,
			Object[][] data) throws Exception
	{
		throw new Exception("Report " + report.getReportId() + " uses geographic pack data, which is not installed");
	}
}
