/*
 * Tests the organisation-function store against the database through the action inherited from
 * DatabaseTestCase. Each test uses its own organisation numbers, so one test's rows cannot satisfy
 * another test's assertions. Beans come from one helper that derives the execute link from the
 * code and fixes the type and secure flag, so reads can be checked against those derived values.
 * The described-list test seeds the version and description tables with plain SQL before calling
 * the manager, because the expected descriptions come from those tables and not from the function
 * rows.
 */
package com.brinorix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;

import com.brinorix.DatabaseTestCase;
import com.brinorix.data.OrgFunctionBean;

/**
 * OrgFunctionManager keeps the functions of an organisation: insert, select by key, lists with and
 * without the live SECFN descriptions, update, delete and the copy to a new organisation.
 */
public class OrgFunctionManagerTest extends DatabaseTestCase {

	private final OrgFunctionManager manager = new OrgFunctionManager();

	/**
	 * Type is always MENU and secure is always TRUE. The link is "/" + code + ".do", so code
	 * REPORTS gives /REPORTS.do, which the reads check. Passing a null name and menu flag gives a
	 * bean that is used only as a key for select and delete.
	 */
	private static OrgFunctionBean function(Integer org, String code, String name, Boolean menu) {
		return new OrgFunctionBean(org, "MENU", code, "/" + code + ".do", name, menu, Boolean.TRUE);
	}

	@Test
	public void roundTrip() throws Exception {
		manager.insertOrgFunction(action, function(601, "REPORTS", "Reports", Boolean.TRUE));

		// Only the organisation and code differ from a blank key, yet the stored name and menu
		// flag come back, so the select is expected to go by key and not by every field.
		OrgFunctionBean read = manager.selectOrgFunction(action, function(601, "REPORTS", null, null));
		assertEquals("/REPORTS.do", read.getFunctionExecuteLink());
		assertEquals("Reports", read.getFunctionName());
		assertEquals(Boolean.TRUE, read.getMenuFlag());
		assertEquals(Boolean.TRUE, read.getSecureFlag());
		// A bean read back is expected to carry change status 0.
		assertEquals(0, read.getEBChangeStat());
		ArrayList<OrgFunctionBean> list = manager.selectOrgFunctions(action, 601);
		assertEquals(1, list.size());
		assertEquals("REPORTS", list.get(0).getFunctionCode());

		// Update and delete return the number of affected rows, so 1 shows the row was found by
		// organisation and code.
		assertEquals(1, manager.updateOrgFunction(action, function(601, "REPORTS", "All reports", Boolean.FALSE)));
		read = manager.selectOrgFunction(action, function(601, "REPORTS", null, null));
		assertEquals("All reports", read.getFunctionName());
		assertEquals(Boolean.FALSE, read.getMenuFlag());

		assertEquals(1, manager.deleteOrgFunction(action, function(601, "REPORTS", null, null)));
		// Once the row is deleted, select returns null instead of throwing, and update and delete
		// on the missing key both return 0.
		assertNull(manager.selectOrgFunction(action, function(601, "REPORTS", null, null)));
		assertEquals(0, manager.selectOrgFunctions(action, 601).size());
		assertEquals(0, manager.updateOrgFunction(action, function(601, "REPORTS", "x", Boolean.TRUE)));
		assertEquals(0, manager.deleteOrgFunction(action, function(601, "REPORTS", null, null)));
	}

	@Test
	public void describedListsHoldOnlyFunctionsWithALiveDescriptionInTheLanguage() throws Exception {
		// Marks version 2 of SECFN as live (status L). Descriptions stored under any other version
		// must then be ignored, which the USERS row tests.
		action.setStmtString("INSERT INTO Version (ObjectName, ObjectStatus, ObjectVersion) VALUES ('SECFN', 'L', '2')");
		action.doInsert();
		// REPORTS has EN and FR rows, ADMIN has only FR, and USERS has a row only under version 1,
		// so each function falls into a different case.
		action.setStmtString("INSERT INTO ReferenceCodeDesc (RefTypeCode, RefVersion, RefCode, LanguageCode, ShortDescription)"
				+ " VALUES ('SECFN', '2', 'REPORTS', 'EN', 'Reports'), ('SECFN', '2', 'REPORTS', 'FR', 'Rapports'),"
				+ " ('SECFN', '2', 'ADMIN', 'FR', 'Admin'), ('SECFN', '1', 'USERS', 'EN', 'Old users')");
		action.doInsert();
		manager.insertOrgFunction(action, function(602, "REPORTS", "Reports", Boolean.TRUE));
		manager.insertOrgFunction(action, function(602, "ADMIN", "Admin", Boolean.TRUE));
		manager.insertOrgFunction(action, function(602, "USERS", "Users", Boolean.TRUE));

		// The overload that takes a language returns a map keyed by function code. In FR, REPORTS
		// and ADMIN have live rows and USERS has none, giving size 2.
		HashMap<String, OrgFunctionBean> fr = manager.selectOrgFunctions(action, function(602, null, null, null), "FR");
		assertEquals(2, fr.size());
		assertTrue(fr.containsKey("ADMIN"));
		assertEquals("Rapports", fr.get("REPORTS").getShortDescription());

		// Without a language the list is expected in EN. Only REPORTS has a live EN row, so there
		// is one entry, tagged EN.
		ArrayList<?> en = manager.selectOrgFunctions(action, function(602, null, null, null));
		assertEquals(1, en.size());
		assertEquals("REPORTS", ((OrgFunctionBean) en.get(0)).getFunctionCode());
		assertEquals("EN", ((OrgFunctionBean) en.get(0)).getLanguageCode());
	}

	@Test
	public void aNewOrganisationGetsCopiesOfTheFunctions() throws Exception {
		manager.insertOrgFunction(action, function(603, "REPORTS", "Reports", Boolean.TRUE));
		manager.insertOrgFunction(action, function(603, "ADMIN", "Admin", Boolean.FALSE));

		// The copy must carry the link and the false menu flag of ADMIN unchanged and must leave
		// both rows of the source organisation in place.
		manager.insertCopyForNewOrg(action, 603, 604);
		assertEquals(2, manager.selectOrgFunctions(action, 604).size());
		OrgFunctionBean copy = manager.selectOrgFunction(action, function(604, "ADMIN", null, null));
		assertEquals("/ADMIN.do", copy.getFunctionExecuteLink());
		assertFalse(copy.getMenuFlag());
		assertEquals(2, manager.selectOrgFunctions(action, 603).size());
	}
}
