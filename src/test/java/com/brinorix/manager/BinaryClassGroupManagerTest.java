package com.brinorix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Timestamp;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brinorix.TestDatabase;
import com.brinorix.data.BinaryClassGroupBean;
import com.brinorix.util.DBAction;

/**
 * BinaryClassGroupManager keeps groups of uploaded files: insert, select by BinaryId, list, update
 * and delete. Each test works in its own DBAction, rolled back at the end.
 */
public class BinaryClassGroupManagerTest {

	private final BinaryClassGroupManager manager = new BinaryClassGroupManager();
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

	private static BinaryClassGroupBean group(Integer id, String name, String status) {
		return new BinaryClassGroupBean(id, "uuid-" + id, name, "desc", "JAR", status, "ORG", 3, 4, 5,
				Timestamp.valueOf("2014-03-05 10:11:12"));
	}

	@Test
	public void roundTrip() throws Exception {
		manager.insertBinaryClassGroup(dba, group(101, "Drivers", "OPEN"));
		manager.insertBinaryClassGroup(dba, group(102, "Other", "OPEN"));

		BinaryClassGroupBean read = manager.selectBinaryClassGroup(dba, group(101, null, null));
		assertEquals("uuid-101", read.getBinaryUUID());
		assertEquals("Drivers", read.getBinaryGroupName());
		assertEquals("OPEN", read.getBinaryGroupStatus());
		assertEquals(Integer.valueOf(5), read.getIpLastModifier());
		assertEquals(Timestamp.valueOf("2014-03-05 10:11:12"), read.getCreationTimestamp());
		assertEquals(0, read.getEBChangeStat());

		assertEquals(2, manager.selectBinaryClassGroups(dba, null).size());
		ArrayList<BinaryClassGroupBean> one = manager.selectBinaryClassGroups(dba, group(102, null, null));
		assertEquals(1, one.size());
		assertEquals("Other", one.get(0).getBinaryGroupName());

		assertEquals(1, manager.updateBinaryClassGroup(dba, group(101, "Renamed", "CLOSED")));
		read = manager.selectBinaryClassGroup(dba, group(101, null, null));
		assertEquals("Renamed", read.getBinaryGroupName());
		assertEquals("CLOSED", read.getBinaryGroupStatus());

		assertEquals(1, manager.deleteBinaryClassGroup(dba, group(101, null, null)));
		assertNull(manager.selectBinaryClassGroup(dba, group(101, null, null)));
	}

	@Test
	public void aMissingGroupIsNullAnEmptyListAndNoRowChanged() throws Exception {
		assertNull(manager.selectBinaryClassGroup(dba, group(199, null, null)));
		assertEquals(0, manager.selectBinaryClassGroups(dba, group(199, null, null)).size());
		assertEquals(0, manager.updateBinaryClassGroup(dba, group(199, "x", "OPEN")));
		assertEquals(0, manager.deleteBinaryClassGroup(dba, group(199, null, null)));
	}
}
