/*
 * STAND-IN: for the calculated-field expression engine's callback, through which the engine
 * reads report definitions while it evaluates an expression (see CalculatedFieldParser, the
 * stand-in for the engine). The stand-in parser needs nothing from the report.
 */
package com.brinorix.mi.util;

import com.brinorix.mi.data.ReportWrapperBean;

/**
 * Stand-in for the callback of the calculated-field engine: the stand-in parser asks it nothing.
 */
public class CalculatedFieldCallback {

	/** The callback for expressions of a report */
	public static CalculatedFieldCallback standardCallback(ReportWrapperBean report) {
		return new CalculatedFieldCallback();
	}
}
