/*
 * Drives the reference-code AJAX endpoint through a running web server. One server is shared by
 * the class and started with two installed languages and multi-language turned on. Each test gets
 * a fresh logged-on browser that has already opened view 100. The ajax helper posts an action with
 * its JSON payload, checks the answer is labelled JSON and parses it. The tests load, save and
 * reload names, delete a code, send autosave and rename, and check that an empty save and a caller
 * without a session are refused.
 */
package com.brinorix.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brinorix.WebServer;

/**
 * Names and translations of reference codes over AJAX, for the logged-on user editing the seeded
 * view 100; the organisation keeps its texts in English and French.
 */
public class RefCodeAjaxActionTest {

	private static final String PATH = "/RefCodeAjax.do";
	/**
	 * Identifies code SALES of type VIEWCATEGORY, version 1. Both load calls send this payload.
	 */
	private static final String SALES = "{\"type\":\"VIEWCATEGORY\",\"code\":\"SALES\",\"version\":\"1\"}";

	private static WebServer web;
	private WebServer.Browser browser;

	@BeforeClass
	public static void start() throws Exception {
		// These statements set English and French as the installed languages and turn
		// multi-language on, so a load answer carries one key per language, EN and FR.
		web = WebServer.start("UPDATE Configuration SET ConfigData = 'EN,FR' WHERE ConfigCode = 'INSTALLEDLANGUAGES'",
			"INSERT INTO Configuration (IpOrg, ConfigTypeCode, ConfigCode, ConfigData) VALUES (1, 'SYSTEM', 'MULTILANGUAGE', 'YES')");
	}

	@Before
	public void logOn() throws Exception {
		browser = web.browser().logOn();
		browser.get("/EditView.do?viewId=100");
	}

	private JSONObject ajax(String action, String json) throws Exception {
		HttpResponse<String> answer = browser.post(PATH, "action", action, "jsonRefCodes", json);
		// The content-type check runs on every answer the helper parses. If the header is missing,
		// the Optional's get() throws.
		assertTrue(answer.headers().firstValue("Content-Type").get().startsWith("application/json"));
		return new JSONObject(answer.body());
	}

	@Test
	public void savedNamesAndTranslationsAreLoadedBack() throws Exception {
		assertEquals("Sales", ajax("load", SALES).getString("EN"));
		// The save payload names no type or code, only a text per language. The reload below shows
		// the texts ended up on SALES, and newName echoes the English text.
		JSONObject saved = ajax("save", "{\"en\":\"Sales Team\",\"fr\":\"Equipe des ventes\"}");
		assertEquals("Sales Team", saved.getString("newName"));
		JSONObject loaded = ajax("load", SALES);
		assertEquals("Sales Team", loaded.getString("EN"));
		assertEquals("Equipe des ventes", loaded.getString("FR"));
		// Puts the seeded short description back so later loads of SALES see "Sales" again. This
		// line is reached only when every assertion above has passed.
		WebServer.execute("UPDATE OrgReferenceCodeDesc SET ShortDescription = 'Sales' WHERE RefCode = 'SALES'");
	}

	@Test
	public void autosaveDeleteAndOtherActions() throws Exception {
		// Inserts OLD directly, so the delete has a row of its own and the seeded codes stay
		// untouched.
		WebServer.execute("INSERT INTO OrgReferenceCode (IpOrg, RefTypeCode, RefVersion, RefCode) VALUES (1, 'VIEWCATEGORY', '1', 'OLD')");
		JSONObject deleted = ajax("delete", "{\"type\":\"VIEWCATEGORY\",\"code\":\"OLD\",\"version\":\"1\"}");
		assertTrue(deleted.getBoolean("success"));
		assertEquals(0, WebServer.column("SELECT RefCode FROM OrgReferenceCode WHERE RefCode = 'OLD'").size());
		assertTrue(ajax("autosave", "{}").getBoolean("success"));
		// Compares the whole serialised answer, so any key in the rename answer fails the test.
		assertEquals("{}", ajax("rename", "{}").toString());
	}

	@Test
	public void emptySaveAndNoLogonAreRefused() throws Exception {
		HttpResponse<String> answer = browser.post(PATH, "action", "save", "jsonRefCodes", "{}");
		assertEquals(500, answer.statusCode());
		assertTrue(new JSONObject(answer.body()).has("error"));

		// A browser made by web.browser() without logOn has no session, so the same request is
		// answered 401 with the session-expired message.
		answer = web.browser().post(PATH, "action", "load", "jsonRefCodes", SALES);
		assertEquals(401, answer.statusCode());
		assertEquals("Your session has expired. Please log on again.", new JSONObject(answer.body()).getString("error"));
	}
}
