/*
 * Exercises IpRltshpManager on relationship rows between a parent and a child party, keyed by
 * parent, child, type and start date, with an end date where null counts as never ending and
 * compares equal to 9999-12-31. Each test inserts its rows through insertIpRltshp, or plain SQL
 * through the test's action for the Person, Organisation and other tables the selections join, and
 * reads results back through the read and pairs helpers. RefCodeList and OrgCache are initialised
 * once, before any manager call. Dates are placed around today: PAST to ENDED is an ended period,
 * FUTURE and LATER lie ahead, and TODAY is the expected end date of rows ended without a date.
 */
package com.brinorix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.brinorix.DatabaseTestCase;
import com.brinorix.data.IpRltshpBean;
import com.brinorix.data.PersonSearchBean;
import com.brinorix.data.RefCodeUtilBean;
import com.brinorix.util.OrgCache;
import com.brinorix.util.RefCodeList;

/**
 * IpRltshpManager keeps the relationships between parties: insert, select by key, at a date,
 * currently or by client reference, update, the end-dating forms, delete, the child, current,
 * organisation and contact lists, managed people and the searches by reference id.
 */
public class IpRltshpManagerTest extends DatabaseTestCase {

	/**
	 * PAST to ENDED marks a period that ended in 2001; FUTURE is also what an open end is compared
	 * as.
	 */
	private static final Date PAST = Date.valueOf("2000-01-01");
	private static final Date ENDED = Date.valueOf("2001-01-01");
	private static final Date FUTURE = Date.valueOf("9999-12-31");
	private static final Date LATER = Date.valueOf("9000-01-01");
	/**
	 * Today's date as a string, compared with toString of the end dates set to today so that only
	 * the day counts.
	 */
	private static final String TODAY = new Date(System.currentTimeMillis()).toString();

	private final IpRltshpManager manager = new IpRltshpManager();

	@BeforeClass
	public static void database() throws Exception {
		RefCodeList.initialise();
		OrgCache.initialise();
	}

	/**
	 * Runs plain SQL on the test's action, so those rows are seen by the manager calls on the same
	 * action.
	 */
	private void sql(String sql) throws Exception {
		action.setStmtString(sql);
		action.doInsert();
	}

	/**
	 * IpRltshpBean takes the end date before the start date, then privacy, end reason, rehire
	 * code, internal reference and level; this helper takes start before end and leaves end
	 * reason, rehire and level null.
	 */
	private static IpRltshpBean rel(Integer parent, Integer child, String type, Date start, Date end, String privacy, String ref) {
		return new IpRltshpBean(parent, child, type, end, start, privacy, null, null, ref, null);
	}

	/**
	 * Inserts with privacy GLOBAL and no client reference.
	 */
	private void insert(Integer parent, Integer child, String type, Date start, Date end) throws Exception {
		manager.insertIpRltshp(action, rel(parent, child, type, start, end, "GLOBAL", null));
	}

	/**
	 * Renders rows as parent>child:type and sorts them, so assertions do not depend on the order
	 * the manager returns.
	 */
	private static List<String> pairs(List<IpRltshpBean> list) {
		List<String> pairs = new ArrayList<String>();
		for (IpRltshpBean each : list) pairs.add(each.getIpParent() + ">" + each.getIpChild() + ":" + each.getRltshpTypeCode());
		Collections.sort(pairs);
		return pairs;
	}

	/**
	 * A null part of the key is not matched on, as the null-parent and null-start reads below
	 * show.
	 */
	private IpRltshpBean read(Integer parent, Integer child, String type, Date start) throws Exception {
		return manager.selectIpRltshp(action, rel(parent, child, type, start, null, null, null));
	}

	@Test
	public void roundTrip() throws Exception {
		manager.insertIpRltshp(action, new IpRltshpBean(1401, 1402, "CUSTOMER", FUTURE, PAST, "GLOBAL", null, "Y", "R1", "GOLD"));

		IpRltshpBean read = read(1401, 1402, "CUSTOMER", null);
		assertEquals(FUTURE, read.getEndDate());
		assertEquals(PAST, read.getStartDate());
		assertEquals("GLOBAL", read.getPrivacyLevelCode());
		assertEquals("Y", read.getDefReHireCode());
		assertEquals("R1", read.getInternalReferenceId());
		assertEquals("GOLD", read.getRltshpLevelCode());
		// A bean read back carries its type also as OldRltshp, which updateIpRltshpWithOldRltshp
		// uses to find the row.
		assertEquals("CUSTOMER", read.getOldRltshp());
		assertEquals(0, read.getEBChangeStat());
		assertEquals(Integer.valueOf(1401), read(null, 1402, "CUSTOMER", PAST).getIpParent());

		assertEquals(1, manager.updateIpRltshp(action, new IpRltshpBean(1401, 1402, "CUSTOMER", ENDED, PAST, "PRIVATE", "DELETED", "N", "R2", null)));
		read = read(1401, 1402, "CUSTOMER", PAST);
		assertEquals(ENDED, read.getEndDate());
		assertEquals("PRIVATE", read.getPrivacyLevelCode());
		assertEquals("DELETED", read.getEndReasonCode());
		assertEquals("R2", read.getInternalReferenceId());

		// The row now ends in 2001 with reference R2; a delete giving no end date and reference R1
		// removes nothing, while one with ENDED and R2 removes it.
		assertEquals(0, manager.deleteIpRltshp(action, rel(1401, 1402, "CUSTOMER", PAST, null, null, "R1")));
		assertEquals(1, manager.deleteIpRltshp(action, rel(1401, 1402, "CUSTOMER", PAST, ENDED, null, "R2")));
		assertNull(read(1401, 1402, "CUSTOMER", null));
		// Once the row is gone, update and delete both return 0.
		assertEquals(0, manager.updateIpRltshp(action, rel(1401, 1402, "CUSTOMER", PAST, FUTURE, null, null)));
		assertEquals(0, manager.deleteIpRltshp(action, rel(1401, 1402, "CUSTOMER", null, null, null, null)));
	}

	@Test
	public void relationshipsOnADateNowOrByClientReference() throws Exception {
		insert(1411, 1412, "STAFFMEMBER", PAST, ENDED);
		insert(1411, 1412, "STAFFMEMBER", ENDED, null);
		manager.insertIpRltshp(action, rel(1411, 1413, "CUSTOMER", PAST, FUTURE, "GLOBAL", "C9"));

		// an open end (null) counts as never ending
		assertEquals(ENDED, manager.selectFirstIpRltshp(action, rel(1411, 1412, null, Date.valueOf("2000-06-01"), null, null, null)).getEndDate());
		// In 2005 the second period applies, and its open end is read back as null.
		assertNull(manager.selectFirstIpRltshp(action, rel(1411, 1412, "STAFFMEMBER", Date.valueOf("2005-01-01"), null, null, null)).getEndDate());
		assertNull(manager.selectFirstIpRltshp(action, rel(1411, 1412, "STAFFMEMBER", Date.valueOf("1999-01-01"), null, null, null)));
		// An open end matches the FUTURE end date, so the row starting at ENDED is found, while
		// LATER matches nothing.
		assertEquals(ENDED, manager.selectIpRltshpWithEqualDates(action, rel(1411, 1412, null, ENDED, FUTURE, null, null)).getStartDate());
		assertNull(manager.selectIpRltshpWithEqualDates(action, rel(1411, 1412, null, ENDED, LATER, null, null)));

		assertEquals(Integer.valueOf(1413), manager.selectCurrentIpRltshp(action, rel(1411, null, "CUSTOMER", null, null, null, null)).getIpChild());
		// The rows of 1411 and 1412 carry no client reference, so reference X finds none.
		assertNull(manager.selectCurrentIpRltshp(action, rel(1411, 1412, "STAFFMEMBER", null, null, null, "X")));
		// selectIpClient finds the child whose relationship carries the given client reference
		// under the parent.
		assertEquals(Integer.valueOf(1413), manager.selectIpClient(action, rel(1411, null, null, null, null, null, "C9")).getIpChild());
		assertNull(manager.selectIpClient(action, rel(1411, null, null, null, null, null, "C8")));
	}

	@Test
	public void currentChildOrganisationsAndPeople() throws Exception {
		sql("INSERT INTO Organisation (IpOrg, OrgName) VALUES (1422, 'Child Org')");
		sql("INSERT INTO Person (IpPerson, FullName) VALUES (1423, 'Ann Lee'), (1424, 'Bob Old')");
		insert(1421, 1422, "CUSTOMER", PAST, FUTURE);
		insert(1421, 1423, "STAFFMEMBER", PAST, null);
		insert(1421, 1424, "STAFFMEMBER", PAST, ENDED);
		insert(1421, 1425, "STAFFMEMBER", PAST, FUTURE);

		// Only the child 1422 has an Organisation row, so it is the one row returned, with its id
		// as a string in value2 and its name in value3.
		ArrayList<RefCodeUtilBean> orgs = manager.selectChildRltshps(action, 1421, null);
		assertEquals(1, orgs.size());
		assertEquals("1422", orgs.get(0).getValue2());
		assertEquals("Child Org", orgs.get(0).getValue3());
		// The STAFFMEMBER children are people, so the organisation list is empty for that type.
		assertEquals(0, manager.selectChildRltshps(action, 1421, "STAFFMEMBER").size());

		// 1424's relationship ended in 2001 and 1425 has no Person row, so only 1423 is listed.
		ArrayList<RefCodeUtilBean> people = manager.selectChildPersonRltshps(action, 1421, "STAFFMEMBER");
		assertEquals(1, people.size());
		assertEquals("Ann Lee", people.get(0).getValue3());
		// The map holds each current child person's id as both key and value.
		assertEquals(Map.of(1423, 1423), manager.selectChildPersonRltshpMap(action, 1421, null));
		Map<Integer, IpRltshpBean> full = manager.selectChildPersonRltshpMapFull(action, 1421, "STAFFMEMBER");
		assertEquals(1, full.size());
		assertEquals(PAST, full.get(1423).getStartDate());
		assertEquals(0, manager.selectChildPersonRltshpMap(action, 1421, "CUSTOMER").size());
	}

	@Test
	public void updatesOfTypeStartPrivacyAndRehire() throws Exception {
		insert(1431, 1432, "STAFFMEMBER", PAST, null);
		insert(1431, 1433, "STAFFMEMBER", PAST, FUTURE);

		IpRltshpBean moved = read(1431, 1433, "STAFFMEMBER", PAST);
		moved.setRltshpTypeCode("CONTACT");
		// The type was changed to CONTACT while OldRltshp still holds STAFFMEMBER, so the
		// STAFFMEMBER row is rewritten and no longer found under its old type.
		assertEquals(1, manager.updateIpRltshpWithOldRltshp(action, moved));
		assertNull(read(1431, 1433, "STAFFMEMBER", null));
		// Afterwards the CONTACT row is found at start ENDED with privacy PRIVATE.
		assertEquals(1, manager.updateIpRltshpNew(action, rel(1431, 1433, "CONTACT", ENDED, FUTURE, "PRIVATE", null)));
		assertEquals("PRIVATE", read(1431, 1433, "CONTACT", ENDED).getPrivacyLevelCode());

		// an open end matches 9999-12-31
		assertEquals(1, manager.updatePrivacyLeveCode(action, rel(1431, 1432, null, PAST, FUTURE, "PRIVATE", null)));
		assertEquals("PRIVATE", read(1431, 1432, "STAFFMEMBER", PAST).getPrivacyLevelCode());
		assertEquals(0, manager.updatePrivacyLeveCode(action, rel(1431, 1432, null, PAST, LATER, "GLOBAL", null)));
		// updateReHireFlag takes the child id before the parent id.
		assertEquals(1, manager.updateReHireFlag(action, 1432, 1431, "N"));
		assertEquals("N", read(1431, 1432, "STAFFMEMBER", PAST).getDefReHireCode());
	}

	@Test
	public void endDatingForms() throws Exception {
		insert(1441, 1442, "STAFFMEMBER", PAST, FUTURE);
		insert(1441, 1443, "STAFFMEMBER", PAST, FUTURE);
		insert(1444, 1441, "CONTACT", PAST, FUTURE);
		insert(1441, 1444, "CONTACT", PAST, ENDED);
		insert(1445, 1446, "CUSTOMER", PAST, FUTURE);
		insert(1445, 1447, "CUSTOMER", PAST, FUTURE);
		manager.insertIpRltshp(action, rel(1448, 1449, "CUSTOMER", PAST, FUTURE, "GLOBAL", "X1"));
		manager.insertIpRltshp(action, rel(1448, 1449, "CUSTOMER", LATER, FUTURE, "GLOBAL", "X1"));

		IpRltshpBean leave = rel(1441, null, "STAFFMEMBER", null, null, null, null);
		// An empty child list ends nothing.
		assertEquals(0, manager.endDateIpRltshps(action, leave, new ArrayList<Integer>()));
		// Only the listed child 1442 is ended, with today as its end date; 1443 keeps its FUTURE
		// end.
		assertEquals(1, manager.endDateIpRltshps(action, leave, List.of(1442)));
		assertEquals(TODAY, read(1441, 1442, "STAFFMEMBER", PAST).getEndDate().toString());
		assertEquals(FUTURE, read(1441, 1443, "STAFFMEMBER", PAST).getEndDate());

		// both directions, current rows only
		assertEquals(1, manager.endDateRltshps(action, 1441, 1444, null, "DELETED"));
		assertEquals("DELETED", read(1444, 1441, "CONTACT", PAST).getEndReasonCode());
		assertEquals(ENDED, read(1441, 1444, "CONTACT", PAST).getEndDate());

		IpRltshpBean customers = rel(1445, null, null, null, null, null, null);
		// A bean with only the parent ends both current CUSTOMER rows of 1445 today.
		assertEquals(2, manager.endDateIpRltshp(action, customers));
		assertEquals(TODAY, read(1445, 1447, "CUSTOMER", PAST).getEndDate().toString());

		// current rows, or the row with exactly the bean's dates
		IpRltshpBean client = new IpRltshpBean(1448, 1449, "CUSTOMER", null, null, null, "MOVED", "N", "X1", null);
		// With null dates only current rows match: the PAST row is current, the LATER one has not
		// started, so 1 row gets end ENDED and rehire code N.
		assertEquals(1, manager.endDateIpRltshpExt(action, client, ENDED));
		assertEquals(ENDED, read(1448, 1449, "CUSTOMER", PAST).getEndDate());
		assertEquals("N", read(1448, 1449, "CUSTOMER", PAST).getDefReHireCode());
		client = new IpRltshpBean(1448, 1449, "CUSTOMER", FUTURE, LATER, null, "MOVED", null, null, null);
		// With both dates given only the row with exactly those dates matches, here the one
		// starting at LATER.
		assertEquals(1, manager.endDateIpRltshpExt(action, client, Date.valueOf("9500-01-01")));
		// With an end date given both rows match although the PAST row has already ended, and both
		// now end at LATER.
		assertEquals(2, manager.endDateIpRltshp(action, rel(1448, 1449, "CUSTOMER", null, null, null, null), LATER));
		assertEquals(LATER, read(1448, 1449, "CUSTOMER", PAST).getEndDate());
	}

	@Test
	public void currentListsByKeyChildrenAndOrganisations() throws Exception {
		sql("INSERT INTO Organisation (IpOrg, OrgName) VALUES (1451, 'Top'), (1452, 'Division'), (1453, 'Client')");
		manager.insertIpRltshp(action, new IpRltshpBean(1451, 1451, "ORGHIRCHY", FUTURE, PAST, null, null, null, null, "L1"));
		insert(1451, 1452, "ORGHIRCHY", PAST, FUTURE);
		insert(1451, 1453, "CUSTOMER", PAST, FUTURE);
		insert(1452, 1454, "STAFFMEMBER", PAST, FUTURE);
		insert(1453, 1454, "STAFFMEMBER", PAST, FUTURE);
		insert(1451, 1454, "STAFFMEMBER", PAST, ENDED);
		sql("INSERT INTO OrgLevel (IpOrgClass, OrgLevelCode, OrgLevelIndex, IpOrgSubClass, StartDate, EndDate)"
				+ " VALUES (1451, 'Children', 1, 1452, DATE '2000-01-01', NULL)");

		// An empty bean selects no rows.
		assertEquals(0, manager.selectCurrentIpRltshps(action, new IpRltshpBean()).size());
		IpRltshpBean toPerson = rel(null, 1454, null, null, null, null, null);
		// Without the flag the ended 1451>1454 row is counted as well, giving 3; with true only
		// the two current rows remain.
		assertEquals(3, manager.selectCurrentIpRltshps(action, toPerson).size());
		assertEquals(List.of("1452>1454:STAFFMEMBER", "1453>1454:STAFFMEMBER"), pairs(manager.selectCurrentIpRltshps(action, toPerson, true)));
		IpRltshpBean level = new IpRltshpBean(null, null, null, null, null, null, null, null, null, "L1");
		// The level code alone finds the 1451>1451 self relationship inserted with level L1.
		assertEquals(List.of("1451>1451:ORGHIRCHY"), pairs(manager.selectCurrentIpRltshps(action, level)));
		// Rows touching 1452 or 1454 are 1451>1452, 1452>1454, 1453>1454 and the ended 1451>1454:
		// 4 without the flag, 3 with it.
		assertEquals(4, manager.selectCurrentIpRltshps(action, List.of(1452, 1454), false).size());
		assertEquals(3, manager.selectCurrentIpRltshps(action, List.of(1452, 1454), true).size());
		assertEquals(0, manager.selectCurrentIpRltshps(action, new ArrayList<Integer>(), true).size());
		// The organisation list of 1451 holds its self relationship, its division and its
		// customer.
		assertEquals(List.of("1451>1451:ORGHIRCHY", "1451>1452:ORGHIRCHY", "1451>1453:CUSTOMER"),
				pairs(manager.selectCurrentOrgIpRltshps(action, rel(1451, null, null, null, null, null, null), true)));

		// through the organisation level: relationships whose parent is a sub-organisation of 1451
		assertEquals(List.of("1452>1454:STAFFMEMBER"), pairs(manager.selectIpRltshps(action, rel(1451, null, null, null, null, null, null))));
		// 1452 is the sub-organisation of 1451 where 1454 is a staff member; there is no such
		// CUSTOMER row, so the second call gives null.
		assertEquals(Integer.valueOf(1452), manager.selectParentSubOrg(action, 1451, 1454, "STAFFMEMBER").getIpParent());
		assertNull(manager.selectParentSubOrg(action, 1451, 1454, "CUSTOMER"));

		// the person's current organisations, optionally only those below a parent
		sql("INSERT INTO Organisation (IpOrg, OrgName) VALUES (1456, 'Elsewhere')");
		insert(1456, 1454, "CONTACT", PAST, FUTURE);
		// With no parent and no type, every current organisation of 1454 is returned; the ended
		// 1451 row is not.
		assertEquals(List.of("1452>1454:STAFFMEMBER", "1453>1454:STAFFMEMBER", "1456>1454:CONTACT"),
				pairs(manager.selectCurrentOrgs(action, null, 1454, null)));
		// With parent 1451 only organisations below it remain, so 1456 drops out.
		assertEquals(List.of("1452>1454:STAFFMEMBER", "1453>1454:STAFFMEMBER"), pairs(manager.selectCurrentOrgs(action, 1451, 1454, "STAFFMEMBER")));

		// login organisations: the top organisation itself (ORGHIRCHY to itself) and its customers
		insert(1451, 1455, "STAFFMEMBER", PAST, FUTURE);
		// 1455 is staff of the top organisation itself, so that row is returned.
		assertEquals(List.of("1451>1455:STAFFMEMBER"), pairs(manager.selectUserLoginOrgs(action, 1451, 1455)));
		// For 1454 only the customer 1453 counts: the division 1452 is not included, and the row
		// under 1451 has ended.
		assertEquals(List.of("1453>1454:STAFFMEMBER"), pairs(manager.selectUserLoginOrgs(action, 1451, 1454)));
	}

	@Test
	public void contactRelationshipsAmongTheFirstPartysPeople() throws Exception {
		sql("INSERT INTO Person (IpPerson, FullName) VALUES (1462, 'Ann'), (1463, 'Bob')");
		sql("INSERT INTO Contact (IpContact, FullName) VALUES (1464, 'Cat')");
		insert(1461, 1462, "STAFFMEMBER", PAST, FUTURE);
		insert(1461, 1463, "STAFFMEMBER", PAST, FUTURE);
		insert(1461, 1464, "CONTACT", PAST, FUTURE);
		insert(1462, 1463, "CONTACT", PAST, FUTURE);
		insert(1462, 1464, "1DEGREE", PAST, ENDED);
		insert(1462, 1465, "CONTACT", PAST, FUTURE);
		insert(1462, 1463, "STAFFMEMBER", PAST, FUTURE);

		// Contact rows among 1461's staff: the CONTACT to 1463 and the ended 1DEGREE row to the
		// contact 1464, while 1462's STAFFMEMBER row and the row to 1465, which has no Person or
		// Contact row, are left out.
		assertEquals(List.of("1462>1463:CONTACT", "1462>1464:1DEGREE"), pairs(manager.selectAllContactRltshps(action, 1461, null, null, false)));
		// With the last flag true the ended 1DEGREE row drops out.
		assertEquals(List.of("1462>1463:CONTACT"), pairs(manager.selectAllContactRltshps(action, 1461, 1462, null, true)));
		assertEquals(0, manager.selectAllContactRltshps(action, 1461, null, 1465, false).size());

		insert(1461, 1466, "CUSTOMER", PAST, FUTURE);
		insert(1466, 1462, "STAFFMEMBER", PAST, FUTURE);
		insert(1466, 1464, "CONTACT", PAST, FUTURE);
		// Only the contact of 1461's customer 1466 is returned, not its staff member 1462.
		assertEquals(List.of("1466>1464:CONTACT"), pairs(manager.selectOrgContactRltshps(action, 1461, 1466, true)));
	}

	@Test
	public void managedPeopleAndReferenceIdSearches() throws Exception {
		sql("INSERT INTO Person (IpPerson, FirstName, MiddleInitial, LastName, FullName) VALUES"
				+ " (1472, 'Ann', 'B', 'Lee', 'Ann Lee'), (1473, 'Bob', NULL, 'Ray', 'Bob Ray'), (1475, 'Eve', NULL, 'Old', 'Eve Old')");
		sql("INSERT INTO Contact (IpContact, FirstName, LastName, FullName, IpOwnerOrg) VALUES (1474, 'Cat', 'Kim', 'Cat Kim', 1471)");
		sql("INSERT INTO IpContact (IpId, ContactTypeCode, AreaDialCode, PhoneNbr, PreferredContact) VALUES (1472, 'PHONE', '02', '5550', 1)");
		// 1479 is the line manager of 1472, 1474 and 1475 in organisation 1471.
		sql("INSERT INTO StaffHierarchy (IpOrg, IpEmployee, StaffRltshpCode, IpManager, StartDate, EndDate) VALUES"
				+ " (1471, 1472, 'LINE', 1479, DATE '2000-01-01', DATE '9999-12-31'), (1471, 1474, 'LINE', 1479, DATE '2000-01-01', DATE '9999-12-31'),"
				+ " (1471, 1475, 'LINE', 1479, DATE '2000-01-01', DATE '9999-12-31')");
		manager.insertIpRltshp(action, rel(1471, 1472, "STAFFMEMBER", PAST, FUTURE, "GLOBAL", "E-1"));
		manager.insertIpRltshp(action, rel(1471, 1473, "STAFFMEMBER", PAST, FUTURE, "GLOBAL", "E-1"));
		manager.insertIpRltshp(action, rel(1471, 1474, "CONTACT", PAST, FUTURE, "GLOBAL", "E-1"));
		manager.insertIpRltshp(action, rel(1471, 1475, "STAFFMEMBER", PAST, ENDED, "GLOBAL", "E-1"));
		manager.insertIpRltshp(action, rel(1470, 1473, "STAFFMEMBER", PAST, FUTURE, "GLOBAL", null));
		manager.insertIpRltshp(action, rel(1470, 1478, "STAFFMEMBER", PAST, FUTURE, "GLOBAL", null));

		// 1475's relationship ended in 2001, so two managed people remain; the order is not fixed,
		// so ann is picked by id.
		List<PersonSearchBean> managed = manager.selectManagedPeople(action, 1471, 1479);
		assertEquals(2, managed.size());
		PersonSearchBean ann = managed.get(0).getIpPerson().equals(1472) ? managed.get(0) : managed.get(1);
		// The contact number joins area code and number with a space.
		assertEquals("02 5550", ann.getContactNbr());
		assertEquals(Integer.valueOf(1471), ann.getIpOrg());
		assertEquals("Lee", ann.getLastName());
		PersonSearchBean cat = managed.get(0) == ann ? managed.get(1) : managed.get(0);
		assertEquals("Kim", cat.getLastName());
		assertEquals(0, manager.selectManagedPeople(action, 1471, 1478).size());

		// Current staff with reference E-1 under 1471 are 1472 and 1473: 1474 is a contact and
		// 1475 has ended. The fifth argument 1 limits the result to one row.
		assertEquals(2, manager.searchPeopleByReferenceId(action, "E-1", 1471, null, null, 0, true).size());
		assertEquals(1, manager.searchPeopleByReferenceId(action, "E-1", 1471, null, null, 1, true).size());
		// others need a shared staff parent with the user, or to be the user
		List<PersonSearchBean> seen = manager.searchPeopleByReferenceId(action, "E-1", 1471, 1478, "USER", 0, false);
		assertEquals(1, seen.size());
		assertEquals("Bob Ray", seen.get(0).getFullName());
		// User 1472 sees itself and 1473, both staff of 1471.
		assertEquals(2, manager.searchPeopleByReferenceId(action, "E-1", 1471, 1472, "USER", 0, false).size());
		// or to be in a group the user's role may search
		sql("INSERT INTO OrgRoleAction (IpOrg, RoleCode, ActionTypeCode, ActionCode, AccessId) VALUES (1471, 'ADMIN', 'SEARCH', 'GROUP', 1476)");
		sql("INSERT INTO AccessGroupFlat (AccessGroupId, IpPerson) VALUES (1476, 1472)");
		// ADMIN may search access group 1476 in 1471, and that group holds 1472, so user 1477 sees
		// Ann although it shares no staff parent.
		seen = manager.searchPeopleByReferenceId(action, "E-1", 1471, 1477, "ADMIN", 0, false);
		assertEquals(1, seen.size());
		assertEquals("Ann", seen.get(0).getFirstName());

		List<PersonSearchBean> contacts = manager.searchContactsByReferenceId(action, "E-1", 1471, 1479, 0);
		assertEquals(1, contacts.size());
		assertEquals("Cat Kim", contacts.get(0).getFullName());
		// The contact belongs to 1471 only, so organisation 1470 finds none.
		assertEquals(0, manager.searchContactsByReferenceId(action, "E-1", 1470, 1479, 0).size());
	}
}
