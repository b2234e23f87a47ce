/*
 * Gives an OLAP-shaped data set made of made-up rows for a report being edited.
 */
package com.brinorix.mi.util;

import com.brinorix.mi.olap.OlapStandardReportResult;

/**
 * Made-up rows for the fields of a report on an OLAP source that is being edited, in place of an
 * MDX query's result.
 */
public class DummyOlapDataSet extends OlapDataSet implements DummyDataSet {

	public DummyOlapDataSet(OlapStandardReportResult result) {
		// No MDX query ran, so the query text is null.
		super(result, null);
	}
}
