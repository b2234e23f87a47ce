package com.brinorix.report.result;

import com.brinorix.report.ReportContext;

/**
 * Runs the report of a context on its data source. One generator object serves one run.
 */
public interface ReportResultSetGenerator {

	/**
	 * Sets the report's data set, and on failure its run error.
	 *
	 * @return the result set, null when the run failed
	 */
	ReportResultSet generateResultSet(ReportContext context);
}
