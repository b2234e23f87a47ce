/*
 * Exercises IpClassManager's login rows, each keyed by an address split into a left part and a
 * domain part (EmailLeft and EmailRight) and tied to a person id, with a password, expiry flag,
 * access-attempt count and a start and end date. load starts the test database and inserts the
 * fixture rows by plain JDBC, then opens one static DBAction that the read-only tests share and
 * close closes it after the last test. Tests that write open their own DBAction and always
 * disconnect it in a finally block. Whether a login counts depends on its dates: 1301 has one
 * ended row and one current row, 1302 has not started, and 1303 has no domain and no end date.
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
import java.util.HashMap;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brinorix.TestDatabase;
import com.brinorix.data.IpClassBean;
import com.brinorix.util.DBAction;

/**
 * IpClassManager on the shipped schema. Logins: 1301 amy@corp.com, ended and then started again
 * with another password; 1302 fut@corp.com, which starts in the future; 1303 cal (no domain, no
 * end date); LDAP users 1304 lda@corp.com and 1305 lee@corp.com (PrivateURL uid=lee) and the
 * ordinary user 1306 ord@corp.com, all staff of organisation 1390.
 */
public class IpClassManagerTest {

	private static final Date START = Date.valueOf("2005-01-01");
	private static final Date END = Date.valueOf("2999-12-31");
	/**
	 * Opened only after the fixture rows are loaded and closed in close.
	 */
	private static DBAction action;
	private final IpClassManager manager = new IpClassManager();

	@BeforeClass
	public static void load() throws Exception {
		// The database must be started before the first connection to the in-memory URL.
		TestDatabase.start();
		try (Connection c = TestDatabase.connect(TestDatabase.MEMORY_URL); Statement st = c.createStatement()) {
			// Person 1301 gets two rows for the same address: an ended one with password old and a
			// current one with password new, which lets the tests tell the current row from the
			// latest.
			login(st, "'corp.com'", "amy", 1301, "old", "'2000-01-01'", "'2005-01-01'");
			login(st, "'corp.com'", "amy", 1301, "new", "'2005-01-01'", "'2999-12-31'");
			login(st, "'corp.com'", "fut", 1302, "pw", "'2990-01-01'", "'2999-12-31'");
			// No domain and no end date, written as unquoted SQL NULLs.
			login(st, "NULL", "cal", 1303, "pw", "'2000-01-01'", "NULL");
			login(st, "'corp.com'", "lda", 1304, "pw", "'2000-01-01'", "'2999-12-31'");
			login(st, "'corp.com'", "lee", 1305, "pw", "'2000-01-01'", "'2999-12-31'");
			login(st, "'corp.com'", "ord", 1306, "pw", "'2000-01-01'", "'2999-12-31'");
			// Persons 1304 and 1305 get PrivateKeyId LDAP; 1305 also gets a PrivateURL, which
			// becomes its key in the LDAP map.
			st.execute("INSERT INTO Person (IpPerson, LastName, PrivateKeyId) VALUES (1304, 'Da', 'LDAP')");
			st.execute("INSERT INTO Person (IpPerson, LastName, PrivateKeyId, PrivateURL) VALUES (1305, 'Lee', 'LDAP', 'uid=lee')");
			st.execute("INSERT INTO Person (IpPerson, LastName) VALUES (1306, 'Ord')");
			// Makes 1304, 1305 and 1306 open-ended staff members of 1390, the parent the LDAP
			// selection is asked about.
			for (int p = 1304; p <= 1306; p++) {
				st.execute("INSERT INTO IpRltshp (IpParent, IpChild, RltshpTypeCode, StartDate, EndDate) VALUES (1390, "
						+ p + ", 'STAFFMEMBER', '2000-01-01', NULL)");
			}
		}
		action = new DBAction();
	}

	/**
	 * right, start and end are pasted in as SQL literals, so the caller supplies the quotes or
	 * NULL; left and password are quoted here. Every row starts unexpired with zero access
	 * attempts.
	 */
	private static void login(Statement st, String right, String left, int id, String password, String start,
			String end) throws Exception {
		st.execute("INSERT INTO IpClass (EmailRight, EmailLeft, IpId, Password, CRC, PasswordExpired, StartDate, EndDate,"
				+ " AccessAttempts) VALUES (" + right + ", '" + left + "', " + id + ", '" + password + "', 'crc', 0, "
				+ start + ", " + end + ", 0)");
	}

	@AfterClass
	public static void close() throws Exception {
		action.disconnect();
	}

	/**
	 * A bean with only the two address parts, enough for the selections by address.
	 */
	private static IpClassBean key(String right, String left) {
		return new IpClassBean(right, left, null, null, null, null, null, null, null);
	}

	/**
	 * Renders each login as id:password, keeping the returned order, so one list comparison checks
	 * both rows and their order.
	 */
	private static List<String> passwords(List<IpClassBean> logins) {
		List<String> passwords = new ArrayList<String>();
		for (IpClassBean login : logins) {
			passwords.add(login.getIpId() + ":" + login.getPassword());
		}
		return passwords;
	}

	@Test
	public void loginRoundTrip() throws Exception {
		DBAction action = new DBAction();
		try {
			manager.insertIpClass(action, new IpClassBean("new.org", "Nia", 1320, "pw1", "c1", Boolean.TRUE, START, END, 2));
			IpClassBean loaded = manager.selectIpClass(action, key("new.org", "Nia"), true);
			assertEquals(Integer.valueOf(1320), loaded.getIpId());
			assertEquals("pw1", loaded.getPassword());
			assertEquals("c1", loaded.getCRC());
			assertTrue(loaded.getPasswordExpired());
			assertEquals(START, loaded.getStartDate());
			assertEquals(Integer.valueOf(2), loaded.getAccessAttempts());
			assertEquals(0, loaded.getEBChangeStat());
			// The bean form of selectIpClasss finds the login just inserted by its address.
			assertEquals(Arrays.asList("1320:pw1"), passwords(manager.selectIpClasss(action, loaded)));

			// The address is matched whatever its case and may be stored in another case.
			assertEquals(1, manager.updateIpClass(action, new IpClassBean("NEW.ORG", "nia", 1320, "pw2", "c2", Boolean.FALSE, START, END, 0)));
			// findIpClass takes the whole address as left@right.
			IpClassBean updated = manager.findIpClass(action, "nia@NEW.ORG", true);
			assertEquals("pw2", updated.getPassword());
			assertFalse(updated.getPasswordExpired());

			// The end date takes part in the match: a different end date deletes nothing.
			assertEquals(0, manager.deleteIpClass(action, new IpClassBean("NEW.ORG", "nia", 1320, null, null, null, START, Date.valueOf("2998-01-01"), 0)));
			assertEquals(1, manager.deleteIpClass(action, updated));
			assertNull(manager.selectIpClass(action, key("NEW.ORG", "nia"), false));
			// an open-ended login (no EndDate) is deleted too
			IpClassBean open = new IpClassBean("new.org", "Ola", 1321, "pw", "c", Boolean.FALSE, START, null, 0);
			manager.insertIpClass(action, open);
			assertEquals(1, manager.deleteIpClass(action, open));
		} finally {
			action.disconnect();
		}
	}

	@Test
	public void selectLoginByAddressCurrentOrLatest() throws Exception {
		assertEquals("new", manager.selectIpClass(action, key("corp.com", "amy"), true).getPassword());
		// With false the latest row for the address is returned, which here is also the current
		// one.
		assertEquals("new", manager.selectIpClass(action, key("corp.com", "amy"), false).getPassword());
		// A login that starts in the future is not returned, whatever the flag.
		assertNull(manager.selectIpClass(action, key("corp.com", "fut"), false));
		// With true the domain-less login gives no row, while with false it is found.
		assertNull(manager.selectIpClass(action, key(null, "cal"), true));
		assertEquals(Integer.valueOf(1303), manager.selectIpClass(action, key(null, "cal"), false).getIpId());
		// The domain is part of the match, so cal under another domain gives null.
		assertNull(manager.selectIpClass(action, key("other.com", "cal"), false));
		assertNull(manager.selectIpClass(action, key("corp.com", "nobody"), false));
	}

	@Test
	public void listLoginsOfAPersonOrAnAddress() throws Exception {
		// With false both rows of person 1301 come back, the current row first; with true only the
		// current one.
		assertEquals(Arrays.asList("1301:new", "1301:old"), passwords(manager.selectIpClasss(action, 1301, false)));
		assertEquals(Arrays.asList("1301:new"), passwords(manager.selectIpClasss(action, 1301, true)));
		// An unknown person gives an empty list, not null.
		assertEquals(Arrays.asList(), passwords(manager.selectIpClasss(action, 9999, false)));
		assertEquals(Integer.valueOf(1305), manager.selectIpClasss(action, "lee", "corp.com").getIpId());
		// A null left part returns a login from the given domain.
		assertEquals("corp.com", manager.selectIpClasss(action, null, "corp.com").getEmailRight());
		assertNull(manager.selectIpClasss(action, "cal", "corp.com"));
	}

	@Test
	public void selectLoginsByFullAddresses() throws Exception {
		// Addresses without an @ match logins with no domain, an unknown domain matches nothing,
		// and the returned beans carry no password.
		List<IpClassBean> found = manager.selectIpClasses(action, Arrays.asList("lee@corp.com", "cal", "lda@other.com"), false);
		List<Integer> ids = new ArrayList<Integer>();
		for (IpClassBean login : found) {
			ids.add(login.getIpId());
			assertNull(login.getPassword());
		}
		ids.sort(null);
		assertEquals(Arrays.asList(1303, 1305), ids);
		// With true only the current row of 1301 is returned; with false both.
		assertEquals(1, manager.selectIpClasses(action, Arrays.asList("amy@corp.com"), true).size());
		assertEquals(2, manager.selectIpClasses(action, Arrays.asList("amy@corp.com"), false).size());
		assertTrue(manager.selectIpClasses(action, Arrays.asList("cal"), true).isEmpty());
	}

	@Test
	public void currentLoginsIncludeOpenEnded() throws Exception {
		IpClassBean cal = new IpClassBean(null, null, 1303, null, null, null, null, null, null);
		// The open-ended login of 1303 counts as current, while 1302's future start keeps it out.
		assertEquals(Arrays.asList("1303:pw"), passwords(manager.selectCurrentIpClasss(action, cal)));
		IpClassBean fut = new IpClassBean(null, null, 1302, null, null, null, null, null, null);
		assertTrue(manager.selectCurrentIpClasss(action, fut).isEmpty());
		List<String> current = passwords(manager.selectCurrentIpClasses(action, Arrays.asList(1301, 1302, 1303)));
		current.sort(null);
		assertEquals(Arrays.asList("1301:new", "1303:pw"), current);
		// An empty list and a null list both give an empty result.
		assertTrue(manager.selectCurrentIpClasses(action, new ArrayList<Integer>()).isEmpty());
		assertTrue(manager.selectCurrentIpClasses(action, (List<Integer>) null).isEmpty());
		// The form without ids returns every current login.
		List<String> all = passwords(manager.selectCurrentIpClasses(action));
		assertTrue(all.contains("1303:pw") && all.contains("1301:new"));
		assertFalse(all.contains("1301:old") || all.contains("1302:pw"));
	}

	@Test
	public void ldapLoginsByParentKeyedByPrivateUrlOrAddress() throws Exception {
		// The result maps each parent to its LDAP staff logins, keyed by PrivateURL when the
		// person has one and by the full address otherwise; 1306 has no LDAP key id and is left
		// out.
		HashMap<Integer, HashMap<String, IpClassBean>> logins = manager.selectCurrentLDAPIpClasses(action, 1390);
		assertEquals(1, logins.size());
		HashMap<String, IpClassBean> staff = logins.get(1390);
		assertEquals(2, staff.size());
		assertEquals(Integer.valueOf(1304), staff.get("lda@corp.com").getIpId());
		assertEquals(Integer.valueOf(1305), staff.get("uid=lee").getIpId());
		// A null parent selects every parent, 1390 among them; a parent without staff gives an
		// empty map.
		assertTrue(manager.selectCurrentLDAPIpClasses(action, null).containsKey(1390));
		assertTrue(manager.selectCurrentLDAPIpClasses(action, 1391).isEmpty());
	}

	@Test
	public void accessAttemptsExpiryEndDateAndPassword() throws Exception {
		DBAction action = new DBAction();
		try {
			// An unknown person reports 0 attempts.
			assertEquals(0, manager.selectIpClassAccessAttempts(action, 9999));
			// Counts are per person, so both rows of 1301 are updated and the call returns 2.
			assertEquals(2, manager.updateIpClassAccessAttempts(action, 1301, 3));
			assertEquals(3, manager.selectIpClassAccessAttempts(action, 1301));

			assertEquals(2, manager.updateIpClassPasswordExpired(action, 1301, true));
			assertTrue(manager.selectIpClass(action, key("corp.com", "amy"), true).getPasswordExpired());
			// A new password clears the expiry, on every row of the given address only.
			assertEquals(2, manager.updateIpClassPassword(action,
					new IpClassBean("corp.com", "amy", 1301, "newer", "c9", null, null, null, null)));
			IpClassBean amy = manager.selectIpClass(action, key("corp.com", "amy"), true);
			assertEquals("newer", amy.getPassword());
			assertEquals("c9", amy.getCRC());
			assertFalse(amy.getPasswordExpired());
			// A null domain matches the domain-less row of 1303; the same left part under corp.com
			// matches nothing.
			assertEquals(1, manager.updateIpClassPassword(action,
					new IpClassBean(null, "cal", 1303, "p3", "c3", null, null, null, null)));
			assertEquals(0, manager.updateIpClassPassword(action,
					new IpClassBean("corp.com", "cal", 1303, "p3", "c3", null, null, null, null)));

			// Ending 1303 in 2001 hides it from the true form, while the false form still returns
			// it with the new end date.
			assertEquals(1, manager.updateIpClassEndDate(action, 1303, Date.valueOf("2001-01-01")));
			assertNull(manager.selectIpClass(action, key(null, "cal"), true));
			assertEquals(Date.valueOf("2001-01-01"), manager.selectIpClass(action, key(null, "cal"), false).getEndDate());
			// A null date ends the listed people today: one row of 1302 and both rows of 1301 make
			// 3.
			assertEquals(3, manager.updateIpClassEndDate(action, Arrays.asList(1302, 1301), null));
			// Compared as date strings so the time of day plays no part.
			assertEquals(new Date(System.currentTimeMillis()).toString(), manager.selectIpClasss(action, 1302, false).get(0).getEndDate().toString());
			// The form with only an id also ends that person's one row.
			assertEquals(1, manager.updateIpClassEndDate(action, 1304));
			assertEquals(0, manager.updateIpClassEndDate(action, new ArrayList<Integer>(), null));
		} finally {
			action.disconnect();
		}
	}

	@Test
	public void findLoginByWholeAddress() throws Exception {
		assertEquals("new", manager.findIpClass(action, "amy@corp.com", true).getPassword());
		// A domain-less login is found with false only.
		assertEquals(Integer.valueOf(1303), manager.findIpClass(action, "cal", false).getIpId());
		assertNull(manager.findIpClass(action, "cal", true));
		// A bare left part does not match when a domain is given that the login lacks.
		assertNull(manager.findIpClass(action, "cal@corp.com", false));
		assertNull(manager.findIpClass(action, "fut@corp.com", false));
	}
}
