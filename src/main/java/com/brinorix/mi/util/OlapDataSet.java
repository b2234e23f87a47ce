/*
 * Pairs an OLAP result with the MDX text that produced it.
 */
package com.brinorix.mi.util;

import com.brinorix.mi.olap.OlapStandardReportResult;

/**
 * The result of an MDX query on an OLAP source, and the query.
 */
public class OlapDataSet implements DataSet {

	private final OlapStandardReportResult result;
	private final String mdx;

	public OlapDataSet(OlapStandardReportResult result, String mdx) {
		this.result = result;
		this.mdx = mdx;
	}

	public OlapStandardReportResult getResult() {
		return result;
	}

	/**
	 * Null for DummyOlapDataSet, whose data no query produced.
	 */
	public String getMdx() {
		return mdx;
	}
}
