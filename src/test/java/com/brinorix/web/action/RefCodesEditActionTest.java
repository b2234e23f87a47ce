/*
 * Opens the seeded view 100 for editing, so the session knows which view the popup works on, then
 * drives the field-category popup. Categories that can be added are in the catOptions select, and
 * the view's own categories are in catValues. add, addValue and removeValue change these lists.
 * saveCategories writes them as OrgReferenceCodeRltshp rows under the SALES view category, which
 * IN_SALES reads back by description in alphabetical order.
 */
package com.brinorix.web.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import com.brinorix.WebServer;

/**
 * The popup editing the field categories of the view being edited: the seeded view 100 (view
 * category SALES) holds Amounts (in use by its template Amount) and Dates; Regions is not in it.
 */
public class RefCodesEditActionTest {

	private static final String PATH = "/RefCodesEdit.do";
	private static final String IN_SALES = "SELECT d.ShortDescription FROM OrgReferenceCodeRltshp r, OrgReferenceCodeDesc d"
		+ " WHERE r.ParentRefCode = 'SALES' AND r.ChildRefTypeCode = 'FIELDCATEGORY' AND d.IpOrg = r.IpOrg"
		+ " AND d.RefTypeCode = r.ChildRefTypeCode AND d.RefCode = r.ChildRefCode ORDER BY 1";

	private static WebServer web;

	@BeforeClass
	public static void start() throws Exception {
		web = WebServer.start();
	}

	/**
	 * Cuts the page from the first occurrence of from up to the next occurrence of to after it, to
	 * look inside one select. It throws if either marker is missing, because indexOf then gives
	 * -1.
	 */
	private static String between(String page, String from, String to) {
		return page.substring(page.indexOf(from), page.indexOf(to, page.indexOf(from)));
	}

	@Test
	public void categoriesAreAddedMovedAndSaved() throws Exception {
		WebServer.Browser browser = web.browser().logOn();
		assertTrue(browser.get("/EditView.do?viewId=100").body().contains("<h1>Sales</h1>"));
		String page = browser.get(PATH).body();
		assertTrue(page, between(page, "name=\"catOptions\"", "</select>").contains(">Regions<"));
		assertTrue(between(page, "name=\"catValues\"", "</select>").contains(">Amounts<"));

		// Creates the new category Products; the addValue post that follows moves Regions from the
		// options into the view.
		browser.post(PATH, "action", "add", "newCategory", "Products");
		browser.post(PATH, "action", "addValue", "catOptions", "REGIONS");
		// Dates is removed, while Amounts stays because its template Amount uses it.
		browser.post(PATH, "action", "removeValue", "catValues", "DATES");
		page = browser.post(PATH, "action", "removeValue", "catValues", "AMOUNTS").body();
		assertTrue(page, page.contains("In use, not removed: Amounts"));
		page = between(page, "name=\"catValues\"", "</select>");
		assertTrue(page.contains(">Amounts<") && page.contains(">Products<") && page.contains(">Regions<") && !page.contains(">Dates<"));

		assertTrue(browser.post(PATH, "action", "saveCategories").body().contains("window.close()"));
		assertEquals(Arrays.asList("Amounts", "Products", "Regions"), WebServer.column(IN_SALES));
	}

	@Test
	public void withoutLogonThePopupIsUnavailable() throws Exception {
		// Without a logon the popup is not shown; the browser is redirected to PopupTimeout.do.
		HttpResponse<String> page = web.browser().get(PATH);
		assertEquals(302, page.statusCode());
		assertTrue(page.headers().firstValue("Location").get().contains("/PopupTimeout.do"));
	}
}
