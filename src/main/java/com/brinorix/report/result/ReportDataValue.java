/*
 * Wraps one cell's raw value. splitSections creates one per cell, and ResultUtil.aggregate unwraps
 * it before totalling.
 */
package com.brinorix.report.result;

import java.io.Serializable;

/**
 * One cell of a report result set section: the value as the data source gave it.
 */
public class ReportDataValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object rawValue = null;

	public Object getRawValue() {
		return rawValue;
	}

	public void setRawValue(Object rawValue) {
		this.rawValue = rawValue;
	}
}
