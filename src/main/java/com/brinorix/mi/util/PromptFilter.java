/*
 * Wraps a ReportFilterBean whose value the user gives at run time and adds the name the user sees;
 * isParameter and canOmit both follow from the filter's type code.
 */
package com.brinorix.mi.util;

import com.brinorix.mi.data.ReportFilterBean;

/**
 * A filter of a report whose values the user gives when the report runs: a filter prompt
 * (USERPROMPT) or the parameter of an analytic function (ANALYTICPARAMETER), with the name the
 * user sees.
 */
public class PromptFilter {

	private final ReportFilterBean filter;
	private final String description;

	/**
	 * @param filter - the filter, with the values the user gave for it
	 * @param description - its name
	 */
	public PromptFilter(ReportFilterBean filter, String description) {
		this.filter = filter;
		this.description = description;
	}

	/** The filter, with the values the user gave for it */
	public ReportFilterBean getFilter() {
		return filter;
	}

	public Integer getFilterId() {
		// Read from the wrapped filter on each call, not stored here.
		return filter.getFilterId();
	}

	public String getDescription() {
		return description;
	}

	/** Whether it is the parameter of an analytic function rather than a filter of the rows */
	public boolean isParameter() {
		// The constant is compared first, so a null type code gives false, and canOmit then gives
		// true.
		return "ANALYTICPARAMETER".equals(filter.getFilterTypeCode());
	}

	/**
	 * Whether the user may leave it without a value: a filter prompt without one is left out of
	 * the run, while an analytic function needs its parameter.
	 */
	public boolean canOmit() {
		return !isParameter();
	}
}
