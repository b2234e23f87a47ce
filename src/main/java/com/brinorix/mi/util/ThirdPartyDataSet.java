/*
 * Has the same rows, labels and field ids as ResultSetDataSet; only the type marks the source, and
 * the query text fills the sql slot.
 */
package com.brinorix.mi.util;

/**
 * Rows a third-party data source returned for a report; the query is the text that describes the
 * request.
 */
public class ThirdPartyDataSet extends ResultSetDataSet {

	public ThirdPartyDataSet(Object[][] data, String[] columnLabels, Integer[] fieldIds, String query) {
		super(data, columnLabels, fieldIds, query);
	}
}
