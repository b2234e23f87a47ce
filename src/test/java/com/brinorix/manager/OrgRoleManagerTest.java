/*
 * Tests the organisation-role store. Role lists only include roles with an English description
 * under the organisation's live ROLE version, so tests call describe to seed OrgVersion and
 * OrgReferenceCodeDesc. The copy test calls it only after the copy, for the new organisation.
 * Beans leave the three description fields null and carry an owner organisation, which the
 * two-argument default-role lookup filters on.
 */
package com.brinorix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.brinorix.DatabaseTestCase;
import com.brinorix.data.OrgRoleBean;

/**
 * OrgRoleManager keeps the roles of an organisation: insert, the described list (live ROLE
 * descriptions in English), update of the flags, delete, the default and guest roles, and the copy
 * to a new organisation.
 */
public class OrgRoleManagerTest extends DatabaseTestCase {

	private final OrgRoleManager manager = new OrgRoleManager();

	/**
	 * Runs a seed statement through doInsert on the shared database action.
	 */
	private void sql(String sql) throws Exception {
		action.setStmtString(sql);
		action.doInsert();
	}

	/** The live ROLE version 2 of org, with English descriptions of the given codes (code, description pairs). */
	private void describe(int org, String... codeAndDesc) throws Exception {
		// Values are pasted into the SQL text, so codes and descriptions passed in must be plain
		// words without quotes.
		sql("INSERT INTO OrgVersion (IpOrg, ObjectName, ObjectStatus, ObjectVersion) VALUES (" + org + ", 'ROLE', 'L', '2')");
		// Steps by two through the varargs: entry i is a code and i + 1 is its description, so an
		// odd count would read past the end.
		for (int i = 0; i < codeAndDesc.length; i += 2) {
			sql("INSERT INTO OrgReferenceCodeDesc (IpOrg, RefTypeCode, RefVersion, RefCode, LanguageCode, ShortDescription)"
					+ " VALUES (" + org + ", 'ROLE', '2', '" + codeAndDesc[i] + "', 'EN', '" + codeAndDesc[i + 1] + "')");
		}
	}

	/**
	 * The three positional fields after the flags stay null, and the last argument is the owner
	 * organisation.
	 */
	private static OrgRoleBean role(Integer org, String code, boolean mandatory, boolean deflt, boolean guest, Integer owner) {
		return new OrgRoleBean(org, code, mandatory, deflt, guest, null, null, null, owner);
	}

	private static List<String> codes(List<OrgRoleBean> roles) {
		List<String> codes = new ArrayList<String>();
		for (OrgRoleBean each : roles) codes.add(each.getIpOrg() + "/" + each.getRoleCode());
		return codes;
	}

	@Test
	public void roundTrip() throws Exception {
		describe(1001, "ADMIN", "Administrator");
		// ADMIN is listed only because it has a live English description under version 2.
		manager.insertOrgRole(action, role(1001, "ADMIN", true, false, false, 1001));

		ArrayList<OrgRoleBean> roles = manager.selectOrgRoles(action, 1001);
		assertEquals(1, roles.size());
		assertEquals(Boolean.TRUE, roles.get(0).getMandatoryFlag());
		assertEquals(Boolean.FALSE, roles.get(0).getDefaultFlag());
		assertEquals(Integer.valueOf(1001), roles.get(0).getIpOwner());
		assertEquals(0, roles.get(0).getEBChangeStat());

		// The update's result is not checked; re-reading the list shows that all three flags were
		// rewritten.
		manager.updateOrgRole(action, role(1001, "ADMIN", false, true, true, 1001));
		OrgRoleBean read = manager.selectOrgRoles(action, 1001).get(0);
		assertEquals(Boolean.FALSE, read.getMandatoryFlag());
		assertEquals(Boolean.TRUE, read.getDefaultFlag());
		assertEquals(Boolean.TRUE, read.getGuestFlag());

		// Delete matches by organisation and role code. The false flags and null owner passed here
		// differ from the stored row and still match.
		assertEquals(1, manager.deleteOrgRole(action, role(1001, "ADMIN", false, false, false, null)));
		assertEquals(0, manager.selectOrgRoles(action, 1001).size());
		assertEquals(0, manager.deleteOrgRole(action, role(1001, "ADMIN", false, false, false, null)));
	}

	@Test
	public void rolesNeedALiveEnglishDescriptionAndSortByIt() throws Exception {
		// ZED is described as Analyst and ALPHA as Manager, so sorting by description puts ZED
		// first, the opposite of code order.
		describe(1002, "ZED", "Analyst", "ALPHA", "Manager");
		// OLD is described only under version 1, FRONLY only in French, and NODESC has no row at
		// all, so all three must be left out.
		sql("INSERT INTO OrgReferenceCodeDesc (IpOrg, RefTypeCode, RefVersion, RefCode, LanguageCode, ShortDescription)"
				+ " VALUES (1002, 'ROLE', '1', 'OLD', 'EN', 'Old'), (1002, 'ROLE', '2', 'FRONLY', 'FR', 'Seul')");
		describe(1003, "ALPHA", "Boss");
		for (String code : new String[] {"ZED", "ALPHA", "OLD", "FRONLY", "NODESC"}) {
			manager.insertOrgRole(action, role(1002, code, false, false, false, 1002));
		}
		manager.insertOrgRole(action, role(1003, "ALPHA", false, false, false, 1003));

		assertEquals(List.of("1002/ZED", "1002/ALPHA"), codes(manager.selectOrgRoles(action, 1002)));
		// no organisation: every organisation's roles
		assertEquals(List.of("1002/ZED", "1003/ALPHA", "1002/ALPHA"), codes(manager.selectOrgRoles(action, null)));
		// An organisation with no roles gives an empty list.
		assertEquals(0, manager.selectOrgRoles(action, 1099).size());
	}

	@Test
	public void defaultAndGuestRoles() throws Exception {
		describe(1004, "USER", "User", "VISITOR", "Visitor", "ADMIN", "Admin");
		manager.insertOrgRole(action, role(1004, "ADMIN", true, false, false, 1004));
		manager.insertOrgRole(action, role(1004, "USER", false, true, false, 1004));
		// SHARED is a default role owned by organisation 1, not by 1004 itself.
		manager.insertOrgRole(action, role(1004, "SHARED", false, true, false, 1));
		manager.insertOrgRole(action, role(1004, "VISITOR", false, false, true, 1004));

		// Without an owner the lookup is expected to return USER, the default owned by 1004, and
		// not SHARED. With an owner it gives SHARED for 1 and null for 2, where no default exists.
		assertEquals("USER", manager.selectDefaultOrgRole(action, 1004));
		assertEquals("SHARED", manager.selectDefaultOrgRole(action, 1004, 1));
		assertNull(manager.selectDefaultOrgRole(action, 1004, 2));
		assertNull(manager.selectDefaultOrgRole(action, 1098));

		// Returns the bean of the role with the guest flag set. An organisation with no roles
		// gives null.
		assertEquals("VISITOR", manager.selectGuestRole(action, 1004).getRoleCode());
		assertNull(manager.selectGuestRole(action, 1098));
	}

	@Test
	public void aNewOrganisationGetsCopiesWithTheirOwners() throws Exception {
		manager.insertOrgRole(action, role(1005, "USER", false, true, false, 1005));
		manager.insertOrgRole(action, role(1005, "ADMIN", true, false, false, 1005));

		// Describe runs only after the copy and for 1006, because the list needs 1006's own live
		// descriptions.
		manager.insertCopyForNewOrg(action, 1005, 1006);
		describe(1006, "USER", "User", "ADMIN", "Admin");
		// Admin sorts before User by description.
		assertEquals(List.of("1006/ADMIN", "1006/USER"), codes(manager.selectOrgRoles(action, 1006)));
		// the owner stays the source organisation
		assertNull(manager.selectDefaultOrgRole(action, 1006));
		assertEquals("USER", manager.selectDefaultOrgRole(action, 1006, 1005));
	}
}
