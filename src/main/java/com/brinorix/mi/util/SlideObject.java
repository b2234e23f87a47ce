/*
 * Wraps a SlideBean with the components built for it and, for a report slide, the ReportContext of
 * the run. The id, order and layout getters read straight through to the bean. Callers add
 * components to the list that getSlideComponentsAsList returns, which is the live list, not a
 * copy.
 */
package com.brinorix.mi.util;

import com.brinorix.mi.data.SlideBean;
import com.brinorix.report.ReportContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A slide as it is shown: its row, its components and, for a slide showing a report, the context
 * the report was run in.
 */
public class SlideObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private final SlideBean slideBean;
	private final List<SlideComponentObject> slideComponents = new ArrayList<SlideComponentObject>();
	/**
	 * Stays null until setReportContext is called, which is how a slide without a report is told
	 * apart.
	 */
	private ReportContext reportContext = null;

	public SlideObject(SlideBean slideBean) {
		this.slideBean = slideBean;
	}

	public SlideBean getSlideBean() {
		return slideBean;
	}

	public Integer getSlideId() {
		// Throws NullPointerException if the object was built with a null bean.
		return slideBean.getSlideId();
	}

	public Integer getSlideOrder() {
		return slideBean.getSlideOrder();
	}

	public String getSlideLayoutType() {
		return slideBean.getSlideLayoutType();
	}

	/** The slide's components (SlideComponentObject) in order; add to the list to add one */
	@SuppressWarnings("rawtypes")
	public List getSlideComponentsAsList() {
		// The list is returned raw, so the compiler checks no element type; only
		// SlideComponentObject entries are meant to go in.
		return slideComponents;
	}

	/** The context the slide's report was run in, null when it shows none */
	public ReportContext getReportContext() {
		return reportContext;
	}

	public void setReportContext(ReportContext reportContext) {
		this.reportContext = reportContext;
	}
}
