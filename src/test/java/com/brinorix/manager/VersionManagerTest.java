/*
 * Exercises VersionManager through the inherited action with two rows that share an object name
 * but differ in status. Every step therefore also checks that the status is part of the key, so
 * updating or deleting one row leaves the other as it was. Rows are inserted, then read singly and
 * as a list, updated and deleted. Once a key is deleted, select gives null, the list is empty, and
 * update and delete report 0 rows, with no exception.
 */
package com.brinorix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Date;
import java.util.ArrayList;

import org.junit.Test;

import com.brinorix.DatabaseTestCase;
import com.brinorix.data.VersionBean;

/**
 * VersionManager keeps the system-wide version of each reference type: insert, select by (name,
 * status), list, update and delete.
 */
public class VersionManagerTest extends DatabaseTestCase {

	private final VersionManager manager = new VersionManager();

	/**
	 * A lookup bean that carries only the (name, status) pair that select, list and delete match
	 * on.
	 */
	private static VersionBean key(String name, String status) {
		VersionBean key = new VersionBean();
		key.setObjectName(name);
		key.setObjectStatus(status);
		return key;
	}

	@Test
	public void roundTrip() throws Exception {
		manager.insertVersion(action, new VersionBean("VTYPE", "L", "001_000", Date.valueOf("2014-03-05"), 3600));
		manager.insertVersion(action, new VersionBean("VTYPE", "H", "000_009", Date.valueOf("2013-01-01"), 0));

		VersionBean read = manager.selectVersion(action, key("VTYPE", "L"));
		assertEquals("001_000", read.getObjectVersion());
		assertEquals(Date.valueOf("2014-03-05"), read.getObjectDate());
		assertEquals(Integer.valueOf(3600), read.getObjectTime());
		assertEquals(0, read.getEBChangeStat());
		ArrayList<?> list = manager.selectVersions(action, key("VTYPE", "H"));
		assertEquals(1, list.size());
		assertEquals("000_009", ((VersionBean) list.get(0)).getObjectVersion());

		assertEquals(1, manager.updateVersion(action, new VersionBean("VTYPE", "L", "002_000", Date.valueOf("2014-04-01"), 7)));
		assertEquals("002_000", manager.selectVersion(action, key("VTYPE", "L")).getObjectVersion());

		assertEquals(1, manager.deleteVersion(action, key("VTYPE", "L")));
		assertNull(manager.selectVersion(action, key("VTYPE", "L")));
		assertEquals("000_009", manager.selectVersion(action, key("VTYPE", "H")).getObjectVersion());
		assertEquals(0, manager.selectVersions(action, key("VTYPE", "L")).size());
		assertEquals(0, manager.updateVersion(action, new VersionBean("VTYPE", "L", "x", null, 0)));
		assertEquals(0, manager.deleteVersion(action, key("VTYPE", "L")));
	}
}
