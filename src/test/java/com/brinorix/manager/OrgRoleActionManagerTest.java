/*
 * Tests the role-action store, whose rows grant a role of an organisation an action type and code
 * with an access id. The help query uses that id as a content id and the search query as a group
 * number. The round trip checks the five-column key. The filter test shows which null arguments
 * widen a list or a delete. The last two tests seed ContentManagement and StaffMemberRole with
 * plain SQL before linking role actions to them. Each test uses its own organisation numbers, so
 * rows never cross between tests.
 */
package com.brinorix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.TreeMap;

import org.junit.Test;

import com.brinorix.DatabaseTestCase;
import com.brinorix.content.data.ContentManagementBean;
import com.brinorix.data.OrgRoleActionBean;
import com.brinorix.util.UtilString;
import com.brinorix.util.i4DateTime;

/**
 * OrgRoleActionManager keeps what each role of an organisation may do: insert, select by all five
 * columns, filtered lists, delete one or by filter, the help content linked to actions, and the
 * groups a user may search through the roles held today.
 */
public class OrgRoleActionManagerTest extends DatabaseTestCase {

	private final OrgRoleActionManager manager = new OrgRoleActionManager();

	/**
	 * The name matches the inherited action field. Bare action is the database action, and
	 * action(...) builds a bean.
	 */
	private static OrgRoleActionBean action(Integer org, String role, String type, String code, Integer accessId) {
		return new OrgRoleActionBean(org, role, type, code, accessId);
	}

	/**
	 * Runs any seed statement through doInsert on the shared database action.
	 */
	private void sql(String sql) throws Exception {
		action.setStmtString(sql);
		action.doInsert();
	}

	@Test
	public void roundTrip() throws Exception {
		manager.insertOrgRoleAction(action, action(701, "ADMIN", "SEARCH", "GROUP", 11));

		// Select needs all five values, including the access id. It returns id 11 with change
		// status 0.
		OrgRoleActionBean read = manager.selectOrgRoleAction(action, action(701, "ADMIN", "SEARCH", "GROUP", 11));
		assertEquals(Integer.valueOf(11), read.getAccessId());
		assertEquals(0, read.getEBChangeStat());
		assertEquals(1, manager.selectOrgRoleActions(action, action(701, "ADMIN", "SEARCH", "GROUP", 11)).size());

		assertEquals(1, manager.deleteOrgRoleAction(action, action(701, "ADMIN", "SEARCH", "GROUP", 11)));
		assertNull(manager.selectOrgRoleAction(action, action(701, "ADMIN", "SEARCH", "GROUP", 11)));
		assertEquals(0, manager.selectOrgRoleActions(action, action(701, "ADMIN", "SEARCH", "GROUP", 11)).size());
		assertEquals(0, manager.deleteOrgRoleAction(action, action(701, "ADMIN", "SEARCH", "GROUP", 11)));
	}

	@Test
	public void nullFiltersWidenTheListAndTheDeleteButNotTheRole() throws Exception {
		manager.insertOrgRoleAction(action, action(702, "ADMIN", "SEARCH", "GROUP", 1));
		manager.insertOrgRoleAction(action, action(702, "ADMIN", "HELP", "REPORTS", 2));
		manager.insertOrgRoleAction(action, action(702, "USER", "SEARCH", "GROUP", 3));

		// Organisation 702 has three rows. A null role and null type match all 3, role ADMIN
		// matches 2, type SEARCH matches 2 (ADMIN and USER), and both together match 1.
		assertEquals(3, manager.selectOrgRoleActions(action, 702, null, null).size());
		assertEquals(2, manager.selectOrgRoleActions(action, 702, "ADMIN", null).size());
		assertEquals(2, manager.selectOrgRoleActions(action, 702, null, "SEARCH").size());
		ArrayList<OrgRoleActionBean> one = manager.selectOrgRoleActions(action, 702, "ADMIN", "HELP");
		assertEquals(1, one.size());
		assertEquals("REPORTS", one.get(0).getActionCode());

		// ADMIN with SEARCH removes one row. ADMIN with a null type then removes the remaining
		// ADMIN HELP row, so a null type widens the delete.
		assertEquals(1, manager.deleteOrgRoleActions(action, 702, "ADMIN", "SEARCH"));
		assertEquals(1, manager.deleteOrgRoleActions(action, 702, "ADMIN", null));
		// a null role matches no role
		assertEquals(0, manager.deleteOrgRoleActions(action, 702, null, null));
		// Only the USER row survives, which confirms that the null-role delete removed nothing.
		assertEquals(1, manager.selectOrgRoleActions(action, 702, null, null).size());
	}

	@Test
	public void helpContentOfTheListedActionsKeyedByContentAndAction() throws Exception {
		// Content rows 91 and 92 belong to organisation 703. The role actions below refer to them
		// through their access id.
		sql("INSERT INTO ContentManagement (ContentManagementId, ContentEntityCode, ContentTypeCode, ContentCode, IpOrg)"
				+ " VALUES (91, 'HELP', 'PAGE', 'REPORTHELP', 703), (92, 'HELP', 'PAGE', 'ADMINHELP', 703)");
		manager.insertOrgRoleAction(action, action(703, "ADMIN", "HELP", "REPORTS", 91));
		manager.insertOrgRoleAction(action, action(703, "ADMIN", "HELP", "ADMIN", 92));
		// USER also links REPORTS, to content 92, and the ADMIN query must not pick it up.
		manager.insertOrgRoleAction(action, action(703, "USER", "HELP", "REPORTS", 92));

		// Only REPORTS is both listed and held by ADMIN, and OTHER has no row, so one entry
		// results. The key joins entity, type, content code and action code with |, giving
		// HELP|PAGE|REPORTHELP|REPORTS. The value is the content whose id equals access id 91.
		TreeMap<String, ContentManagementBean> help = manager.selectOrgRoleHelp(action, 703, "ADMIN",
				new ArrayList<String>(Arrays.asList("REPORTS", "OTHER")));
		assertEquals(Collections.singleton("HELP|PAGE|REPORTHELP|REPORTS"), help.keySet());
		assertEquals(Integer.valueOf(91), help.firstEntry().getValue().getContentManagementId());

		// An empty action list and a null one both give an empty map instead of failing.
		assertTrue(manager.selectOrgRoleHelp(action, 703, "ADMIN", new ArrayList<String>()).isEmpty());
		assertTrue(manager.selectOrgRoleHelp(action, 703, "ADMIN", null).isEmpty());
	}

	@Test
	public void searchGroupsComeFromTheRolesHeldToday() throws Exception {
		// Today is taken in GMT as an SQL date. Yesterday and the day after tomorrow are derived
		// from it by whole days of 86400000 ms.
		Date today = i4DateTime.getAsSQLDate(new GregorianCalendar(TimeZone.getTimeZone("GMT")));
		Date yesterday = new Date(today.getTime() - 86400000L);
		// For employee 42, ADMIN and USER are open-ended at 704, OLD ends today, SOON starts in
		// two days, and ADMIN at 705 started yesterday.
		sql("INSERT INTO StaffMemberRole (IpAccessOrg, IpEmployer, RoleCode, IpEmployee, StartDate, EndDate) VALUES"
				+ " (704, 704, 'ADMIN', 42, DATE '2000-01-01', DATE '9999-12-31'),"
				+ " (704, 704, 'USER', 42, DATE '2000-01-01', DATE '9999-12-31'),"
				+ " (704, 704, 'OLD', 42, DATE '2000-01-01', " + UtilString.toSQL(today) + "),"
				+ " (704, 704, 'SOON', 42, " + UtilString.toSQL(new Date(today.getTime() + 2 * 86400000L)) + ", DATE '9999-12-31'),"
				+ " (705, 705, 'ADMIN', 42, " + UtilString.toSQL(yesterday) + ", DATE '9999-12-31')");
		manager.insertOrgRoleAction(action, action(704, "ADMIN", "SEARCH", "GROUP", 1));
		manager.insertOrgRoleAction(action, action(704, "USER", "SEARCH", "GROUP", 1));
		manager.insertOrgRoleAction(action, action(704, "USER", "SEARCH", "GROUP", 2));
		manager.insertOrgRoleAction(action, action(704, "USER", "HELP", "GROUP", 3));
		// OLD ends today and SOON has not started, so groups 4 and 5 must not appear. Group 3
		// belongs to a HELP action, not a SEARCH action.
		manager.insertOrgRoleAction(action, action(704, "OLD", "SEARCH", "GROUP", 4));
		manager.insertOrgRoleAction(action, action(704, "SOON", "SEARCH", "GROUP", 5));
		manager.insertOrgRoleAction(action, action(705, "ADMIN", "SEARCH", "GROUP", 6));

		// For 704 the expected groups are 1, held through both ADMIN and USER but listed once, and
		// 2 through USER. The result order is not fixed, hence the sort.
		ArrayList<Integer> groups = manager.selectUserSearchGroups(action, 704, 42);
		Collections.sort(groups);
		assertEquals(Arrays.asList(1, 2), groups);
		// A role that started yesterday counts as held. Employee 43 holds no role, so the list is
		// empty.
		assertEquals(Arrays.asList(6), manager.selectUserSearchGroups(action, 705, 42));
		assertEquals(0, manager.selectUserSearchGroups(action, 704, 43).size());
	}
}
