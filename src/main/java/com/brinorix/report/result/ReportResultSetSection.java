/*
 * Holds one section's cells as rows of ReportDataValue, stored as given and not copied.
 */
package com.brinorix.report.result;

import java.io.Serializable;

/**
 * The rows of one section of a report result set.
 */
public class ReportResultSetSection implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setData is called.
	 */
	private ReportDataValue[][] data = null;

	public ReportDataValue[][] getData() {
		return data;
	}

	public void setData(ReportDataValue[][] data) {
		this.data = data;
	}
}
