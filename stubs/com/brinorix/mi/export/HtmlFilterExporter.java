/*
 * STAND-IN: for the filter-widget exporter, which writes the HTML input controls of a report
 * filter for its operator and data type (lists with select-all links, date and time parts,
 * calendars, sliders, dials). This stand-in writes one text input per value the operator takes
 * (two for a range, with the between-HTML in the middle), holding the value given, a list's
 * values joined by commas. The settings of the other widgets are taken and not used.
 */
package com.brinorix.mi.export;

import com.brinorix.data.SessionBean;
import com.brinorix.mi.data.ReportFilterBean;
import com.brinorix.mi.util.PromptFilter;
import com.brinorix.mi.util.ReportLevelFilterContext;
import com.brinorix.util.UtilString;

/**
 * Stand-in for the filter-widget exporter: text inputs only.
 */
public class HtmlFilterExporter {

	private String textClassName = "";
	private String elementPrefix = "";
	private String betweenHtml = "";

	public void setTextClassName(String textClassName) {
		this.textClassName = textClassName;
	}

	/** The start of the name and id of each input; the filter id follows */
	public void setElementPrefix(String elementPrefix) {
		this.elementPrefix = elementPrefix;
	}

	/** What is written between the two inputs of a range */
	public void setBetweenHtml(String betweenHtml) {
		this.betweenHtml = betweenHtml;
	}

	public void setDateCalendars(boolean dateCalendars) {
	}

	public void setTimestampCalendars(boolean timestampCalendars) {
	}

	public void setLegacyDateFilters(boolean legacyDateFilters) {
	}

	public void setDateDClassName(String className) {
	}

	public void setDateMClassName(String className) {
	}

	public void setDateYClassName(String className) {
	}

	public void setSelectClassName(String className) {
	}

	public void setTimeHClassName(String className) {
	}

	public void setTimeMClassName(String className) {
	}

	public void setTimeAMPMClassName(String className) {
	}

	public void setTimestampClassName(String className) {
	}

	public void setSliderTextClassName(String className) {
	}

	public void setDialTextClassName(String className) {
	}

	public void setSelectAllLink(String link) {
	}

	public void setSelectNoneLink(String link) {
	}

	public void setSelectOnChange(String script) {
	}

	public void setCheckboxOnClick(String script) {
	}

	/**
	 * The inputs of a prompt filter, holding the values given for it.
	 */
	public String exportFilter(ReportLevelFilterContext context, SessionBean session, PromptFilter prompt) throws Exception {
		ReportFilterBean filter = prompt.getFilter();
		String value = filter.isInList() ? String.join(",", filter.getListElements()) : filter.getValueDataOne();
		StringBuilder html = new StringBuilder(input(prompt.getFilterId().toString(), value));
		if (filter.isBetween()) {
			html.append(betweenHtml).append(input(prompt.getFilterId() + "_2", filter.getValueDataTwo()));
		}
		return html.toString();
	}

	private String input(String id, String value) {
		String name = UtilString.xmlEscape(elementPrefix + id, true);
		return "<input type=\"text\" class=\"" + UtilString.xmlEscape(textClassName, true) + "\" name=\"" + name + "\" id=\""
				+ name + "\" value=\"" + UtilString.xmlEscape(value == null ? "" : value, true) + "\" />\n";
	}
}
