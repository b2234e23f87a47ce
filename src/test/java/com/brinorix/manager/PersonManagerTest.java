/*
 * Runs PersonManager against an in-memory test database that is seeded once for the whole class.
 * The seed holds two organisations and six people, with their staff relationships, logins,
 * contacts, roles, one access group, timeline privacy settings, connections and manager links.
 * load() inserts these rows, initialises the reference-code and organisation caches, and only then
 * creates the shared DBAction that read-only tests use; close() disconnects it after the last
 * test. The ids(), set() and find() helpers turn results into sorted id sets or pick one bean by
 * id, so the assertions do not depend on result order.
 */
package com.brinorix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.Date;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brinorix.TestDatabase;
import com.brinorix.data.IpClassBean;
import com.brinorix.data.PersonBean;
import com.brinorix.data.PersonSearchBean;
import com.brinorix.data.StaffMemberRoleBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.OrgCache;
import com.brinorix.util.RefCodeList;
import com.brinorix.util.i4DateTime;

/**
 * PersonManager on the shipped schema. Organisations 1190 (Acme) and 1191 (Birch); staff of Acme:
 * 1101 John Smith (LDAP user, ADMIN role without end), 1102 Jane Smythe, 1103 Bob Brown
 * (inactive, login without a domain), 1106 Fay Mail (inactive with e-mail, login without end),
 * 1105 Ed Gone (ended); staff of Birch: 1104 Carl Stone, whom Acme's ADMINs may search through
 * access group 1150.
 */
public class PersonManagerTest {

	/**
	 * A quoted SQL literal pasted straight into VALUES strings, used as an end date far beyond any
	 * test run; rows with it count as current.
	 */
	private static final String END = "'2999-12-31'";
	/**
	 * One connection wrapper is shared by every read-only test; it is created only after the
	 * caches are initialised.
	 */
	private static DBAction action;
	/**
	 * JUnit 4 creates a new test instance for each test method, so each test gets its own manager.
	 */
	private final PersonManager manager = new PersonManager();

	@BeforeClass
	public static void load() throws Exception {
		TestDatabase.start();
		// The seeding connection is closed by try-with-resources before the shared DBAction is
		// created.
		try (Connection c = TestDatabase.connect(TestDatabase.MEMORY_URL); Statement st = c.createStatement()) {
			st.execute("INSERT INTO Organisation (IpOrg, OrgName) VALUES (1190, 'Acme Widgets')");
			st.execute("INSERT INTO Organisation (IpOrg, OrgName) VALUES (1191, 'Birch Partners')");
			person(st, 1101, "John", "Q", "Smith", "S530", "ACTIVE", "Europe/London", "'LDAP'", "'jsmith'", "'1970-05-01'");
			person(st, 1102, "Jane", null, "Smythe", "S530", "ACTIVE", "GMT", "NULL", "NULL", "NULL");
			person(st, 1103, "Bob", null, "Brown", "B650", "INACTIVE", "GMT", "NULL", "NULL", "NULL");
			person(st, 1104, "Carl", null, "Stone", "S355", "ACTIVE", "GMT", "NULL", "NULL", "NULL");
			person(st, 1105, "Ed", null, "Gone", "G500", "ACTIVE", "GMT", "NULL", "NULL", "NULL");
			person(st, 1106, "Fay", null, "Mail", "M400", "INACTIVEWITHEMAIL", "GMT", "NULL", "NULL", "NULL");
			// Each of these four people gets a current staff relationship whose internal reference
			// is EMP followed by the id; findPersonInOrg later matches "EMP1102" through it.
			for (int p : new int[] { 1101, 1102, 1103, 1106 }) {
				st.execute("INSERT INTO IpRltshp (IpParent, IpChild, RltshpTypeCode, StartDate, EndDate, InternalReferenceId)"
						+ " VALUES (1190, " + p + ", 'STAFFMEMBER', '2000-01-01', " + END + ", 'EMP" + p + "')");
			}
			// Person 1105's relationship has already ended and has no internal reference, so only
			// searches for ended relationships reach 1105.
			st.execute("INSERT INTO IpRltshp (IpParent, IpChild, RltshpTypeCode, StartDate, EndDate) VALUES (1190, 1105, 'STAFFMEMBER', '2000-01-01', '2001-01-01')");
			st.execute("INSERT INTO IpRltshp (IpParent, IpChild, RltshpTypeCode, StartDate, EndDate) VALUES (1191, 1104, 'STAFFMEMBER', '2000-01-01', " + END + ")");
			// Organisation 1190 is related to itself by an ORGHIRCHY row.
			st.execute("INSERT INTO IpRltshp (IpParent, IpChild, RltshpTypeCode, StartDate, EndDate) VALUES (1190, 1190, 'ORGHIRCHY', '2000-01-01', " + END + ")");
			// For login(), the first argument is already a SQL literal: a quoted domain or NULL.
			// Person 1103 has no domain, and 1106's login has no end date.
			login(st, "'acme.com'", "john", 1101, END);
			login(st, "'acme.com'", "jane", 1102, END);
			login(st, "NULL", "bbrown", 1103, END);
			login(st, "'birch.com'", "carl", 1104, END);
			login(st, "'acme.com'", "fay", 1106, "NULL");
			email(st, 1101, "john.smith@acme.com");
			email(st, 1102, "jane@acme.com");
			email(st, 1103, "bob@acme.com");
			email(st, 1104, "carl@birch.com");
			email(st, 1106, "fay@acme.com");
			// The work phone's area code and number come back from the searches joined by a space,
			// as "02 5550100".
			st.execute("INSERT INTO IpContact (IpId, ContactTypeCode, ContactCode, AreaDialCode, PhoneNbr, PreferredContact) VALUES (1101, 'PHONE', 'WORK', '02', '5550100', 1)");
			// 1101's ADMIN role has a NULL end date, which the role and login listings treat
			// differently from END.
			st.execute("INSERT INTO StaffMemberRole (IpAccessOrg, IpEmployer, RoleCode, IpEmployee, StartDate, EndDate) VALUES (1190, 1190, 'ADMIN', 1101, '2000-01-01', NULL)");
			for (int p : new int[] { 1102, 1103, 1106 }) {
				st.execute("INSERT INTO StaffMemberRole (IpAccessOrg, IpEmployer, RoleCode, IpEmployee, StartDate, EndDate) VALUES (1190, 1190, 'USER', " + p + ", '2000-01-01', " + END + ")");
			}
			// 1105's USER role ended along with the relationship.
			st.execute("INSERT INTO StaffMemberRole (IpAccessOrg, IpEmployer, RoleCode, IpEmployee, StartDate, EndDate) VALUES (1190, 1190, 'USER', 1105, '2000-01-01', '2001-01-01')");
			// Access group 1150 holds 1104, and ADMINs of 1190 may SEARCH that GROUP; this is the
			// only route by which 1190's viewers reach staff of 1191.
			st.execute("INSERT INTO AccessGroupFlat (AccessGroupId, IpPerson) VALUES (1150, 1104)");
			st.execute("INSERT INTO OrgRoleAction (IpOrg, RoleCode, ActionTypeCode, ActionCode, AccessId) VALUES (1190, 'ADMIN', 'SEARCH', 'GROUP', 1150)");
			// 1102, 1103 and 1106 require a connection before their timeline can be viewed; 1101
			// has no such setting.
			for (int p : new int[] { 1102, 1103, 1106 }) {
				st.execute("INSERT INTO PersonConfiguration (IpPerson, ConfigTypeCode, ConfigCode, ConfigData) VALUES (" + p + ", 'USERCONFIG', 'USERTIMELINEPRIVACY', 'REQUIRECONNECTION')");
			}
			// 1101 is connected to 1102 (NULL status) and has a PENDING connection to 1103; the
			// timeline test expects only the first to grant a view.
			st.execute("INSERT INTO PersonFavourite (IpPerson, ContentTypeCode, ContentId, FavouriteTypeCode, PortletStatusCode, StartDate) VALUES (1101, 'PERSON', 1102, 'USERCONNECTION', NULL, '2020-01-01')");
			st.execute("INSERT INTO PersonFavourite (IpPerson, ContentTypeCode, ContentId, FavouriteTypeCode, PortletStatusCode, StartDate) VALUES (1101, 'PERSON', 1103, 'USERCONNECTION', 'PENDING', '2020-01-01')");
			// 1101 manages 1102 directly and 1103 through a dotted line.
			st.execute("INSERT INTO StaffHierarchy (IpOrg, IpEmployee, StaffRltshpCode, IpManager, StartDate, EndDate) VALUES (1190, 1102, 'DIRECT', 1101, '2000-01-01', " + END + ")");
			st.execute("INSERT INTO StaffHierarchy (IpOrg, IpEmployee, StaffRltshpCode, IpManager, StartDate, EndDate) VALUES (1190, 1103, 'DOTTED', 1101, '2000-01-01', " + END + ")");
		}
		// Names are laid out by the organisation settings, as after start-up.
		RefCodeList.initialise();
		OrgCache.initialise();
		action = new DBAction();
	}

	/**
	 * Name, soundex, status and time zone are quoted here, while privateKeyId, privateURL and dob
	 * must already be SQL literals (quoted or NULL). FullName is built as the first name, a space
	 * and the last name, and a null middle initial becomes NULL.
	 */
	private static void person(Statement st, int id, String first, String middle, String last, String soundex,
			String status, String tz, String privateKeyId, String privateURL, String dob) throws Exception {
		st.execute("INSERT INTO Person (IpPerson, FirstName, MiddleInitial, LastName, FullName, Soundex, Status,"
				+ " LocalTimeZoneCode, PreferredLanguageCode, PrivateKeyId, PrivateURL, DateOfBirth) VALUES (" + id + ", '"
				+ first + "', " + (middle == null ? "NULL" : "'" + middle + "'") + ", '" + last + "', '" + first + " " + last
				+ "', '" + soundex + "', '" + status + "', '" + tz + "', 'EN', " + privateKeyId + ", " + privateURL + ", " + dob + ")");
	}

	/**
	 * The domain argument comes in as a literal, while the local part is quoted here; every login
	 * gets the same password and start date.
	 */
	private static void login(Statement st, String right, String left, int id, String end) throws Exception {
		st.execute("INSERT INTO IpClass (EmailRight, EmailLeft, IpId, Password, StartDate, EndDate) VALUES (" + right
				+ ", '" + left + "', " + id + ", 'pw', '2000-01-01', " + end + ")");
	}

	/**
	 * Each person gets at most one preferred WORK e-mail; 1105 gets none.
	 */
	private static void email(Statement st, int id, String address) throws Exception {
		st.execute("INSERT INTO IpContact (IpId, ContactTypeCode, ContactCode, EmailAddress, PreferredContact) VALUES ("
				+ id + ", 'EMAIL', 'WORK', '" + address + "', 1)");
	}

	@AfterClass
	public static void close() throws Exception {
		// Only the shared DBAction is closed here; tests that write close their own in a finally
		// block.
		action.disconnect();
	}

	/**
	 * Accepts PersonBean or PersonSearchBean; any other element fails the cast. Duplicate ids
	 * collapse into one entry, so tests that care about row counts check size() separately.
	 */
	private static Set<Integer> ids(Collection<? extends Object> beans) {
		Set<Integer> ids = new TreeSet<Integer>();
		for (Object bean : beans) {
			ids.add(bean instanceof PersonBean ? ((PersonBean) bean).getIpPerson() : ((PersonSearchBean) bean).getIpPerson());
		}
		return ids;
	}

	private static Set<Integer> set(Integer... ids) {
		return new TreeSet<Integer>(Arrays.asList(ids));
	}

	/**
	 * Returns the first bean with the id, or null, which lets assertNull express "not in the
	 * result".
	 */
	private static PersonSearchBean find(List<PersonSearchBean> beans, int id) {
		for (PersonSearchBean bean : beans) {
			if (bean.getIpPerson().intValue() == id) {
				return bean;
			}
		}
		return null;
	}

	/**
	 * Writes run on their own DBAction, rolled back at the end, so the shared one never holds
	 * table locks that the methods opening their own connection would wait for.
	 */
	@Test
	public void personRoundTrip() throws Exception {
		DBAction action = new DBAction();
		try {
			roundTrip(action);
		} finally {
			action.disconnect();
		}
	}

	private void roundTrip(DBAction action) throws Exception {
		// The steps depend on one another: the insert creates 1120, the update and the resume
		// update each change that row, and the delete removes it. selectPersons is given 1120
		// twice and returns one key per distinct id.
		Date dob = Date.valueOf("1980-02-03");
		Date resumed = Date.valueOf("2010-01-01");
		PersonBean person = new PersonBean(1120, "MR", "Tom", "T", "Tester", "Tom Tester", "Tommy", "T236", "M", dob,
				"PUBLIC", "PRIVATE", "EMAIL", "KEY", "ttester", "EN", resumed, null, "GMT", resumed, resumed, resumed,
				PersonBean.USER_STATUS.ACTIVE.getKey());
		manager.insertPerson(action, person);

		PersonBean loaded = manager.selectPerson(action, 1120);
		assertEquals("Tester", loaded.getLastName());
		assertEquals("Tom Tester", loaded._getFullName());
		assertEquals(dob, loaded.getDateOfBirth());
		assertEquals("ttester", loaded.getPrivateURL());
		assertEquals("GMT", loaded.getLocalTimeZoneCode());
		assertEquals("ACTIVE", loaded.getStatus());
		assertEquals(0, loaded.getEBChangeStat());
		assertEquals("Tommy", manager.selectPersonPS(action, 1120).getPreferredName());
		assertEquals(set(1101, 1120), manager.selectPersons(action, Arrays.asList(1120, 1101, 1120)).keySet());

		loaded.setLastName("Tested");
		loaded.setStatus(PersonBean.USER_STATUS.INACTIVE.getKey());
		assertEquals(1, manager.updatePerson(action, loaded));
		PersonBean updated = manager.selectPerson(action, 1120);
		assertEquals("Tested", updated.getLastName());
		assertEquals("INACTIVE", updated.getStatus());

		// The resume update sets today's date in GMT; it is compared as a string so that any time
		// part carried by the Date is left out of the check.
		assertEquals(1, manager.updatePersonResumeLastUpdate(action, 1120));
		assertEquals(i4DateTime.getCurrentDate("GMT").toString(), manager.selectPerson(action, 1120).getResumeLastUpdate().toString());

		assertEquals(1, manager.deletePerson(action, updated));
		assertNull(manager.selectPerson(action, 1120));
	}

	@Test
	public void unknownPeopleGiveNullOrEmptyAndNoRowsChanged() throws Exception {
		DBAction action = new DBAction();
		try {
			unknownPeople(action);
		} finally {
			action.disconnect();
		}
	}

	/**
	 * For unknown ids, a single id gives a map holding that id with a null value, while two
	 * unknown ids give an empty map. A null list gives an empty map, and update, delete and resume
	 * update on an unknown or null id change no rows.
	 */
	private void unknownPeople(DBAction action) throws Exception {
		assertNull(manager.selectPerson(action, 9999));
		assertNull(manager.selectPersonPS(action, 9999));
		Map<Integer, PersonBean> single = manager.selectPersons(action, Arrays.asList(9999));
		assertTrue(single.containsKey(9999));
		assertNull(single.get(9999));
		assertTrue(manager.selectPersons(action, Arrays.asList(9998, 9999)).isEmpty());
		assertTrue(manager.selectPersons(action, null).isEmpty());
		PersonBean unknown = new PersonBean();
		unknown.setIpPerson(9999);
		assertEquals(0, manager.updatePerson(action, unknown));
		assertEquals(0, manager.deletePerson(action, unknown));
		assertEquals(0, manager.updatePersonResumeLastUpdate(action, null));
	}

	@Test
	public void findPersonByNameWithOptionalFilters() throws Exception {
		PersonBean key = new PersonBean();
		key.setLastName("Sm%");
		assertEquals(set(1101, 1102), ids(manager.findPerson(action, key)));
		key.setFirstName("  ");
		assertEquals(set(1101, 1102), ids(manager.findPerson(action, key)));
		key.setFirstName("Ja%");
		assertEquals(set(1102), ids(manager.findPerson(action, key)));
		key.setFirstName(null);
		key.setMiddleInitial("Q");
		assertEquals(set(1101), ids(manager.findPerson(action, key)));
		key.setMiddleInitial(null);
		key.setDateOfBirth(Date.valueOf("1970-05-01"));
		assertEquals(set(1101), ids(manager.findPerson(action, key)));
		key.setDateOfBirth(null);
		key.setPrivateURL("");
		assertEquals(set(1101, 1102), ids(manager.findPerson(action, key)));
		key.setPrivateURL("jsmith");
		assertEquals(set(1101), ids(manager.findPerson(action, key)));
	}

	@Test
	public void findPersonInOrgThroughGroupCoWorkersOrSelf() throws Exception {
		List<PersonSearchBean> found = manager.findPersonInOrg(action, "Sm%", null, 1190, 0, true, 1101, "ADMIN", 1190, 0);
		assertEquals(set(1101, 1102), ids(found));
		assertEquals("John Smith", find(found, 1101).getFullName());
		assertEquals("Smith", find(found, 1101).getLastName());
		assertEquals(set(1101, 1102), ids(manager.findPersonInOrg(action, "S530", null, 1190, 1, true, 1101, "ADMIN", 1190, 0)));
		assertEquals(set(1102), ids(manager.findPersonInOrg(action, "EMP1102", null, 1190, 2, true, 1101, "ADMIN", 1190, 0)));
		// Ended relationships only, and of those only what the access rules reach (here: self).
		assertEquals(set(), ids(manager.findPersonInOrg(action, "%", null, 1190, 0, false, 1101, "ADMIN", 1190, 0)));
		assertEquals(set(1105), ids(manager.findPersonInOrg(action, "%", null, 1190, 0, false, 1105, "ADMIN", 1190, 0)));
		// Another organisation's staff: only through the access group of the viewer's role.
		assertEquals(set(1104), ids(manager.findPersonInOrg(action, "%", null, 1191, 0, true, 1101, "ADMIN", 1190, 0)));
		assertEquals(set(), ids(manager.findPersonInOrg(action, "%", null, 1191, 0, true, 1101, "USER", 1190, 0)));
	}

	@Test
	public void searchesAttachThePreferredPhoneNumber() throws Exception {
		// With no name, all four current staff of 1190 are returned. 1102 has no phone contact, so
		// its contact number stays null.
		List<PersonSearchBean> found = manager.findPersonInOrganisation(action, null, null, 0, true, 1101, "ADMIN", 1190, 0, 1190);
		assertEquals(set(1101, 1102, 1103, 1106), ids(found));
		assertEquals("02 5550100", find(found, 1101).getContactNbr());
		assertNull(find(found, 1102).getContactNbr());
		assertEquals("02 5550100", find(manager.findPersonInOrg(action, "Smith", null, 1190, 0, true, 1101, "ADMIN", 1190, 0), 1101).getContactNbr());
	}

	@Test
	public void findPersonInOrgsByOrganisationName() throws Exception {
		// "Birch" matches organisation 1191's name, and an empty name matches every organisation.
		// Passing 1190 as the second argument, with the USER role, returns 1190's staff even
		// though the name is "Birch".
		assertEquals(set(1104), ids(manager.findPersonInOrgs(action, "Birch", null, 0, true, 1101, "ADMIN", 1190, 0)));
		assertEquals(set(1104, 1101, 1102, 1103, 1106), ids(manager.findPersonInOrgs(action, "", null, 0, true, 1101, "ADMIN", 1190, 0)));
		assertEquals(set(1101, 1102, 1103, 1106), ids(manager.findPersonInOrgs(action, "Birch", 1190, 0, true, 1101, "USER", 1190, 0)));
	}

	@Test
	public void findPersonByRoleWithEndDates() throws Exception {
		// Today's date is taken in GMT, the same zone in which the seeded people are stored.
		Date today = i4DateTime.getCurrentDate("GMT");
		// A role without an end date counts as ending after any date, never before one.
		assertEquals(set(1101), ids(manager.findPersonByRole(action, "Sm%", null, "ADMIN", 1190, 0, today, true, 1101, "ADMIN", 1190, true, 0)));
		assertEquals(set(), ids(manager.findPersonByRole(action, "Sm%", null, "ADMIN", 1190, 0, today, true, 1101, "ADMIN", 1190, false, 0)));
		// Role USER with false reaches 1105's ended role, and only because 1105 is the viewer.
		assertEquals(set(1105), ids(manager.findPersonByRole(action, "%", null, "USER", 1190, 0, today, false, 1105, "ADMIN", 1190, false, 0)));
		assertEquals(set(1101), ids(manager.findPersonByRole(action, "S530", null, "ADMIN", 1190, 1, null, false, 1101, "ADMIN", 1190, true, 0)));
		// This overload takes the organisation ids in another order; it returns the three current
		// USER holders, and "Ja%" narrows them by first name.
		assertEquals(set(1102, 1103, 1106), ids(manager.findPersonByRole(action, "%", null, "USER", 1190, 1190, 0, today, 1101, "ADMIN", true, 0)));
		assertEquals(set(1102), ids(manager.findPersonByRole(action, "%", "Ja%", "USER", 1190, 1190, 0, today, 1101, "ADMIN", true, 0)));
	}

	@Test
	public void listUsersOfACompany() throws Exception {
		assertEquals(set(1101, 1102, 1103, 1106), ids(manager.yfListUsers(action, 1190, 1101, 0, true)));
		assertEquals(set(1101, 1102, 1103, 1106), ids(manager.yfListUsers(action, 1190, 1104, 0, false)));
		assertEquals(set(), ids(manager.yfListUsers(action, 1190, 1104, 0, true)));
	}

	@Test
	public void listUsersWithACurrentLoginAndRole() throws Exception {
		// 1101's role and 1106's login have no end date, which "EndDate > today" leaves out.
		List<PersonSearchBean> users = manager.yfListUsersWithLogin(action, 1190, null, 0, null, null);
		assertEquals(set(1102, 1103), ids(users));
		// The username is the local part joined with the domain when the login has one, and the
		// bare local part for 1103. The overload with false, true drops the inactive 1103. The
		// domain filter "acme" also drops 1103, whose login has no domain.
		assertEquals("jane@acme.com", find(users, 1102).getUsername());
		assertEquals("USER", find(users, 1102).getRoleCode());
		assertEquals("bbrown", find(users, 1103).getUsername());
		assertEquals("INACTIVE", find(users, 1103).getUserStatus());
		assertEquals(set(1102), ids(manager.yfListUsersWithLogin(action, 1190, null, 0, null, null, false, true)));
		assertEquals(set(1102), ids(manager.yfListUsersWithLogin(action, 1190, null, 0, "jan", null)));
		assertEquals(set(1103), ids(manager.yfListUsersWithLogin(action, 1190, null, 0, "bro", null)));
		assertEquals(set(1102), ids(manager.yfListUsersWithLogin(action, 1190, null, 0, null, "acme")));
	}

	@Test
	public void timelinePermissions() throws Exception {
		List<PersonSearchBean> users = manager.listUsersWithTimelinePermissions(action, 1190, 1101);
		assertEquals(set(1101, 1102, 1103, 1106), ids(users));
		assertTrue(find(users, 1101).isCanViewTimeline());
		assertTrue(find(users, 1102).isCanViewTimeline());
		assertFalse(find(users, 1103).isCanViewTimeline());
		assertFalse(find(users, 1106).isCanViewTimeline());
		assertTrue(manager.selectUsersWithTimelinePermissions(action, 1190, 1101, 1102).isCanViewTimeline());
		assertFalse(manager.selectUsersWithTimelinePermissions(action, 1190, 1101, 1103).isCanViewTimeline());
		assertTrue(manager.selectUsersWithTimelinePermissions(action, 1190, 1103, 1103).isCanViewTimeline());
		assertNull(manager.selectUsersWithTimelinePermissions(action, 1190, 1101, 1104));
	}

	@Test
	public void blankSearchInOrgAndInAllOrgs() throws Exception {
		// Dropping the eighth flag removes the INACTIVE 1103 but keeps 1106, whose status is
		// INACTIVEWITHEMAIL; dropping the tenth flag as well removes 1106. 1104, reached through
		// the access group, carries a weighting of 100.
		List<PersonSearchBean> all = manager.searchPeopleBlank(action, 1190, null, 1101, "ADMIN", 0, false, true, null, true, false);
		assertEquals(set(1101, 1102, 1103, 1104, 1106), ids(all));
		assertEquals(100, find(all, 1104).getWeighting());
		assertEquals(set(1101, 1102, 1104, 1106), ids(manager.searchPeopleBlank(action, 1190, null, 1101, "ADMIN", 0, false, false, null, true, false)));
		assertEquals(set(1101, 1102, 1104), ids(manager.searchPeopleBlank(action, 1190, null, 1101, "ADMIN", 0, false, false, null, false, false)));
		// The id set limits the result to 1102 and 1104; 1105 is in the set but has no current
		// relationship, so it is not found.
		assertEquals(set(1102, 1104), ids(manager.searchPeopleBlank(action, 1190, null, 1101, "ADMIN", 0, false, true, new HashSet<Integer>(Arrays.asList(1102, 1104, 1105)), true, false)));
		// Co-workers through the customer organisation only: 1101 works for no 1191.
		assertEquals(set(1101, 1104), ids(manager.searchPeopleBlank(action, 1190, 1191, 1101, "ADMIN", 0, false, true, null, true, false)));
		// With no organisation or viewer and the last flag set, the search covers every
		// organisation; the eighth flag still decides whether 1103 is included.
		assertEquals(set(1101, 1102, 1103, 1104, 1106), ids(manager.searchPeopleBlank(action, null, null, null, null, 0, false, true, null, false, true)));
		assertEquals(set(1101, 1102, 1104, 1106), ids(manager.searchPeopleBlank(action, null, null, null, null, 0, false, false, null, false, true)));
	}

	@Test
	public void searchByNamesOrUsername() throws Exception {
		// Each non-empty term must match: "j" together with "s" leaves 1101 and 1102, and the
		// empty term is ignored. With the seventh flag set, "bbr" matches 1103's login name.
		assertEquals(set(1101), ids(manager.searchPeopleByNameOrID(action, Arrays.asList("jo"), 1190, null, 1101, "ADMIN", 0, false, true, null, true, false)));
		assertEquals(set(1101, 1102, 1104), ids(manager.searchPeopleByNameOrID(action, Arrays.asList("s"), 1190, null, 1101, "ADMIN", 0, false, true, null, true, false)));
		assertEquals(set(1101, 1102), ids(manager.searchPeopleByNameOrID(action, Arrays.asList("j", "", "s"), 1190, null, 1101, "ADMIN", 0, false, true, null, true, false)));
		assertEquals(set(1103), ids(manager.searchPeopleByNameOrID(action, Arrays.asList("bbr"), 1190, null, 1101, "ADMIN", 0, true, true, null, true, false)));
		assertEquals(set(1104), ids(manager.searchPeopleByNameOrID(action, Arrays.asList("stone"), null, null, null, null, 0, false, true, null, true, true)));
		assertEquals(set(1103), ids(manager.searchPeopleByNameOrID(action, Arrays.asList("bbr"), null, null, null, null, 0, true, true, null, true, true)));
	}

	@Test
	public void searchByNameUsernameOrEmail() throws Exception {
		// The text may be an exact e-mail address, a name pattern ("smi%" matches 1101 but not
		// 1102) or a login name, which matches only with the seventh flag set. Searching all
		// organisations with the eighth flag off finds nobody for "bob%".
		assertEquals(set(1102), ids(manager.searchPeopleByNameIdEmail(action, "jane@acme.com", 1190, null, 1101, "ADMIN", 0, false, true, null, true, false)));
		assertEquals(set(1101), ids(manager.searchPeopleByNameIdEmail(action, "smi%", 1190, null, 1101, "ADMIN", 0, false, true, null, true, false)));
		assertEquals(set(1103), ids(manager.searchPeopleByNameIdEmail(action, "bbrown", 1190, null, 1101, "ADMIN", 0, true, true, null, true, false)));
		assertEquals(set(1104), ids(manager.searchPeopleByNameIdEmail(action, "carl%", null, null, null, null, 0, true, true, null, true, true)));
		assertEquals(set(), ids(manager.searchPeopleByNameIdEmail(action, "bob%", null, null, null, null, 0, false, false, null, true, true)));
	}

	@Test
	public void soundexSearchIsWeightedZero() throws Exception {
		// Matching ignores case, since the lowercase "s530" still matches, and every pattern in
		// the list must hold: "S%" and "%30" together leave only the two people who share S530. A
		// null list matches everyone, and each soundex hit has weighting 0.
		List<PersonSearchBean> found = manager.searchSoundex(action, Arrays.asList("s530"), 1190, null, 1101, "ADMIN", 0, false, true, null, true, false);
		assertEquals(set(1101, 1102), ids(found));
		assertEquals(0, find(found, 1101).getWeighting());
		assertEquals(set(1101, 1102), ids(manager.searchSoundex(action, Arrays.asList("S%", "%30"), 1190, null, 1101, "ADMIN", 0, true, true, null, true, false)));
		assertEquals(set(1101, 1102, 1103, 1104, 1106), ids(manager.searchSoundex(action, null, 1190, null, 1101, "ADMIN", 0, false, true, null, true, false)));
		assertEquals(set(1101, 1102, 1104), ids(manager.searchSoundex(action, Arrays.asList("S%"), null, null, null, null, 0, false, true, null, true, true)));
	}

	@Test
	public void namesAndEmails() throws Exception {
		// Null ids and unknown ids are skipped, so a list holding only null gives an empty map.
		// With this fixture the formatted names equal the plain full names.
		Map<Integer, String> names = manager.selectFullNames(action, Arrays.asList(1101, null, 1102, 9999));
		assertEquals(2, names.size());
		assertEquals("Jane Smythe", names.get(1102));
		assertTrue(manager.selectFullNames(action, Arrays.asList((Integer) null)).isEmpty());
		assertEquals(names, manager.selectFormattedFullNames(action, Arrays.asList(1101, 1102)));

		// 1105 is absent from the result, and 1106's ENDDATE is null because its login has no end
		// date; each row is keyed EMAIL, FULL, STATUS, TIMEZONE and ENDDATE.
		Map<Integer, HashMap<String, String>> rows = manager.selectNamesAndEmails(action, Arrays.asList(1101, 1105, 1106));
		assertEquals(set(1101, 1106), rows.keySet());
		assertEquals("john.smith@acme.com", rows.get(1101).get("EMAIL"));
		assertEquals("John Smith", rows.get(1101).get("FULL"));
		assertEquals("ACTIVE", rows.get(1101).get("STATUS"));
		assertEquals("Europe/London", rows.get(1101).get("TIMEZONE"));
		assertEquals("2999-12-31", rows.get(1101).get("ENDDATE"));
		assertNull(rows.get(1106).get("ENDDATE"));
		assertTrue(manager.selectNamesAndEmails(action, null).isEmpty());
	}

	@Test
	public void loadNamesIntoSearchBeans() throws Exception {
		// Each bean is filled by its id: a bean with id 0 keeps the name it already has, an
		// unknown id leaves the name null, and a bean without an id is passed through untouched.
		PersonSearchBean john = new PersonSearchBean();
		john.setIpPerson(1101);
		PersonSearchBean zero = new PersonSearchBean();
		zero.setIpPerson(0);
		zero.setFullName("kept");
		PersonSearchBean unknown = new PersonSearchBean();
		unknown.setIpPerson(9999);
		manager.loadNames(action, Arrays.asList(john, zero, unknown, new PersonSearchBean()));
		assertEquals("John Smith", john.getFullName());
		assertEquals("Q", john.getMiddleInitial());
		assertEquals("kept", zero.getFullName());
		assertNull(unknown.getFullName());
		assertEquals("Jane Smythe", manager.loadName(action, 1102));
		assertNull(manager.loadName(action, 9999));
		// Nothing to ask for: no query is run (an empty IN list would fail).
		manager.loadNames(action, new ArrayList<PersonSearchBean>());
	}

	@Test
	public void personOrOrganisationName() throws Exception {
		// A person id gives the person's full name and an organisation id gives the organisation's
		// name; an id that is neither gives null.
		assertEquals("John Smith", manager.selectPersonOrgName(action, 1101));
		assertEquals("Birch Partners", manager.selectPersonOrgName(action, 1191));
		assertNull(manager.selectPersonOrgName(action, 9999));
	}

	@Test
	public void ldapPeopleWithLoginAndRole() throws Exception {
		// Only 1101 has an LDAP private key id. Each entry maps PERSON, IPCLASS and ROLE to that
		// person's person, login and role beans, and organisation 1191 has no such people.
		Map<Integer, Map<String, Object>> people = manager.selectLDAPPersons(action, 1190);
		assertEquals(set(1101), people.keySet());
		assertEquals("jsmith", ((PersonBean) people.get(1101).get("PERSON")).getPrivateURL());
		assertEquals("john", ((IpClassBean) people.get(1101).get("IPCLASS")).getEmailLeft());
		assertEquals("ADMIN", ((StaffMemberRoleBean) people.get(1101).get("ROLE")).getRoleCode());
		assertTrue(manager.selectLDAPPersons(action, 1191).isEmpty());
	}

	@Test
	public void managedPeopleCarryTheirRelationship() throws Exception {
		// A null relationship code returns both the direct and the dotted reports; each returned
		// bean carries its manager relationship code, time zone and status.
		List<PersonBean> managed = manager.selectManagedPeople(action, 1190, 1101, null);
		assertEquals(set(1102, 1103), ids(managed));
		List<PersonBean> direct = manager.selectManagedPeople(action, 1190, 1101, "DIRECT");
		assertEquals(set(1102), ids(direct));
		assertEquals("DIRECT", direct.get(0).getManagerRltshpCode());
		assertEquals("GMT", direct.get(0).getLocalTimeZoneCode());
		assertEquals("INACTIVE", manager.selectManagedPeople(action, 1190, 1101, "DOTTED").get(0).getStatus());
	}

	@Test
	public void countOfActivePeopleWithALogin() throws Exception {
		// the three of the fixture and the seeded administrator
		assertEquals(Integer.valueOf(4), manager.statsUniquePerson(action));
	}

	@Test
	public void searchOnNameAndEmailOpensItsOwnConnection() throws Exception {
		// A null DBAction makes the method use its own connection. The username and the e-mail
		// address are both the e-mail contact, and 1101's phone contact does not add a second row.
		// Restricting to 1191 finds no 1101, and "bob" finds no one although 1103 has an e-mail
		// contact.
		List<PersonSearchBean> found = manager.searchPeopleOnNameAndEmail(null, "jane");
		assertEquals(set(1102), ids(found));
		assertEquals("jane@acme.com", found.get(0).getUsername());
		assertEquals("jane@acme.com", found.get(0).getEmailAddress());
		assertEquals("EN", found.get(0).getLanguageCode());
		assertEquals(set(1101), ids(manager.searchPeopleOnNameAndEmail(action, "john.s", 1190)));
		// the phone number beside the e-mail address adds no second row
		found = manager.searchPeopleOnNameAndEmail(action, "smith", 1190);
		assertEquals(1, found.size());
		assertEquals("john.smith@acme.com", found.get(0).getEmailAddress());
		assertEquals(set(), ids(manager.searchPeopleOnNameAndEmail(action, "john.s", 1191)));
		assertEquals(set(), ids(manager.searchPeopleOnNameAndEmail(action, "bob")));
	}

	@Test
	public void searchBeansOfAnOrganisation() throws Exception {
		// A null DBAction is accepted here too. 1103 gets no bean although it is current staff of
		// 1190, 1101 gets exactly one bean despite having two contacts, a null person id returns
		// every staff member of 1191, and organisation 0 still finds 1104.
		List<PersonSearchBean> jane = manager.loadPersonSearchBeansForOrg(null, 1102, 1190);
		assertEquals(set(1102), ids(jane));
		assertEquals("jane@acme.com", jane.get(0).getUsername());
		assertEquals(set(), ids(manager.loadPersonSearchBeansForOrg(action, 1103, 1190)));
		assertEquals(1, manager.loadPersonSearchBeansForOrg(action, 1101, 1190).size());
		assertEquals(set(1104), ids(manager.loadPersonSearchBeansForOrg(action, null, 1191)));
		assertEquals(set(1104), ids(manager.loadPersonSearchBeansForOrg(action, 1104, 0)));
	}
}
