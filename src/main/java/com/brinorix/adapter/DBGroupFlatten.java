/*
 * Reads every member row once and groups the rows by AccessGroupId. For each group it then walks
 * the nested groups to collect people, and writes one AccessGroupFlat row per group and person.
 * The delete runs before any insert, so once the caller commits, the table holds only the result
 * of this run.
 */
package com.brinorix.adapter;

import com.brinorix.interfaces.GroupFlatten;
import com.brinorix.ip.data.AccessGroupMemberBean;
import com.brinorix.ip.manager.AccessGroupFlatManager;
import com.brinorix.ip.manager.AccessGroupMemberManager;
import com.brinorix.util.DBAction;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Flattens the access groups kept in the database: each group resolves to its PERSON members and
 * to the people of every group nested in it, at any depth. A group that contains itself, directly
 * or through others, is followed once. AccessGroupFlat is emptied and written again with one row
 * per group and person. Nothing is committed here: the caller owns the DBAction's transaction.
 */
public class DBGroupFlatten implements GroupFlatten {

	private static final Logger log = Logger.getLogger(DBGroupFlatten.class);

	public void flattenAll(DBAction action) throws Exception {
		// LinkedHashMap keeps groups in the order their first member row came back, which is the
		// order the rows are written. A group with no member rows is not a key and gets no rows.
		Map<Integer, ArrayList<AccessGroupMemberBean>> groups = new LinkedHashMap<Integer, ArrayList<AccessGroupMemberBean>>();
		for (AccessGroupMemberBean member : new AccessGroupMemberManager().selectAccessGroupMembers(action)) {
			ArrayList<AccessGroupMemberBean> members = groups.get(member.getAccessGroupId());
			if (members == null) {
				members = new ArrayList<AccessGroupMemberBean>();
				groups.put(member.getAccessGroupId(), members);
			}
			members.add(member);
		}

		AccessGroupFlatManager flatManager = new AccessGroupFlatManager();
		flatManager.deleteAccessGroupFlats(action);
		int rows = 0;
		for (Integer groupId : groups.keySet()) {
			for (Integer ipPerson : people(groups, groupId)) {
				flatManager.insertAccessGroupFlat(action, groupId, ipPerson);
				rows++;
			}
		}
		log.info("Flattened " + groups.size() + " access groups into " + rows + " rows");
	}

	/**
	 * The people of a group and of the groups nested in it.
	 */
	private static Set<Integer> people(Map<Integer, ArrayList<AccessGroupMemberBean>> groups, Integer groupId) {
		// The TreeSet drops a person reached through more than one path and yields ids in
		// ascending order. Example: group 1 holds person 10 and group 2, and group 2 holds person
		// 11 and group 1. Visiting 1 adds 10 and pushes 2; visiting 2 adds 11 and pushes 1; 1 is
		// then skipped as seen, giving {10, 11}.
		Set<Integer> people = new TreeSet<Integer>();
		Set<Integer> seen = new HashSet<Integer>();
		Deque<Integer> toVisit = new ArrayDeque<Integer>();
		toVisit.push(groupId);
		while (!toVisit.isEmpty()) {
			Integer id = toVisit.pop();
			// A nested id with no member rows is skipped; member types other than PERSON and GROUP
			// are ignored below.
			if (!seen.add(id) || !groups.containsKey(id)) {
				continue;
			}
			for (AccessGroupMemberBean member : groups.get(id)) {
				if (AccessGroupMemberBean.PERSON.equals(member.getMemberTypeCode())) {
					people.add(member.getMemberId());
				} else if (AccessGroupMemberBean.GROUP.equals(member.getMemberTypeCode())) {
					toVisit.push(member.getMemberId());
				}
			}
		}
		return people;
	}
}
