package com.brinorix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.sql.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brinorix.TestDatabase;
import com.brinorix.data.OrgVersionBean;
import com.brinorix.util.DBAction;

/**
 * OrgVersionManager keeps the version of each reference type per organisation: insert, select by
 * (org, name, status), list, update, delete one row, delete all rows of a type, and copy an
 * organisation's rows to a new one.
 */
public class OrgVersionManagerTest {

	private final OrgVersionManager manager = new OrgVersionManager();
	private DBAction dba;

	@BeforeClass
	public static void database() throws Exception {
		TestDatabase.start();
	}

	@Before
	public void open() throws Exception {
		dba = new DBAction();
	}

	@After
	public void close() throws Exception {
		dba.disconnect();
	}

	private static OrgVersionBean row(Integer org, String name, String status, String version) {
		return new OrgVersionBean(org, name, status, version, Date.valueOf("2014-03-05"), 60);
	}

	private static OrgVersionBean key(Integer org, String name, String status) {
		OrgVersionBean key = new OrgVersionBean();
		key.setIpOrg(org);
		key.setObjectName(name);
		key.setObjectStatus(status);
		return key;
	}

	@Test
	public void roundTrip() throws Exception {
		manager.insertOrgVersion(dba, row(501, "ROLE", "L", "001_000"));

		OrgVersionBean read = manager.selectOrgVersion(dba, key(501, "ROLE", "L"));
		assertEquals("001_000", read.getObjectVersion());
		assertEquals(Date.valueOf("2014-03-05"), read.getObjectDate());
		assertEquals(Integer.valueOf(60), read.getObjectTime());
		assertEquals(0, read.getEBChangeStat());
		assertEquals(1, manager.selectOrgVersions(dba, key(501, "ROLE", "L")).size());

		assertEquals(1, manager.updateOrgVersion(dba, row(501, "ROLE", "L", "002_000")));
		assertEquals("002_000", manager.selectOrgVersion(dba, key(501, "ROLE", "L")).getObjectVersion());

		assertEquals(1, manager.deleteOrgVersion(dba, key(501, "ROLE", "L")));
		assertNull(manager.selectOrgVersion(dba, key(501, "ROLE", "L")));
		assertEquals(0, manager.selectOrgVersions(dba, key(501, "ROLE", "L")).size());
		assertEquals(0, manager.updateOrgVersion(dba, row(501, "ROLE", "L", "x")));
		assertEquals(0, manager.deleteOrgVersion(dba, key(501, "ROLE", "L")));
	}

	@Test
	public void deletingATypeRemovesEveryStatusOfThatOrganisationOnly() throws Exception {
		manager.insertOrgVersion(dba, row(502, "RPTTYPE", "L", "001_000"));
		manager.insertOrgVersion(dba, row(502, "RPTTYPE", "H", "000_001"));
		manager.insertOrgVersion(dba, row(502, "OTHER", "L", "001_000"));
		manager.insertOrgVersion(dba, row(503, "RPTTYPE", "L", "001_000"));

		assertEquals(2, manager.deleteOrgVersion(dba, 502, "RPTTYPE"));
		assertNull(manager.selectOrgVersion(dba, key(502, "RPTTYPE", "H")));
		assertNotNull(manager.selectOrgVersion(dba, key(502, "OTHER", "L")));
		assertNotNull(manager.selectOrgVersion(dba, key(503, "RPTTYPE", "L")));
		assertEquals(0, manager.deleteOrgVersion(dba, 502, "RPTTYPE"));
	}

	@Test
	public void aNewOrganisationGetsCopiesBarTheListedTypes() throws Exception {
		manager.insertOrgVersion(dba, row(504, "ROLE", "L", "003_000"));
		manager.insertOrgVersion(dba, row(504, "RPTCATEGORY", "L", "001_000"));
		manager.insertOrgVersion(dba, row(504, "DEMOG", "L", "001_000"));

		manager.insertCopyForNewOrg(dba, 504, 505);
		OrgVersionBean copy = manager.selectOrgVersion(dba, key(505, "ROLE", "L"));
		assertEquals("003_000", copy.getObjectVersion());
		assertEquals(Date.valueOf("2014-03-05"), copy.getObjectDate());
		assertNull(manager.selectOrgVersion(dba, key(505, "RPTCATEGORY", "L")));
		assertNull(manager.selectOrgVersion(dba, key(505, "DEMOG", "L")));
		assertNotNull(manager.selectOrgVersion(dba, key(504, "DEMOG", "L")));
	}
}
