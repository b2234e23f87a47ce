/*
 * Reads one person's access filter values on a source through
 * ReportFieldTemplateManager.selectUsage and turns each row into a bean marked unchanged, ordered
 * by InternalRefType and then InternalRefId.
 */
package com.brinorix.mi.manager;

import com.brinorix.mi.data.ReportSourceFilterBean;
import com.brinorix.util.DBAction;

import java.util.ArrayList;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * Reads rows of the ReportSourceFilter table (the access filter values of people on sources). The
 * DBAction comes from the caller.
 */
public class ReportSourceFilterManager
{
	static Category logger = Category.getInstance(ReportSourceFilterManager.class.getName());

	/**
	 * Selects the access filter values of a person on a source.
	 *
	 * @param action - DBAction object
	 * @param sourceId - the source's SourceId
	 * @param ipPerson - the person
	 * @return the values by type, empty if the person has none
	 * @throws Exception
	 */
	public ArrayList<ReportSourceFilterBean> selectReportSourceFilters(DBAction action, Integer sourceId, Integer ipPerson) throws Exception
	{
		// Parameters bind in array order, SourceId and then IpPerson; swapping the two in the
		// array would select other rows without any error.
		String sql = "SELECT InternalRefType, InternalRefId\nFROM ReportSourceFilter\nWHERE SourceId = ?\nAND IpPerson = ?\n" +
			"ORDER BY InternalRefType, InternalRefId\n";
		ArrayList<ReportSourceFilterBean> filters = new ArrayList<ReportSourceFilterBean>();

		logger.debug("Entering method selectReportSourceFilters()");
		for (Map<String, Object> row : ReportFieldTemplateManager.selectUsage(action, sql, new Object[] { sourceId, ipPerson },
				new String[] { "InternalRefType", "InternalRefId" }))
		{
			// InternalRefId is cast to String, so selectUsage must return it as text, and the
			// ORDER BY sorts it the way the database orders that column.
			ReportSourceFilterBean filter = new ReportSourceFilterBean((String) row.get("InternalRefType"), (String) row.get("InternalRefId"));
			filter.resetEBChangeStat();
			filters.add(filter);
		}
		logger.debug("Method selectReportSourceFilters() completed successfully");

		return filters;
	}
}
