/*
 * Drives the new-data-source page for a logged-on user. It shows the inputs of a chosen platform,
 * then saves a source and reads back its ReportViewSource and ReportViewSourceParameter rows. It
 * also hides platforms when the JDBCONLY organisation parameter is set, and reports a missing name
 * or a driver that cannot be loaded. A platform is named by its implementation class, and its
 * inputs are posted as value(<class>|<key>) fields.
 */
package com.brinorix.web.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import com.brinorix.WebServer;
import com.brinorix.pool.DBConnectionManager;

/**
 * The "new data source" page: the platforms the logged-on user may use, the chosen one's inputs,
 * and saving the source it makes.
 */
public class NewDataSourceActionTest {

	private static final String PATH = "/NewDataSource.do";
	private static final String JDBC = "com.brinorix.sources.JDBCSourcePlatformImplementation";
	private static final String CSV = "com.brinorix.sources.CSVSourcePlatformImplementation";

	private static WebServer web;

	@BeforeClass
	public static void start() throws Exception {
		web = WebServer.start();
	}

	@Test
	public void savesTheSourceOfTheChosenPlatform() throws Exception {
		WebServer.Browser browser = web.browser().logOn();
		String page = browser.get(PATH + "?platform=" + CSV).body();
		assertTrue(page, page.contains("<h2>Excel / CSV</h2>"));
		// An input name joins the platform class and the parameter key with '|' inside value(...).
		assertTrue(page, page.contains("name=\"value(" + CSV + "|CONNECTIONSTRING)\" value=\"\" class=\"i4longbox\""));
		assertTrue(page, page.contains("type=\"password\" name=\"value(" + CSV + "|PASSWORD)\""));

		// The CSV platform is given an HSQLDB in-memory driver and URL so that the save's
		// connection check can succeed.
		page = browser.post(PATH, "platform", CSV, "action", "save", "sourceName", "Sales files",
			"sourceDescription", "Monthly CSV", "value(" + CSV + "|CONNECTIONDRIVER)", "org.hsqldb.jdbc.JDBCDriver",
			"value(" + CSV + "|CONNECTIONSTRING)", "jdbc:hsqldb:mem:salesfiles", "value(" + CSV + "|USERNAME)", "SA",
			"value(" + CSV + "|PASSWORD)", "secret").body();
		assertTrue(page, page.contains("Data source saved: Sales files"));
		String id = WebServer.column("SELECT SourceId FROM ReportViewSource WHERE SourceName = 'Sales files'").get(0);
		// The columns are joined into one string so a single assertion covers the row. It expects
		// connection method CSV, type GENERICJDBC, the posted driver and user, organisation 1,
		// PermittedFlags 3 and zone GMT.
		assertEquals(Arrays.asList("CSV|GENERICJDBC|org.hsqldb.jdbc.JDBCDriver|SA|1|3|GMT"), WebServer.column(
			"SELECT ConnectionMethodCode || '|' || DatabaseTypeCode || '|' || ConnectionDriver || '|' || UserName || '|'"
				+ " || IpOrg || '|' || PermittedFlags || '|' || LocalTimezoneCode FROM ReportViewSource WHERE SourceId = ?", id));
		// The password is stored encrypted, and decrypting it must give back the posted value.
		String password = WebServer.column("SELECT Password FROM ReportViewSource WHERE SourceId = ?", id).get(0);
		assertEquals("secret", DBConnectionManager.decryptPassword(password));
		// Only CONNECTIONSTRING is kept as a TEXT parameter; the driver, user and password go to
		// ReportViewSource columns.
		assertEquals(Arrays.asList("CONNECTIONSTRING=jdbc:hsqldb:mem:salesfiles"), WebServer.column(
			"SELECT ParameterKey || '=' || ParameterValue FROM ReportViewSourceParameter WHERE SourceId = ? AND ParameterTypeCode = 'TEXT'", id));
	}

	@Test
	public void listsOnlyThePlatformsTheUserIsAllowed() throws Exception {
		String page = web.browser().logOn().get(PATH).body();
		// When both platforms are allowed, JDBC is listed before CSV.
		assertTrue(page, page.indexOf("Database (JDBC)") < page.indexOf("Excel / CSV"));
		WebServer.setOrgParm("JDBCONLY", "true");
		try {
			WebServer.Browser browser = web.browser().logOn();
			page = browser.get(PATH + "?platform=" + CSV).body();
			assertTrue(page, page.contains("Database (JDBC)"));
			assertFalse(page, page.contains("Excel / CSV"));
			// a platform that is not allowed cannot be chosen or saved
			page = browser.post(PATH, "platform", CSV, "action", "save", "sourceName", "Refused").body();
			// No <h2> heading means the inputs of the refused platform were not shown.
			assertFalse(page, page.contains("<h2>"));
			assertTrue(WebServer.column("SELECT SourceId FROM ReportViewSource WHERE SourceName = 'Refused'").isEmpty());
		} finally {
			// Cleared in finally so that later tests see every platform.
			WebServer.setOrgParm("JDBCONLY", null);
		}
		// A browser that has not logged on gets the session-expired page instead of the form.
		assertTrue(web.browser().get(PATH).body().contains("Your session has expired. Please log on again."));
	}

	@Test
	public void missingNameAndFailingConnectionAreReported() throws Exception {
		WebServer.Browser browser = web.browser().logOn();
		String page = browser.post(PATH, "platform", JDBC, "action", "save").body();
		// Errors are shown as FIELD: message; SOURCENAME is reported because sourceName was not
		// posted.
		assertTrue(page, page.contains("SOURCENAME: A value is required."));
		page = browser.post(PATH, "platform", JDBC, "action", "save", "sourceName", "Broken",
			"value(" + JDBC + "|CONNECTIONDRIVER)", "no.such.Driver").body();
		// The connection is tried before saving, so a driver class that cannot be loaded stops the
		// save, and no row named Broken is written.
		assertTrue(page, page.contains("CONNECTION: The connection could not be made: java.lang.ClassNotFoundException: no.such.Driver"));
		assertTrue(WebServer.column("SELECT SourceId FROM ReportViewSource WHERE SourceName = 'Broken'").isEmpty());
	}
}
