/*
 * Exercises AccessLevelManager against people and groups that data() inserts into Person,
 * AccessGroup and AccessGroupFlat, plus grants stored through insertAccessLevel. Each test stores
 * AccessLevelBean rows with grant, reads them back through the manager's selects, checks and maps,
 * and compares entity ids as sorted sets, so the order of returned rows never matters. Every
 * statement runs through the inherited action field, so the fixture rows are visible to the test
 * that follows. The last bean argument is a person id when the subject code is PERSON and a group
 * id when it is GROUP.
 */
package com.brinorix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

import com.brinorix.DatabaseTestCase;
import com.brinorix.data.AccessLevelBean;
import com.brinorix.mi.models.AccessLevelModel;

/**
 * AccessLevelManager on the shipped schema: grants on entities to a person (PERSON, AccessGroupId
 * holds the IpPerson) or to a group (GROUP, reaching the people AccessGroupFlat lists for it).
 * Each test works in its own DBAction, rolled back afterwards.
 */
public class AccessLevelManagerTest extends DatabaseTestCase {

	/**
	 * Two entity type codes; several asserts check that a grant stored under one type never
	 * appears in a query for the other.
	 */
	private static final String REPORT = "PRIVATEREPORT";
	private static final String STORYBOARD = "PRIVATESTORYBOARD";

	/**
	 * One manager serves each test, and every call is handed the shared action.
	 */
	private final AccessLevelManager manager = new AccessLevelManager();

	@Before
	public void data() throws Exception {
		// Person 801 is in groups 901 and 902; group 903 holds only 802; group 801 has no members.
		sql("INSERT INTO Person (IpPerson, FullName) VALUES (801, 'Pat Person')");
		// Groups 901 and 902 get AccessGroup rows whose ShortDescription the model test reads back
		// as the group name; 903 appears only in AccessGroupFlat, and people 802 and 803 have no
		// Person row.
		sql("INSERT INTO AccessGroup (AccessGroupId, ShortDescription) VALUES (901, 'Sales Team')");
		sql("INSERT INTO AccessGroup (AccessGroupId, ShortDescription) VALUES (902, 'HR Team')");
		sql("INSERT INTO AccessGroupFlat (AccessGroupId, IpPerson) VALUES (901, 801)");
		sql("INSERT INTO AccessGroupFlat (AccessGroupId, IpPerson) VALUES (901, 803)");
		sql("INSERT INTO AccessGroupFlat (AccessGroupId, IpPerson) VALUES (902, 801)");
		sql("INSERT INTO AccessGroupFlat (AccessGroupId, IpPerson) VALUES (903, 802)");
	}

	/**
	 * Sets the statement text on the shared action and runs it as an update; fixture rows and
	 * content and view rows all go through here.
	 */
	private void sql(String sql) throws Exception {
		action.setStmtString(sql);
		action.doUpdate();
	}

	/**
	 * Bean arguments are (entity id, entity type, level, subject code, person or group id).
	 */
	private void grant(int entityId, String type, String level, String subject, int groupId) throws Exception {
		manager.insertAccessLevel(action, new AccessLevelBean(entityId, type, level, subject, groupId));
	}

	/**
	 * Reduces beans to their sorted, distinct entity ids, so several grants on one entity count
	 * once; the seven beans for person 801 collapse to {5010, 5011, 5014, 5018}.
	 */
	private static TreeSet<Integer> entityIds(Collection<AccessLevelBean> beans) {
		TreeSet<Integer> ids = new TreeSet<Integer>();
		for (AccessLevelBean bean : beans) {
			ids.add(bean.getEntityId());
		}
		return ids;
	}

	@Test
	public void insertSelectUpdateDelete() throws Exception {
		grant(5001, REPORT, "READ", "PERSON", 801);

		// The probe sets only entity id and person id; type, level and subject come back from the
		// stored row.
		AccessLevelBean found = manager.selectAccessLevel(action, new AccessLevelBean(5001, null, null, null, 801));
		assertEquals(REPORT, found.getEntityTypeCode());
		assertEquals("READ", found.getAccessLevelCode());
		assertEquals("PERSON", found.getAccessSubjectCode());
		// Another person id, or a null id, finds no row and gives null rather than an exception.
		assertNull(manager.selectAccessLevel(action, new AccessLevelBean(5001, null, null, null, 802)));
		assertNull(manager.selectAccessLevel(action, new AccessLevelBean(5001, null, null, null, null)));
		assertEquals(1, manager.selectAccessLevels(action, 5001, REPORT).size());
		// The same entity id under another type counts zero, so the type is part of the match.
		assertEquals(0, manager.selectAccessLevels(action, 5001, STORYBOARD).size());

		assertEquals(1, manager.updateAccessLevel(action, new AccessLevelBean(5001, REPORT, "UPDATE", "PERSON", 801)));
		// The update also matches the subject code, so GROUP against a PERSON row changes nothing
		// and returns 0.
		assertEquals(0, manager.updateAccessLevel(action, new AccessLevelBean(5001, REPORT, "UPDATE", "GROUP", 801)));
		assertEquals("UPDATE", manager.selectAccessLevel(action, new AccessLevelBean(5001, null, null, null, 801)).getAccessLevelCode());

		// The delete also matches the level.
		assertEquals(0, manager.deleteAccessLevel(action, new AccessLevelBean(5001, REPORT, "READ", "PERSON", 801)));
		// Deleting with the level now stored removes the row, and the select by entity and id then
		// returns null.
		assertEquals(1, manager.deleteAccessLevel(action, new AccessLevelBean(5001, REPORT, "UPDATE", "PERSON", 801)));
		assertNull(manager.selectAccessLevel(action, new AccessLevelBean(5001, null, null, null, 801)));
	}

	@Test
	public void grantsReachAPersonDirectlyOrThroughTheFlattenedGroups() throws Exception {
		// For person 801 the test expects 5010 directly, 5011 through group 901, 5014 both ways
		// and 5018 directly and through 902; 5012 and 5013 belong to 802, 5015 is a storyboard and
		// 5016 names a group id equal to 801.
		grant(5010, REPORT, "READ", "PERSON", 801);
		grant(5011, REPORT, "UPDATE", "GROUP", 901);
		grant(5012, REPORT, "READ", "GROUP", 903);
		grant(5013, REPORT, "READ", "PERSON", 802);
		grant(5014, REPORT, "READ", "PERSON", 801);
		grant(5014, REPORT, "DELETE", "GROUP", 901);
		grant(5014, REPORT, "UPDATE", "GROUP", 902);
		grant(5015, STORYBOARD, "READ", "PERSON", 801);
		// A group whose id equals the person's id grants that person nothing.
		grant(5016, REPORT, "READ", "GROUP", 801);
		grant(5018, REPORT, "READ", "PERSON", 801);
		grant(5018, REPORT, "UPDATE", "GROUP", 902);

		// 5099 has no grant at all, so it must simply be left out of the result.
		List<Integer> all = Arrays.asList(5010, 5011, 5012, 5013, 5014, 5015, 5016, 5018, 5099);
		assertEquals(new TreeSet<Integer>(Arrays.asList(5010, 5011, 5014, 5018)),
			new TreeSet<Integer>(manager.checkAccessLevels(action, REPORT, all, 801)));
		assertEquals(new TreeSet<Integer>(Arrays.asList(5012, 5013)),
			new TreeSet<Integer>(manager.checkAccessLevels(action, REPORT, all, 802)));
		// An empty or a null id list yields an empty result.
		assertTrue(manager.checkAccessLevels(action, REPORT, Collections.<Integer>emptyList(), 801).isEmpty());
		assertTrue(manager.checkAccessLevels(action, REPORT, null, 801).isEmpty());

		// DELETE outranks UPDATE, UPDATE outranks READ.
		assertEquals("READ", manager.checkAccessLevel(action, REPORT, 5010, 801));
		assertEquals("UPDATE", manager.checkAccessLevel(action, REPORT, 5011, 801));
		// 5014 holds READ for the person, DELETE through 901 and UPDATE through 902, so DELETE is
		// returned.
		assertEquals("DELETE", manager.checkAccessLevel(action, REPORT, 5014, 801));
		// 5018 holds READ for the person and UPDATE through 902, giving UPDATE.
		assertEquals("UPDATE", manager.checkAccessLevel(action, REPORT, 5018, 801));
		// 5012 is granted to group 903, whose only member is 802, so 801 gets null.
		assertNull(manager.checkAccessLevel(action, REPORT, 5012, 801));
		assertNull(manager.checkAccessLevel(action, REPORT, 5016, 801));
		assertNull(manager.checkAccessLevel(action, STORYBOARD, 5010, 801));

		// Both forms must return one bean per grant, not per entity: 5010 and 5011 one each, 5014
		// three, 5018 two, seven in all.
		ArrayList<AccessLevelBean> literal = manager.selectAccessLevels(action, REPORT, 801);
		ArrayList<AccessLevelBean> bound = manager.selectAccessLevelsPS(action, REPORT, 801);
		assertEquals(7, literal.size());
		assertEquals(7, bound.size());
		assertEquals(new TreeSet<Integer>(Arrays.asList(5010, 5011, 5014, 5018)), entityIds(literal));
		assertEquals(entityIds(literal), entityIds(bound));
		// selectPrivateReportAccess gives the same seven PRIVATEREPORT grants as the generic list.
		assertEquals(entityIds(literal), entityIds(manager.selectPrivateReportAccess(action, 801)));
		assertEquals(7, manager.selectPrivateReportAccess(action, 801).size());
		// Only 5015 is a storyboard grant for 801, and 802 has none.
		assertEquals(Collections.singleton(5015), entityIds(manager.selectPrivateStoryboardAccess(action, 801)));
		assertTrue(manager.selectPrivateStoryboardAccess(action, 802).isEmpty());
	}

	@Test
	public void contentAndViewAccessMapsKeepTheStrongestLevel() throws Exception {
		// 6001 and 6003 require ACCESSLEVEL login access while 6002 is OPEN, and 6003 is a
		// DOCUMENT, so the test expects only 6001 in the content maps.
		sql("INSERT INTO ContentManagement (ContentManagementId, ContentEntityCode, ContentTypeCode, ContentCode, IpOrg, LoginAccessCode) VALUES (6001, 'REPORT', 'DASH', 'SALES', 1, 'ACCESSLEVEL')");
		sql("INSERT INTO ContentManagement (ContentManagementId, ContentEntityCode, ContentTypeCode, ContentCode, IpOrg, LoginAccessCode) VALUES (6002, 'REPORT', 'DASH', 'HR', 1, 'OPEN')");
		sql("INSERT INTO ContentManagement (ContentManagementId, ContentEntityCode, ContentTypeCode, ContentCode, IpOrg, LoginAccessCode) VALUES (6003, 'DOCUMENT', 'DASH', 'DOC', 1, 'ACCESSLEVEL')");
		grant(6001, "CONTENT", "READ", "PERSON", 801);
		grant(6001, "CONTENT", "UPDATE", "GROUP", 901);
		grant(6002, "CONTENT", "DELETE", "PERSON", 801);
		grant(6003, "CONTENT", "DELETE", "PERSON", 801);
		sql("INSERT INTO ReportView (ViewId, AccessCode) VALUES (7001, 'ACCESSLEVEL')");
		sql("INSERT INTO ReportView (ViewId, AccessCode) VALUES (7002, 'PUBLIC')");
		grant(7001, "REPORTVIEW", "READ", "PERSON", 801);
		grant(7001, "REPORTVIEW", "DELETE", "GROUP", 902);
		grant(7002, "REPORTVIEW", "READ", "PERSON", 801);

		Map<String, String> content = new HashMap<String, String>();
		// Key is IpOrg|ContentTypeCode|ContentCode; 6001 holds READ for 801 and UPDATE through
		// 901, so the stronger UPDATE is kept.
		content.put("1|DASH|SALES", "UPDATE");
		assertEquals(content, manager.selectUserContentAccessMap(action, 801));
		// Group 901's own map holds just its UPDATE grant on 6001, giving the same map.
		assertEquals(content, manager.selectGroupContentAccessMap(action, 901));
		// Person 802 has no content grant and is in no group with one.
		assertTrue(manager.selectUserContentAccessMap(action, 802).isEmpty());

		// 7001 holds READ for 801 and DELETE through group 902, so DELETE is kept; 7002 is PUBLIC
		// and drops out.
		assertEquals(Collections.singletonMap(7001, "DELETE"), manager.selectUserViewAccessMap(action, 801));
		assertEquals(Collections.singletonMap(7001, "DELETE"), manager.selectGroupViewAccessMap(action, 902));
		// Group 901 holds no view grant.
		assertTrue(manager.selectGroupViewAccessMap(action, 901).isEmpty());
	}

	@Test
	public void grantListsNameThePersonOrTheGroup() throws Exception {
		grant(5014, REPORT, "READ", "PERSON", 801);
		grant(5014, REPORT, "DELETE", "GROUP", 901);
		grant(5014, REPORT, "UPDATE", "GROUP", 902);
		// Person 899 has no Person row, so this grant is not among the returned models.
		grant(5014, REPORT, "READ", "PERSON", 899);

		Map<Integer, String> names = new HashMap<Integer, String>();
		Map<Integer, String> levels = new HashMap<Integer, String>();
		// One model per grant, named from Person.FullName for PERSON rows and from
		// AccessGroup.ShortDescription for GROUP rows, and keyed here by AccessGroupId.
		List<AccessLevelModel> models = manager.selectAccessLevelModels(action, 5014, REPORT);
		for (AccessLevelModel model : models) {
			names.put(model.getAccessGroupId(), model.getName());
			levels.put(model.getAccessGroupId(), model.getAccessSubjectCode() + " " + model.getAccessLevelCode());
		}
		assertEquals(3, models.size());
		assertEquals("Pat Person", names.get(801));
		assertEquals("Sales Team", names.get(901));
		assertEquals("HR Team", names.get(902));
		assertEquals("GROUP UPDATE", levels.get(902));
		assertTrue(manager.selectAccessLevelModels(action, 5014, STORYBOARD).isEmpty());
	}

	@Test
	public void selectionsByEntityListsSubjectsAndGroups() throws Exception {
		// 5030 carries a DEFAULT person grant and a READ group grant; 5032 is a storyboard grant
		// outside every REPORT query.
		grant(5030, REPORT, "DEFAULT", "PERSON", 801);
		grant(5030, REPORT, "READ", "GROUP", 901);
		grant(5031, REPORT, "READ", "GROUP", 902);
		grant(5032, STORYBOARD, "READ", "GROUP", 901);

		// The map is keyed by entity id and has no key for an id without grants, such as 5099.
		Map<Integer, List<AccessLevelBean>> byEntity = manager.selectAccessLevels(action, Arrays.asList(5030, 5031, 5099), REPORT);
		assertEquals(2, byEntity.size());
		assertEquals(2, byEntity.get(5030).size());
		assertEquals(1, byEntity.get(5031).size());
		assertFalse(byEntity.containsKey(5099));
		assertTrue(manager.selectAccessLevels(action, Collections.<Integer>emptyList(), REPORT).isEmpty());

		// The string form is expected to skip blank tokens and match every type: two grants on
		// 5030, one on 5031 and one storyboard grant on 5032 make four.
		assertEquals(4, manager.selectAccessLevels(action, " 5030, ,5031,5032,").size());
		assertTrue(manager.selectAccessLevels(action, " , ").isEmpty());
		try {
			// A token that is not a number raises NumberFormatException instead of being skipped.
			manager.selectAccessLevels(action, "5030,x");
			fail("a token that is not a number is refused");
		} catch (NumberFormatException expected) {
		}

		// With level and id null the probe matches on entity, type and subject, so only the READ
		// group grant of 5030 is found.
		AccessLevelBean probe = new AccessLevelBean(5030, REPORT, null, "GROUP", null);
		assertEquals("READ", manager.selectAccessLevels(action, probe).get(0).getAccessLevelCode());
		assertEquals(1, manager.selectAccessLevels(action, probe).size());

		// Group 901's storyboard grant on 5032 is excluded by type, leaving 5030.
		assertEquals(Collections.singleton(5030), entityIds(manager.selectAccessLevelsByGroups(action, REPORT, 901)));
		assertEquals(new TreeSet<Integer>(Arrays.asList(5030, 5031)),
			entityIds(manager.selectAccessLevelsByGroups(action, REPORT, Arrays.asList(901, 902))));
		// An empty group list yields an empty result.
		assertTrue(manager.selectAccessLevelsByGroups(action, REPORT, Collections.<Integer>emptyList()).isEmpty());
	}

	@Test
	public void deletesKeepTheOwnerOnRequestAndCloningCopiesEveryGrant() throws Exception {
		// 5020 gets a DEFAULT person grant, a READ person grant and an UPDATE group grant.
		grant(5020, REPORT, "DEFAULT", "PERSON", 801);
		grant(5020, REPORT, "READ", "PERSON", 802);
		grant(5020, REPORT, "UPDATE", "GROUP", 901);

		// All three grants of REPORT 5020 are copied to STORYBOARD 5021; cloning from an entity
		// with no grants adds nothing.
		manager.cloneAccessLevels(action, REPORT, 5020, STORYBOARD, 5021);
		assertEquals(3, manager.selectAccessLevels(action, 5021, STORYBOARD).size());
		manager.cloneAccessLevels(action, REPORT, 5098, STORYBOARD, 5097);
		assertEquals(0, manager.selectAccessLevels(action, 5097, STORYBOARD).size());

		// Passing false keeps the DEFAULT row: two rows are removed and one is left.
		assertEquals(2, manager.deleteAccessLevels(action, 5020, REPORT, false));
		List<AccessLevelBean> left = manager.selectAccessLevels(action, 5020, REPORT);
		assertEquals(1, left.size());
		assertEquals("DEFAULT", left.get(0).getAccessLevelCode());
		// The overload without the flag also removes the remaining DEFAULT row.
		assertEquals(1, manager.deleteAccessLevels(action, 5020, REPORT));

		// The delete must match both subject and id: there is no PERSON 901 row, and there is one
		// GROUP 901 row.
		assertEquals(0, manager.deleteAccessLevels(action, STORYBOARD, 5021, "PERSON", 901));
		assertEquals(1, manager.deleteAccessLevels(action, STORYBOARD, 5021, "GROUP", 901));
		// Null fields are expected to widen the match: first every storyboard grant to 802, then
		// every remaining storyboard grant, which leaves only the DEFAULT copy for 801.
		AccessLevelBean generic = new AccessLevelBean(null, STORYBOARD, null, null, 802);
		assertEquals(1, manager.deleteAccessLevelsGeneric(action, generic));
		assertEquals(1, manager.deleteAccessLevelsGeneric(action, new AccessLevelBean(null, STORYBOARD, null, null, null)));
		assertEquals(0, manager.selectAccessLevels(action, 5021, STORYBOARD).size());
	}
}
