/*
 * Builds the associations of one report in two queries. First its ReportAssociate rows become
 * beans keyed by child report id; then its ReportAssociateField rows are attached to the bean with
 * the same child id. Both queries run through ReportFieldTemplateManager.selectUsage, which
 * returns ids as Integer so they can serve as map keys.
 */
package com.brinorix.mi.manager;

import com.brinorix.mi.data.ReportAssociateBean;
import com.brinorix.mi.data.ReportAssociateFieldBean;
import com.brinorix.util.DBAction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * Reads rows of the ReportAssociate table (the reports associated with a report) and of the
 * ReportAssociateField table (the field pairs their rows are matched on). The DBAction comes from
 * the caller.
 */
public class ReportAssociateManager
{
	static Category logger = Category.getInstance(ReportAssociateManager.class.getName());

	/**
	 * Selects the reports associated with a report, each with its field pairs.
	 *
	 * @param action - DBAction object
	 * @param reportId - the report's ReportId
	 * @return the associations by SortOrder, empty if the report has none
	 * @throws Exception
	 */
	public List<ReportAssociateBean> selectReportAssociates(DBAction action, Integer reportId) throws Exception
	{
		String sql = "SELECT ChildReportId, PlacementCode\nFROM ReportAssociate\nWHERE ReportId = ?\nORDER BY SortOrder, ChildReportId\n";
		String fieldsSql = "SELECT ChildReportId, ParentFieldId, ChildFilterId\nFROM ReportAssociateField\nWHERE ReportId = ?\n" +
			"ORDER BY ChildReportId, ParentFieldId\n";
		// Insertion order keeps the SortOrder of the first query, while the key lets the second
		// query find each bean. A duplicate ChildReportId would replace the bean but keep its
		// first position.
		Map<Integer, ReportAssociateBean> associates = new LinkedHashMap<Integer, ReportAssociateBean>();

		logger.debug("Entering method selectReportAssociates()");
		for (Map<String, Object> row : ReportFieldTemplateManager.selectUsage(action, sql, new Object[] { reportId },
				new String[] { "ChildReportId", "PlacementCode" }))
		{
			ReportAssociateBean associate = new ReportAssociateBean(reportId, (Integer) row.get("ChildReportId"),
					(String) row.get("PlacementCode"));
			associate.resetEBChangeStat();
			associates.put(associate.getChildReportId(), associate);
		}
		for (Map<String, Object> row : ReportFieldTemplateManager.selectUsage(action, fieldsSql, new Object[] { reportId },
				new String[] { "ChildReportId", "ParentFieldId", "ChildFilterId" }))
		{
			// A field row whose child has no ReportAssociate row finds no bean and is skipped.
			ReportAssociateBean associate = associates.get(row.get("ChildReportId"));
			if (associate != null)
			{
				ReportAssociateFieldBean field = new ReportAssociateFieldBean((Integer) row.get("ParentFieldId"),
						(Integer) row.get("ChildFilterId"));
				field.resetEBChangeStat();
				// Because the second query orders by ParentFieldId, each bean gets its fields in
				// that order.
				associate.getReportAssociateFields().add(field);
			}
		}
		logger.debug("Method selectReportAssociates() completed successfully");

		return new ArrayList<ReportAssociateBean>(associates.values());
	}
}
