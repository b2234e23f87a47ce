/*
 * Loads report filters in two ways: the filters of one organisation's reports that take their
 * prompt values from a given reference type, and the full filter set of one report with its list
 * values attached. The first method binds and reads a prepared statement directly under that
 * statement's lock. The second passes SQL, parameters and column names to
 * ReportFieldTemplateManager.selectUsage and reads each returned row map by those names. Every
 * bean is reset with resetEBChangeStat before it is returned, so callers receive it marked as
 * unchanged.
 */
package com.brinorix.mi.manager;

import com.brinorix.mi.data.ReportFilterBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * Reads rows of the ReportFilter table (the filters of reports). The DBAction comes from the
 * caller; these methods only close the result sets they open.
 */
public class ReportFilterManager
{
	/**
	 * Shared by all instances; each method logs its entry and success, and on failure logs the
	 * message and the SQL text.
	 */
	static Category logger = Category.getInstance(ReportFilterManager.class.getName());

	/**
	 * Selects the filters of the organisation's reports that prompt with the values of a report
	 * reference type: those whose FILTERVALUES format has the type's code as format code.
	 *
	 * @param action - DBAction object
	 * @param ipOrg - the organisation
	 * @param refTypeCode - the reference type
	 * @return the filters by report and filter id, empty if no filter uses the type
	 * @throws Exception
	 */
	public List<ReportFilterBean> selectRefCodeUsage(DBAction action, Integer ipOrg, String refTypeCode) throws Exception
	{
		// The EXISTS test is used instead of a join, so a filter with several matching
		// ReportFormat rows still yields one row. ReportHeader is joined only to restrict the rows
		// to the organisation.
		String sql =
			"SELECT f.ReportId, f.FilterId\n" +
			"FROM ReportFilter f, ReportHeader h\n" +
			"WHERE h.ReportId = f.ReportId\n" +
			"AND h.IpOrg = ?\n" +
			"AND EXISTS (SELECT 1 FROM ReportFormat r\n" +
			"   WHERE r.ReportId = f.ReportId\n" +
			"   AND r.EntityCode = 'FILTER'\n" +
			"   AND r.EntityId = f.FilterId\n" +
			"   AND r.FormatTypeCode = 'FILTERVALUES'\n" +
			"   AND r.FormatCode = ?)\n" +
			"ORDER BY f.ReportId, f.FilterId\n";
		ResultSet rs = null;
		List<ReportFilterBean> filters = new ArrayList<ReportFilterBean>();

		logger.debug("Entering method selectRefCodeUsage()");

		try
		{
			PreparedStatement prestmt = action.prepareStatement(sql);

			// The statement is shared, so binding, running and reading stay under its lock.
			synchronized (prestmt)
			{
				// setObject with Types.INTEGER binds a null ipOrg as SQL NULL; h.IpOrg = NULL is
				// never true, so the list then comes back empty.
				prestmt.setObject(1, ipOrg, Types.INTEGER);
				prestmt.setString(2, refTypeCode);
				rs = prestmt.executeQuery();

				while (rs.next())
				{
					// Only the two key columns are selected, so the beans carry no other filter
					// data.
					ReportFilterBean filter = new ReportFilterBean(
							ResultSetUtil.getInteger(rs.getObject(1)),
							ResultSetUtil.getInteger(rs.getObject(2)));
					filter.resetEBChangeStat();
					filters.add(filter);
				}
				// Closing inside the lock and clearing rs leaves nothing for the finally block on
				// the normal path; if anything throws first, rs is still set and finally closes
				// it.
				action.closeResultSet(rs);
				rs = null;
			}

			logger.debug("Method selectRefCodeUsage() completed successfully");
			return filters;
		}
		catch (Exception e)
		{
			// The exception is logged together with the SQL and then rethrown unchanged, so the
			// caller sees the original failure.
			logger.error("Errors occured obtaining ReportFilterBeans: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql);
			throw e;
		}
		finally
		{
			action.closeResultSet(rs);
		}
	}

	/**
	 * Selects the filters of a report, each with the values of its list (ReportFilterValue rows).
	 *
	 * @param action - DBAction object
	 * @param reportId - the report's ReportId
	 * @return the filters by FilterId, empty if the report has none
	 * @throws Exception
	 */
	public List<ReportFilterBean> selectReportFilters(DBAction action, Integer reportId) throws Exception
	{
		// The names passed to selectUsage below must match these columns exactly, because the loop
		// reads each value back by name and casts it.
		String sql =
			"SELECT ReportId, FilterId, FieldTemplateId, ColumnOperator, FilterTypeCode, ValueDataOne, ValueDataTwo,\n" +
			"   ValueUnitCode, GroupDescription, CompareTemplateId, LinkFilterId, FieldId, CompareFieldId\n" +
			"FROM ReportFilter\nWHERE ReportId = ?\nORDER BY FilterId\n";
		// Sorting by FilterId and then ValueIndex fills each filter's list in index order; for
		// example, rows for filter 3 with indexes 2 and 1 are added as 1 and then 2.
		String valuesSql = "SELECT FilterId, ValueData\nFROM ReportFilterValue\nWHERE ReportId = ?\nORDER BY FilterId, ValueIndex\n";
		// The LinkedHashMap keeps the FilterId order of the first query for the returned list, and
		// it also lets the second query look filters up by FilterId.
		Map<Integer, ReportFilterBean> filters = new LinkedHashMap<Integer, ReportFilterBean>();

		logger.debug("Entering method selectReportFilters()");
		for (Map<String, Object> row : ReportFieldTemplateManager.selectUsage(action, sql, new Object[] { reportId },
				new String[] { "ReportId", "FilterId", "FieldTemplateId", "ColumnOperator", "FilterTypeCode", "ValueDataOne",
						"ValueDataTwo", "ValueUnitCode", "GroupDescription", "CompareTemplateId", "LinkFilterId", "FieldId", "CompareFieldId" }))
		{
			// The casts require selectUsage to return Integer for id columns and String for text
			// columns; any other type throws ClassCastException.
			ReportFilterBean filter = new ReportFilterBean((Integer) row.get("ReportId"), (Integer) row.get("FilterId"));
			filter.setFieldTemplateId((Integer) row.get("FieldTemplateId"));
			filter.setColumnOperator((String) row.get("ColumnOperator"));
			filter.setFilterTypeCode((String) row.get("FilterTypeCode"));
			filter.setValueDataOne((String) row.get("ValueDataOne"));
			filter.setValueDataTwo((String) row.get("ValueDataTwo"));
			filter.setValueUnitCode((String) row.get("ValueUnitCode"));
			filter.setGroupDescription((String) row.get("GroupDescription"));
			filter.setCompareTemplateId((Integer) row.get("CompareTemplateId"));
			filter.setLinkFilterId((Integer) row.get("LinkFilterId"));
			filter.setFieldId((Integer) row.get("FieldId"));
			filter.setCompareFieldId((Integer) row.get("CompareFieldId"));
			filter.resetEBChangeStat();
			// A repeated FilterId would replace the earlier bean in the map but keep that bean's
			// original position in the order.
			filters.put(filter.getFilterId(), filter);
		}
		for (Map<String, Object> row : ReportFieldTemplateManager.selectUsage(action, valuesSql, new Object[] { reportId },
				new String[] { "FilterId", "ValueData" }))
		{
			// The lookup works with the Object from row.get because the map keys are Integer and
			// are compared by value. A value row whose filter was not read in the first query is
			// dropped.
			ReportFilterBean filter = filters.get(row.get("FilterId"));
			if (filter != null)
			{
				filter.getListElements().add((String) row.get("ValueData"));
			}
		}
		logger.debug("Method selectReportFilters() completed successfully");

		// Copies the beans into a new list, so the list the caller gets is separate from the map.
		return new ArrayList<ReportFilterBean>(filters.values());
	}
}
