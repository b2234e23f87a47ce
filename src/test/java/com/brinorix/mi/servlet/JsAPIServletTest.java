/*
 * Drives the /JsAPI report endpoint through an embedded web server, with a browser session of its
 * own for each test. A load request opens a seeded report and answers a JSON object whose fields
 * are HTML fragments. Later reportcmd requests in the same session page or change the section of
 * the displayed report and answer refreshed fragments. Two tests change ReportFormat rows or an
 * org parameter and restore them in finally blocks, so the other tests always see the seeded data.
 */
package com.brinorix.mi.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brinorix.WebServer;

/**
 * The report API servlet at /JsAPI: a logged-on user opens a seeded report and gets its
 * fragments, and pages or changes section with report commands.
 */
public class JsAPIServletTest {

	private static final String LOAD = "/JsAPI?api=reports&cmd=load&openingReport=true&reportId=";
	/**
	 * The page bar shows this link only while a next page exists, so its absence marks the last
	 * page.
	 */
	private static final String NEXT_LINK = "runReportCmd(120, 'PAGE|120|NEXT')";

	private static WebServer web;

	@BeforeClass
	public static void start() throws Exception {
		web = WebServer.start();
	}

	/**
	 * The body is passed as the failure message, so a non-200 answer shows the server's own text
	 * in the test report.
	 */
	private static JSONObject json(HttpResponse<String> response) {
		assertEquals(response.body(), 200, response.statusCode());
		return new JSONObject(response.body());
	}

	/** Runs a report command on a report and gives the fragments of the report displayed after it. */
	private static JSONObject command(WebServer.Browser browser, int reportId, String command) throws Exception {
		// The pipe between command parts is sent as %7C, so for example PAGE|120|NEXT travels as
		// PAGE%7C120%7CNEXT.
		return json(browser.get("/JsAPI?api=reports&cmd=reportcmd&reportId=" + reportId + "&command=" + command.replace("|", "%7C")));
	}

	@Test
	public void openingAReportRunsItAndGivesItsFragments() throws Exception {
		JSONObject fragments = json(web.browser().logOn().get(LOAD + "120"));
		assertEquals(120, fragments.getInt("reportId"));
		String info = fragments.getString("info");
		for (String text : new String[] { "Sales by product", "Amount sold of each product in each region", "15/3/2024",
				">Sales<", ">Regional<", "System Administrator" }) {
			assertTrue(info, info.contains(text));
		}
		String pages = fragments.getString("pageLinks");
		// Report 120 shows 2 of its 4 rows per page, so the first page reads 1 - 2 / 4 and offers
		// a next link.
		assertTrue(pages, pages.contains("1 - 2 / 4") && pages.contains(NEXT_LINK));
		// Fragments for parts a report does not have come as JSON null, not as empty strings.
		assertTrue(fragments.isNull("sections") && fragments.isNull("filters") && fragments.isNull("gisNav"));
		String export = fragments.getString("export");
		assertTrue(export, export.contains("exportReport(120, 'pdf')") && !export.contains("'csv'"));
	}

	@Test
	public void anOlapReportGivesTheMembersAndValuesOfItsCube() throws Exception {
		JSONObject fragments = json(web.browser().logOn().get(LOAD + "125"));
		assertTrue(fragments.getString("info").contains("Sales by region (OLAP)"));
		assertEquals("[[\"East\",\"14.5\",\"7.0\"],[\"West\",\"8.75\",\"5.0\"]]",
			fragments.getJSONArray("rows").toString());
	}

	@Test
	public void pageCommandsStayWithinTheRows() throws Exception {
		WebServer.Browser browser = web.browser().logOn();
		browser.get(LOAD + "120");
		// PREVIOUS on the first page and NEXT on the last page leave the page where it is. On rows
		// 3 - 4 the next arrow becomes an image without the link.
		assertTrue(command(browser, 120, "PAGE|120|PREVIOUS").getString("pageLinks").contains("1 - 2 / 4"));
		String last = command(browser, 120, "PAGE|120|NEXT").getString("pageLinks");
		assertTrue(last, last.contains("3 - 4 / 4") && last.contains("process_mini_next_over.gif") && !last.contains(NEXT_LINK));
		assertTrue(command(browser, 120, "PAGE|120|NEXT").getString("pageLinks").contains("3 - 4 / 4"));
		assertTrue(command(browser, 120, "PAGE|120|FIRST").getString("pageLinks").contains("1 - 2 / 4"));
		assertTrue(command(browser, 120, "PAGE|120|LAST").getString("pageLinks").contains("3 - 4 / 4"));
		// a command for a report not displayed changes nothing
		assertTrue(command(browser, 120, "PAGE|121|FIRST").getString("pageLinks").contains("3 - 4 / 4"));
	}

	@Test
	public void sectionCommandsShowAnotherSection() throws Exception {
		WebServer.Browser browser = web.browser().logOn();
		String tabs = json(browser.get(LOAD + "121")).getString("sections");
		// Report 121 is TABBED, so its sections come as a select element with the current one
		// selected.
		assertTrue(tabs, tabs.contains("<option value=\"0\" selected=\"selected\">East</option>"));
		assertTrue(tabs, tabs.contains("<option value=\"1\">West</option>"));
		tabs = command(browser, 121, "TAB|121|1").getString("sections");
		assertTrue(tabs, tabs.contains("<option value=\"1\" selected=\"selected\">West</option>"));
		// there is no third section
		assertTrue(command(browser, 121, "TAB|121|2").getString("sections").contains("value=\"1\" selected"));

		// As MULTIPAGE, the same two sections become a page count (1 / 2) instead of page links.
		// The finally block restores TABBED so that later loads of 121 see the seeded format.
		WebServer.execute("UPDATE ReportFormat SET FormatCode = 'MULTIPAGE' WHERE ReportId = 121");
		try {
			JSONObject fragments = json(browser.get(LOAD + "121"));
			assertTrue(fragments.isNull("pageLinks"));
			assertTrue(fragments.getString("sections").contains("1 / 2"));
			String pages = command(browser, 121, "PAGE|121|NEXT").getString("sections");
			assertTrue(pages, pages.contains("2 / 2") && pages.contains("process_mini_ff_over.gif"));
		} finally {
			WebServer.execute("UPDATE ReportFormat SET FormatCode = 'TABBED' WHERE ReportId = 121");
		}
	}

	@Test
	public void filtersAndExportLinksFollowTheSettings() throws Exception {
		// The org parameter adds CSV to the export links, and the FILTERDISPLAY HIDE row hides
		// filter 2, so only Region shows among the filters. Both changes are undone in finally.
		WebServer.setOrgParm("REPORTDEFAULTCSVEXPORT", "true");
		WebServer.execute("INSERT INTO ReportFormat (ReportId, EntityCode, EntityId, FormatTypeCode, FormatCode) VALUES (100, 'FILTER', 2, 'FILTERDISPLAY', 'HIDE')");
		try {
			JSONObject fragments = json(web.browser().logOn().get(LOAD + "100"));
			String filters = fragments.getString("filters");
			assertTrue(filters, filters.contains("title=\"Region\"") && filters.contains("name=\"yfFilter1\""));
			assertFalse(filters, filters.contains("Amount"));
			String export = fragments.getString("export");
			assertTrue(export, export.contains("'csv'") && export.contains("'txt'") && export.contains("'pdf'") && !export.contains("'doc'"));
		} finally {
			WebServer.setOrgParm("REPORTDEFAULTCSVEXPORT", null);
			WebServer.execute("DELETE FROM ReportFormat WHERE ReportId = 100 AND FormatTypeCode = 'FILTERDISPLAY'");
		}
	}

	@Test
	public void anUnknownReportOrAMissingLogonIsRefused() throws Exception {
		// Both refusals still answer JSON: an unknown report gives 400, and a browser that never
		// logged on gives 401, each with an error text.
		HttpResponse<String> response = web.browser().logOn().get(LOAD + "999");
		assertEquals(400, response.statusCode());
		assertEquals("The report does not exist.", new JSONObject(response.body()).getString("error"));

		response = web.browser().get(LOAD + "120");
		assertEquals(401, response.statusCode());
		assertEquals("Your session has expired. Please log on again.", new JSONObject(response.body()).getString("error"));
	}
}
