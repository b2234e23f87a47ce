/*
 * Starts an in-memory LDAP server loaded from directory.ldif on a free localhost port, starts the
 * web server and replays settings.sql into its database, then points LDAPPORT at the port that was
 * actually bound. The tests then drive the logon page, LDAPUtil's group listing and membership
 * lookups with organisation parameters switched on and off, and testConnection's result codes. The
 * directory and web server are static and shared by every test. A test that adds entries or
 * changes a parameter undoes it in a finally block, so each test starts from the LDIF and script
 * state.
 */
package com.brinorix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brinorix.WebServer;
import com.brinorix.pool.DBConnectionManager;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * The directory jobs against an in-memory directory on localhost holding the README example's
 * examples/ldap/directory.ldif, with the organisation's settings and directory users of
 * examples/ldap/settings.sql (only the port differs): logon from the logon page, group lists and
 * members, membership tests and the connection test.
 */
public class LDAPUtilTest {

	/**
	 * Base DN of the person entries; member DNs are built by prefixing uid=… to it.
	 */
	private static final String PEOPLE = "ou=people,dc=example,dc=org";
	private static final String ANALYSTS = "cn=analysts,ou=groups,dc=example,dc=org";
	private static final String STAFF = "cn=staff,ou=groups,dc=example,dc=org";
	private static final String UNIX = "cn=unix,ou=groups,dc=example,dc=org";
	/**
	 * The logon page shows this same text for every refused logon, so the refusal checks below can
	 * only tell that a logon failed, not which check failed.
	 */
	private static final String REFUSED = "The login or password is not correct.";

	/**
	 * Shared by all tests; entries added with add() or modify() must be removed again, or later
	 * tests would see them.
	 */
	private static InMemoryDirectoryServer directory;
	private static WebServer web;

	@BeforeClass
	public static void start() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=org");
		// Port 0 lets the listener pick any free port; the real port is read back with
		// getListenPort().
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("localhost"), 0, null));
		// A null schema turns off schema checking, so the entries the tests add ad hoc need no
		// matching schema definitions.
		config.setSchema(null);
		directory = new InMemoryDirectoryServer(config);
		// The true flag clears any existing entries before the import.
		directory.importFromLDIF(true, "examples/ldap/directory.ldif");
		directory.startListening();
		web = WebServer.start();
		String script = new String(Files.readAllBytes(Paths.get("examples/ldap/settings.sql")), StandardCharsets.UTF_8);
		// Lines that start with -- are blanked first, then the script is split at each semicolon
		// that ends a line, so a semicolon inside a line does not split a statement.
		for (String sql : script.replaceAll("(?m)^--.*$", "").split(";\\s*\\n")) {
			// Empty pieces and the script's SHUTDOWN statement are skipped, so the database stays
			// open for the tests.
			if (!sql.isBlank() && !sql.trim().equals("SHUTDOWN")) {
				WebServer.execute(sql);
			}
		}
		// This must come after the script, because the LDAPPORT value from settings.sql would
		// otherwise replace the ephemeral port.
		WebServer.setOrgParm("LDAPPORT", Integer.toString(directory.getListenPort()));
	}

	@AfterClass
	public static void stop() {
		// The true flag also closes connections that are still open; the web server is left
		// running.
		directory.shutDown(true);
	}

	@Test
	public void directoryUsersLogOnWithTheirDirectoryPassword() throws Exception {
		// The page reports the display name from the directory and the application role.
		String page = web.browser().post("/Logon.do", "userid", "alice", "password", "alice-pw").body();
		assertTrue(page, page.contains("Logged on as Alice Archer (USER)"));
		// bind refused, user not found, no application user, not in LDAPGROUP (staff), no password
		assertTrue(web.browser().post("/Logon.do", "userid", "alice", "password", "wrong").body().contains(REFUSED));
		assertTrue(web.browser().post("/Logon.do", "userid", "nobody", "password", "x").body().contains(REFUSED));
		assertTrue(web.browser().post("/Logon.do", "userid", "dave", "password", "dave-pw").body().contains(REFUSED));
		assertTrue(web.browser().post("/Logon.do", "userid", "carol", "password", "carol-pw").body().contains(REFUSED));
		assertTrue(web.browser().post("/Logon.do", "userid", "bob", "password", "").body().contains(REFUSED));
		// A correct logon for bob after the refusals shows that the refusals came from each case
		// itself, not from a broken directory connection.
		assertTrue(web.browser().post("/Logon.do", "userid", "bob", "password", "bob-pw").body().contains("Bob Baker"));
	}

	@Test
	public void groupsDescriptionsMembersAndEmail() throws Exception {
		// The result is keyed by group DN, with the group name as the value; the LDIF holds
		// exactly three groups.
		HashMap<String, String> groups = LDAPUtil.ListGroups(Const.UNO);
		assertEquals(3, groups.size());
		assertEquals("analysts", groups.get(ANALYSTS));
		assertEquals("unix", groups.get(UNIX));
		assertEquals("staff", LDAPUtil.GetGroupDescription(Const.UNO, STAFF));
		// ListGroupMembers returns application user IDs (201, 202, 203…), so it needs a database
		// action to map directory users to them.
		DBAction action = new DBAction();
		try {
			// staff holds bob (found by mail) and, through analysts, alice (found by DN)
			assertEquals(Arrays.asList(201, 202), sorted(LDAPUtil.ListGroupMembers(action, Const.UNO, STAFF, null)));
			// a posix group lists carol by uid
			assertEquals(Arrays.asList(203), LDAPUtil.ListGroupMembers(action, Const.UNO, UNIX, null));
		} finally {
			// Disconnects even when an assertion fails, so the database connection is not left
			// open.
			action.disconnect();
		}
		// The user is looked up by login name, and the mail attribute of the entry is returned.
		assertEquals("carol@example.org", LDAPUtil.findLDAPUserEmail(Const.UNO, "carol"));
	}

	@Test
	public void membershipDirectNestedPosixAndMemberOf() throws Exception {
		// One connection is reused for every check. The parameter changes below therefore take
		// effect without reconnecting, which means each call reads the organisation settings
		// afresh.
		LDAPConnection conn = LDAPUtil.connect(Const.UNO);
		String alice = "uid=alice," + PEOPLE;
		String carol = "uid=carol," + PEOPLE;
		try {
			assertTrue(LDAPUtil.LDAPGroupContainsDN(conn, Const.UNO, ANALYSTS, alice));
			// Alice is not named in staff directly; she is found through the analysts group nested
			// inside it.
			assertTrue(LDAPUtil.LDAPGroupContainsDN(conn, Const.UNO, STAFF, alice));
			assertFalse(LDAPUtil.LDAPGroupContainsDN(conn, Const.UNO, STAFF, carol));
			assertTrue(LDAPUtil.LDAPGroupContainsDN(conn, Const.UNO, UNIX, carol));
			assertFalse(LDAPUtil.LDAPGroupContainsDN(conn, Const.UNO, UNIX, alice));
			// From here on, membership is read from the user's memberOf values instead of the
			// group's member values.
			WebServer.setOrgParm("LDAPUSEMEMBEROF", "true");
			assertTrue(LDAPUtil.LDAPGroupContainsDN(conn, Const.UNO, STAFF, alice));
			assertFalse(LDAPUtil.LDAPGroupContainsDN(conn, Const.UNO, ANALYSTS, carol));
			WebServer.setOrgParm("LDAPSEARCHNESTEDGROUPS", "false");
			// Alice is in staff only through analysts, so with nested search off the staff check
			// fails even with memberOf.
			assertFalse(LDAPUtil.LDAPGroupContainsDN(conn, Const.UNO, STAFF, alice));
			// A null value removes the parameter, which brings back member-attribute lookups.
			// Nested search is still off, so only the direct analysts membership holds.
			WebServer.setOrgParm("LDAPUSEMEMBEROF", null);
			assertFalse(LDAPUtil.LDAPGroupContainsDN(conn, Const.UNO, STAFF, alice));
			assertTrue(LDAPUtil.LDAPGroupContainsDN(conn, Const.UNO, ANALYSTS, alice));
		} finally {
			// Both parameters are reset here even when an assertion fails, so later tests see the
			// settings from the script.
			WebServer.setOrgParm("LDAPUSEMEMBEROF", null);
			WebServer.setOrgParm("LDAPSEARCHNESTEDGROUPS", null);
			conn.disconnect();
		}
	}

	@Test
	public void aMemberDnWithParenthesesIsFoundInItsGroup() throws Exception {
		// Parentheses are part of LDAP search filter syntax. This DN checks that membership
		// lookups match such a member both directly in analysts and through nesting in staff.
		String erin = "cn=Erin (Sales)," + PEOPLE;
		directory.add("dn: " + erin, "objectClass: inetOrgPerson", "cn: Erin (Sales)", "sn: Erin");
		directory.modify("dn: " + ANALYSTS, "changetype: modify", "add: uniqueMember", "uniqueMember: " + erin);
		LDAPConnection conn = LDAPUtil.connect(Const.UNO);
		try {
			assertTrue(LDAPUtil.LDAPGroupContainsDN(conn, Const.UNO, ANALYSTS, erin));
			assertTrue(LDAPUtil.LDAPGroupContainsDN(conn, Const.UNO, STAFF, erin));
		} finally {
			conn.disconnect();
			// The uniqueMember value is removed before the entry it points to is deleted, which
			// reverses the order of setup.
			directory.modify("dn: " + ANALYSTS, "changetype: modify", "delete: uniqueMember", "uniqueMember: " + erin);
			directory.delete(erin);
		}
	}

	@Test
	public void groupsThatHoldEachOtherListTheirMembersOnce() throws Exception {
		String one = "cn=one,ou=groups,dc=example,dc=org", two = "cn=two,ou=groups,dc=example,dc=org";
		// One and two name each other as members. The test returns only if nested-group expansion
		// stops at a group it has already visited.
		directory.add("dn: " + one, "objectClass: groupOfUniqueNames", "cn: one", "uniqueMember: " + two, "uniqueMember: uid=bob," + PEOPLE);
		directory.add("dn: " + two, "objectClass: groupOfUniqueNames", "cn: two", "uniqueMember: " + one, "uniqueMember: uid=alice," + PEOPLE);
		DBAction action = new DBAction();
		try {
			// The TreeSet sorts the IDs and drops repeats before the comparison.
			assertEquals(Arrays.asList(201, 202), new ArrayList<Integer>(new TreeSet<Integer>(LDAPUtil.ListGroupMembers(action, Const.UNO, one, null))));
		} finally {
			action.disconnect();
			directory.delete(one);
			directory.delete(two);
		}
	}

	@Test
	public void aRefusedBindAccountOpensNoConnection() throws Exception {
		// Keeps the stored (encrypted) bind password so the finally block can put it back.
		String secret = WebServer.column("SELECT ConfigData FROM Configuration WHERE ConfigCode = 'LDAPBINDPASSWORD'").get(0);
		// The configuration holds the encrypted form, so the wrong password is encrypted the same
		// way.
		WebServer.setOrgParm("LDAPBINDPASSWORD", DBConnectionManager.encryptPassword("wrong"));
		try {
			// Disconnect is reached only if connect succeeded, and then fail() marks the test as
			// failed.
			LDAPUtil.connect(Const.UNO).disconnect();
			fail("bound with a wrong bind password");
		} catch (Exception expected) {
		} finally {
			WebServer.setOrgParm("LDAPBINDPASSWORD", secret);
		}
	}

	@Test
	public void connectionTestResults() throws Exception {
		String port = Integer.toString(directory.getListenPort());
		String secret = DBConnectionManager.encryptPassword("app-secret");
		String bindUser = "cn=app,dc=example,dc=org";
		// Each call varies one input from the working setup. The cases are a wrong bind password,
		// a group DN that does not exist, PEOPLE (an entry that exists but is not a group with
		// members), and port 1 with no listener, which gives the connection failure code.
		assertEquals(LDAPUtil.TEST_SUCCESSFUL, test(port, STAFF, bindUser, secret));
		assertEquals(LDAPUtil.TEST_BIND_FAILED, test(port, STAFF, bindUser, DBConnectionManager.encryptPassword("wrong")));
		assertEquals(LDAPUtil.TEST_GROUP_DOESNTEXIST, test(port, "cn=none,dc=example,dc=org", bindUser, secret));
		assertEquals(LDAPUtil.TEST_GROUP_NOMEMBER, test(port, PEOPLE, bindUser, secret));
		assertEquals(LDAPUtil.TEST_CONNECTION_FALIED, test("1", "", bindUser, secret));
	}

	private static int test(String port, String group, String bindUser, String password) throws Exception {
		// Passes the host, base DN, port, group DN, bind user and encrypted password, then the
		// attribute names uid, givenName, sn and mail used by the directory's person entries.
		return LDAPUtil.testConnection("localhost", "dc=example,dc=org", port, null, group, bindUser, password, "uid",
			"givenName", "sn", "mail", null);
	}

	private static List<Integer> sorted(List<Integer> ids) {
		// Sorts a copy rather than the list it is given, so the check does not depend on the order
		// the directory returns members in.
		List<Integer> copy = new ArrayList<Integer>(ids);
		Collections.sort(copy);
		return copy;
	}
}
