/*
 * Wraps the filled JasperReports print of a JASPER-family report as a data set.
 */
package com.brinorix.mi.util;

import net.sf.jasperreports.engine.JasperPrint;

/**
 * The data set of a report of the JASPER family: the report as JasperReports filled it.
 */
public class JasperDataSet implements DataSet {

	private final JasperPrint jp;

	public JasperDataSet(JasperPrint jp) {
		this.jp = jp;
	}

	/** The filled report (a JasperPrint) */
	public Object getJp() {
		// Typed as Object, so a caller casts it back to JasperPrint.
		return jp;
	}
}
