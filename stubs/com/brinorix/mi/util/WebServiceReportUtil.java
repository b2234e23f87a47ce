/*
 * STAND-IN: for the web-service support that lists, for a report shown through an API, the time
 * units its chart can be drawn in and the tabs of its sections. This stand-in lists the tabs from
 * the report's rows: one per distinct value of the tabbed section field, the tab shown selected.
 * Time units belong to chart drawing, which is not rebuilt, so it lists none.
 */
package com.brinorix.mi.util;

import com.brinorix.mi.data.ReportFieldBean;
import com.brinorix.mi.data.ReportWrapperBean;
import com.brinorix.mi.web.service.ReportTabSelection;
import com.brinorix.mi.web.service.TimeAggregationSelection;
import com.brinorix.report.ReportContext;
import com.brinorix.report.render.options.JsAPIRenderOptions;
import com.brinorix.report.result.ReportResultSet;
import com.brinorix.report.result.ResultUtil;
import com.brinorix.report.result.SimpleValueMatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the web-service lists of a report's time units and section tabs.
 */
public class WebServiceReportUtil {

	private WebServiceReportUtil() {
	}

	/** None: the charts that offer a choice of time unit are not drawn here. */
	public static List<TimeAggregationSelection> getReportTimeAggregations(ReportContext context, JsAPIRenderOptions options) {
		return new ArrayList<TimeAggregationSelection>();
	}

	/**
	 * The section tabs of a report shown with its sections in tabs, in the order their values
	 * first appear in the rows; empty for any other report or before it has run.
	 */
	public static List<ReportTabSelection> getReportSectionTabs(ReportContext context, JsAPIRenderOptions options) {
		List<ReportTabSelection> tabs = new ArrayList<ReportTabSelection>();
		ReportWrapperBean report = context.getReport();
		ReportFieldBean field = report.getTabbedSectionField();
		ReportResultSet resultSet = report.getResultSet();
		if (field == null || resultSet == null || resultSet.getRawData() == null) {
			return tabs;
		}
		int column = resultSet.getColumnForField(field.getFieldId().intValue());
		List<Object> values = ResultUtil.getUniqueValues(resultSet.getRawData(), column, new SimpleValueMatcher(), true);
		for (int i = 0; i < values.size(); i++) {
			Object value = values.get(i);
			tabs.add(new ReportTabSelection(i, (value == null) ? "" : value.toString(), i == report.getReportDisplayOffset()));
		}
		return tabs;
	}
}
