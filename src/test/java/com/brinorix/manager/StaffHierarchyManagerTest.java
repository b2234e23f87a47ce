/*
 * Checks StaffHierarchyManager on reporting lines, where each row holds an org, an employee, a
 * relationship code, a manager, a start date and an end date. Rows go in through the manager,
 * using a far-future end date for an open period; Person rows are added with raw SQL wherever a
 * lookup joins in names. The tests fix which lookups take a date, which fall back to today, which
 * must match all six values, and which return 0 or null when nothing matches.
 */
package com.brinorix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.sql.Date;
import java.util.ArrayList;

import org.junit.Test;

import com.brinorix.DatabaseTestCase;
import com.brinorix.data.StaffHierarchyBean;

/**
 * StaffHierarchyManager on the shipped schema: who manages whom in an organisation, for a period
 * that runs from StartDate up to, not including, EndDate. Each test works in its own DBAction,
 * rolled back afterwards.
 */
public class StaffHierarchyManagerTest extends DatabaseTestCase {

	/**
	 * START comes before every date probed below and HIGH after all of them, so a START to HIGH
	 * row counts as current in every lookup.
	 */
	private static final Date START = Date.valueOf("2000-01-01");
	private static final Date HIGH = Date.valueOf("2999-12-31");

	private final StaffHierarchyManager manager = new StaffHierarchyManager();

	/**
	 * Arguments follow the StaffHierarchyBean constructor order: org, employee, relationship code,
	 * manager, start, end.
	 */
	private void insert(int org, int employee, String code, int mgr, Date start, Date end) throws Exception {
		manager.insertStaffHierarchy(action, new StaffHierarchyBean(org, employee, code, mgr, start, end));
	}

	/**
	 * Gives a person a FullName, so that the subordinate and manager lookups, which join on
	 * Person, have a name to return.
	 */
	private void person(int id, String fullName) throws Exception {
		action.setStmtString("INSERT INTO Person (IpPerson, FullName) VALUES (" + id + ", '" + fullName + "')");
		action.doInsert();
	}

	@Test
	public void insertSelectUpdateDelete() throws Exception {
		// selectStaffHierarchy treats StartDate as a point in time: 2010-05-05 lies inside [START,
		// HIGH), so the LINE row under manager 201 is found.
		insert(10, 101, "LINE", 201, START, HIGH);

		StaffHierarchyBean found = manager.selectStaffHierarchy(action,
			new StaffHierarchyBean(10, 101, "LINE", null, Date.valueOf("2010-05-05"), null));
		assertEquals(Integer.valueOf(201), found.getIpManager());
		assertEquals(START, found.getStartDate());
		assertEquals(HIGH, found.getEndDate());

		// Null fields in the search bean act as wildcards here, so org 10 with manager 201 lists
		// every employee under 201.
		ArrayList<?> list = manager.selectStaffHierarchys(action, new StaffHierarchyBean(10, null, null, 201, null, null));
		assertEquals(1, list.size());
		assertEquals(Integer.valueOf(101), ((StaffHierarchyBean) list.get(0)).getIpEmployee());
		// an employee's rows stay within the org and the relationship code
		insert(14, 105, "LINE", 205, START, HIGH);
		insert(14, 106, "SUPPORT", 205, START, HIGH);
		insert(15, 105, "LINE", 206, START, HIGH);
		// Of three rows sharing employee 105 or manager 205, only the one with org 14 and code
		// LINE matches, so rows from another org or another code are never mixed in.
		assertEquals(1, manager.selectStaffHierarchys(action, new StaffHierarchyBean(14, 105, "LINE", 205, null, null)).size());

		Date newEnd = Date.valueOf("2500-01-01");
		// The row is found even though both its manager (201 to 202) and its end date (HIGH to
		// 2500-01-01) differ, so neither is part of the match, and both are rewritten.
		assertEquals(1, manager.updateStaffHierarchy(action, new StaffHierarchyBean(10, 101, "LINE", 202, START, newEnd)));
		// selectExactStaffHierarchy matches the start and end dates as given, not a date that
		// falls inside the period.
		found = manager.selectExactStaffHierarchy(action, new StaffHierarchyBean(10, 101, "LINE", null, START, newEnd));
		assertEquals(Integer.valueOf(202), found.getIpManager());

		// The delete matches all six values, so the row as it was before the update is not found.
		assertEquals(0, manager.deleteStaffHierarchy(action, new StaffHierarchyBean(10, 101, "LINE", 201, START, HIGH)));
		assertEquals(1, manager.deleteStaffHierarchy(action, new StaffHierarchyBean(10, 101, "LINE", 202, START, newEnd)));
		// After the delete, the lookup by date and the lookup by manager both find nothing.
		assertNull(manager.selectStaffHierarchy(action, new StaffHierarchyBean(10, 101, "LINE", null, START, null)));
		assertEquals(0, manager.selectStaffHierarchys(action, new StaffHierarchyBean(10, null, null, 201, null, null)).size());
	}

	/**
	 * Row 102 ends 2005-06-01. Its start day and 2005-05-31 fall inside the period, but the end
	 * day itself and 1999-12-31 fall outside, which is the half-open [start, end) rule.
	 */
	@Test
	public void periodsAreHalfOpenAndEndDatingTodayEndsTheCurrentManager() throws Exception {
		Date end = Date.valueOf("2005-06-01");
		insert(11, 102, "LINE", 201, START, end);
		insert(11, 103, "LINE", 202, START, HIGH);

		assertNotNull(manager.selectStaffHierarchy(action, new StaffHierarchyBean(11, 102, "LINE", null, START, null)));
		assertNotNull(manager.selectStaffHierarchy(action, new StaffHierarchyBean(11, 102, "LINE", null, Date.valueOf("2005-05-31"), null)));
		assertNull(manager.selectStaffHierarchy(action, new StaffHierarchyBean(11, 102, "LINE", null, end, null)));
		assertNull(manager.selectStaffHierarchy(action, new StaffHierarchyBean(11, 102, "LINE", null, Date.valueOf("1999-12-31"), null)));

		// selectManagerByEmployee looks only at today: 102 ended in 2005 and gives null, 103's
		// open row gives 202, and an unknown employee gives null.
		assertNull(manager.selectManagerByEmployee(action, new StaffHierarchyBean(11, 102, "LINE", null, null, null)));
		assertEquals(Integer.valueOf(202),
			manager.selectManagerByEmployee(action, new StaffHierarchyBean(11, 103, "LINE", null, null, null)).getIpManager());
		assertNull(manager.selectManagerByEmployee(action, new StaffHierarchyBean(11, 999, "LINE", null, null, null)));

		// Without dates the exact lookup falls back to the rows current today.
		assertEquals(Integer.valueOf(103),
			manager.selectExactStaffHierarchy(action, new StaffHierarchyBean(11, null, null, null, null, null)).getIpEmployee());

		// With no date given, the current row is ended today, and under the half-open rule it
		// stops counting as current on that same day.
		assertEquals(1, manager.endDateStaffHierarchy(action, new StaffHierarchyBean(11, 103, "LINE", null, null, null)));
		assertNull(manager.selectManagerByEmployee(action, new StaffHierarchyBean(11, 103, "LINE", null, null, null)));
		assertNull(manager.selectExactStaffHierarchy(action, new StaffHierarchyBean(11, null, null, null, null, null)));
	}

	/**
	 * Employee 104 has LINE and DOTTED rows in org 12, and employee 105 serves as a bystander that
	 * must stay untouched.
	 */
	@Test
	public void endDatingMatchesManagerAndPeriodOnlyWhenGiven() throws Exception {
		insert(12, 104, "LINE", 201, START, HIGH);
		insert(12, 104, "DOTTED", 202, START, HIGH);
		insert(12, 105, "LINE", 201, START, HIGH);

		// A manager that does not match (999), or an end date that differs from the stored one
		// (2100 against HIGH), ends nothing; fields left null are not compared.
		assertEquals(0, manager.endDateStaffHierarchy(action, new StaffHierarchyBean(12, 104, "LINE", 999, null, null)));
		assertEquals(0, manager.endDateStaffHierarchy(action,
			new StaffHierarchyBean(12, 104, "LINE", 201, START, Date.valueOf("2100-01-01")), Date.valueOf("2020-01-01")));

		Date given = Date.valueOf("2020-01-01");
		// With manager 201 and no dates, only the LINE row is ended, on the date passed; the exact
		// lookup on (START, 2020-01-01) confirms it.
		assertEquals(1, manager.endDateStaffHierarchy(action, new StaffHierarchyBean(12, 104, "LINE", 201, null, null), given));
		assertNotNull(manager.selectExactStaffHierarchy(action, new StaffHierarchyBean(12, 104, "LINE", 201, START, given)));

		// The (org, employee) form ends every row of the employee, the ended one included.
		assertEquals(2, manager.endDateStaffHierarchy(action, 12, 104));
		// The LINE row no longer has its 2020-01-01 end, so it was rewritten again, while employee
		// 105 still has a current manager.
		assertNull(manager.selectExactStaffHierarchy(action, new StaffHierarchyBean(12, 104, "LINE", 201, START, given)));
		assertNotNull(manager.selectManagerByEmployee(action, new StaffHierarchyBean(12, 105, "LINE", null, null, null)));
	}

	@Test
	public void subordinatesCarryTheirOwnNamesAndManagersListsTheManagersNames() throws Exception {
		person(301, "Ann Boss");
		person(302, "Bob Staff");
		// Employee 302 has a current LINE row under 301, an OLD row that ended in 2001, and a
		// DOTTED row under 304, who has no Person row.
		insert(20, 302, "LINE", 301, START, HIGH);
		insert(20, 302, "OLD", 301, START, Date.valueOf("2001-01-01"));
		insert(20, 303, "LINE", 301, START, HIGH);
		insert(20, 302, "DOTTED", 304, START, HIGH);

		// Only current rows, and only employees with a Person row (303 has none).
		ArrayList<?> subordinates = manager.selectSubordinates(action, 20, 301);
		// Only 302's LINE row is returned, once, and getManagerName holds the subordinate's own
		// name here rather than 301's.
		assertEquals(1, subordinates.size());
		StaffHierarchyBean sub = (StaffHierarchyBean) subordinates.get(0);
		assertEquals(Integer.valueOf(302), sub.getIpEmployee());
		assertEquals("Bob Staff", sub.getManagerName());
		// A manager with no reports gives an empty list, not null.
		assertEquals(0, manager.selectSubordinates(action, 20, 999).size());

		// No date filter; rows whose manager has no Person row (304) are dropped.
		ArrayList<?> managers = manager.selectAllManagers(action, new StaffHierarchyBean(20, 302, null, null, null, null));
		// 302's LINE and OLD rows under 301 both come back, ended or not, while the DOTTED row
		// under 304 is dropped; every name is Ann Boss.
		assertEquals(2, managers.size());
		for (Object o : managers) {
			assertEquals("Ann Boss", ((StaffHierarchyBean) o).getManagerName());
		}
		// A relationship code narrows the list, so OLD alone returns its one ended row.
		assertEquals(1, manager.selectAllManagers(action, new StaffHierarchyBean(20, 302, "OLD", null, null, null)).size());
	}

	@Test
	public void updateStaffHierarchyMgrRewritesTheRowMatchingAllOldValues() throws Exception {
		insert(30, 401, "LINE", 501, START, HIGH);
		// updateStaffHierarchyMgr takes the old row as the match bean and the new values as a
		// separate set bean.
		StaffHierarchyBean setBean = new StaffHierarchyBean(30, 401, "DOTTED", 502, START, HIGH);

		// The match bean's end date of 2500-01-01 differs from the stored HIGH, so nothing is
		// rewritten; all six old values must agree.
		assertEquals(0, manager.updateStaffHierarchyMgr(action,
			new StaffHierarchyBean(30, 401, "LINE", 501, START, Date.valueOf("2500-01-01")), setBean));
		assertEquals(1, manager.updateStaffHierarchyMgr(action,
			new StaffHierarchyBean(30, 401, "LINE", 501, START, HIGH), setBean));

		// After the rewrite, code LINE has no current manager, and the row now reads DOTTED under
		// 502.
		assertNull(manager.selectManagerByEmployee(action, new StaffHierarchyBean(30, 401, "LINE", null, null, null)));
		assertEquals(Integer.valueOf(502),
			manager.selectManagerByEmployee(action, new StaffHierarchyBean(30, 401, "DOTTED", null, null, null)).getIpManager());
	}
}
