/*
 * Tests the per-organisation version store with a round trip, a type-wide delete and the copy to a
 * new organisation. Rows are built with a fixed object date and time, so reads and copies can be
 * compared with them. Keys are built separately with only organisation, name and status set.
 */
package com.brinorix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.sql.Date;

import org.junit.Test;

import com.brinorix.DatabaseTestCase;
import com.brinorix.data.OrgVersionBean;

/**
 * OrgVersionManager keeps the version of each reference type per organisation: insert, select by
 * (org, name, status), list, update, delete one row, delete all rows of a type, and copy an
 * organisation's rows to a new one.
 */
public class OrgVersionManagerTest extends DatabaseTestCase {

	private final OrgVersionManager manager = new OrgVersionManager();

	/**
	 * Every row gets the same object date and time 60. Only the organisation, name, status and
	 * version vary.
	 */
	private static OrgVersionBean row(Integer org, String name, String status, String version) {
		return new OrgVersionBean(org, name, status, version, Date.valueOf("2014-03-05"), 60);
	}

	/**
	 * Leaves version, date and time unset, showing that select and delete need only organisation,
	 * name and status.
	 */
	private static OrgVersionBean key(Integer org, String name, String status) {
		OrgVersionBean key = new OrgVersionBean();
		key.setIpOrg(org);
		key.setObjectName(name);
		key.setObjectStatus(status);
		return key;
	}

	@Test
	public void roundTrip() throws Exception {
		manager.insertOrgVersion(action, row(501, "ROLE", "L", "001_000"));

		OrgVersionBean read = manager.selectOrgVersion(action, key(501, "ROLE", "L"));
		assertEquals("001_000", read.getObjectVersion());
		assertEquals(Date.valueOf("2014-03-05"), read.getObjectDate());
		assertEquals(Integer.valueOf(60), read.getObjectTime());
		assertEquals(0, read.getEBChangeStat());
		assertEquals(1, manager.selectOrgVersions(action, key(501, "ROLE", "L")).size());

		// Update by key returns 1 and replaces the version. After the delete, the same update
		// returns 0.
		assertEquals(1, manager.updateOrgVersion(action, row(501, "ROLE", "L", "002_000")));
		assertEquals("002_000", manager.selectOrgVersion(action, key(501, "ROLE", "L")).getObjectVersion());

		assertEquals(1, manager.deleteOrgVersion(action, key(501, "ROLE", "L")));
		assertNull(manager.selectOrgVersion(action, key(501, "ROLE", "L")));
		assertEquals(0, manager.selectOrgVersions(action, key(501, "ROLE", "L")).size());
		assertEquals(0, manager.updateOrgVersion(action, row(501, "ROLE", "L", "x")));
		assertEquals(0, manager.deleteOrgVersion(action, key(501, "ROLE", "L")));
	}

	@Test
	public void deletingATypeRemovesEveryStatusOfThatOrganisationOnly() throws Exception {
		// RPTTYPE has two statuses at 502. The OTHER row at 502 and the RPTTYPE row at 503 show
		// that the delete stays within one type and one organisation.
		manager.insertOrgVersion(action, row(502, "RPTTYPE", "L", "001_000"));
		manager.insertOrgVersion(action, row(502, "RPTTYPE", "H", "000_001"));
		manager.insertOrgVersion(action, row(502, "OTHER", "L", "001_000"));
		manager.insertOrgVersion(action, row(503, "RPTTYPE", "L", "001_000"));

		// The two-argument delete ignores status and returns 2, for the L and H rows.
		assertEquals(2, manager.deleteOrgVersion(action, 502, "RPTTYPE"));
		assertNull(manager.selectOrgVersion(action, key(502, "RPTTYPE", "H")));
		assertNotNull(manager.selectOrgVersion(action, key(502, "OTHER", "L")));
		assertNotNull(manager.selectOrgVersion(action, key(503, "RPTTYPE", "L")));
		assertEquals(0, manager.deleteOrgVersion(action, 502, "RPTTYPE"));
	}

	@Test
	public void aNewOrganisationGetsCopiesBarTheListedTypes() throws Exception {
		// ROLE is expected to be copied, while RPTCATEGORY and DEMOG are expected to be skipped.
		manager.insertOrgVersion(action, row(504, "ROLE", "L", "003_000"));
		manager.insertOrgVersion(action, row(504, "RPTCATEGORY", "L", "001_000"));
		manager.insertOrgVersion(action, row(504, "DEMOG", "L", "001_000"));

		// The copy keeps the source's version and object date, and every source row, DEMOG
		// included, stays in place.
		manager.insertCopyForNewOrg(action, 504, 505);
		OrgVersionBean copy = manager.selectOrgVersion(action, key(505, "ROLE", "L"));
		assertEquals("003_000", copy.getObjectVersion());
		assertEquals(Date.valueOf("2014-03-05"), copy.getObjectDate());
		assertNull(manager.selectOrgVersion(action, key(505, "RPTCATEGORY", "L")));
		assertNull(manager.selectOrgVersion(action, key(505, "DEMOG", "L")));
		assertNotNull(manager.selectOrgVersion(action, key(504, "DEMOG", "L")));
	}
}
