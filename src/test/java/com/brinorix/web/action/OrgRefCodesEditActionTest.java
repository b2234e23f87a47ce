/*
 * Tests the popup that edits organisation 1's reference codes of type VIEWCATEGORY. Before each
 * test a fresh browser opens the popup and checks the seeded order. Add, edit, update and delete
 * then work on the popup's list, and submit saves it to OrgReferenceCode and OrgReferenceCodeDesc.
 * Tests that change seeded rows put them back at the end, because the other tests and the opening
 * check rely on Sales, Operations and Human Resources in that order.
 */
package com.brinorix.web.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brinorix.WebServer;

/**
 * The popup editing the codes of one organisation reference type: the seeded VIEWCATEGORY codes
 * Sales (1, used by a view), Operations (2) and Human Resources (3).
 */
public class OrgRefCodesEditActionTest {

	private static final String PATH = "/OrgRefCodesEdit.do";
	private static final String DESC = "SELECT ShortDescription FROM OrgReferenceCodeDesc WHERE IpOrg = 1 AND RefTypeCode = 'VIEWCATEGORY' AND RefCode = ?";

	private static WebServer web;
	private WebServer.Browser browser;

	@BeforeClass
	public static void start() throws Exception {
		web = WebServer.start();
	}

	@Before
	public void open() throws Exception {
		browser = web.browser();
		// typeDesc is URL-encoded twice: %2520 becomes %20 when the request is parsed. The heading
		// still shows a plain space, so the action decodes the value once more.
		HttpResponse<String> page = browser.get(PATH + "?RefTypeCode=VIEWCATEGORY&ipOrg=1&typeDesc=View%2520categories&showCodes=true&showSort=true");
		String body = page.body();
		assertTrue(body, body.contains("<h1>View categories</h1>"));
		// The rows are listed by their sort order 1, 2 and 3.
		assertTrue(body.indexOf("Sales") < body.indexOf("Operations") && body.indexOf("Operations") < body.indexOf("Human Resources"));
	}

	@Test
	public void addedAndEditedCodesAreSaved() throws Exception {
		browser.post(PATH, "action", "add", "ref.refCode", "LEGAL", "ref.shortDescription", "Legal", "ref.screenSortOrder", "4");
		// rows are listed by sort order, so Operations is row 1
		assertTrue(browser.get(PATH + "?action=editField&subAction=1").body().contains("value=\"Operations\""));
		// update applies to the row picked by the last editField, which here is Operations.
		browser.post(PATH, "action", "update", "ref.shortDescription", "Logistics", "ref.screenSortOrder", "2");
		HttpResponse<String> page = browser.post(PATH, "action", "submit");
		assertTrue(page.body().contains("window.close()"));
		assertEquals(Arrays.asList("Legal"), WebServer.column(DESC, "LEGAL"));
		assertEquals(Arrays.asList("Logistics"), WebServer.column(DESC, "OPERATIONS"));
		// Puts the seeded description back so the other tests and the opening check still find
		// Operations.
		WebServer.execute("UPDATE OrgReferenceCodeDesc SET ShortDescription = 'Operations' WHERE RefCode = 'OPERATIONS'");
	}

	@Test
	public void duplicateCodeAndMissingSelectionGiveMessages() throws Exception {
		// The lower-case code clashes with the seeded SALES, so the duplicate check does not
		// depend on case.
		String page = browser.post(PATH, "action", "add", "ref.refCode", "sales", "ref.shortDescription", "Again").body();
		assertTrue(page, page.contains("This code is already in use."));
		// No chk boxes are posted, so both edit and delete have no selection.
		assertTrue(browser.post(PATH, "action", "edit").body().contains("Please select an item first."));
		assertTrue(browser.post(PATH, "action", "delete").body().contains("Please select an item first."));
	}

	@Test
	public void codeInUseIsNotDeleted() throws Exception {
		// Each chk value is a row index. Row 0, Sales, is used by a view and is kept; row 2, Human
		// Resources, is dropped from the list.
		String page = browser.post(PATH, "action", "delete", "chk", "0", "chk", "2").body();
		assertTrue(page, page.contains("In use, not removed: Sales"));
		assertTrue(!page.contains("Human Resources"));
		browser.post(PATH, "action", "submit");
		assertEquals(Arrays.asList("Sales"), WebServer.column(DESC, "SALES"));
		assertEquals(0, WebServer.column(DESC, "HR").size());
		// Re-inserts the deleted code and its English description so the seeded state holds for
		// the other tests.
		WebServer.execute("INSERT INTO OrgReferenceCode (IpOrg, RefTypeCode, RefVersion, RefCode, ScreenSortOrder) VALUES (1, 'VIEWCATEGORY', '1', 'HR', 3)");
		WebServer.execute("INSERT INTO OrgReferenceCodeDesc (IpOrg, RefTypeCode, RefVersion, RefCode, LanguageCode, ShortDescription, ScreenSortOrder) VALUES (1, 'VIEWCATEGORY', '1', 'HR', 'EN', 'Human Resources', 3)");
	}

	@Test
	public void missingParameterAndCancel() throws Exception {
		// Without ipOrg the request cannot be processed. A separate browser is used so the popup
		// opened before the test stays intact for the cancel check.
		String page = web.browser().get(PATH + "?RefTypeCode=VIEWCATEGORY&typeDesc=x").body();
		assertTrue(page, page.contains("The request could not be processed."));
		assertTrue(browser.post(PATH, "action", "cancel").body().contains("window.close()"));
	}
}
