/*
 * Tests OrgContactManager's insert, select, update and delete of single positions, plus its
 * queries across many contacts and across an owning and a position organisation. All work goes
 * through the inherited `action`. Rows are built with `position` and `key`, which set only the key
 * and date fields, or with raw SQL through `exec` for Contact, Person and IpRltshp rows. The
 * assertions then read the rows back through the manager.
 */
package com.brinorix.crm.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;

import com.brinorix.DatabaseTestCase;
import com.brinorix.crm.data.OrgContactBean;
import com.brinorix.data.PersonSearchBean;

/**
 * OrgContactManager on the shipped schema: the positions of contacts at organisations, keyed by
 * IpContact, IpOrg and StartDate. Each test works in its own DBAction, rolled back at the end.
 */
public class OrgContactManagerTest extends DatabaseTestCase {

	/**
	 * The start date used by most positions. A null end date means the position is open-ended.
	 */
	private static final Date PAST = Date.valueOf("2000-01-01");
	/**
	 * An end date in the past, so a position ending on it never counts as current in the queries
	 * that take a current-only flag.
	 */
	private static final Date ENDED = Date.valueOf("2001-01-01");
	/**
	 * A far-off end date, so the position still counts as current.
	 */
	private static final Date FUTURE = Date.valueOf("9999-12-31");

	private final OrgContactManager manager = new OrgContactManager();

	@Test
	public void positionRoundTrip() throws Exception {
		// Only the title, department, dates, primary flag and the last argument are checked below,
		// the last being read back as getIpAssistant.
		manager.insertOrgContact(action, new OrgContactBean(5101, 510, "Buyer's aide", "L2", "SALES", "HIGH",
				"Purchasing", PAST, null, "Acme", "AKM", "Acme Ltd", Boolean.TRUE, "supplier", null, 41, 42));

		// The key has a null start date and still finds the row, so select matches on contact and
		// organisation alone.
		OrgContactBean out = manager.selectOrgContact(action, key(5101, 510, null));
		assertEquals("Buyer's aide", out.getPositionTitle());
		assertEquals("Purchasing", out.getDepartmentName());
		assertEquals(PAST, out.getStartDate());
		assertNull(out.getEndDate());
		assertEquals(Boolean.TRUE, out.getPrimaryContactFlag());
		assertEquals(Integer.valueOf(42), out.getIpAssistant());
		// A fresh insert reads back with an EBChangeStat of 0.
		assertEquals(0, out.getEBChangeStat());

		// The update finds the row by contact, organisation and the stored start date PAST, and
		// returns the row count 1.
		assertEquals(1, manager.updateOrgContact(action, new OrgContactBean(5101, 510, "Buyer", "L3", null, null,
				null, PAST, ENDED, "Acme", "AKM", null, Boolean.FALSE, null, "LEFT", 0, 0)));
		out = manager.selectOrgContact(action, key(5101, 510, null));
		assertEquals("Buyer", out.getPositionTitle());
		assertEquals(ENDED, out.getEndDate());
		assertEquals("LEFT", out.getEndReasonCode());
		assertEquals(Boolean.FALSE, out.getPrimaryContactFlag());
		// the start date is part of the key
		assertEquals(0, manager.updateOrgContact(action, key(5101, 510, ENDED)));

		// A wrong start date deletes nothing. Only the exact key removes the row.
		assertEquals(0, manager.deleteOrgContact(action, key(5101, 510, ENDED)));
		assertEquals(1, manager.deleteOrgContact(action, key(5101, 510, PAST)));
		assertNull(manager.selectOrgContact(action, key(5101, 510, null)));
	}

	@Test
	public void latestPositionPutsOpenEndedFirst() throws Exception {
		// Position 520 has the latest start, but 521 is open-ended and is expected first. Position
		// 522 ended in 2001 and is expected last.
		manager.insertOrgContact(action, position(5201, 520, Date.valueOf("2010-01-01"), Date.valueOf("2030-12-31")));
		manager.insertOrgContact(action, position(5201, 521, PAST, null));
		manager.insertOrgContact(action, position(5201, 522, PAST, ENDED));

		assertEquals(Integer.valueOf(521), manager.selectLatestOrgContact(action, 5201).getIpOrg());
		// A contact with no positions gives null, not an exception.
		assertNull(manager.selectLatestOrgContact(action, 5299));
	}

	@Test
	public void positionsOfSeveralContacts() throws Exception {
		manager.insertOrgContact(action, position(5301, 530, PAST, null));
		manager.insertOrgContact(action, position(5301, 531, PAST, ENDED));
		manager.insertOrgContact(action, position(5302, 530, Date.valueOf("2005-01-01"), FUTURE));
		manager.insertOrgContact(action, position(5303, 530, PAST, FUTURE));

		// The map is keyed by contact id, and each value is an ArrayList of beans. 5303 is left
		// out because it was not asked for.
		Map<?, ?> all = manager.selectOrgContacts(action, Arrays.asList(5301, 5302));
		assertEquals(new TreeSet<Integer>(Arrays.asList(5301, 5302)), new TreeSet<Object>(all.keySet()));
		assertEquals(2, ((ArrayList<?>) all.get(5301)).size());

		// With the current flag, 5301 keeps only its open-ended position at 530 and loses the one
		// at 531 that ended in 2001.
		Map<?, ?> current = manager.selectOrgContacts(action, Arrays.asList(5301, 5302), true, null);
		assertEquals(1, ((ArrayList<?>) current.get(5301)).size());
		assertEquals(Integer.valueOf(530), ((OrgContactBean) ((ArrayList<?>) current.get(5301)).get(0)).getIpOrg());

		// Only 5301 has a position at 531, so 5302 gets no entry at all, not an empty list.
		Map<?, ?> atOrg = manager.selectOrgContacts(action, Arrays.asList(5301, 5302), false, 531);
		assertEquals(1, atOrg.size());
		assertEquals(1, ((ArrayList<?>) atOrg.get(5301)).size());

		// An empty id list gives an empty map.
		assertTrue(manager.selectOrgContacts(action, new ArrayList<Integer>()).isEmpty());
	}

	@Test
	public void contactsAndPeopleOfAnOrganisation() throws Exception {
		// contacts owned by 540 with a position at 541
		exec("INSERT INTO Contact (IpContact, FirstName, LastName, FullName, IpOwnerOrg) VALUES (5401, 'Ann', 'Ash', 'Ann Ash', 540)");
		exec("INSERT INTO Contact (IpContact, FirstName, LastName, FullName, IpOwnerOrg) VALUES (5402, 'Bob', 'Birch', 'Bob Birch', 540)");
		// 5403 is owned by 549, so it is expected to be missing even though it holds a position at
		// 541.
		exec("INSERT INTO Contact (IpContact, FirstName, LastName, FullName, IpOwnerOrg) VALUES (5403, 'Cy', 'Cole', 'Cy Cole', 549)");
		manager.insertOrgContact(action, position(5401, 541, PAST, FUTURE));
		// This position ended in 2001, so 5402 appears only when the current flag is false.
		manager.insertOrgContact(action, position(5402, 541, PAST, ENDED));
		manager.insertOrgContact(action, position(5403, 541, PAST, FUTURE));
		// a person with a position at 541 and a current relationship with 540
		exec("INSERT INTO Person (IpPerson, FirstName, LastName, FullName) VALUES (5404, 'Di', 'Dunn', 'Di Dunn')");
		// 5404 is no Contact. It is linked to 540 only by this relationship, which runs to FUTURE.
		exec("INSERT INTO IpRltshp (IpParent, IpChild, RltshpTypeCode, StartDate, EndDate) VALUES (540, 5404, 'STAFFMEMBER', DATE '2000-01-01', DATE '9999-12-31')");
		manager.insertOrgContact(action, position(5404, 541, PAST, FUTURE));

		// The arguments are the owning organisation, the position organisation and the
		// current-only flag. The results are PersonSearchBean objects from both contacts and
		// related persons.
		ArrayList<?> all = manager.selectOrgContactRltshps(action, 540, 541, false);
		assertEquals(Arrays.asList(5401, 5402, 5404), ids(all));
		// This reads the list as returned, not sorted, so it expects the related person to come
		// third, after the contacts.
		PersonSearchBean person = (PersonSearchBean) all.get(2);
		assertEquals("Di", person.getFirstName());
		assertEquals("Dunn", person.getLastName());

		assertEquals(Arrays.asList(5401, 5404), ids(manager.selectOrgContactRltshps(action, 540, 541, true)));
	}

	@Test
	public void openEndedPositionsAndRelationshipsAreCurrent() throws Exception {
		exec("INSERT INTO Contact (IpContact, FirstName, LastName, FullName, IpOwnerOrg) VALUES (5501, 'Ann', 'Ash', 'Ann Ash', 550)");
		manager.insertOrgContact(action, position(5501, 551, PAST, null));
		exec("INSERT INTO Person (IpPerson, FirstName, LastName, FullName) VALUES (5504, 'Di', 'Dunn', 'Di Dunn')");
		// The relationship has a NULL end date, and the test expects it to count as current, like
		// the open-ended position above.
		exec("INSERT INTO IpRltshp (IpParent, IpChild, RltshpTypeCode, StartDate, EndDate) VALUES (550, 5504, 'STAFFMEMBER', DATE '2000-01-01', NULL)");
		manager.insertOrgContact(action, position(5504, 551, PAST, null));

		assertEquals(Arrays.asList(5501, 5504), ids(manager.selectOrgContactRltshps(action, 550, 551, true)));
	}

	/**
	 * Sets only the key fields. The end date is null.
	 */
	private static OrgContactBean key(int ipContact, int ipOrg, Date startDate) {
		return position(ipContact, ipOrg, startDate, null);
	}

	/**
	 * All fields other than the ids and the dates are null.
	 */
	private static OrgContactBean position(int ipContact, int ipOrg, Date startDate, Date endDate) {
		return new OrgContactBean(ipContact, ipOrg, null, null, null, null, null, startDate, endDate, null, null,
				null, null, null, null, null, null);
	}

	private void exec(String sql) throws Exception {
		// Raw SQL runs on the same action, so these rows share the test's DBAction with the
		// manager's rows.
		action.setStmtString(sql);
		action.doInsert();
	}

	private static ArrayList<Integer> ids(ArrayList<?> people) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (Object p : people) {
			ids.add(((PersonSearchBean) p).getIpPerson());
		}
		// Sorting in natural order lets the assertions ignore the order the query returns.
		ids.sort(null);
		return ids;
	}
}
