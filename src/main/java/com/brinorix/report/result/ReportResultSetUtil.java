/*
 * Static helper that turns a result set's raw rows into sections of wrapped cells.
 */
package com.brinorix.report.result;

import com.brinorix.report.ReportContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for report result sets.
 */
public class ReportResultSetUtil {

	private ReportResultSetUtil() {
	}

	/**
	 * Sets the sections of a result set from its raw data: all rows make one section, in their
	 * order; no rows make no section. (A report shown a section a page or in tabs tells its
	 * sections apart by the values of its section field in the raw data.)
	 *
	 * @param context - the context of the run
	 * @param results - the result set
	 */
	public static void splitSections(ReportContext context, ReportResultSet results) throws Exception {
		// Null or empty raw data still yields an empty list, so the section list is never left
		// null.
		List<ReportResultSetSection> sections = new ArrayList<ReportResultSetSection>();
		Object[][] rows = results.getRawData();
		if (rows != null && rows.length > 0) {
			// Each row keeps its own length, so rows of different lengths are copied as they are.
			// For 3 raw rows of 2 columns, this builds one section of 3 rows of 2
			// ReportDataValues.
			ReportDataValue[][] values = new ReportDataValue[rows.length][];
			for (int i = 0; i < rows.length; i++) {
				values[i] = new ReportDataValue[rows[i].length];
				for (int j = 0; j < rows[i].length; j++) {
					values[i][j] = new ReportDataValue();
					values[i][j].setRawValue(rows[i][j]);
				}
			}
			ReportResultSetSection section = new ReportResultSetSection();
			section.setData(values);
			sections.add(section);
		}
		results.setSections(sections);
	}
}
