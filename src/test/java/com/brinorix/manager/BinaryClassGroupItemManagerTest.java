/*
 * Tests BinaryClassGroupItemManager on items keyed by group id, member id and item id, and on
 * selectAllBinaryClassGroupItems, which collects open items of open groups under the group's UUID.
 * The group helper writes the parent group and one member through the other two managers, because
 * the grouped query depends on group status, UUID and owner. roundTrip needs none of that and
 * works on item rows alone.
 */
package com.brinorix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.brinorix.DatabaseTestCase;
import com.brinorix.data.BinaryClassGroupBean;
import com.brinorix.data.BinaryClassGroupItemBean;
import com.brinorix.data.BinaryClassGroupMemberBean;

/**
 * BinaryClassGroupItemManager keeps the classes found in a group's files: insert, select by the
 * three-part key, update, delete, and the open items of open groups by group UUID and owner.
 */
public class BinaryClassGroupItemManagerTest extends DatabaseTestCase {

	private final BinaryClassGroupItemManager manager = new BinaryClassGroupItemManager();

	/**
	 * UUID and class name are derived from the id, so id 2 gives i-2 and com.x.C2; key lookups
	 * pass a null status because only the three key fields are used.
	 */
	private static BinaryClassGroupItemBean item(Integer group, Integer member, Integer id, String status) {
		return new BinaryClassGroupItemBean(group, member, id, "i-" + id, status, "CLASS", "com.x.C" + id, "com.x.Plugin");
	}

	/** A group with one member file, owned by ipOwner. */
	private void group(Integer id, Integer member, String status, Integer ipOwner) throws Exception {
		// The UUID is g- plus the id, which becomes the key of the grouped result; the owner goes
		// in as the eighth argument.
		new BinaryClassGroupManager().insertBinaryClassGroup(action, new BinaryClassGroupBean(id, "g-" + id, "G", null,
				"JAR", status, "ORG", ipOwner, 1, 1, new Timestamp(0)));
		new BinaryClassGroupMemberManager().insertBinaryClassGroupMember(action, new BinaryClassGroupMemberBean(id, member,
				"m-" + member, "JAR", "f.jar", 1, "application/java-archive", 0));
	}

	@Test
	public void roundTrip() throws Exception {
		manager.insertBinaryClassGroupItem(action, item(301, 311, 1, "OPEN"));

		BinaryClassGroupItemBean read = manager.selectBinaryClassGroupItem(action, item(301, 311, 1, null));
		assertEquals("i-1", read.getMemberItemUUID());
		assertEquals("OPEN", read.getMemberItemStatus());
		assertEquals("com.x.C1", read.getItemClassName());
		assertEquals("com.x.Plugin", read.getItemInterfaceName());
		// A freshly inserted row reads back with change stat 0.
		assertEquals(0, read.getEBChangeStat());
		assertEquals(1, manager.selectBinaryClassGroupItems(action, item(301, 311, 1, null)).size());

		assertEquals(1, manager.updateBinaryClassGroupItem(action, item(301, 311, 1, "CLOSED")));
		assertEquals("CLOSED", manager.selectBinaryClassGroupItem(action, item(301, 311, 1, null)).getMemberItemStatus());

		assertEquals(1, manager.deleteBinaryClassGroupItem(action, item(301, 311, 1, null)));
		assertNull(manager.selectBinaryClassGroupItem(action, item(301, 311, 1, null)));
		assertEquals(0, manager.selectBinaryClassGroupItems(action, item(301, 311, 1, null)).size());
		// After the delete, update and delete both report 0 rows rather than failing.
		assertEquals(0, manager.updateBinaryClassGroupItem(action, item(301, 311, 1, "OPEN")));
		assertEquals(0, manager.deleteBinaryClassGroupItem(action, item(301, 311, 1, null)));
	}

	@Test
	public void openItemsOfOpenGroupsByUuidAndOwner() throws Exception {
		group(321, 3211, "OPEN", 3);
		group(322, 3221, "CLOSED", 3);
		group(323, 3231, "OPEN", 7);
		manager.insertBinaryClassGroupItem(action, item(321, 3211, 1, "OPEN"));
		manager.insertBinaryClassGroupItem(action, item(321, 3211, 2, "OPEN"));
		manager.insertBinaryClassGroupItem(action, item(321, 3211, 3, "CLOSED"));
		manager.insertBinaryClassGroupItem(action, item(322, 3221, 1, "OPEN"));
		manager.insertBinaryClassGroupItem(action, item(323, 3231, 1, "OPEN"));

		// With a null owner list every owner counts: 321 keeps items 1 and 2 because 3 is CLOSED,
		// 322 drops out as a CLOSED group, and 323 keeps its one item.
		Map<String, List<BinaryClassGroupItemBean>> all = manager.selectAllBinaryClassGroupItems(action, null);
		assertEquals(2, all.size());
		assertEquals(2, all.get("g-321").size());
		assertEquals(1, all.get("g-323").size());

		// An empty owner list behaves like null rather than like a filter that matches nothing.
		assertEquals(all.keySet(), manager.selectAllBinaryClassGroupItems(action, Collections.<Integer>emptyList()).keySet());
		// Of owners 3 and 9, only 3 owns an open group, 321, and 9 owns nothing.
		Map<String, List<BinaryClassGroupItemBean>> owned = manager.selectAllBinaryClassGroupItems(action, Arrays.asList(3, 9));
		assertEquals(Collections.singleton("g-321"), owned.keySet());
		assertEquals(0, manager.selectAllBinaryClassGroupItems(action, Arrays.asList(9)).size());
	}
}
