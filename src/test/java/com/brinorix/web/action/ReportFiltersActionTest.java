/*
 * Logs on, loads the filter page of the seeded report 1500 and checks, row by row, the inputs
 * written for its eight filters. These cover a list of values, dates, a time, a timestamp, a
 * boolean radio, a field choice and a plain text value, and the last filter has no input at all.
 * Finally, a browser that has not logged on gets the session-expired page.
 */
package com.brinorix.web.action;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.brinorix.WebServer;

/**
 * The filter page of the seeded report 1500: each filter with the value entry FilterEditTag
 * writes for its operator and field type.
 */
public class ReportFiltersActionTest {

	private static WebServer web;

	@BeforeClass
	public static void start() throws Exception {
		web = WebServer.start();
	}

	/**
	 * Cuts one filter's table row, from its tr id to the first '</tr>' followed by a blank line,
	 * so each check sees only that filter. It relies on that exact layout and throws if the id is
	 * missing.
	 */
	private static String row(String page, int filterId) {
		int start = page.indexOf("<tr id=\"filter" + filterId + "\">");
		return page.substring(start, page.indexOf("</tr>\n\n", start));
	}

	@Test
	public void showsEachFiltersValueEntry() throws Exception {
		WebServer.Browser browser = web.browser().logOn();
		String page = browser.get("/ReportFilters.do?reportId=1500").body();

		String list = row(page, 1);
		// Input names use the zero-based filter index (filters[0], list-0-…), while rows are found
		// by filterId, which starts at 1.
		assertTrue(list, list.contains("<input type=\"hidden\" name=\"filters[0].valueDataOne\" value=\"\">"));
		assertTrue(list, list.contains("name=\"list-0-1\" class=\"i4medbox\" value=\"South\""));
		assertTrue(list, list.contains("name=\"list-0-2\" class=\"i4medbox\" value=\"\""));
		// between: a fixed date and a date 30 days before today
		String dates = row(page, 2);
		// date-1-a is the first value, a fixed date split into day, month and year inputs.
		// date-1-b is the second value, set relative to today by a sign and a number of days.
		assertTrue(dates, dates.contains("name=\"date-1-a-d\" size=\"2\" maxlength=\"2\" value=\"01\""));
		assertTrue(dates, dates.contains("name=\"date-1-a-y\" size=\"4\" maxlength=\"4\" value=\"2024\""));
		assertTrue(dates, dates.contains("name=\"date-1-b-sysrad\" id=\"date-1-b-sysrad\" value=\"true\" checked=\"checked\""));
		assertTrue(dates, dates.contains("<option value=\"-\" selected=\"selected\">-</option>"));
		assertTrue(dates, dates.contains("name=\"date-1-b-sysdays\" class=\"i4shortbox\" value=\"30\""));
		// The hour is written as 9 without a leading zero, unlike the day 01 of the date.
		assertTrue(row(page, 3).contains("name=\"time-2-a-h\" class=\"i4tinybox\" value=\"9\""));
		assertTrue(row(page, 4).contains("name=\"timestamp-3-a-sysdays\" class=\"i4shortbox\" value=\"7\""));
		assertTrue(row(page, 5).contains("name=\"filters[4].valueDataOne\" value=\"true\" checked=\"checked\" id=\"filterRad4True\""));
		assertTrue(row(page, 6).contains("<option value=\"7\" selected=\"selected\">Cost</option>"));
		assertTrue(row(page, 7).contains("<input type=\"text\" name=\"filters[6].valueDataOne\" value=\"1000\" class=\"i4medbox\">"));
		assertFalse(row(page, 8).contains("<input"));

		assertTrue(web.browser().get("/ReportFilters.do?reportId=1500").body().contains("Your session has expired."));
	}
}
