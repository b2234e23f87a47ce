/*
 * Holds the run's context for generators and splits a result set's raw rows into sections in
 * place.
 */
package com.brinorix.report.result;

import com.brinorix.report.ReportContext;

/**
 * Base of the result set generators: the context of the run and the splitting of the rows into
 * sections.
 */
public abstract class AbstractResultSetGenerator {

	/** The context of the run, set by generateResultSet */
	protected ReportContext context = null;

	/**
	 * Splits the raw data of the result set into its sections (see ReportResultSetUtil).
	 */
	protected void splitSections(ReportResultSet results) throws Exception {
		// Hands over the context field as it stands, so it must be set first.
		ReportResultSetUtil.splitSections(context, results);
	}
}
