/*
 * Exercises OrganisationManager against the test database from DatabaseTestCase, using the
 * inherited `action` for every call. Each test inserts its own organisations under a distinct id
 * range, such as 1301 or 1311 to 1313, so rows from other tests do not change the expected
 * results. Helper rows for addresses, organisation levels, relationships and staff hierarchy are
 * written as raw SQL through `sql`. Result ids are sorted before comparison wherever the query's
 * order is not part of what is checked.
 */
package com.brinorix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.brinorix.DatabaseTestCase;
import com.brinorix.data.OrganisationBean;
import com.brinorix.data.OrganisationDisplayBean;
import com.brinorix.data.PersonSearchBean;
import com.brinorix.util.UtilString;

/**
 * OrganisationManager keeps organisations: insert, select by id and by id lists, filtered and
 * whole-table lists, update, delete, the display form with the preferred address, name, encoded
 * name and business number searches (alone, within an organisation level or below a parent),
 * related and managed organisations, and the searches by manager and by URL.
 */
public class OrganisationManagerTest extends DatabaseTestCase {

	/**
	 * Bounds for relationship and level periods: PAST starts every row, and FUTURE keeps a row
	 * current; rows ending in an early year count as ended.
	 */
	private static final String PAST = "DATE '2000-01-01'";
	private static final String FUTURE = "DATE '9999-12-31'";

	private final OrganisationManager manager = new OrganisationManager();

	/**
	 * Runs any raw statement through the shared action's insert path, so fixture rows go into the
	 * same database session that the manager reads.
	 */
	private void sql(String sql) throws Exception {
		action.setStmtString(sql);
		action.doInsert();
	}

	/**
	 * Fills every column from the name. The trading name is the name plus " Pty", and the
	 * encoded-name column holds UtilString.metaPhone(name), so the encoded-name searches can be
	 * driven from the plain name.
	 */
	private static OrganisationBean org(Integer id, String name, String memberType, String businessNbr, String url) {
		return new OrganisationBean(id, name, "COMPANY", name + " Pty", memberType, businessNbr, "ALT", UtilString.metaPhone(name),
				"SMALL", "IT", "http://intra", url, "LOCAL", null, "Australia/Sydney", "GLOBAL");
	}

	private void insert(Integer id, String name, String memberType, String businessNbr, String url) throws Exception {
		manager.insertOrganisation(action, org(id, name, memberType, businessNbr, url));
	}

	/**
	 * Sorts a copy so that comparisons ignore order and the caller's list is left unchanged.
	 */
	private static List<Integer> sorted(List<Integer> ids) {
		List<Integer> copy = new ArrayList<Integer>(ids);
		Collections.sort(copy);
		return copy;
	}

	private static List<Integer> displayIds(List<OrganisationDisplayBean> list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (OrganisationDisplayBean each : list) ids.add(each.getIpOrg());
		return sorted(ids);
	}

	/**
	 * Keeps the query's order unsorted, so assertions using this helper also check the order of
	 * the rows.
	 */
	private static List<Integer> orgIds(List<OrganisationBean> list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (OrganisationBean each : list) ids.add(each.getIpOrg());
		return ids;
	}

	@Test
	public void roundTrip() throws Exception {
		insert(1301, "Acme Widgets", "MEMBER", "123", "http://acme.example");

		OrganisationBean read = manager.selectOrganisation(action, 1301);
		assertEquals("Acme Widgets", read.getOrgName());
		assertEquals("Acme Widgets Pty", read.getTradingName());
		assertEquals("123", read.getBusinessNbr());
		assertEquals(UtilString.metaPhone("Acme Widgets"), read.getSoundex());
		assertEquals("http://acme.example", read.getExternalURL());
		assertEquals("LOCAL", read.getAuthorisationTypeCode());
		assertEquals("Australia/Sydney", read.getLocalTimeZoneCode());
		assertEquals("GLOBAL", read.getOrgScopeCode());
		// A freshly read row reports change status 0.
		assertEquals(0, read.getEBChangeStat());

		// Update returns the row count, 1 here. Passing a null URL clears the stored one, as the
		// next read shows.
		assertEquals(1, manager.updateOrganisation(action, org(1301, "Acme Gadgets", "REFERENCE", "456", null)));
		read = manager.selectOrganisation(action, 1301);
		assertEquals("Acme Gadgets", read.getOrgName());
		assertEquals("REFERENCE", read.getMemberTypeCode());
		assertNull(read.getExternalURL());

		// Only the id of the bean matters for delete; every other field is null.
		assertEquals(1, manager.deleteOrganisation(action, org(1301, null, null, null, null)));
		assertNull(manager.selectOrganisation(action, 1301));
		// Once the row is gone, update and delete both report 0 rows and throw nothing.
		assertEquals(0, manager.updateOrganisation(action, org(1301, "x", null, null, null)));
		assertEquals(0, manager.deleteOrganisation(action, org(1301, null, null, null, null)));
	}

	@Test
	public void listsByIdsByFilterAndWhole() throws Exception {
		insert(1311, "Alpha", "MEMBER", "1", null);
		insert(1312, "Beta", "REFERENCE", "2", null);
		insert(1313, "Gamma", "REFERENCE", "3", null);

		// Unknown id 1399 is simply absent from the map: three ids asked for, two entries
		// returned.
		Map<Integer, OrganisationBean> some = manager.selectOrganisations(action, List.of(1311, 1313, 1399));
		assertEquals(2, some.size());
		assertEquals("Gamma", some.get(1313).getOrgName());
		assertEquals(0, manager.selectOrganisations(action, Collections.emptyList()).size());

		// A filter with only a name set does not narrow by name. The result holds the three new
		// rows plus at least the seeded organisation 1.
		OrganisationBean filter = new OrganisationBean();
		filter.setOrgName("ignored");
		assertTrue(manager.selectOrganisations(action, filter).size() >= 4);
		// A member type in the filter narrows the list to the two REFERENCE rows. The name "x" is
		// again ignored.
		OrganisationBean references = org(null, "x", "REFERENCE", null, null);
		assertEquals(List.of(1312, 1313), sorted(orgIds(manager.selectOrganisations(action, references))));
		// An id in the filter gives just that row.
		OrganisationBean one = org(1312, "x", null, null, null);
		assertEquals(List.of(1312), orgIds(manager.selectOrganisations(action, one)));

		Map<Integer, String> all = manager.selectAllOrganisations(action);
		assertEquals("Beta", all.get(1312));
		assertEquals("Default Organisation", all.get(1));
		// The duplicate 1312 collapses and the unknown 1398 is dropped, leaving 2 names. A null
		// list gives an empty map.
		Map<Integer, String> names = manager.selectOrgNames(action, List.of(1311, 1312, 1312, 1398));
		assertEquals(2, names.size());
		assertEquals("Alpha", names.get(1311));
		assertEquals(0, manager.selectOrgNames(action, null).size());
	}

	@Test
	public void displayFormJoinsOnlyThePreferredAddress() throws Exception {
		insert(1321, "Alpha", "MEMBER", "1", null);
		insert(1322, "Beta", "MEMBER", "2", null);
		// Gives 1321 two addresses, only one of them preferred. The display queries must still
		// return one row for 1321, and 1322, with no address, must still appear.
		sql("INSERT INTO Address (AddressId, IpId, PreferredContact, AddressLine1) VALUES"
				+ " (13211, 1321, 1, '1 Main St'), (13212, 1321, 0, 'PO Box 1')");

		OrganisationDisplayBean alpha = manager.selectOrgDisplay(action, 1321);
		assertEquals(Integer.valueOf(1321), alpha.getIpOrg());
		assertEquals("Australia/Sydney", alpha.getLocalTimeZoneCode());
		assertEquals(Integer.valueOf(1322), manager.selectOrgDisplay(action, 1322).getIpOrg());
		assertEquals(Integer.valueOf(1321), manager.selectOrgDisplayPS(action, 1321).getIpOrg());
		assertNull(manager.selectOrgDisplay(action, 1399));
		assertNull(manager.selectOrgDisplayPS(action, 1399));
		// The name search in display form also returns 1321 only once, despite its two addresses.
		assertEquals(List.of(1321), displayIds(manager.searchOrganisationByName(action, "Alpha", null, 0, null, true)));
	}

	@Test
	public void searchesByNameEncodedNameAndBusinessNumber() throws Exception {
		insert(1331, "Northwind Traders", "MEMBER", "111", null);
		insert(1332, "Northwind Shipping", "MEMBER", "222", null);
		insert(1333, "Southwind", "MEMBER", "333", null);

		// The exact lookup trims the spaces around the name and accepts a leading % wildcard. A
		// name with no match gives null.
		assertEquals(Integer.valueOf(1331), manager.findOrganisationByName(action, " Northwind Traders "));
		assertEquals(Integer.valueOf(1332), manager.findOrganisationByName(action, "%Shipping"));
		assertNull(manager.findOrganisationByName(action, "Nobody"));
		// The plain name search returns ids and finds both names beginning with the word.
		assertEquals(List.of(1331, 1332), sorted(manager.searchOrganisationByName(action, "Northwind")));
		assertEquals(List.of(1333), sorted(manager.searchOrganisationByName(action, "Southwind")));

		// The search type selects the column: 0 is the name, 1 is the encoded name (built here
		// with metaPhone plus %), 2 is the business number.
		assertEquals(List.of(1331, 1332), displayIds(manager.searchOrganisationByName(action, "Northwind%", null, 0, null, true)));
		assertEquals(List.of(1331, 1332), displayIds(manager.searchOrganisationByName(action,
				UtilString.metaPhone("Northwind") + "%", null, 1, null, true)));
		assertEquals(List.of(1333), displayIds(manager.searchOrganisationByName(action, "333", null, 2, null, true)));
		// A business number is matched whole, so "33" does not find "333".
		assertEquals(0, manager.searchOrganisationByName(action, "33", null, 2, null, true).size());
	}

	@Test
	public void searchesWithinALevelOrBelowAParent() throws Exception {
		insert(1341, "Head", "MEMBER", "1", null);
		insert(1342, "Head East", "MEMBER", "2", null);
		insert(1343, "Head West", "MEMBER", "3", null);
		insert(1344, "Head Old", "MEMBER", "4", null);
		// 1341 has an 'Own' level row pointing at itself, a current 'Children' row for 1342, a
		// 'Parent' row for 1343 and an ended 'Children' row for 1344.
		sql("INSERT INTO OrgLevel (IpOrgClass, OrgLevelCode, OrgLevelIndex, IpOrgSubClass, StartDate, EndDate) VALUES"
				+ " (1341, 'Own', 0, 1341, " + PAST + ", NULL), (1341, 'Children', 1, 1342, " + PAST + ", " + FUTURE + "),"
				+ " (1341, 'Parent', 1, 1343, " + PAST + ", " + FUTURE + "), (1341, 'Children', 2, 1344, " + PAST + ", DATE '2001-01-01')");
		sql("INSERT INTO IpRltshp (IpParent, IpChild, RltshpTypeCode, StartDate, EndDate) VALUES"
				+ " (1341, 1342, 'CUSTOMER', " + PAST + ", NULL), (1341, 1343, 'ORGHIRCHY', " + PAST + ", " + FUTURE + "),"
				+ " (1341, 1344, 'CUSTOMER', " + PAST + ", DATE '2001-01-01')");

		// The level search yields 1341 and 1342 only, leaving out the 'Parent' row and the ended
		// row.
		assertEquals(List.of(1341, 1342), displayIds(manager.searchOrgLevelByName(action, "Head%", 1341, 0, null, true)));
		assertEquals(List.of(1342), displayIds(manager.searchOrgLevelByName(action, "2", 1341, 2, null, true)));
		// Below parent 1341 the relationship search returns the current children of any type.
		// Ended 1344 and the parent itself are left out.
		assertEquals(List.of(1342, 1343), displayIds(manager.searchIpRltshpByName(action, "Head%", 1341, 0, null, true, null)));
		assertEquals(List.of(1343), displayIds(manager.searchIpRltshpByName(action, "Head%", 1341, 0, null, true, "ORGHIRCHY")));
		// A type code of a single space does not filter by type, because CUSTOMER-typed 1342 is
		// still found through its encoded name.
		assertEquals(List.of(1342), displayIds(manager.searchIpRltshpByName(action,
				UtilString.metaPhone("Head East") + "%", 1341, 1, null, true, " ")));
	}

	@Test
	public void relatedManagedAndSearchedOrganisations() throws Exception {
		insert(1351, "Parent Co", "MEMBER", "1", null);
		insert(1352, "Child One", "MEMBER", "2", "http://one.example");
		insert(1353, "Child Two", "MEMBER", "3", "https://two.example");
		insert(1354, "Former Child", "MEMBER", "4", null);
		sql("INSERT INTO IpRltshp (IpParent, IpChild, RltshpTypeCode, StartDate, EndDate) VALUES"
				+ " (1351, 1352, 'CUSTOMER', " + PAST + ", " + FUTURE + "), (1351, 1353, 'ORGHIRCHY', " + PAST + ", " + FUTURE + "),"
				+ " (1351, 1354, 'CUSTOMER', " + PAST + ", DATE '2001-01-01')");
		sql("INSERT INTO StaffHierarchy (IpOrg, IpEmployee, StaffRltshpCode, IpManager, StartDate, EndDate) VALUES"
				+ " (1351, 1352, 'ACCOUNT', 77, " + PAST + ", " + FUTURE + "), (1351, 1353, 'SUPPORT', 78, " + PAST + ", " + FUTURE + "),"
				+ " (1351, 1354, 'ACCOUNT', 77, " + PAST + ", DATE '2001-01-01')");

		// RELCODE_PARENT lists the children of 1351 in the order asserted, without ended 1354. A
		// type code narrows them further. RELCODE_CHILD turns it round and gives 1353's parent.
		assertEquals(List.of(1352, 1353), orgIds(manager.selectRelatedOrganisations(action, 1351, null, OrganisationManager.RELCODE_PARENT)));
		assertEquals(List.of(1352), orgIds(manager.selectRelatedOrganisations(action, 1351, "CUSTOMER", OrganisationManager.RELCODE_PARENT)));
		assertEquals(List.of(1351), orgIds(manager.selectRelatedOrganisations(action, 1353, null, OrganisationManager.RELCODE_CHILD)));

		// Only current hierarchy rows count: manager 77's ended row for 1354 is dropped, and 77
		// has no SUPPORT row.
		assertEquals(List.of(1352), orgIds(manager.selectManagedOrganisations(action, 1351, 77, null)));
		assertEquals(0, manager.selectManagedOrganisations(action, 1351, 77, "SUPPORT").size());

		// With the fourth flag true, the name "Child" finds both current children.
		ArrayList<PersonSearchBean> all = manager.searchOrgs(action, 1351, 1351, 77, true, null, "Child", false);
		assertEquals(2, all.size());
		// With that flag false, the result narrows to 1352, the organisation manager 77 has, and
		// the returned bean carries the manager's id as its person id.
		ArrayList<PersonSearchBean> mine = manager.searchOrgs(action, 1351, 1351, 77, false, null, null, false);
		assertEquals(1, mine.size());
		assertEquals(Integer.valueOf(1352), mine.get(0).getIpOrg());
		assertEquals(Integer.valueOf(77), mine.get(0).getIpPerson());
		// With the type filter and the last flag set, the lower-case name still finds 1353.
		assertEquals(1, manager.searchOrgs(action, 1351, 1351, null, true, "ORGHIRCHY", "child two", true).size());

		List<Integer> byName = new ArrayList<Integer>();
		// With no URL, the search falls back to the name.
		for (OrganisationBean each : manager.searchOrgsByUrl(action, 1351, "Child", null)) byName.add(each.getIpOrg());
		assertEquals(List.of(1352, 1353), sorted(byName));
		List<Integer> byUrl = new ArrayList<Integer>();
		// A bare host matches a stored URL that has a scheme, and a full URL with a scheme matches
		// exactly.
		for (OrganisationBean each : manager.searchOrgsByUrl(action, 1351, "Nobody", "one.example")) byUrl.add(each.getIpOrg());
		assertEquals(List.of(1352), byUrl);
		assertEquals(1, manager.searchOrgsByUrl(action, 1351, "Nobody", "https://two.example").size());
		// stored without a scheme, searched with one
		insert(1355, "Child Three", "MEMBER", "5", "three.example");
		sql("INSERT INTO IpRltshp (IpParent, IpChild, RltshpTypeCode, StartDate, EndDate) VALUES (1351, 1355, 'CUSTOMER', " + PAST + ", " + FUTURE + ")");
		// The reverse also holds: a searched URL with a scheme matches a stored URL without one.
		assertEquals(1, manager.searchOrgsByUrl(action, 1351, "Nobody", "http://three.example").size());
	}
}
