/*
 * Tests ContactManager inside each test's DBAction. The @Before method inserts contacts 6001 to
 * 6004, their relationships, organisations 610 and 611, positions at 620 and contact rows. Each
 * search test then checks which ids come back and which are kept out by owner, privacy, end date,
 * name, soundex, role or e-mail. contactIds sorts the results so that only membership counts,
 * while personIds keeps the search's order, so ordering and maxResults are checked only through
 * it.
 */
package com.brinorix.crm.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.brinorix.DatabaseTestCase;
import com.brinorix.crm.data.ContactBean;
import com.brinorix.data.PersonSearchBean;
import com.brinorix.util.UtilString;

/**
 * ContactManager on the shipped schema: contacts of an owner organisation and their searches.
 * Every test starts from the same contacts (owner 600, customer organisations 610 and 611,
 * requesting person 6050) in its own DBAction, rolled back at the end.
 */
public class ContactManagerTest extends DatabaseTestCase {

	/**
	 * The organisations searched in by the in-organisation tests; only 610 has relationships with
	 * the contacts.
	 */
	private static final List<Integer> ORGS = Arrays.asList(610, 611);

	private final ContactManager manager = new ContactManager();

	@Before
	public void contacts() throws Exception {
		// The last argument is the owner organisation. 6003 belongs to 699, so searches scoped to
		// owner 600 leave it out.
		manager.insertContact(action, contact(6001, "Ann", "Ash", "GLOBAL", 600));
		manager.insertContact(action, contact(6002, "Bob", "Birch", "PRIVATE", 600));
		manager.insertContact(action, contact(6003, "Cy", "Cole", "GLOBAL", 699));
		manager.insertContact(action, contact(6004, "Di", "Dunn", "GLOBAL", 600));
		// current CONTACT relationships with 610; the one with 6004 has ended
		rltshp(610, 6001, "CONTACT", "9999-12-31", "GLOBAL");
		// 6002's relationship with 610 is PRIVATE, so searches show it only in ways the privacy
		// rules allow.
		rltshp(610, 6002, "CONTACT", "9999-12-31", "PRIVATE");
		rltshp(610, 6003, "CONTACT", "9999-12-31", "GLOBAL");
		rltshp(610, 6004, "CONTACT", "2001-01-01", "GLOBAL");
		// the requesting person knows Bob; the owner is related to Ann
		rltshp(6050, 6002, "CONTACT", "9999-12-31", "PRIVATE");
		// This relationship from owner 600 to 6001 is the owner relation that orgSearch requires.
		rltshp(600, 6001, "CUSTOMER", "9999-12-31", "GLOBAL");
		// The Soundex column holds UtilString.metaPhone of the name, so tests can look the
		// organisation up by computing the same code.
		exec("INSERT INTO Organisation (IpOrg, OrgName, Soundex) VALUES (610, 'Zeta Corp', '"
				+ UtilString.metaPhone("Zeta Corp") + "')");
		exec("INSERT INTO Organisation (IpOrg, OrgName, Soundex) VALUES (611, 'Other', '"
				+ UtilString.metaPhone("Other") + "')");
		// positions at 620: Ann current, Bob ended, Cy (another owner) current
		position(6001, "9999-12-31");
		position(6002, "2001-01-01");
		position(6003, "9999-12-31");
		// Only 6001 and 6002 have e-mail rows, and the e-mail lookups below match contacts through
		// these rows.
		exec("INSERT INTO IpContact (IpId, ContactTypeCode, EmailAddress, PreferredContact) VALUES (6001, 'EMAIL', 'ann@x.org', 1)");
		exec("INSERT INTO IpContact (IpId, ContactTypeCode, AreaDialCode, PhoneNbr, PreferredContact) VALUES (6001, 'PHONE', '02', '5551', 1)");
		exec("INSERT INTO IpContact (IpId, ContactTypeCode, EmailAddress, PreferredContact) VALUES (6002, 'EMAIL', 'bob@x.org', 1)");
	}

	/**
	 * Inserts one fully filled contact, reads it back field by field, then checks lookup by name,
	 * by id list and for full names, an update and deletes. The last constructor argument, 690, is
	 * the owner.
	 */
	@Test
	public void contactRoundTrip() throws Exception {
		ContactBean in = new ContactBean(6901, 41, "O'Hara", "Kim", "J", "F", Date.valueOf("1970-02-03"), "OHR",
				"MS", "Kim O'Hara", "Kimmy", "EN", "LOW", "GLOBAL", "EMAIL", "http://kim", "AEST",
				Date.valueOf("2014-03-04"), "met at a fair", Boolean.TRUE, "WEB", 42, "PERSON", 43, "SUPPLIER",
				"LOCAL", "Lee", Date.valueOf("1999-05-06"), 690);
		manager.insertContact(action, in);

		ContactBean out = manager.selectContact(action, 6901);
		assertEquals(Integer.valueOf(41), out.getIpPerson());
		assertEquals("O'Hara", out.getLastName());
		assertEquals(Date.valueOf("1970-02-03"), out.getDateOfBirth());
		assertEquals("Kim O'Hara", out.getFullName());
		assertEquals("AEST", out.getLocalTimezoneCode());
		assertEquals(Date.valueOf("2014-03-04"), out.getLastContactDate());
		assertEquals(Boolean.TRUE, out.getKnownEntityFlag());
		assertEquals(Integer.valueOf(43), out.getIpReferer());
		assertEquals(Date.valueOf("1999-05-06"), out.getAnniversary());
		assertEquals(Integer.valueOf(690), out.getIpOwnerOrg());
		assertEquals(0, out.getEBChangeStat());

		assertEquals(Integer.valueOf(6901), manager.selectContactByName(action, "Kim", "O'Hara", 690).getIpContact());
		// The same names under owner 691 find nothing, so the name lookup is scoped to the owner.
		assertNull(manager.selectContactByName(action, "Kim", "O'Hara", 691));
		// Ids with no row, such as 6999, are simply absent from the map.
		assertEquals(Collections.singleton(6901), manager.selectContacts(action, Arrays.asList(6901, 6999)).keySet());
		assertEquals(Collections.singletonMap(6901, "Kim O'Hara"), manager.selectFullNames(action, Arrays.asList(6901)));

		// Most fields are null here, and the read-back shows nulls are written rather than
		// skipped; for example, the date of birth becomes null.
		ContactBean changed = new ContactBean(6901, 41, "Hara", "Kim", null, null, null, "HR", null, "Kim Hara",
				null, null, null, "PRIVATE", null, null, null, null, null, Boolean.FALSE, null, null, null, null,
				null, null, null, null, 690);
		assertEquals(1, manager.updateContact(action, changed));
		out = manager.selectContact(action, 6901);
		assertEquals("Hara", out.getLastName());
		assertEquals(Boolean.FALSE, out.getKnownEntityFlag());
		assertNull(out.getDateOfBirth());

		assertEquals(1, manager.deleteContact(action, changed));
		assertNull(manager.selectContact(action, 6901));
		// A second delete returns 0, and an empty or null id list gives an empty result instead of
		// an error.
		assertEquals(0, manager.deleteContact(action, changed));
		assertTrue(manager.selectContacts(action, new ArrayList<Integer>()).isEmpty());
		assertTrue(manager.selectFullNames(action, null).isEmpty());
	}

	/**
	 * In the first check 6003 is missing because its owner is 699, and 6004 is missing because its
	 * relationship with 610 has ended. The key set is sorted because the map's order is not being
	 * tested.
	 */
	@Test
	public void contactsRelatedToAnOrganisation() throws Exception {
		// current CONTACT relationships of the organisation, for one owner
		assertEquals(Arrays.asList(6001, 6002), sorted(manager.selectOrgContacts(action, 600, 610).keySet()));
		// every owner, and a relationship must have started
		assertEquals(Arrays.asList(6001, 6002, 6003), contactIds(manager.selectUserContacts(action, 610)));
		// 6050's only relationship is with 6002.
		assertEquals(Arrays.asList(6002), contactIds(manager.selectUserContacts(action, 6050)));

		// a PRIVATE relationship shows only to its own organisation
		assertEquals(Arrays.asList(6001, 6002), contactIds(manager.selectOrgContactsArray(action, 600, 610, "%")));
		// Asking about 611 drops the PRIVATE 6002 but still returns the GLOBAL 6001.
		assertEquals(Arrays.asList(6001), contactIds(manager.selectOrgContactsArray(action, 600, 611, "%")));
		// The last argument is a LIKE pattern, and "BR%" selects only 6002.
		assertEquals(Arrays.asList(6002), contactIds(manager.selectOrgContactsArray(action, 600, 610, "BR%")));

		// names end with the text searched for; searchType 1 matches the soundex
		assertEquals(Arrays.asList(6001), personIds(manager.selectContacts(action, 600, "sh", "nn", 0, true, 610)));
		// No contact matches both texts, so a search needs both to fit the same contact.
		assertTrue(manager.selectContacts(action, 600, "sh", "Bob", 0, true, 610).isEmpty());
		// With searchType 1 the first text is compared with the soundex code, and the second text
		// may be null.
		assertEquals(Arrays.asList(6002), personIds(manager.selectContacts(action, 600, "BRX", null, 1, true, 610)));

		// A contact is found by both names, or by e-mail together with owner 600.
		assertEquals(Integer.valueOf(6001), manager.findContactAtOrg(action, 610, "Ann", "Ash", null, null).getIpContact());
		assertEquals(Integer.valueOf(6001), manager.findContactAtOrg(action, 610, null, null, "ann@x.org", 600).getIpContact());
		// A first name combined with another contact's e-mail finds no one.
		assertNull(manager.findContactAtOrg(action, 610, "Ann", null, "bob@x.org", null));
		// 6003 is not found for owner 600, since its owner is 699.
		assertNull(manager.findContactAtOrg(action, 610, "Cy", null, null, 600));

		// Only 6001 comes back; 6003 is left out because its owner is 699.
		assertEquals(Arrays.asList(6001), contactIds(manager.findAllExistingContacts(action, 610, "Ann", "Ash", null, 600)));
		assertTrue(manager.findAllExistingContacts(action, 610, "Cy", null, null, 600).isEmpty());
	}

	@Test
	public void existingContactsByNameOrEmail() throws Exception {
		// Bob's position at 620 has ended, yet he exists there; his e-mail is not Ann's
		assertEquals(Integer.valueOf(6002), manager.findExistingContactAtOrg(action, 620, null, null, "bob@x.org").getIpContact());
		// A first name combined with another contact's e-mail matches no one, so the two criteria
		// must both hold.
		assertNull(manager.findExistingContactAtOrg(action, 620, "Ann", null, "bob@x.org"));
		// A last name on its own is enough to find a contact.
		assertEquals(Arrays.asList(6001), contactIds(manager.findAllExistingContacts(action, 610, null, "Ash", null, 600)));
		assertTrue(manager.findAllExistingContacts(action, 610, "Ann", null, "bob@x.org", 600).isEmpty());
	}

	@Test
	public void contactsByPositionAndEmail() throws Exception {
		// The organisation is looked up by the metaPhone code the fixture stored. Only 6001 has a
		// current position there under owner 600, since 6002's position has ended and 6003 has
		// another owner.
		String zeta = UtilString.metaPhone("Zeta Corp");
		assertEquals(Arrays.asList(6001), contactIds(manager.selectOrgArray(action, 600, zeta)));
		assertEquals(Arrays.asList(6001), personIds(manager.selectAllOrgContacts(action, 600, 620)));
		// The fourth argument 0 matches the patterns against names, and 1 matches against the
		// soundex code.
		assertEquals(Arrays.asList(6001), personIds(manager.selectAllContacts(action, 600, "A%", null, 0, true)));
		assertEquals(Arrays.asList(6002), personIds(manager.selectAllContacts(action, 600, "B%", "Bo%", 0, false)));
		assertEquals(Arrays.asList(6002), personIds(manager.selectAllContacts(action, 600, "BR%", null, 1, false)));
		// The bean carries the organisation of the position, 620, not the relationship
		// organisation 610.
		assertEquals(Integer.valueOf(620), manager.selectAllOrgContacts(action, 600, 620).get(0).getIpOrg());

		assertEquals(Arrays.asList(6001), contactIds(manager.selectOrgEmailArray(action, 600, "ann@x.org")));
		// The same e-mail under owner 699 finds nothing, so the e-mail search is scoped to the
		// owner.
		assertTrue(manager.selectOrgEmailArray(action, 699, "ann@x.org").isEmpty());
	}

	@Test
	public void contactsInOrganisationsAreGlobalOrKnownToTheRequester() throws Exception {
		// Every case runs through both the plain and the prepared-statement variant, which must
		// agree.
		for (boolean prepared : new boolean[] {false, true}) {
			// ordered by last name; Bob is private but known to 6050
			List<PersonSearchBean> found = findInOrgs(prepared, null, ORGS, true, 6050, 10);
			// 6003 is found here even though its owner is 699, unlike in the owner-scoped
			// searches.
			assertEquals(Arrays.asList(6001, 6002, 6003), personIds(found));
			assertEquals(Integer.valueOf(610), found.get(0).getIpOrg());
			// Requester 6099 knows no one, so the PRIVATE 6002 is dropped.
			assertEquals(Arrays.asList(6001, 6003), personIds(findInOrgs(prepared, null, ORGS, true, 6099, 10)));
			// maxResults 2 keeps the first two in last-name order.
			assertEquals(Arrays.asList(6001, 6002), personIds(findInOrgs(prepared, null, ORGS, true, 6050, 2)));
			// With active false only the ended relationship, 6004, is returned.
			assertEquals(Arrays.asList(6004), personIds(findInOrgs(prepared, null, ORGS, false, 6050, 10)));
			assertEquals(Arrays.asList(6003), personIds(findInOrgs(prepared, "KL%", ORGS, true, 6050, 10)));
			// An empty organisation list returns nothing rather than every organisation.
			assertTrue(findInOrgs(prepared, null, new ArrayList<Integer>(), true, 6050, 10).isEmpty());
		}
	}

	@Test
	public void contactsByOrganisationName() throws Exception {
		// the owner must also be related to the contact
		List<PersonSearchBean> found = manager.orgSearch(action, "Zeta Corp", null, true, 6050, null, 600, 10);
		// 6002 is related to 610 but not to owner 600, so only 6001 comes back.
		assertEquals(Arrays.asList(6001), personIds(found));
		assertEquals(Integer.valueOf(610), found.get(0).getIpOrg());
		assertTrue(manager.orgSearch(action, "Nomatch", null, true, 6050, null, 600, 10).isEmpty());
		// A name matching no organisation still finds 6001 when 610 is given as the organisation
		// id, so the id alone is enough.
		assertEquals(Arrays.asList(6001), personIds(manager.orgSearch(action, "Nomatch", 610, true, 6050, null, 600, 10)));

		// part of the name, contacts of one owner, current relationships
		assertEquals(Arrays.asList(6001, 6002),
				personIds(manager.orgContactSearch(action, "Zeta", null, true, 6050, null, 600, 10, 600)));
		// With active false only the ended 6004 is returned.
		assertEquals(Arrays.asList(6004),
				personIds(manager.orgContactSearch(action, "Zeta", null, false, 6050, null, 600, 10, 600)));
	}

	@Test
	public void searchByNameOrSoundexWithinTheOwner() throws Exception {
		// Requester 6099 has no relationships, so only GLOBAL contacts count; the text matches a
		// first name or a last name.
		assertEquals(Arrays.asList(6001), personIds(manager.searchContacts(action, "Ann", null, 6099, 600, 10)));
		assertEquals(Arrays.asList(6001), personIds(manager.searchContacts(action, "Ash", null, 6099, 600, 10)));
		// a private relationship counts only for its parent
		assertTrue(manager.searchContacts(action, "Birch", null, 6099, 600, 10).isEmpty());
		// With requester 6050, who is related to 6002, the same search finds it.
		assertEquals(Arrays.asList(6002), personIds(manager.searchContacts(action, "Birch", null, 6050, 600, 10)));
		// an ended relationship does not count; another owner's contact is not found
		assertTrue(manager.searchContacts(action, null, "TN", 6050, 600, 10).isEmpty());
		assertTrue(manager.searchContacts(action, "Cy", null, 6050, 600, 10).isEmpty());
		// Giving neither a name nor a soundex code returns nothing, not every contact.
		assertTrue(manager.searchContacts(action, null, null, 6050, 600, 10).isEmpty());
	}

	@Test
	public void searchAtOrgByGroupAccessOrSameStaff() throws Exception {
		// 6050's own contact Bob, visible to role ADMIN through access group 77
		exec("INSERT INTO OrgRoleAction (IpOrg, RoleCode, ActionTypeCode, ActionCode, AccessId) VALUES (600, 'ADMIN', 'SEARCH', 'GROUP', 77)");
		exec("INSERT INTO AccessGroupFlat (AccessGroupId, IpPerson) VALUES (77, 6002)");
		assertEquals(Arrays.asList(6002),
				contactIds(manager.searchContactsAtOrg(action, 600, 6050, "ADMIN", null, null, null, 600)));
		// Role VIEWER has no such grant and, until the staff relationships below, no other way to
		// reach 6002.
		assertTrue(manager.searchContactsAtOrg(action, 600, 6050, "VIEWER", null, null, null, 600).isEmpty());
		assertEquals(Arrays.asList(6002),
				contactIds(manager.searchContactsAtOrg(action, 600, 6050, "ADMIN", "BR%", "bob@x.org", null, 600)));
		// An e-mail that belongs to another contact excludes 6002.
		assertTrue(manager.searchContactsAtOrg(action, 600, 6050, "ADMIN", null, "ann@x.org", null, 600).isEmpty());
		// Bob's position has ended
		assertTrue(manager.searchContactsAtOrg(action, 600, 6050, "ADMIN", null, null, "%", 600).isEmpty());

		// staff members of the same organisation see each other
		rltshp(900, 6050, "STAFFMEMBER", "9999-12-31", "GLOBAL");
		rltshp(900, 6002, "STAFFMEMBER", "9999-12-31", "GLOBAL");
		// Once 6050 and 6002 are both staff of 900, role VIEWER finds 6002 without any group
		// grant.
		assertEquals(Arrays.asList(6002),
				contactIds(manager.searchContactsAtOrg(action, 600, 6050, "VIEWER", null, null, null, 600)));
	}

	/**
	 * Calls the prepared-statement or the plain variant with the same arguments, passing null and
	 * 600 for the two arguments the tests never vary.
	 */
	private List<PersonSearchBean> findInOrgs(boolean prepared, String soundex, Collection<Integer> orgs,
			boolean active, int requester, int maxResults) throws Exception {
		return prepared
				? manager.findContactsInOrgsPS(action, soundex, orgs, active, requester, null, 600, maxResults)
				: manager.findContactsInOrgs(action, soundex, orgs, active, requester, null, 600, maxResults);
	}

	/**
	 * Builds a contact from last name, first name, the metaPhone code of the last name, the full
	 * name as first and last joined by a space, privacy and owner; every other field is null.
	 */
	private static ContactBean contact(int ipContact, String first, String last, String privacy, int owner) {
		return new ContactBean(ipContact, null, last, first, null, null, null, UtilString.metaPhone(last), null,
				first + " " + last, null, null, null, privacy, null, null, null, null, null, null, null, null,
				null, null, null, null, null, null, owner);
	}

	/**
	 * The SQL is built by concatenation, so the values must not contain quotes. A relationship
	 * whose end date has passed counts as ended in the searches.
	 */
	private void rltshp(int parent, int child, String type, String endDate, String privacy) throws Exception {
		exec("INSERT INTO IpRltshp (IpParent, IpChild, RltshpTypeCode, StartDate, EndDate, PrivacyLevelCode) VALUES ("
				+ parent + ", " + child + ", '" + type + "', DATE '2000-01-01', DATE '" + endDate + "', '" + privacy + "')");
	}

	/**
	 * Every position is at organisation 620, with the same organisation name and its metaPhone
	 * code.
	 */
	private void position(int ipContact, String endDate) throws Exception {
		exec("INSERT INTO OrgContact (IpContact, IpOrg, StartDate, EndDate, OrgName, Soundex) VALUES (" + ipContact
				+ ", 620, DATE '2000-01-01', DATE '" + endDate + "', 'Zeta Corp', '" + UtilString.metaPhone("Zeta Corp") + "')");
	}

	/**
	 * Runs any statement through the test's DBAction, so fixture rows share its transaction and
	 * are discarded with it.
	 */
	private void exec(String sql) throws Exception {
		action.setStmtString(sql);
		action.doInsert();
	}

	private static List<Integer> sorted(Collection<Integer> ids) {
		List<Integer> list = new ArrayList<Integer>(ids);
		Collections.sort(list);
		return list;
	}

	/**
	 * Sorted so that assertions do not depend on the order the query returns.
	 */
	private static List<Integer> contactIds(List<ContactBean> contacts) {
		List<Integer> ids = new ArrayList<Integer>();
		for (ContactBean c : contacts) {
			ids.add(c.getIpContact());
		}
		return sorted(ids);
	}

	/** The ids in the order the search returned them. */
	private static List<Integer> personIds(List<PersonSearchBean> people) {
		List<Integer> ids = new ArrayList<Integer>();
		for (PersonSearchBean p : people) {
			ids.add(p.getIpPerson());
		}
		return ids;
	}
}
