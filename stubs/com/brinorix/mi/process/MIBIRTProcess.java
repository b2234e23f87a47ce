/*
 * STAND-IN: for the export of BIRT reports through the BIRT engine. The engine is not part of
 * this application (BIRT is not supported, see util.BirtEngineLoader), so there is no output.
 */
package com.brinorix.mi.process;

import com.brinorix.mi.data.ReportWrapperBean;

/**
 * Stand-in for the BIRT export: no output.
 */
public class MIBIRTProcess {

	private MIBIRTProcess() {
	}

	/** @return null: BIRT is not supported */
	public static byte[] exportBirt(ReportWrapperBean report, String format) {
		return null;
	}
}
