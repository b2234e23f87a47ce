/*
 * Drives StaffMemberRoleManager through role rows keyed by access org, employer, role code and
 * employee, each with a start and an end date. It also covers the lookups that join IpRltshp,
 * Person, Organisation, staff hierarchy rows and the org role data loaded into OrgCache. Class
 * setup writes org 60's role, version, reference code, function and role action rows, then
 * initialises RefCodeList and OrgCache, in that order, so both caches see those rows. Each test
 * seeds rows through the insert, rltshp and person helpers and asserts how each lookup decides
 * what counts as current against today.
 */
package com.brinorix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.brinorix.DatabaseTestCase;
import com.brinorix.TestDatabase;
import com.brinorix.data.PersonSearchBean;
import com.brinorix.data.StaffHierarchyBean;
import com.brinorix.data.StaffMemberRoleBean;
import com.brinorix.util.OrgCache;
import com.brinorix.util.RefCodeList;
import com.brinorix.util.UtilString;

/**
 * StaffMemberRoleManager on the shipped schema: the roles people hold in access organisations,
 * which of them count as current, how they are ended, and the role details taken from OrgCache.
 * Each test works in its own DBAction, rolled back afterwards; the roles of access org 60 are
 * committed before OrgCache loads them.
 */
public class StaffMemberRoleManagerTest extends DatabaseTestCase {

	/**
	 * START comes before every date probed and HIGH after all of them; some rows use a null end
	 * instead, and the asserts show where the lookups treat the two alike.
	 */
	private static final Date START = Date.valueOf("2000-01-01");
	private static final Date HIGH = Date.valueOf("2999-12-31");

	private final StaffMemberRoleManager manager = new StaffMemberRoleManager();
	/**
	 * Today's date is used both to seed rows that end today and to check end dates read back;
	 * those checks compare toString values, so only the day part matters.
	 */
	private final Date today = new Date(System.currentTimeMillis());

	@BeforeClass
	public static void load() throws Exception {
		// Uses its own connection, closed by try-with-resources before the caches load. ADMIN is
		// the default role and GUEST the guest role, and only ADMIN gets a description and the
		// REPORTS function.
		try (Connection c = TestDatabase.connect(TestDatabase.MEMORY_URL); Statement st = c.createStatement()) {
			st.execute("INSERT INTO OrgRole (IpOrg, RoleCode, MandatoryFlag, DefaultFlag, GuestFlag) VALUES (60, 'ADMIN', 0, 1, 0)");
			st.execute("INSERT INTO OrgRole (IpOrg, RoleCode, MandatoryFlag, DefaultFlag, GuestFlag) VALUES (60, 'GUEST', 0, 0, 1)");
			st.execute("INSERT INTO OrgVersion (IpOrg, ObjectName, ObjectStatus, ObjectVersion) VALUES (60, 'ROLE', 'L', '1')");
			st.execute("INSERT INTO OrgReferenceCode (IpOrg, RefTypeCode, RefVersion, RefCode) VALUES (60, 'ROLE', '1', 'ADMIN')");
			st.execute("INSERT INTO OrgReferenceCodeDesc (IpOrg, RefTypeCode, RefVersion, RefCode, LanguageCode, ShortDescription) VALUES (60, 'ROLE', '1', 'ADMIN', 'EN', 'Administrator')");
			st.execute("INSERT INTO OrgFunction (IpOrg, FunctionTypeCode, FunctionCode, FunctionName, MenuFlag, SecureFlag) VALUES (60, 'MENU', 'REPORTS', 'Reports', 1, 0)");
			st.execute("INSERT INTO OrgRoleAction (IpOrg, RoleCode, ActionTypeCode, ActionCode, AccessId) VALUES (60, 'ADMIN', 'MENU', 'REPORTS', 0)");
		}
		RefCodeList.initialise();
		OrgCache.initialise();
	}

	/**
	 * The last three constructor arguments are always null; tests set only org, employer, role
	 * code, employee and dates.
	 */
	private static StaffMemberRoleBean role(Integer org, Integer employer, String code, Integer employee, Date start, Date end) {
		return new StaffMemberRoleBean(org, employer, code, employee, start, end, null, null, null);
	}

	private void insert(Integer org, Integer employer, String code, Integer employee, Date start, Date end) throws Exception {
		manager.insertStaffMemberRole(action, role(org, employer, code, employee, start, end));
	}

	/**
	 * Raw SQL runs through the test's action, so these rows share the test's transaction.
	 */
	private void sql(String sql) throws Exception {
		action.setStmtString(sql);
		action.doUpdate();
	}

	/**
	 * Adds a parent-child relationship of the given type starting at START; both dates pass
	 * through UtilString.toSQL before being placed in the statement.
	 */
	private void rltshp(int parent, int child, String type, Date end) throws Exception {
		sql("INSERT INTO IpRltshp (IpParent, IpChild, RltshpTypeCode, EndDate, StartDate) VALUES (" + parent + ", " + child
			+ ", '" + type + "', " + UtilString.toSQL(end) + ", " + UtilString.toSQL(START) + ")");
	}

	private void person(int id, String fullName, String status) throws Exception {
		sql("INSERT INTO Person (IpPerson, FullName, Status) VALUES (" + id + ", '" + fullName + "', '" + status + "')");
	}

	/**
	 * Only the person id is set; loadUserRoles fills in the role code.
	 */
	private static PersonSearchBean searchBean(int id) {
		PersonSearchBean bean = new PersonSearchBean();
		bean.setIpPerson(id);
		return bean;
	}

	@Test
	public void insertSelectUpdateAndEndDate() throws Exception {
		insert(60, 61, "ADMIN", 701, START, HIGH);

		// selectStaffMemberRole finds the row from role code and employee alone and returns the
		// org, employer and both dates; an unknown employee gives null.
		StaffMemberRoleBean found = manager.selectStaffMemberRole(action, role(null, null, "ADMIN", 701, null, null));
		assertEquals(Integer.valueOf(60), found.getIpAccessOrg());
		assertEquals(Integer.valueOf(61), found.getIpEmployer());
		assertEquals(START, found.getStartDate());
		assertEquals(HIGH, found.getEndDate());
		assertNull(manager.selectStaffMemberRole(action, role(null, null, "ADMIN", 799, null, null)));
		// This overload takes employer, employee and access org in that order, hence 61, 701, 60.
		assertEquals(1, manager.selectStaffMemberRoles(action, 61, 701, 60).size());
		assertEquals(1, manager.selectStaffMemberRoles(action, role(60, null, "ADMIN", null, null, null)).size());
		assertEquals(1, manager.selectCurrentRoles(action, 60, 61, 701).size());

		// With transfer false, the end date is rewritten to 2020-01-01, which drops the row from
		// the lookup above because its end must fall after today.
		assertEquals(1, manager.updateStaffMemberRole(action, role(60, 61, "ADMIN", 701, START, Date.valueOf("2020-01-01")), false));
		assertEquals(0, manager.selectStaffMemberRoles(action, 61, 701, 60).size());
		// With a date given, the row whose start matches gets that end date: START matches and
		// reopens the row to HIGH, while 2001-01-01 matches nothing.
		assertEquals(1, manager.endDateStaffMemberRole(action, role(60, 61, "ADMIN", 701, START, null), HIGH));
		assertEquals(0, manager.endDateStaffMemberRole(action, role(60, 61, "ADMIN", 701, Date.valueOf("2001-01-01"), null), HIGH));
		assertEquals(1, manager.selectStaffMemberRoles(action, 61, 701, 60).size());

		// A transfer leaves the employer out of the match.
		assertEquals(0, manager.updateStaffMemberRole(action, role(60, 99, "ADMIN", 701, null, today), false));
		assertEquals(1, manager.updateStaffMemberRole(action, role(60, 99, "ADMIN", 701, null, today), true));
		// The row still has employer 61 after the transfer update, and its end date is today.
		assertEquals(today.toString(), manager.selectStaffMemberRole(action, role(60, 61, "ADMIN", 701, null, null)).getEndDate().toString());
	}

	@Test
	public void whatCountsAsCurrentDependsOnTheLookup() throws Exception {
		// Employee 702 holds ADMIN ending today, GUEST starting in 2999 with no end, and VIEWER
		// from START to HIGH; each lookup below keeps a different subset of the three.
		insert(60, 61, "ADMIN", 702, START, today);
		insert(60, 61, "GUEST", 702, Date.valueOf("2999-01-01"), null);
		insert(60, 61, "VIEWER", 702, START, HIGH);

		// EndDate today still counts, and there is no StartDate check.
		assertEquals("ADMIN", manager.selectStaffMemberRole(action, role(null, null, "ADMIN", 702, null, null)).getRoleCode());
		assertEquals("GUEST", manager.selectStaffMemberRole(action, role(null, null, "GUEST", 702, null, null)).getRoleCode());
		// selectCurrentOrgRoles keeps all three rows and keys them as employee|role.
		assertEquals(3, manager.selectCurrentOrgRoles(action, 60, 61).size());
		assertTrue(manager.selectCurrentOrgRoles(action, 60, 61).containsKey("702|ADMIN"));
		// EndDate must be after today; no StartDate check.
		assertEquals(2, manager.selectStaffMemberRoles(action, 61, 702, 60).size());
		// ADMIN, ending today, drops out, while GUEST with a null end and a future start stays;
		// the codes are sorted before comparing because order is not asserted.
		assertEquals(Arrays.asList("GUEST", "VIEWER"), sorted(manager.selectActiveStaffRoles(action, 60, today)));
		// A row with no role code and no end yields a single null entry for org 63.
		insert(63, 63, null, 704, START, null);
		assertEquals(Arrays.asList((String) null), manager.selectActiveStaffRoles(action, 63, today));
		// Rows are counted per role code in org 60: two codes remain, VIEWER with one row.
		Map<String, Integer> counts = manager.selectCurrentRoleCount(action, 60);
		assertEquals(2, counts.size());
		assertEquals(Integer.valueOf(1), counts.get("VIEWER"));
		// Started by today and ending today or later (null included).
		assertEquals(2, manager.selectCurrentRoles(action, 60, 61, 702).size());
		// Started by today and ending after today.
		ArrayList<StaffMemberRoleBean> current = manager.selectStaffMemberRoles(action, role(60, 61, null, null, null, null));
		// Only VIEWER both started by today and ends after today.
		assertEquals(1, current.size());
		assertEquals("VIEWER", current.get(0).getRoleCode());

		ArrayList<PersonSearchBean> people = new ArrayList<PersonSearchBean>(Arrays.asList(searchBean(702), searchBean(799)));
		// Person 799 has no role in org 60, and the preset STALE code is cleared to null, so
		// loadUserRoles overwrites every entry, not just those it finds.
		people.get(1).setRoleCode("STALE");
		manager.loadUserRoles(action, 60, people);
		assertEquals("VIEWER", people.get(0).getRoleCode());
		assertNull(people.get(1).getRoleCode());
		// An empty list is accepted and leaves nothing to update.
		manager.loadUserRoles(action, 60, new ArrayList<PersonSearchBean>());

		assertTrue(manager.selectLoginOrgs(action).contains(60));
	}

	@Test
	public void endDatingRules() throws Exception {
		insert(60, 61, "ADMIN", 703, START, HIGH);
		insert(60, 61, null, 703, START, HIGH);

		// A null role code matches only the rows without one.
		assertEquals(1, manager.endDateStaffMemberRole(action, role(null, 61, null, 703, null, null)));
		// The one-argument form ended the code-less row above; here an end date of 2100-01-01,
		// which the ADMIN row does not have, ends nothing, so any dates given must match.
		assertEquals(0, manager.endDateStaffMemberRole(action, role(60, 61, "ADMIN", 703, START, Date.valueOf("2100-01-01"))));
		// endDateRole ends the org's current ADMIN rows; a second call finds none and returns 0.
		assertEquals(1, manager.endDateRole(action, 60, "ADMIN"));
		assertEquals(0, manager.endDateRole(action, 60, "ADMIN"));
		assertEquals(0, manager.selectStaffMemberRoles(action, 61, 703, 60).size());

		insert(60, 61, "VIEWER", 704, START, HIGH);
		insert(60, 61, "VIEWER", 705, START, HIGH);
		insert(60, 62, "VIEWER", 705, START, HIGH);
		// An empty employee list ends nothing and returns 0.
		assertEquals(0, manager.endDateAllStaffMemberRoles(action, Collections.<Integer>emptyList(), role(null, 61, null, null, null, null), null));
		Date given = Date.valueOf("2020-06-01");
		// Only rows under employer 61 are ended for 704 and 705, two rows in all; 705's row under
		// employer 62 stays open until the call below.
		assertEquals(2, manager.endDateAllStaffMemberRoles(action, Arrays.asList(704, 705), role(null, 61, null, null, null, null), given));
		assertNull(manager.selectStaffMemberRole(action, role(60, 61, "VIEWER", 704, null, null)));
		// The bean-only form ends 705's remaining row, matched by employee alone.
		assertEquals(1, manager.endDateAllStaffMemberRoles(action, role(null, null, null, 705, null, null), null));
		assertEquals(0, manager.selectStaffMemberRoles(action, 62, 705, 60).size());
	}

	@Test
	public void endDateOrgRolesEndsTheRelationshipOfUsersLeftWithoutARole() throws Exception {
		// 711 and 712 are both STAFFMEMBER of 62: 711 holds only ADMIN under employer 63, while
		// 712 also has VIEWER under employer 64.
		rltshp(62, 711, "STAFFMEMBER", HIGH);
		rltshp(62, 712, "STAFFMEMBER", HIGH);
		insert(62, 63, "ADMIN", 711, START, HIGH);
		insert(62, 63, "ADMIN", 712, START, HIGH);
		insert(62, 64, "VIEWER", 712, START, HIGH);
		Map<String, Integer> counts = manager.selectCurrentRoleCountPerClient(action, 62);
		assertEquals(Integer.valueOf(2), counts.get("ADMIN"));
		assertEquals(Integer.valueOf(1), counts.get("VIEWER"));

		// Ends both ADMIN rows that employer 63 has in org 62. 711 is left without a role, so its
		// relationship is ended today with reason DELETED, while 712 keeps VIEWER and stays open.
		assertEquals(2, manager.endDateOrgRoles(action, 63, 62));

		// Ordering by IpChild makes the first row 711 and the second 712.
		action.setStmtString("SELECT IpChild, EndDate, EndReasonCode FROM IpRltshp WHERE IpParent = 62 ORDER BY IpChild");
		ResultSet rs = action.doSelect();
		try {
			assertTrue(rs.next());
			assertEquals(today.toString(), rs.getDate(2).toString());
			assertEquals("DELETED", rs.getString(3));
			assertTrue(rs.next());
			assertEquals(HIGH, rs.getDate(2));
			assertNull(rs.getString(3));
		} finally {
			// Closed in finally, so the result set is released even when an assert fails.
			action.closeResultSet(rs);
		}
		// Ended relationships and roles drop out of the counts.
		counts = manager.selectCurrentRoleCountPerClient(action, 62);
		assertEquals(1, counts.size());
		assertEquals(Integer.valueOf(1), counts.get("VIEWER"));
	}

	@Test
	public void currentRolesOfStaffUnderAParentByPersonStatus() throws Exception {
		// Four people under parent 65 differ by person status, relationship type and relationship
		// end; all hold ADMIN, and 722 also holds VIEWER.
		person(721, "Active Staff", "ACTIVE");
		person(722, "Inactive Staff", "INACTIVEWITHEMAIL");
		person(723, "Customer Only", "ACTIVE");
		person(724, "Former Staff", "ACTIVE");
		rltshp(65, 721, "STAFFMEMBER", HIGH);
		rltshp(65, 722, "STAFFMEMBER", HIGH);
		rltshp(65, 723, "CUSTOMER", HIGH);
		rltshp(65, 724, "STAFFMEMBER", Date.valueOf("2001-01-01"));
		for (int employee = 721; employee <= 724; employee++) {
			insert(65, 65, "ADMIN", employee, START, HIGH);
		}
		insert(65, 65, "VIEWER", 722, START, HIGH);

		// 723 is a CUSTOMER and 724's STAFFMEMBER relationship ended in 2001, which leaves 721 and
		// 722; the ids are sorted, so row order does not matter.
		assertEquals(Arrays.asList(721, 722), employees(manager.selectCurrentStaffMemberRoles(action, 65, "ADMIN")));
		assertEquals(0, manager.selectCurrentStaffMemberRoles(action, 65, "ADMIN", 999).size());
		// The Active form also requires person status ACTIVE, which drops 722.
		assertEquals(Arrays.asList(721), employees(manager.selectActiveCurrentStaffMemberRoles(action, 65, "ADMIN")));
		ArrayList<StaffMemberRoleBean> inactive = manager.selectInactiveWithEmailCurrentStaffMemberRoles(action, 65);
		// This form takes no role code, so both of 722's roles come back.
		assertEquals(Arrays.asList(722, 722), employees(inactive));
	}

	@Test
	public void rolesOnADateCarryDescriptionRelationshipsAndFunctions() throws Exception {
		// 731 works for employer 61, a CUSTOMER of 60; 732 and 733 are employed by org 60 itself.
		rltshp(60, 61, "CUSTOMER", HIGH);
		rltshp(61, 731, "STAFFMEMBER", HIGH);
		insert(60, 61, "ADMIN", 731, START, HIGH);
		insert(60, 61, "UNDEFINED", 731, START, HIGH);
		insert(60, 60, "GUEST", 732, START, HIGH);
		insert(60, 60, "UNDEFINED", 733, START, HIGH);

		// All three lookups by org, employee and date must give the same bean, carrying the
		// description, both relationship types and the role's functions.
		for (ArrayList<StaffMemberRoleBean> roles : Arrays.asList(
				manager.selectStaffMemberRoles(action, 60, 731, today, null),
				manager.selectStaffMemberRolesPS(action, 60, 731, today, null),
				manager.selectStaffMemberRoles(action, 60, 731, today))) {
			// UNDEFINED has no OrgRole row and is dropped.
			assertEquals(1, roles.size());
			StaffMemberRoleBean admin = roles.get(0);
			assertEquals("ADMIN", admin.getRoleCode());
			assertEquals(Integer.valueOf(61), admin.getIpEmployer());
			assertEquals("Administrator", admin.getRoleDesc());
			assertEquals("CUSTOMER", admin.getAccessOrgRltshpTypeCode());
			assertEquals("STAFFMEMBER", admin.getEmployerRltshpTypeCode());
			assertEquals(1, admin.getFunctions().size());
			assertEquals("Reports", admin.getFunctions().get(0).getFunctionName());
		}
		// A last argument of 99 returns nothing, and so does a date before START.
		assertEquals(0, manager.selectStaffMemberRoles(action, 60, 731, today, 99).size());
		assertEquals(0, manager.selectStaffMemberRolesPS(action, 60, 731, today, 99).size());
		assertEquals(0, manager.selectStaffMemberRoles(action, 60, 731, Date.valueOf("1999-01-01"), null).size());

		// With the employer equal to the access org, the access relationship type is OWN and the
		// employer type null; GUEST has no description, so the placeholder appears.
		StaffMemberRoleBean guest = manager.selectStaffMemberRoles(action, 60, 732, today, null).get(0);
		assertEquals("OWN", guest.getAccessOrgRltshpTypeCode());
		assertNull(guest.getEmployerRltshpTypeCode());
		assertEquals("(Unknown Role)", guest.getRoleDesc());

		// selectCurrentRole carries the guest flag and functions from the org role data; 733's
		// only role, UNDEFINED, has no OrgRole row, so the result is null.
		StaffMemberRoleBean current = manager.selectCurrentRole(action, 731);
		assertEquals("ADMIN", current.getRoleCode());
		assertFalse(current.isGuest());
		assertEquals(1, current.getFunctions().size());
		assertTrue(manager.selectCurrentRole(action, 732).isGuest());
		assertNull(manager.selectCurrentRole(action, 733));
	}

	@Test
	public void otherEmployersWithTheUsersHierarchyThere() throws Exception {
		sql("INSERT INTO Organisation (IpOrg, OrgName) VALUES (61, 'Employer One')");
		sql("INSERT INTO Organisation (IpOrg, OrgName) VALUES (66, 'Employer Two')");
		person(741, "Mia Manager", "ACTIVE");
		// 731 has roles in org 60 under employers 61 (twice), 66 and 60.
		insert(60, 61, "ADMIN", 731, START, HIGH);
		insert(60, 61, "VIEWER", 731, START, HIGH);
		insert(60, 66, "ADMIN", 731, START, HIGH);
		insert(60, 60, "ADMIN", 731, START, HIGH);
		// This row puts 731 under 741 in org 61, so only that entry carries a manager id and name.
		new StaffHierarchyManager().insertStaffHierarchy(action, new StaffHierarchyBean(61, 731, "LINE", 741, START, HIGH));

		ArrayList<StaffHierarchyBean> orgs = manager.selectRelationshipOrganisations(action, 731, 60);
		// Only 61 and 66 come back, once each, despite the two rows under 61.
		assertEquals(2, orgs.size());
		for (StaffHierarchyBean org : orgs) {
			if (org.getIpOrg().intValue() == 61) {
				assertEquals(Integer.valueOf(741), org.getIpManager());
				assertEquals("Mia Manager", org.getManagerName());
			} else {
				assertEquals(Integer.valueOf(66), org.getIpOrg());
				assertNull(org.getIpManager());
				assertNull(org.getManagerName());
			}
		}
		// An access org where 731 has no roles gives an empty list.
		assertEquals(0, manager.selectRelationshipOrganisations(action, 731, 99).size());
	}

	/**
	 * The employee ids are sorted so comparisons ignore row order, and duplicates are kept, as 722
	 * appearing twice shows.
	 */
	private static ArrayList<Integer> employees(ArrayList<StaffMemberRoleBean> roles) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (StaffMemberRoleBean role : roles) {
			ids.add(role.getIpEmployee());
		}
		Collections.sort(ids);
		return ids;
	}

	/**
	 * Sorting a copy leaves the list returned by the manager unchanged.
	 */
	private static ArrayList<String> sorted(ArrayList<String> values) {
		ArrayList<String> copy = new ArrayList<String>(values);
		Collections.sort(copy);
		return copy;
	}
}
