/*
 * Tests the organisation-level store, whose rows link an organisation class and a level code with
 * an index to a sub-class organisation between a start and an end date. Each test first inserts
 * six organisations, because the children, parents and levels queries return the linked
 * organisation's name and industry next to its number. Results are RefCodeUtilBean lists: the
 * assertions read value2 as the organisation number, value3 as the name, value4 as the industry
 * and value5 as the level code. The current-date queries are checked against rows already ended or
 * starting at FUTURE, which must drop out.
 */
package com.brinorix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.brinorix.DatabaseTestCase;
import com.brinorix.data.OrgLevelBean;
import com.brinorix.data.RefCodeUtilBean;

/**
 * OrgLevelManager keeps the organisation hierarchies: insert, select by key, list by class and
 * code, update, delete, and today's children, parents, levels and all hierarchies as code lists.
 */
public class OrgLevelManagerTest extends DatabaseTestCase {

	/**
	 * These bounds are wide enough that a row from PAST to FUTURE counts as current on any run
	 * day, and a row starting at FUTURE has not yet begun.
	 */
	private static final Date PAST = Date.valueOf("2000-01-01");
	private static final Date FUTURE = Date.valueOf("9999-12-31");

	private final OrgLevelManager manager = new OrgLevelManager();

	@Before
	public void open() throws Exception {
		// Organisations 905 and 906 become the sub-classes of the ended row and the
		// not-yet-started row, so only their dates keep them out of the current lists.
		action.setStmtString("INSERT INTO Organisation (IpOrg, OrgName, IndustryCode) VALUES (901, 'Head', 'IT'),"
				+ " (902, 'East', 'IT'), (903, 'West', 'RETAIL'), (904, 'Group', 'HOLD'), (905, 'Gone', 'IT'), (906, 'Later', 'IT')");
		action.doInsert();
	}

	private void level(Integer orgClass, String code, Integer index, Integer subClass, Date start, Date end) throws Exception {
		manager.insertOrgLevel(action, new OrgLevelBean(orgClass, code, index, subClass, start, end));
	}

	/**
	 * Collects value2, the organisation number as a string, so the result order can be compared
	 * with a plain list.
	 */
	private static List<String> ids(List<RefCodeUtilBean> list) {
		List<String> ids = new ArrayList<String>();
		for (RefCodeUtilBean each : list) ids.add(each.getValue2());
		return ids;
	}

	@Test
	public void roundTrip() throws Exception {
		level(901, "Children", 1, 902, PAST, FUTURE);
		level(901, "Children", 2, 903, PAST, FUTURE);

		// The key is class, code and index. The other fields are left null, and the read fills
		// them from the stored row.
		OrgLevelBean read = manager.selectOrgLevel(action, new OrgLevelBean(901, "Children", 1, null, null, null));
		assertEquals(Integer.valueOf(902), read.getIpOrgSubClass());
		assertEquals(PAST, read.getStartDate());
		assertEquals(FUTURE, read.getEndDate());
		assertEquals(0, read.getEBChangeStat());
		assertEquals(2, manager.selectOrgLevels(action, new OrgLevelBean(901, "Children", null, null, null, null)).size());

		// Rewrites the sub-class and end date of the keyed row and returns 1. The same update
		// returns 0 once the row is deleted.
		assertEquals(1, manager.updateOrgLevel(action, new OrgLevelBean(901, "Children", 1, 906, PAST, Date.valueOf("2020-01-01"))));
		read = manager.selectOrgLevel(action, new OrgLevelBean(901, "Children", 1, null, null, null));
		assertEquals(Integer.valueOf(906), read.getIpOrgSubClass());
		assertEquals(Date.valueOf("2020-01-01"), read.getEndDate());

		assertEquals(1, manager.deleteOrgLevel(action, new OrgLevelBean(901, "Children", 1, null, null, null)));
		assertNull(manager.selectOrgLevel(action, new OrgLevelBean(901, "Children", 1, null, null, null)));
		assertEquals(0, manager.updateOrgLevel(action, new OrgLevelBean(901, "Children", 1, 906, PAST, FUTURE)));
		assertEquals(0, manager.deleteOrgLevel(action, new OrgLevelBean(901, "Children", 1, null, null, null)));
		assertEquals(0, manager.selectOrgLevels(action, new OrgLevelBean(901, "Parent", null, null, null, null)).size());
	}

	@Test
	public void currentChildrenParentsAndLevelsInTheirOrder() throws Exception {
		// The OWN row at index 0 points 901 at itself, and the test expects 901 at the head of its
		// own children and inside its parents.
		level(901, "OWN", 0, 901, PAST, FUTURE);
		level(901, "Children", 2, 903, PAST, FUTURE);
		level(901, "CHILDREN", 1, 902, PAST, FUTURE);
		// Neither the ended row for 905 nor the row for 906 starting at FUTURE may appear in any
		// current list.
		level(901, "Children", 3, 905, PAST, Date.valueOf("2001-01-01"));
		level(901, "Children", 4, 906, FUTURE, FUTURE);
		level(901, "Parent", 1, 904, PAST, FUTURE);

		// codes match whatever their case; ended and future rows are left out
		assertEquals(List.of("901", "902", "903"), ids(manager.selectOrgChildren(action, 901)));
		// The expected orders show the rule: children follow index 0, 1, 2, while parents and
		// levels put Parent before Own and Own before Children, with Children by falling index
		// (903 at index 2 before 902 at index 1).
		assertEquals(List.of("904", "901"), ids(manager.selectOrgParents(action, 901)));
		RefCodeUtilBean head = manager.selectOrgChildren(action, 901).get(0);
		assertEquals("Head", head.getValue3());
		assertEquals("IT", head.getValue4());

		ArrayList<RefCodeUtilBean> levels = manager.selectOrgLevels(action, 901);
		assertEquals(List.of("904", "901", "903", "902"), ids(levels));
		assertEquals("Parent", levels.get(0).getValue5());
		// An organisation with no rows yields an empty list, not null.
		assertEquals(0, manager.selectOrgChildren(action, 999).size());
	}

	@Test
	public void allHierarchiesByOrganisationClass() throws Exception {
		// There are two classes, each with an Own row. 901 is also a child of 904, and 904's ended
		// child 905 must be dropped.
		level(901, "Own", 0, 901, PAST, FUTURE);
		level(901, "Children", 1, 902, PAST, FUTURE);
		level(904, "Own", 0, 904, PAST, FUTURE);
		level(904, "Children", 1, 901, PAST, FUTURE);
		level(904, "Children", 2, 905, PAST, Date.valueOf("2001-01-01"));

		// The map is keyed by organisation class, and each list holds that class's current rows
		// with its Own row first.
		Map<Integer, ArrayList<RefCodeUtilBean>> all = manager.selectAllHierarchies(action);
		assertEquals(2, all.size());
		assertEquals(List.of("901", "902"), ids(all.get(901)));
		assertEquals(List.of("904", "901"), ids(all.get(904)));
		assertEquals("Children", all.get(904).get(1).getValue5());
	}
}
