/*
 * Tests PersonProcess against an in-memory database that load seeds once, before any test runs.
 * Most calls pass a null DBAction, so each call opens, commits and closes its own connection. One
 * save test passes a DBAction to show that, on a shared connection, the caller owns the commit.
 * The tests share the seeded rows and the reference, organisation and person caches, which are
 * initialised only after the rows exist. Only the save test changes a row (1404), and the other
 * tests do not depend on 1404's names.
 */
package com.brinorix.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.apache.struts.action.ActionErrors;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brinorix.TestDatabase;
import com.brinorix.data.PersonBean;
import com.brinorix.data.PersonSearchBean;
import com.brinorix.ip.data.AccessGroupBean;
import com.brinorix.ip.data.AddressBean;
import com.brinorix.ip.data.IpContactBean;
import com.brinorix.util.ActionErrorsException;
import com.brinorix.util.DBAction;
import com.brinorix.util.OrgCache;
import com.brinorix.util.RefCodeList;
import com.brinorix.util.StringHolder;

/**
 * PersonProcess on the shipped schema, each wrapper opening its own connection. People: 1401 Ann
 * Lee (several e-mails, addresses and roles, job title), 1402 Ben Ng (login ended), 1403 Cy Orr (no
 * e-mail or login, so unknown to the person cache), 1404 Dee Poe (changed by the save tests),
 * 1405 Eve Fox (two roles, neither the default); organisations 1490 and 1491.
 */
public class PersonProcessTest {

	@BeforeClass
	public static void load() throws Exception {
		// The database must be started before connect can reach the in-memory URL.
		TestDatabase.start();
		// Try-with-resources closes the statement and then the connection once seeding ends, even
		// if an insert fails.
		try (Connection c = TestDatabase.connect(TestDatabase.MEMORY_URL); Statement st = c.createStatement()) {
			String[][] people = { { "1401", "Ann", "Lee" }, { "1402", "Ben", "Ng" }, { "1403", "Cy", "Orr" },
					{ "1404", "Dee", "Poe" }, { "1405", "Eve", "Fox" } };
			for (String[] p : people) {
				// FullName is stored as first name, a space and last name, because the full-name
				// and cache tests expect exactly that form.
				st.execute("INSERT INTO Person (IpPerson, FirstName, LastName, FullName, Status, LocalTimeZoneCode) VALUES ("
						+ p[0] + ", '" + p[1] + "', '" + p[2] + "', '" + p[1] + " " + p[2] + "', 'ACTIVE', 'Australia/Sydney')");
			}
			// The IpClass rows set each person's login window: 1401's is still open, 1402's has
			// ended, 1404's has a NULL end and 1403 has none.
			st.execute("INSERT INTO IpClass (EmailRight, EmailLeft, IpId, StartDate, EndDate) VALUES ('x.org', 'ann', 1401, '2000-01-01', '2999-12-31')");
			st.execute("INSERT INTO IpClass (EmailRight, EmailLeft, IpId, StartDate, EndDate) VALUES ('x.org', 'ben', 1402, '2000-01-01', '2001-01-01')");
			st.execute("INSERT INTO IpClass (EmailRight, EmailLeft, IpId, StartDate, EndDate) VALUES ('x.org', 'dee', 1404, '2000-01-01', NULL)");
			// 1401 has two WORK e-mails and only the second is preferred, so a WORK lookup must
			// choose by the preferred flag.
			contact(st, 1401, "EMAIL", "WORK", "'ann.work@x.org'", "NULL", "NULL", 0);
			contact(st, 1401, "EMAIL", "WORK", "'ann@x.org'", "NULL", "NULL", 1);
			// The HOME e-mail is not preferred but is the only one of its kind, so a HOME lookup
			// still finds it.
			contact(st, 1401, "EMAIL", "HOME", "'ann@home.org'", "NULL", "NULL", 0);
			// A preferred phone gives loadContactInfo a second, non-e-mail entry.
			contact(st, 1401, "PHONE", "WORK", "NULL", "'02'", "'1234'", 1);
			contact(st, 1402, "EMAIL", "WORK", "'ben@x.org'", "NULL", "NULL", 1);
			contact(st, 1404, "EMAIL", "WORK", "'dee@x.org'", "NULL", "NULL", 1);
			// 1410 and 1412 are both POSTAL, and the address test expects 1412, the later row.
			st.execute("INSERT INTO Address (AddressId, IpId, AddrDesc, AddressLine1) VALUES (1410, 1401, 'POSTAL', '1 First St')");
			st.execute("INSERT INTO Address (AddressId, IpId, AddrDesc, AddressLine1) VALUES (1411, 1401, 'STREET', '2 Second St')");
			st.execute("INSERT INTO Address (AddressId, IpId, AddrDesc, AddressLine1) VALUES (1412, 1401, 'POSTAL', '3 Third St')");
			// PublicGroupFlag 1 and SubscribeFlag 0 are stored as integers and read back as true
			// and false.
			st.execute("INSERT INTO AccessGroup (AccessGroupId, GroupTypeCode, IpManager, IpOrg, ShortDescription, LongDescription,"
					+ " PublicGroupFlag, StatusCode, SubscribeFlag) VALUES (1450, 'TEAM', 1401, 1490, 'Team', 'The team', 1, 'ACTIVE', 0)");
			st.execute("INSERT INTO PersonConfiguration (IpPerson, ConfigTypeCode, ConfigCode, ConfigData) VALUES (1401, 'USERCONFIG', 'JOBTITLE', 'Analyst')");
			// Each organisation gets three roles, and only USER has DefaultFlag 1.
			for (int org = 1490; org <= 1491; org++) {
				st.execute("INSERT INTO OrgRole (IpOrg, RoleCode, DefaultFlag, IpOwner) VALUES (" + org + ", 'ADMIN', 0, " + org + ")");
				st.execute("INSERT INTO OrgRole (IpOrg, RoleCode, DefaultFlag, IpOwner) VALUES (" + org + ", 'GUEST', 0, " + org + ")");
				st.execute("INSERT INTO OrgRole (IpOrg, RoleCode, DefaultFlag, IpOwner) VALUES (" + org + ", 'USER', 1, " + org + ")");
			}
			// 1401 holds ADMIN and USER in 1490, so the default USER should win. 1402 holds only
			// ADMIN. 1405 holds two non-default roles in 1491.
			role(st, 1490, "ADMIN", 1401);
			role(st, 1490, "USER", 1401);
			role(st, 1490, "ADMIN", 1402);
			role(st, 1491, "ADMIN", 1405);
			role(st, 1491, "GUEST", 1405);
		}
		// The caches are filled here, after the inserts, so they see the seeded people and
		// organisations.
		RefCodeList.initialise();
		OrgCache.initialise();
	}

	/**
	 * email, area and phone are pasted into the SQL as they are, so callers pass either a quoted
	 * literal or NULL.
	 */
	private static void contact(Statement st, int id, String type, String code, String email, String area, String phone,
			int preferred) throws Exception {
		st.execute("INSERT INTO IpContact (IpId, ContactTypeCode, ContactCode, EmailAddress, AreaDialCode, PhoneNbr, PreferredContact)"
				+ " VALUES (" + id + ", '" + type + "', '" + code + "', " + email + ", " + area + ", " + phone + ", " + preferred + ")");
	}

	/**
	 * The same organisation is written as both IpAccessOrg and IpEmployer, and a NULL EndDate
	 * keeps the role current.
	 */
	private static void role(Statement st, int org, String role, int person) throws Exception {
		st.execute("INSERT INTO StaffMemberRole (IpAccessOrg, IpEmployer, RoleCode, IpEmployee, StartDate, EndDate) VALUES ("
				+ org + ", " + org + ", '" + role + "', " + person + ", '2000-01-01', NULL)");
	}

	/**
	 * Every field starts null, so any value found after a load must have come from the database.
	 */
	private static AddressBean emptyAddress() {
		return new AddressBean(null, null, null, null, null, null, null, null, null, null, null);
	}

	private static PersonSearchBean searchBean(int id, String fullName) {
		PersonSearchBean bean = new PersonSearchBean();
		bean.setIpPerson(id);
		bean.setFullName(fullName);
		return bean;
	}

	@Test
	public void loadAddressTakesTheLastOfTheKind() {
		AddressBean address = emptyAddress();
		// With three POSTAL rows, the fields of 1412 end up in the bean rather than those of 1410.
		assertNull(PersonProcess.loadAddress(null, 1401, address, "POSTAL"));
		assertEquals(Integer.valueOf(1412), address.getAddressId());
		assertEquals("3 Third St", address.getAddressLine1());
		AddressBean none = emptyAddress();
		// A kind with no rows returns no errors and leaves the bean's fields null.
		assertNull(PersonProcess.loadAddress(null, 1401, none, "BILLING"));
		assertNull(none.getAddressId());
		// A null kind is reported as a single error rather than an exception.
		ActionErrors errors = PersonProcess.loadAddress(null, 1401, emptyAddress(), null);
		assertEquals(1, errors.size());
	}

	@Test
	public void loadEmailAddressPrefersThePreferredOne() {
		IpContactBean work = new IpContactBean();
		// Of the two WORK rows, the one with PreferredContact 1 is loaded.
		assertNull(PersonProcess.loadEmailAddress(null, 1401, work, "WORK"));
		assertEquals("ann@x.org", work.getEmailAddress());
		IpContactBean home = new IpContactBean();
		assertNull(PersonProcess.loadEmailAddress(null, 1401, home, "HOME"));
		assertEquals("ann@home.org", home.getEmailAddress());
		IpContactBean any = new IpContactBean();
		// The overload without a code also lands on the preferred WORK address.
		assertNull(PersonProcess.loadEmailAddress(null, 1401, any));
		assertEquals("ann@x.org", any.getEmailAddress());
		IpContactBean nobody = new IpContactBean();
		// 1403 has no contacts, which gives no errors and leaves the bean unfilled.
		assertNull(PersonProcess.loadEmailAddress(null, 1403, nobody));
		assertNull(nobody.getPreferredContact());
	}

	@Test
	public void loadContactInfoKeepsPreferredContactsOnly() {
		ArrayList<IpContactBean> contacts = new ArrayList<IpContactBean>();
		// The placeholder shows the list is cleared before it is filled. Otherwise the size would
		// be 3.
		contacts.add(new IpContactBean());
		assertNull(PersonProcess.loadContactInfo(null, 1401, contacts));
		// Only the two preferred rows remain, the e-mail and then the phone; the HOME and
		// non-preferred WORK e-mails are dropped.
		assertEquals(2, contacts.size());
		assertEquals("EMAIL", contacts.get(0).getContactTypeCode());
		assertEquals("ann@x.org", contacts.get(0).getEmailAddress());
		assertEquals("1234", contacts.get(1).getPhoneNbr());
		// Reusing the list for a person with no contacts leaves it empty.
		assertNull(PersonProcess.loadContactInfo(null, 1403, contacts));
		assertTrue(contacts.isEmpty());
	}

	@Test
	public void loadFullNameThroughTheCache() throws Exception {
		StringHolder holder = new StringHolder();
		assertTrue(PersonProcess.loadFullName(null, 1401, holder).isEmpty());
		assertEquals("Ann Lee", holder.get());
		StringHolder unknown = new StringHolder();
		// 1403 is unknown to the person cache, so one error comes back and the holder stays null.
		assertEquals(1, PersonProcess.loadFullName(null, 1403, unknown).size());
		assertNull(unknown.get());
		// A null holder is also reported as one error.
		assertEquals(1, PersonProcess.loadFullName(null, 1401, null).size());

		assertEquals("Ann Lee", PersonProcess.loadFullName(null, 1401));
		try {
			// The two-argument form reports the same case by throwing, with the errors inside the
			// exception.
			PersonProcess.loadFullName(null, 1403);
			fail("no exception for an unknown person");
		} catch (ActionErrorsException e) {
			assertEquals(1, e.getErrors().size());
		}
	}

	@Test
	public void loadFullNamesAndPersonNames() throws Exception {
		PersonSearchBean ann = searchBean(1401, null);
		PersonSearchBean annAgain = searchBean(1401, null);
		PersonSearchBean cy = searchBean(1403, "kept");
		// The duplicate bean for 1401 is filled too. The unknown 1403 keeps the name it already
		// had.
		PersonProcess.loadFullNames(null, Arrays.asList(ann, cy, annAgain));
		assertEquals("Ann Lee", ann.getFullName());
		assertEquals("Ann Lee", annAgain.getFullName());
		assertEquals("kept", cy.getFullName());

		// The duplicate id collapses to one key, giving 3 entries, and the unknown id maps to
		// null.
		Map<Integer, String> names = PersonProcess.loadPersonNames(null, Arrays.asList(1401, 1402, 1403, 1401));
		assertEquals(3, names.size());
		assertEquals("Ann Lee", names.get(1401));
		assertEquals("Ben Ng", names.get(1402));
		assertTrue(names.containsKey(1403));
		assertNull(names.get(1403));
	}

	@Test
	public void loadPersonAsNewBeanOrIntoABean() throws Exception {
		assertEquals("Lee", PersonProcess.loadPerson(null, 1401).getLastName());
		// An id with no Person row gives null instead of a bean.
		assertNull(PersonProcess.loadPerson(null, 9999));

		PersonBean person = new PersonBean();
		assertNull(PersonProcess.loadPerson(null, 1401, person));
		assertEquals(Integer.valueOf(1401), person.getIpPerson());
		assertEquals("Ann", person.getFirstName());
		assertEquals("Ann Lee", person._getFullName());
		assertEquals("Australia/Sydney", person.getLocalTimeZoneCode());
		assertEquals("ACTIVE", person.getStatus());
		// A fresh load leaves the bean marked as unchanged.
		assertEquals(0, person.getEBChangeStat());
		// A miss clears only the id and keeps the fields from the earlier load.
		assertNull(PersonProcess.loadPerson(null, 9999, person));
		assertNull(person.getIpPerson());
		assertEquals("Ann", person.getFirstName());
	}

	@Test
	public void savePersonCommitsItsOwnWorkAndRefreshesTheCache() throws Exception {
		assertEquals("Dee Poe", PersonProcess.loadFullName(null, 1404));
		PersonBean dee = PersonProcess.loadPerson(null, 1404);
		dee.setFirstName("Dora");
		// With a null action the save commits at once and refreshes the cache, so the next name
		// lookup sees the new first name.
		assertNull(PersonProcess.savePerson(null, dee));
		assertEquals("Dora Poe", PersonProcess.loadFullName(null, 1404));
		assertEquals("Dora", PersonProcess.loadPerson(null, 1404).getFirstName());

		// On the caller's connection the caller commits: rolled back here, the change is lost.
		DBAction action = new DBAction();
		try {
			dee.setLastName("Roe");
			// The change is visible through the same action before any commit.
			assertNull(PersonProcess.savePerson(action, dee));
			assertEquals("Roe", PersonProcess.loadPerson(action, 1404).getLastName());
		} finally {
			// Disconnecting without a commit discards the change, as the next assertion shows.
			action.disconnect();
		}
		assertEquals("Poe", PersonProcess.loadPerson(null, 1404).getLastName());

		dee.setGender("a value far longer than the fifty characters the Gender column holds");
		// An overlong value comes back as one error rather than as a thrown exception.
		assertEquals(1, PersonProcess.savePerson(null, dee).size());
	}

	@Test
	public void loadGroupIntoABean() {
		AccessGroupBean group = new AccessGroupBean();
		assertNull(PersonProcess.loadGroup(null, 1450, group));
		assertEquals(Integer.valueOf(1450), group.getAccessGroupId());
		assertEquals("TEAM", group.getGroupTypeCode());
		assertEquals(Integer.valueOf(1401), group.getIpManager());
		assertEquals(Integer.valueOf(1490), group.getIpOrg());
		assertEquals("The team", group.getLongDescription());
		assertTrue(group.getPublicGroupFlag());
		assertFalse(group.getSubscribeFlag());
		assertEquals(0, group.getEBChangeStat());
		// As with loadPerson, a miss clears the id but leaves the other fields as they were.
		assertNull(PersonProcess.loadGroup(null, 9999, group));
		assertNull(group.getAccessGroupId());
		assertEquals("Team", group.getShortDescription());
	}

	@Test
	public void loadDefaultRoleAmongCurrentRoles() {
		// The method passes its second argument where an organisation is expected and its third
		// where a person is, so it is called here as (organisation, person).
		assertEquals("USER", PersonProcess.loadDefaultRole(null, 1490, 1401));
		// 1402's only role is returned even though it is not the organisation default.
		assertEquals("ADMIN", PersonProcess.loadDefaultRole(null, 1490, 1402));
		// A person with no roles gets null.
		assertNull(PersonProcess.loadDefaultRole(null, 1490, 1403));
		String eve = PersonProcess.loadDefaultRole(null, 1491, 1405);
		// Neither of 1405's roles is the default, so the test accepts either one.
		assertTrue(eve, "ADMIN".equals(eve) || "GUEST".equals(eve));
	}

	@Test
	public void loadPersonSearchBeansUncachedAndCached() throws Exception {
		// 1403 has no entry (it has no login or e-mail), so only 2 beans come back.
		Map<Integer, PersonSearchBean> beans = PersonProcess.loadPersonSearchBeans(null, Arrays.asList(1401, 1402, 1403), false);
		assertEquals(2, beans.size());
		PersonSearchBean ann = beans.get(1401);
		assertEquals("Ann Lee", ann.getFullName());
		assertEquals("ann@x.org", ann.getEmailAddress());
		assertEquals("ACTIVE", ann.getUserStatus());
		assertEquals("Australia/Sydney", ann.getTimezoneCode());
		assertEquals("Analyst", ann.getJobTitle());
		assertFalse(ann.isDeleted());
		// 1402 counts as deleted because its login window has ended, and it has no job title row.
		assertTrue(beans.get(1402).isDeleted());
		assertNull(beans.get(1402).getJobTitle());

		// The single-bean form without a flag still picks up the job title.
		assertEquals("Analyst", PersonProcess.loadPersonSearchBean(null, 1401).getJobTitle());
		assertEquals("ben@x.org", PersonProcess.loadPersonSearchBeans(null, Arrays.asList(1402)).get(1402).getEmailAddress());
		assertNull(PersonProcess.loadPersonSearchBean(null, 1403, false));
		// 1404's open-ended login, with its NULL end date, is enough for a bean.
		assertNotNull(PersonProcess.loadPersonSearchBean(null, 1404, false));
	}

	@Test
	public void loadJobTitlesAndEmailAddressesIntoBeans() throws Exception {
		PersonSearchBean ann = searchBean(1401, null);
		PersonSearchBean cy = searchBean(1403, null);
		// A preset e-mail shows that a person with no e-mail keeps the existing value.
		cy.setEmailAddress("kept@x.org");
		PersonProcess.loadJobTitles(null, Arrays.asList(ann, cy));
		assertEquals("Analyst", ann.getJobTitle());
		// 1403 has no JOBTITLE configuration, so its job title stays null.
		assertNull(cy.getJobTitle());
		assertNull(PersonProcess.loadEmailAddresses(null, Arrays.asList(ann, cy)));
		assertEquals("ann@x.org", ann.getEmailAddress());
		assertEquals("kept@x.org", cy.getEmailAddress());
		PersonSearchBean ben = searchBean(1402, null);
		// The single-bean overload fills the e-mail in the same way as the list form.
		assertNull(PersonProcess.loadEmailAddress(null, ben));
		assertEquals("ben@x.org", ben.getEmailAddress());
	}
}
