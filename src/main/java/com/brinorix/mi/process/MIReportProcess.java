/*
 * Loads a report's definition tree and supports running and showing it. loadReport reads the
 * report and, recursively, each associated child into a ReportWrapperBean tree, tracking the chain
 * being read so that a cycle is cut. loadSourceFilters and loadRelatedReports walk the same tree
 * of related reports. Methods that take a DBAction open and close a connection of their own when
 * given null, and never close one passed in. doReportCommand changes only the display state of
 * reports already in memory: the display offset and the zoom level.
 */
package com.brinorix.mi.process;

import com.brinorix.data.SessionBean;
import com.brinorix.mi.data.ReportAssociateBean;
import com.brinorix.mi.data.ReportFieldBean;
import com.brinorix.mi.data.ReportFieldTemplateBean;
import com.brinorix.mi.data.ReportFilterBean;
import com.brinorix.mi.data.ReportFormatBean;
import com.brinorix.mi.data.ReportHeaderBean;
import com.brinorix.mi.data.ReportSourceFilterBean;
import com.brinorix.mi.data.ReportViewBean;
import com.brinorix.mi.data.ReportViewSourceBean;
import com.brinorix.mi.data.ReportWrapperBean;
import com.brinorix.mi.manager.ReportAssociateManager;
import com.brinorix.mi.manager.ReportFieldManager;
import com.brinorix.mi.manager.ReportFieldParameterManager;
import com.brinorix.mi.manager.ReportFilterManager;
import com.brinorix.mi.manager.ReportFormatManager;
import com.brinorix.mi.manager.ReportHeaderManager;
import com.brinorix.mi.manager.ReportSourceFilterManager;
import com.brinorix.mi.manager.ReportViewSourceParameterManager;
import com.brinorix.mi.util.PromptFilter;
import com.brinorix.mi.util.ViewCache;
import com.brinorix.report.result.ReportResultSet;
import com.brinorix.report.result.ResultUtil;
import com.brinorix.report.result.SimpleValueMatcher;
import com.brinorix.util.ActionErrorsException;
import com.brinorix.util.ApplicationError;
import com.brinorix.util.DBAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Category;
import org.apache.struts.action.ActionErrors;

/**
 * Report processing steps: loading a report's definition, the connection parameters of its data
 * source and the access filters of the person running it.
 */
public class MIReportProcess
{
	private static Category log = Category.getInstance(MIReportProcess.class.getName());

	/**
	 * Loads the ReportViewSourceParameter rows of the source into its parameter list. With a null
	 * action a connection of its own is used and returned afterwards.
	 *
	 * @param action - DBAction object, or null
	 * @param sourceBean - the source; its parameter list is replaced
	 * @throws Exception
	 */
	public static void loadSourceParameterList(DBAction action, ReportViewSourceBean sourceBean) throws Exception
	{
		// ownAction records whether this method opened the connection, so finally closes only a
		// connection of its own.
		boolean ownAction = (action == null);
		try {
			if (ownAction) {
				action = new DBAction("MIReportProcess loading source parameters");
			}
			// The list is replaced, not merged, so parameters deleted from the database also
			// disappear from the bean.
			sourceBean.setParameterList(new ReportViewSourceParameterManager()
					.selectReportViewSourceParameters(action, sourceBean.getSourceId()));
		}
		catch (Exception e) {
			// The error is logged and rethrown unchanged, leaving the caller to report it, and
			// finally still closes an own connection.
			log.error("Error loading parameters of source " + sourceBean.getSourceId() + ": " + e);
			throw e;
		}
		finally {
			try { if (ownAction && action != null) action.disconnect(); } catch (Exception e) { log.error(e, e); }
		}
	}

	/** The placement codes of the sub-queries whose rows are merged into the report's rows */
	private static final List<String> MERGE_PLACEMENTS = Arrays.asList("APPEND", "APPENDLEFT", "APPENDINNER", "UNION", "UNIONALL");

	/**
	 * Loads a report to run: its header, view and source, the templates of the view, its fields
	 * and filters, its associations (sub-queries and co-displays) and, as related reports, the child
	 * reports of the associations, loaded the same way (a child that leads back to a report being
	 * loaded is left out). With a null action a connection of its own is used.
	 *
	 * @param action - DBAction object, or null
	 * @param reportId - the report's ReportId
	 * @return the report
	 * @throws ActionErrorsException when there is no such report or it cannot be read
	 */
	public static ReportWrapperBean loadReport(DBAction action, Integer reportId) throws ActionErrorsException
	{
		boolean ownAction = (action == null);
		ReportWrapperBean report = null;
		try {
			if (ownAction) {
				action = new DBAction("MIReportProcess loading report " + reportId);
			}
			// A new set for each load, so the cycle check covers only the chains read by this
			// call.
			report = readReport(action, reportId, new HashSet<Integer>());
		}
		catch (Exception e) {
			// Any read failure becomes a load error carrying the cause. A report that does not
			// exist passes through this block and gets the not-found error below, so the two cases
			// use different message keys.
			log.error("Error loading report " + reportId + ": " + e, e);
			throw new ActionErrorsException(ActionErrors.GLOBAL_MESSAGE, new ApplicationError("mi.error.report.load"), e);
		}
		finally {
			try { if (ownAction && action != null) action.disconnect(); } catch (Exception e) { log.error(e, e); }
		}
		if (report == null) {
			throw new ActionErrorsException(ActionErrors.GLOBAL_MESSAGE, new ApplicationError("mi.error.report.notfound"));
		}
		return report;
	}

	private static ReportWrapperBean readReport(DBAction action, Integer reportId, Set<Integer> loading) throws Exception
	{
		// A missing header means no report: the null reaches loadReport or, for a child, causes
		// the association to be left out.
		ReportHeaderBean header = new ReportHeaderManager().selectReportHeader(action, reportId);
		if (header == null) {
			return null;
		}
		// The id is marked before the children are read and unmarked afterwards, so the set always
		// holds the current chain from the top report. With 1→2→1 the second 1 is skipped, but
		// with 1→2 and 1→3→2, report 2 is read both times.
		loading.add(reportId);
		ViewCache viewCache = ViewCache.getInstance();
		ReportViewBean view = viewCache.getCachedView(action, header.getViewId());
		ReportWrapperBean report = new ReportWrapperBean(header, view);
		Integer sourceId = header.getSourceId();
		// The header's SourceId wins, and the view's is used only when the header has none; if
		// both are null, getSourceBean is called with null.
		if (sourceId == null && view != null) {
			sourceId = view.getSourceId();
		}
		report.setSource(viewCache.getSourceBean(action, sourceId));
		report.setReportFieldTemplates(viewCache.getReportFieldTemplates(action, header.getViewId(), null, true));
		for (ReportFieldBean field : new ReportFieldManager().selectReportFields(action, reportId)) {
			// Fields and filters are keyed by their ids, so a later row with the same id replaces
			// an earlier one.
			report.getFields().put(field.getFieldId(), field);
		}
		for (ReportFilterBean filter : new ReportFilterManager().selectReportFilters(action, reportId)) {
			report.getFilters().put(filter.getFilterId(), filter);
		}
		for (ReportFormatBean format : new ReportFormatManager().selectReportFormats(action, reportId)) {
			report.addReportFormat(format);
		}
		report.getFieldParameters().addAll(new ReportFieldParameterManager().selectReportFieldParameters(action, header.getViewId(), reportId));
		if (header.getContentManagementId() != null) {
			report.setCmb(new ReportHeaderManager().selectContentManagement(action, header.getContentManagementId()));
		}
		for (ReportAssociateBean associate : new ReportAssociateManager().selectReportAssociates(action, reportId)) {
			Integer childReportId = associate.getChildReportId();
			if (loading.contains(childReportId)) {
				log.warn("Report " + reportId + " leads back to report " + childReportId + ": association left out");
				continue;
			}
			// The same action is passed down, so the whole tree is read on one connection.
			ReportWrapperBean child = readReport(action, childReportId, loading);
			if (child != null) {
				report.getRelatedReports().put(childReportId, child);
				// An association whose child is missing or cyclic is dropped entirely, so the
				// sub-query list names only children that relatedReports holds.
				report.getSubQueryList().add(associate);
			}
		}
		loading.remove(reportId);
		return report;
	}

	/**
	 * Whether a sub-query's rows are merged into the report's rows (AdvancedSubQueryMergeProcess)
	 * and its child report is loaded.
	 *
	 * @param action - DBAction object (not needed, may be null)
	 * @param report - the report
	 * @param associate - one of its sub-queries
	 */
	public static boolean isAdvancedSubquery(DBAction action, ReportWrapperBean report, ReportAssociateBean associate)
	{
		// Both conditions are needed: an APPEND association whose child was left out as a cycle is
		// not merged.
		return MERGE_PLACEMENTS.contains(associate.getPlacementCode())
				&& report.getRelatedReports().containsKey(associate.getChildReportId());
	}

	/**
	 * Reads the access filters of a person on the source of a report and on those of its related
	 * reports (and theirs). With a null action a connection of its own is used.
	 *
	 * @param action - DBAction object, or null
	 * @param report - the report
	 * @param ipPerson - the person, null for a run that is no person's (no access filters)
	 * @return the filters by ReportId
	 * @throws Exception
	 */
	public static Map<Integer, ArrayList<ReportSourceFilterBean>> loadSourceFilters(DBAction action, ReportWrapperBean report,
			Integer ipPerson) throws Exception
	{
		boolean ownAction = (action == null);
		Map<Integer, ArrayList<ReportSourceFilterBean>> filters = new HashMap<Integer, ArrayList<ReportSourceFilterBean>>();
		try {
			if (ownAction) {
				action = new DBAction("MIReportProcess loading access filters");
			}
			addSourceFilters(action, report, ipPerson, filters);
		}
		finally {
			try { if (ownAction && action != null) action.disconnect(); } catch (Exception e) { log.error(e, e); }
		}
		return filters;
	}

	private static void addSourceFilters(DBAction action, ReportWrapperBean report, Integer ipPerson,
			Map<Integer, ArrayList<ReportSourceFilterBean>> filters) throws Exception
	{
		// A report already in the map is skipped, so a report reached along two branches is read
		// only once.
		if (filters.containsKey(report.getReportId())) {
			return;
		}
		ArrayList<ReportSourceFilterBean> list = new ArrayList<ReportSourceFilterBean>();
		// No person or no source gives an empty list rather than a missing entry, so every report
		// of the tree gets a key.
		if (ipPerson != null && report.getSource() != null) {
			list = new ReportSourceFilterManager().selectReportSourceFilters(action, report.getSource().getSourceId(), ipPerson);
		}
		filters.put(report.getReportId(), list);
		// Depth first through the related reports, each getting the filters of its own source.
		for (ReportWrapperBean related : report.getRelatedReports().values()) {
			addSourceFilters(action, related, ipPerson, filters);
		}
	}

	/**
	 * The parameters of the report's analytic functions (ANALYTICPARAMETER filters), with the
	 * values the user gave, in filter order.
	 *
	 * @param report - the report
	 * @param session - the user (every user gets the same prompts)
	 */
	public static List<PromptFilter> getPromptParameters(ReportWrapperBean report, SessionBean session)
	{
		return getPrompts(report, "ANALYTICPARAMETER");
	}

	/**
	 * The filters of the report whose values the user gives (USERPROMPT), with the values the
	 * user gave, in filter order.
	 *
	 * @param report - the report
	 * @param session - the user (every user gets the same prompts)
	 */
	public static List<PromptFilter> getPromptFilters(ReportWrapperBean report, SessionBean session)
	{
		return getPrompts(report, "USERPROMPT");
	}

	/**
	 * Each prompt is labelled with its template's short description or, without a template, with
	 * the filter's group description.
	 */
	private static List<PromptFilter> getPrompts(ReportWrapperBean report, String filterTypeCode)
	{
		List<PromptFilter> prompts = new ArrayList<PromptFilter>();
		for (ReportFilterBean filter : report.getFilters().values()) {
			if (filterTypeCode.equals(filter.getFilterTypeCode())) {
				ReportFieldTemplateBean template = report.getTemplateForFilter(filter.getFilterId());
				prompts.add(new PromptFilter(report.getPromptFilter(filter.getFilterId()),
						(template != null) ? template.getShortDescription() : filter.getGroupDescription()));
			}
		}
		return prompts;
	}

	/**
	 * Makes the root of a report the root of its related reports (those loadReport loaded with
	 * it), and with recurse of theirs, and marks the report's related reports loaded.
	 *
	 * @param action - DBAction object, or null
	 * @param report - the report
	 * @param session - the user's session
	 * @param reload - true to read the related reports again
	 * @param recurse - true to do the same for the related reports of the related reports
	 * @throws ActionErrorsException when a related report cannot be read again
	 */
	public static void loadRelatedReports(DBAction action, ReportWrapperBean report, SessionBean session, boolean reload,
			boolean recurse) throws ActionErrorsException
	{
		// The loop walks a copy of the keys, so the map can be written during the loop.
		for (Integer relatedId : new ArrayList<Integer>(report.getRelatedReports().keySet())) {
			if (reload) {
				report.getRelatedReports().put(relatedId, loadReport(action, relatedId));
			}
			ReportWrapperBean related = report.getRelatedReports().get(relatedId);
			// Each related report gets this report's root, not the report itself, so every level
			// below a top report shares that report's root.
			related.setRootReport(report.getRootReport());
			// isRelatedreportsloaded stops the descent at reports already handled.
			if (recurse && !related.isRelatedreportsloaded()) {
				loadRelatedReports(action, related, session, reload, recurse);
			}
		}
		// Set only after every related report is handled, so an exception from a reload leaves it
		// false.
		report.setRelatedreportsloaded(true);
	}

	/**
	 * Runs a command of the report display, "TYPE|reportId|argument", on one of the reports
	 * shown. PAGE with FIRST, PREVIOUS, NEXT or LAST moves through the pages of rows (or through
	 * the sections of a report shown a section a page); TAB with an index shows that section tab;
	 * ZOOMIN and ZOOMOUT with the current level zoom the report's map in or out. MOVELEFT, MOVEUP,
	 * MOVERIGHT and MOVEDOWN pan the map, which this application does not draw, so they change
	 * nothing. A command for a report not shown, or one not understood, changes nothing.
	 *
	 * @param session - the user's session
	 * @param command - the command
	 * @param activeReports - the reports shown, by ReportId
	 * @return the report to show from now on, null to keep the one shown (these commands all keep it)
	 */
	public static Integer doReportCommand(SessionBean session, String command, Map<Integer, ReportWrapperBean> activeReports)
	{
		// "PAGE|42|NEXT" splits into PAGE, 42 and NEXT; for the other types the third part must be
		// a number.
		String[] parts = command.split("\\|");
		ReportWrapperBean report = null;
		int argument = 0;
		try {
			report = activeReports.get(Integer.valueOf(parts[1]));
			// A missing or non-numeric id, or a non-numeric argument, throws here and is logged as
			// not understood; a missing argument leaves 0.
			if (!"PAGE".equals(parts[0]) && parts.length > 2) argument = Integer.parseInt(parts[2]);
		}
		catch (RuntimeException e) {
			log.warn("Report command not understood: " + command);
			return null;
		}
		if (report == null) {
			log.warn("Report command for a report not shown: " + command);
			return null;
		}
		if ("PAGE".equals(parts[0]) && parts.length > 2) {
			movePage(report, parts[2]);
		}
		else if ("TAB".equals(parts[0])) {
			ReportFieldBean field = report.getTabbedSectionField();
			// The index must name an existing section, from 0 to the section count minus one; any
			// other index, or a report without a tabbed section field, changes nothing.
			if (field != null && argument >= 0 && argument < countSections(report, field)) {
				report.setReportDisplayOffset(argument);
			}
		}
		else if ("ZOOMIN".equals(parts[0])) {
			// Only zoom key 0 is set: ZOOMIN|7|3 stores 4, and ZOOMOUT never goes below 1, so
			// ZOOMOUT|7|1 stores 1.
			report.getZoomLevel().put(Integer.valueOf(0), Integer.valueOf(argument + 1));
		}
		else if ("ZOOMOUT".equals(parts[0])) {
			report.getZoomLevel().put(Integer.valueOf(0), Integer.valueOf(Math.max(1, argument - 1)));
		}
		else if (!parts[0].startsWith("MOVE")) {
			log.warn("Report command not understood: " + command);
		}
		return null;
	}

	/** Moves the rows (or section) shown to the first, previous, next or last page */
	private static void movePage(ReportWrapperBean report, String where)
	{
		int step;
		int last;
		// Section paging moves one section at a time, and the last offset is the last section's
		// index.
		if (report.isSectionPagenated()) {
			step = 1;
			last = countSections(report, report.getMultipageSectionField()) - 1;
		}
		else {
			step = report.getReportPageSize();
			int rows = 0;
			ReportResultSet resultSet = report.getResultSet();
			if (resultSet != null && resultSet.getSections() != null && !resultSet.getSections().isEmpty()) {
				// Only the rows of the first section are counted.
				rows = resultSet.getSections().get(0).getData().length;
			}
			// The last page starts at a multiple of the page size: 45 rows at 20 a page give ((45
			// - 1) / 20) * 20 = 40. With no rows or a page size of 0 or less, the last offset is
			// 0.
			last = (step <= 0 || rows == 0) ? 0 : ((rows - 1) / step) * step;
		}
		int offset = report.getReportDisplayOffset();
		if ("FIRST".equals(where)) offset = 0;
		else if ("PREVIOUS".equals(where)) offset = offset - step;
		else if ("NEXT".equals(where)) offset = offset + step;
		else if ("LAST".equals(where)) offset = last;
		// Clamped to 0..last, so PREVIOUS at 0 stays 0 and NEXT at 40 in the example stays 40.
		// With no sections, last is -1 and the offset ends at 0.
		report.setReportDisplayOffset(Math.max(0, Math.min(offset, last)));
	}

	/** The number of sections: the distinct values of the section field in the report's rows */
	private static int countSections(ReportWrapperBean report, ReportFieldBean sectionField)
	{
		ReportResultSet resultSet = report.getResultSet();
		// Before there is a result there are 0 sections, so TAB changes nothing and section paging
		// stays at 0.
		if (resultSet == null || resultSet.getRawData() == null) {
			return 0;
		}
		int column = resultSet.getColumnForField(sectionField.getFieldId().intValue());
		// Counts the distinct values in the section field's column of the raw data, so rows with
		// section values N, S, N give 2.
		return ResultUtil.getUniqueValues(resultSet.getRawData(), column, new SimpleValueMatcher(), true).size();
	}
}
