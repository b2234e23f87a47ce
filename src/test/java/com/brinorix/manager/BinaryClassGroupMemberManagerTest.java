/*
 * Tests BinaryClassGroupMemberManager, where a member is keyed by group id and member id and can
 * be listed by group or by the parent group's UUID. The UUID lookup only finds members whose group
 * row exists, so the list test inserts group 202 first and leaves 203 without a group row.
 */
package com.brinorix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Timestamp;
import java.util.ArrayList;

import org.junit.Test;

import com.brinorix.DatabaseTestCase;
import com.brinorix.data.BinaryClassGroupBean;
import com.brinorix.data.BinaryClassGroupMemberBean;

/**
 * BinaryClassGroupMemberManager keeps the files of a group: insert, select by (BinaryId,
 * BinaryMemberId), lists by group or by the group's UUID, update and delete.
 */
public class BinaryClassGroupMemberManagerTest extends DatabaseTestCase {

	private final BinaryClassGroupMemberManager manager = new BinaryClassGroupMemberManager();

	/**
	 * Fixed size 2048 and document id 77 let the read-back check that the numeric columns are
	 * kept.
	 */
	private static BinaryClassGroupMemberBean member(Integer group, Integer id, String fileName) {
		return new BinaryClassGroupMemberBean(group, id, "m-" + id, "JAR", fileName, 2048, "application/java-archive", 77);
	}

	@Test
	public void roundTrip() throws Exception {
		manager.insertBinaryClassGroupMember(action, member(201, 211, "a.jar"));

		BinaryClassGroupMemberBean read = manager.selectBinaryClassGroupMember(action, member(201, 211, null));
		assertEquals("m-211", read.getBinaryMemberUUID());
		assertEquals("a.jar", read.getFileName());
		assertEquals(Integer.valueOf(2048), read.getFileSize());
		assertEquals(Integer.valueOf(77), read.getDocumentId());
		assertEquals(0, read.getEBChangeStat());

		assertEquals(1, manager.updateBinaryClassGroupMember(action, member(201, 211, "b.jar")));
		assertEquals("b.jar", manager.selectBinaryClassGroupMember(action, member(201, 211, null)).getFileName());

		assertEquals(1, manager.deleteBinaryClassGroupMember(action, member(201, 211, null)));
		assertNull(manager.selectBinaryClassGroupMember(action, member(201, 211, null)));
		// Once the row is gone, update and delete both report 0.
		assertEquals(0, manager.updateBinaryClassGroupMember(action, member(201, 211, "c.jar")));
		assertEquals(0, manager.deleteBinaryClassGroupMember(action, member(201, 211, null)));
	}

	@Test
	public void listsByGroupByMemberAndByGroupUuid() throws Exception {
		new BinaryClassGroupManager().insertBinaryClassGroup(action, new BinaryClassGroupBean(202, "g-202", "G", null,
				"JAR", "OPEN", "ORG", 1, 1, 1, new Timestamp(0)));
		manager.insertBinaryClassGroupMember(action, member(202, 221, "a.jar"));
		manager.insertBinaryClassGroupMember(action, member(202, 222, "b.jar"));
		// Member 231 belongs to group 203, which has no group row, so it appears in no 202 list
		// and not under g-203.
		manager.insertBinaryClassGroupMember(action, member(203, 231, "c.jar"));

		// a null member id lists the whole group, a set one only that member
		assertEquals(2, manager.selectBinaryClassGroupMembers(action, member(202, null, null)).size());
		ArrayList<BinaryClassGroupMemberBean> one = manager.selectBinaryClassGroupMembers(action, member(202, 222, null));
		assertEquals(1, one.size());
		assertEquals("b.jar", one.get(0).getFileName());

		// by UUID only members of a group that exists
		assertEquals(2, manager.selectBinaryClassGroupMembers(action, "g-202").size());
		assertEquals(0, manager.selectBinaryClassGroupMembers(action, "g-203").size());
		// A group id with no members gives an empty list.
		assertEquals(0, manager.selectBinaryClassGroupMembers(action, member(299, null, null)).size());
	}
}
