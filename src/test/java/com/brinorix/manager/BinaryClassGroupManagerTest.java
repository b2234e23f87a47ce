/*
 * Tests BinaryClassGroupManager by round-tripping groups built by one helper and by checking the
 * results for an id that was never inserted. Lookups pass a bean with only the id set, so rows are
 * found by BinaryId alone.
 */
package com.brinorix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Timestamp;
import java.util.ArrayList;

import org.junit.Test;

import com.brinorix.DatabaseTestCase;
import com.brinorix.data.BinaryClassGroupBean;

/**
 * BinaryClassGroupManager keeps groups of uploaded files: insert, select by BinaryId, list, update
 * and delete. Each test works in its own DBAction, rolled back at the end.
 */
public class BinaryClassGroupManagerTest extends DatabaseTestCase {

	private final BinaryClassGroupManager manager = new BinaryClassGroupManager();

	/**
	 * Every field except id, name and status is fixed, so the read-back can check the UUID, last
	 * modifier 5 and creation time.
	 */
	private static BinaryClassGroupBean group(Integer id, String name, String status) {
		return new BinaryClassGroupBean(id, "uuid-" + id, name, "desc", "JAR", status, "ORG", 3, 4, 5,
				Timestamp.valueOf("2014-03-05 10:11:12"));
	}

	@Test
	public void roundTrip() throws Exception {
		manager.insertBinaryClassGroup(action, group(101, "Drivers", "OPEN"));
		manager.insertBinaryClassGroup(action, group(102, "Other", "OPEN"));

		BinaryClassGroupBean read = manager.selectBinaryClassGroup(action, group(101, null, null));
		assertEquals("uuid-101", read.getBinaryUUID());
		assertEquals("Drivers", read.getBinaryGroupName());
		assertEquals("OPEN", read.getBinaryGroupStatus());
		assertEquals(Integer.valueOf(5), read.getIpLastModifier());
		assertEquals(Timestamp.valueOf("2014-03-05 10:11:12"), read.getCreationTimestamp());
		assertEquals(0, read.getEBChangeStat());

		// A null filter lists every group, while a bean with an id lists only that group.
		assertEquals(2, manager.selectBinaryClassGroups(action, null).size());
		ArrayList<BinaryClassGroupBean> one = manager.selectBinaryClassGroups(action, group(102, null, null));
		assertEquals(1, one.size());
		assertEquals("Other", one.get(0).getBinaryGroupName());

		// The update rewrites name and status in place and reports one row.
		assertEquals(1, manager.updateBinaryClassGroup(action, group(101, "Renamed", "CLOSED")));
		read = manager.selectBinaryClassGroup(action, group(101, null, null));
		assertEquals("Renamed", read.getBinaryGroupName());
		assertEquals("CLOSED", read.getBinaryGroupStatus());

		assertEquals(1, manager.deleteBinaryClassGroup(action, group(101, null, null)));
		assertNull(manager.selectBinaryClassGroup(action, group(101, null, null)));
	}

	@Test
	public void aMissingGroupIsNullAnEmptyListAndNoRowChanged() throws Exception {
		// An unknown id gives null from the single select, an empty list, and 0 rows from update
		// and delete.
		assertNull(manager.selectBinaryClassGroup(action, group(199, null, null)));
		assertEquals(0, manager.selectBinaryClassGroups(action, group(199, null, null)).size());
		assertEquals(0, manager.updateBinaryClassGroup(action, group(199, "x", "OPEN")));
		assertEquals(0, manager.deleteBinaryClassGroup(action, group(199, null, null)));
	}
}
