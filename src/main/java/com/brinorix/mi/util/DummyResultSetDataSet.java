/*
 * Gives a result-set-shaped data set made of made-up rows for a report being edited.
 */
package com.brinorix.mi.util;

/**
 * Made-up rows for the fields of a report that is being edited.
 */
public class DummyResultSetDataSet extends ResultSetDataSet implements DummyDataSet {

	public DummyResultSetDataSet(Object[][] data, String[] columnLabels, Integer[] fieldIds) {
		super(data, columnLabels, fieldIds, null);
	}
}
