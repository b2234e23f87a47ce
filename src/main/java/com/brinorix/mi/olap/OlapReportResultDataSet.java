/*
 * Wraps one rows array exactly as given and returns it without copying, so changes made through
 * getRows are seen by every holder.
 */
package com.brinorix.mi.olap;

/**
 * One set of rows of an OLAP report result (one report section): per row, the values of the
 * result's columns, a dimension's member as an OlapMemberValue and a measure as its cell value.
 */
public class OlapReportResultDataSet {

	private final Object[][] rows;

	public OlapReportResultDataSet(Object[][] rows) {
		this.rows = rows;
	}

	public Object[][] getRows() {
		return rows;
	}
}
