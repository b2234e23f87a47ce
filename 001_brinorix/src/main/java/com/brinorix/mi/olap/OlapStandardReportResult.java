package com.brinorix.mi.olap;

import java.util.List;

/**
 * The result of an MDX query for a report, flattened to rows: the report fields of its columns,
 * and its rows in one or more sets (one per report section).
 */
public class OlapStandardReportResult {

	private Integer[] fieldIds = null;
	private List<Object[][]> flatDataSets = null;

	/** The report field of each column */
	public Integer[] getFieldIds() {
		return fieldIds;
	}

	/** The rows of each set, in order */
	public List<Object[][]> getFlatDataSets() {
		return flatDataSets;
	}
}
