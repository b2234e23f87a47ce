/*
 * Drives TextEntityManager with texts written by the insert helper, then checks which ids each
 * search, count and update returns or touches. Most searches leave out BOOKMARK_COMMENT texts and,
 * unless a status is asked for, DELETED ones; the prepared and multi-id forms apply fewer
 * conditions. Rows in ReportInstance, Storyboard, Slide and TextEntityParameter are written with
 * raw SQL through exec. Results are compared as id lists: sorted where order is not under test,
 * and in the manager's own order where it is.
 */
package com.brinorix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;

import com.brinorix.DatabaseTestCase;
import com.brinorix.data.TextEntityBean;
import com.brinorix.mi.data.TextEntityParameterBean;

/**
 * TextEntityManager on the shipped schema: texts attached to sources, their searches and counts.
 * Each test works in its own DBAction, rolled back at the end.
 */
public class TextEntityManagerTest extends DatabaseTestCase {

	private final TextEntityManager manager = new TextEntityManager();

	@Test
	public void textRoundTrip() throws Exception {
		// All thirty constructor arguments are set, so the read-back can check columns from both
		// ends of the list.
		TextEntityBean in = new TextEntityBean(7001, 70, "DISCUSSION", new BigDecimal("20140305101112"),
				Date.valueOf("2014-03-05"), 36672, "VIEWER", 41, 700, "WEB", 0, "OPEN", 9, "COMMENT", "UTF8", 2,
				"It's a subject", "k1", "OPEN", "S1", new BigDecimal("20140306000000"), "REPORT", 33,
				"http://x/y", "Y", "http://x/t.png", 64, 48, "VOTE", Date.valueOf("2014-04-01"));
		manager.insertTextEntity(action, in);

		TextEntityBean out = manager.selectTextEntityById(action, 7001);
		assertEquals(Integer.valueOf(70), out.getSourceId());
		assertEquals(new BigDecimal("20140305101112"), out.getLastUpdateGMTDateTime());
		assertEquals(Date.valueOf("2014-03-05"), out.getLastUpdateDate());
		assertEquals(Integer.valueOf(36672), out.getLastUpdateTime());
		assertEquals(Integer.valueOf(41), out.getIpPerson());
		assertEquals(Integer.valueOf(700), out.getIpOrg());
		assertEquals("It's a subject", out.getSubjectLine());
		assertEquals(new BigDecimal("20140306000000"), out.getLastActivityGMTDateTime());
		assertEquals(Integer.valueOf(48), out.getRelatedURLThumbnailHeight());
		assertEquals("VOTE", out.getDecisionType());
		assertEquals(Date.valueOf("2014-04-01"), out.getDecisionDueDate());
		assertEquals(0, out.getEBChangeStat());
		// The prepared-statement select returns the same row as the plain one.
		assertEquals("http://x/t.png", manager.selectTextEntityByIdPS(action, 7001).getRelatedURLThumbnailURL());

		// The update writes every column from the bean, nulls included, so the due date set at
		// insert reads back as null.
		TextEntityBean changed = new TextEntityBean(7001, 71, "COMMENT", new BigDecimal("20150101000000"),
				null, null, null, 42, 700, null, null, "PRIVATE", null, "COMMENT", null, null, "New", null,
				"EDITED", null, null, null, null, null, null, null, null, null, null, null);
		assertEquals(1, manager.updateTextEntity(action, changed));
		out = manager.selectTextEntityByIdPS(action, 7001);
		assertEquals(Integer.valueOf(71), out.getSourceId());
		assertEquals("EDITED", out.getStatusCode());
		assertNull(out.getDecisionDueDate());

		assertEquals(1, manager.deleteTextEntityById(action, 7001));
		assertNull(manager.selectTextEntityById(action, 7001));
		assertNull(manager.selectTextEntityByIdPS(action, 7001));
		// Deleting an id that no longer exists returns 0.
		assertEquals(0, manager.deleteTextEntityById(action, 7001));
		// a null or zero id is not looked up
		assertNull(manager.selectTextEntityById(action, null));
		assertNull(manager.selectTextEntityById(action, 0));
	}

	@Test
	public void searchesLeaveOutBookmarksAndByDefaultDeletedTexts() throws Exception {
		// Organisation 701 owns every text here except 7105, which belongs to 702. 7101 is an open
		// comment, 7102 is deleted, 7103 is a bookmark, and 7104 replies to 7101 from source 72
		// with no status. The stamps rise with the id except for 7102, which is the oldest.
		insert(7101, 71, "DISCUSSION", 701, null, null, null, "COMMENT", "OPEN", "20140102000000");
		insert(7102, 71, "DISCUSSION", 701, null, null, null, "COMMENT", "DELETED", "20140101000000");
		insert(7103, 71, "DISCUSSION", 701, null, null, null, "BOOKMARK_COMMENT", null, "20140103000000");
		insert(7104, 72, "DISCUSSION", 701, null, 7101, null, "COMMENT", null, "20140104000000");
		insert(7105, 71, "DISCUSSION", 702, null, null, null, "COMMENT", "OPEN", "20140105000000");

		// Source 71 keeps only 7101, because 7102 is deleted and 7103 is a bookmark. A null source
		// adds 7104, whose null status still passes.
		assertEquals(Arrays.asList(7101), ids(manager.selectTextEntities(action, 71, "DISCUSSION", 701, null)));
		assertEquals(Arrays.asList(7101, 7104), ids(manager.selectTextEntities(action, null, "DISCUSSION", 701, null)));
		// Asking for DELETED returns just the deleted text, so the given status replaces the
		// default exclusion.
		assertEquals(Arrays.asList(7102),
				ids(manager.selectTextEntities(action, 71, null, 701, null, null, null, "DELETED")));
		// The only text whose parent is 7101 is the reply 7104.
		assertEquals(Arrays.asList(7104),
				ids(manager.selectTextEntities(action, null, null, 701, "COMMENT", 7101, null, null, null)));
		// No inserted text carries VOTE, so the result is an empty list rather than null.
		assertTrue(manager.selectTextEntities(action, 71, "DISCUSSION", 701, null, null, null, null, "VOTE").isEmpty());

		// the prepared form has no status condition; both are sorted by LastUpdateGMTDateTime
		assertEquals(Arrays.asList(7102, 7101), ids(manager.selectTextEntitysPS(action, 71, "DISCUSSION", 701, null)));
		// Asking for text type COMMENT gives the same pair, since both texts are comments.
		assertEquals(Arrays.asList(7102, 7101),
				ids(manager.selectTextEntitysPS(action, 71, "DISCUSSION", 701, "COMMENT")));

		// This form returns one bean: organisation, source, source type, text type and status
		// together identify 7101.
		assertEquals(Integer.valueOf(7101),
				manager.selectTextEntity(action, 701, 71, "DISCUSSION", "COMMENT", "OPEN").getTextId());
		// With every other argument null, the parent id alone finds the reply 7104.
		assertEquals(Integer.valueOf(7104),
				manager.selectTextEntity(action, null, null, null, null, null, 7101).getTextId());
		// Naming the bookmark type explicitly still gives null, so bookmarks stay excluded even
		// when asked for.
		assertNull(manager.selectTextEntity(action, 701, 71, "DISCUSSION", "BOOKMARK_COMMENT", null));

		// several source ids: no organisation or status condition
		assertEquals(Arrays.asList(7102, 7101, 7104, 7105),
				ids(manager.selectTextEntitiesBySourceIds(action, Arrays.asList(71, 72), "DISCUSSION", 701)));
		// The four-id result above is ordered by stamp, with 7102 first, and still leaves out the
		// bookmark 7103. Source 72 alone gives only 7104, and an empty id list gives an empty
		// result.
		assertEquals(Arrays.asList(7104),
				ids(manager.selectTextEntitiesBySourceIds(action, Arrays.asList(72), "DISCUSSION", 701)));
		assertTrue(manager.selectTextEntitiesBySourceIds(action, new ArrayList<Integer>(), "DISCUSSION", 701).isEmpty());

		// several text ids leave out bookmarks and missing ids; one id is looked up by id alone
		Map<Integer, TextEntityBean> byId = manager.selectTextEntitiesByTextIds(action, Arrays.asList(7103, 7101, 7199));
		// The map is keyed by text id; the bookmark and the unknown 7199 have no entry.
		assertEquals(Collections.singleton(7101), byId.keySet());
		assertEquals("BOOKMARK_COMMENT",
				manager.selectTextEntitiesByTextIds(action, Arrays.asList(7103)).get(7103).getTextTypeCode());

		// both bounds of the activity range are inclusive
		assertEquals(Arrays.asList(7101, 7104), ids(sorted(manager.selectTextEntitiesBetweenDates(action,
				new BigDecimal("20140102000000"), new BigDecimal("20140104000000"), null, "DISCUSSION", 701))));
		// Without the source-type and organisation arguments, the range from 20140102000000 to
		// 20140105000000 also takes 7105 of organisation 702. The bookmark 7103 is still left out.
		assertEquals(Arrays.asList(7101, 7104, 7105), ids(sorted(manager.selectTextEntitiesBetweenDates(action,
				new BigDecimal("20140102000000"), new BigDecimal("20140105000000")))));
	}

	@Test
	public void moveTextsToAnotherSource() throws Exception {
		insert(7111, 73, "DISCUSSION", 701, null, null, null, "COMMENT", "OPEN", "20140101000000");
		insert(7112, 73, "DISCUSSION", 702, null, null, null, "BOOKMARK_COMMENT", "OPEN", "20140101000000");
		insert(7113, 73, "COMMENT", 701, null, null, null, "COMMENT", "OPEN", "20140101000000");

		// Moves the DISCUSSION texts of source 73 to source 74, which covers 7111 and the bookmark
		// 7112. 7113 has source type COMMENT and keeps source 73.
		assertEquals(2, manager.updateCommentSourceId(action, 73, 74, "DISCUSSION"));
		assertEquals(Integer.valueOf(74), manager.selectTextEntityById(action, 7112).getSourceId());
		assertEquals(Integer.valueOf(73), manager.selectTextEntityById(action, 7113).getSourceId());
	}

	@Test
	public void openDiscussionTextsOfAllRunsOfAReport() throws Exception {
		// Runs 501 and 502 belong to report 50 and run 503 to report 51; the report lookup reaches
		// texts through these runs.
		exec("INSERT INTO ReportInstance (ReportInstanceId, ReportId) VALUES (501, 50)");
		exec("INSERT INTO ReportInstance (ReportInstanceId, ReportId) VALUES (502, 50)");
		exec("INSERT INTO ReportInstance (ReportInstanceId, ReportId) VALUES (503, 51)");
		insert(7201, 501, "DISCUSSION", 701, null, null, null, "COMMENT", "OPEN", "20140101000000");
		insert(7202, 502, "COMMENT", 701, null, null, null, "COMMENT", "OPEN", "20140101000000");
		insert(7203, 502, "COMMENT", 701, null, null, null, "COMMENT", "EDITED", "20140101000000");
		insert(7204, 503, "DISCUSSION", 701, null, null, null, "COMMENT", "OPEN", "20140101000000");
		insert(7205, 501, "DISCUSSION_REPORT", 701, null, null, null, "COMMENT", "OPEN", "20140101000000");

		// 7201 (DISCUSSION) and 7202 (COMMENT, OPEN) are returned. 7203 is EDITED, 7205 has source
		// type DISCUSSION_REPORT, and 7204 sits on a run of report 51.
		assertEquals(Arrays.asList(7201, 7202), ids(sorted(manager.selectDiscussionTextByReport(action, 50))));
		assertTrue(manager.selectDiscussionTextByReport(action, 59).isEmpty());
	}

	@Test
	public void commentAndPostCounts() throws Exception {
		// On report 601, 7301 is a comment, 7302 has no text type, and 7303 is a comment with an
		// ANNOTATION role. On 602, 7304 is a DATEANNOTATION and 7305 belongs to organisation 799.
		insert(7301, 601, "DISCUSSION_REPORT", 703, null, null, null, "COMMENT", "OPEN", "20140101000000");
		insert(7302, 601, "DISCUSSION_REPORT", 703, null, null, "VIEWER", null, "OPEN", "20140101000000");
		insert(7303, 601, "DISCUSSION_REPORT", 703, null, null, "ANNOTATION", "COMMENT", "OPEN", "20140101000000");
		insert(7304, 602, "DISCUSSION_REPORT", 703, null, null, null, "DATEANNOTATION", "OPEN", "20140101000000");
		insert(7305, 602, "DISCUSSION_REPORT", 799, null, null, null, "COMMENT", "OPEN", "20140101000000");
		// Only 601 appears, with 2. Reports with nothing counted, such as 602 and 603, have no
		// entry instead of a zero.
		assertEquals(Collections.singletonMap(601, 2),
				manager.countReportComments(action, Arrays.asList(601, 602, 603), 703));

		// slides point at the storyboard's VersionId; the counts are keyed by the storyboard id asked for
		exec("INSERT INTO Storyboard (StoryboardId, VersionId) VALUES (61, 610)");
		exec("INSERT INTO Slide (SlideId, StoryboardId) VALUES (6101, 610)");
		exec("INSERT INTO Slide (SlideId, StoryboardId) VALUES (6102, 610)");
		// The two comments on slides 6101 and 6102 count toward storyboard 61; the bookmark 7313
		// does not.
		insert(7311, 6101, "DISCUSSION_SLIDE", 703, null, null, null, "COMMENT", "OPEN", "20140101000000");
		insert(7312, 6102, "DISCUSSION_SLIDE", 703, null, null, null, "COMMENT", "OPEN", "20140101000000");
		insert(7313, 6101, "DISCUSSION_SLIDE", 703, null, null, null, "BOOKMARK_COMMENT", "OPEN", "20140101000000");
		assertEquals(Collections.singletonMap(61, 2), manager.countStoryboardComments(action, Arrays.asList(61), 703));

		// Two of group 65's three texts are counted, and group 66, which has no texts, gets no
		// entry.
		insert(7321, 65, "DISCUSSIONGROUP", 703, null, null, null, "DISCUSSIONPOST", "OPEN", "20140101000000");
		insert(7322, 65, "DISCUSSIONGROUP", 703, null, null, null, "DISCUSSIONPOST", "DELETED", "20140101000000");
		insert(7323, 65, "DISCUSSIONGROUP", 703, null, null, null, "COMMENT", "OPEN", "20140101000000");
		assertEquals(Collections.singletonMap(65, 2), manager.countDiscussionGroupPosts(action, Arrays.asList(65, 66), 703));

		// An empty or null id list gives an empty map with no error.
		assertTrue(manager.countReportComments(action, new ArrayList<Integer>(), 703).isEmpty());
		assertTrue(manager.countStoryboardComments(action, null, 703).isEmpty());
		assertTrue(manager.countDiscussionGroupPosts(action, new ArrayList<Integer>(), 703).isEmpty());
	}

	@Test
	public void oldestUpdateSkipsZero() throws Exception {
		// The text without a stamp does not become the minimum; the result is the smaller of the
		// two stamps given.
		insert(7331, 1, "DISCUSSION", 703, null, null, null, "COMMENT", "OPEN", null);
		insert(7332, 1, "DISCUSSION", 703, null, null, null, "COMMENT", "OPEN", "20130101000000");
		insert(7333, 1, "DISCUSSION", 703, null, null, null, "COMMENT", "OPEN", "20140101000000");
		assertEquals(new BigDecimal("20130101000000"), manager.selectMinLastUpdateGMTDateTime(action));
	}

	@Test
	public void tasksByParameterAndOpenTaskCount() throws Exception {
		// All five texts belong to organisation 704: 7401 is an open task of person 41, 7402 an
		// edited task of 42, 7403 a deleted task of 41, 7404 a comment of 41, and 7405 a task on
		// source 2 with no status. The param rows give each task an assignee and a task status.
		insert(7401, 1, "TASKLIST", 704, 41, null, null, "TASK", "OPEN", "20140101000000");
		insert(7402, 1, "TASKLIST", 704, 42, null, null, "TASK", "EDITED", "20140102000000");
		insert(7403, 1, "TASKLIST", 704, 41, null, null, "TASK", "DELETED", "20140103000000");
		insert(7404, 1, "TASKLIST", 704, 41, null, null, "COMMENT", "OPEN", "20140104000000");
		insert(7405, 2, "TASKLIST", 704, 41, null, null, "TASK", null, "20140105000000");
		param(7401, "TASKIPASSIGNED", "41");
		param(7401, "TASKSTATUS", "ASSIGNED");
		param(7402, "TASKIPASSIGNED", "9");
		param(7402, "TASKSTATUS", "INPROGRESS");
		param(7403, "TASKIPASSIGNED", "41");
		param(7403, "TASKSTATUS", "ASSIGNED");
		param(7405, "TASKIPASSIGNED", "42");
		param(7405, "TASKSTATUS", "DONE");

		TextEntityParameterBean.Property assigned = TextEntityParameterBean.Property.TASKIPASSIGNED;
		// The assignee property with 41 selects only 7401; 7403 also names 41 but is deleted.
		assertEquals(Collections.singleton(7401),
				manager.selectTextEntitiesForTasks(action, null, null, 704, assigned, 41, null, null).keySet());
		// Passing 41 as the last argument instead returns 7402 and 7405, the live tasks whose
		// assignee parameter is not 41.
		assertEquals(new TreeSet<Integer>(Arrays.asList(7402, 7405)), new TreeSet<Integer>(
				manager.selectTextEntitiesForTasks(action, null, null, 704, assigned, null, null, 41).keySet()));
		// 41 in the second-to-last position matches the owning person, giving 7401 and 7405; 7403
		// is deleted and 7404 is not a task.
		assertEquals(new TreeSet<Integer>(Arrays.asList(7401, 7405)), new TreeSet<Integer>(
				manager.selectTextEntitiesForTasks(action, null, null, 704, null, null, 41, null).keySet()));
		// Source 2 with type TASKLIST alone gives 7405.
		assertEquals(Collections.singleton(7405),
				manager.selectTextEntitiesForTasks(action, 2, "TASKLIST", 704, null, null, null, null).keySet());

		// open or edited, assigned to the person or one of the roles, in an active task status
		assertEquals(Integer.valueOf(2),
				manager.selectCountOfAssignedAndInprogressTasks(action, 704, 41, Arrays.asList(9)));
		// Person 41 with role 9 counts 7401 (assignee 41, ASSIGNED) and 7402 (assignee 9,
		// INPROGRESS); 7403 is deleted and 7405 is DONE. Without roles only 7401 counts, and
		// person 42 gets 0 because 7405's status is DONE.
		assertEquals(Integer.valueOf(1),
				manager.selectCountOfAssignedAndInprogressTasks(action, 704, 41, new ArrayList<Integer>()));
		assertEquals(Integer.valueOf(0),
				manager.selectCountOfAssignedAndInprogressTasks(action, 704, 42, new ArrayList<Integer>()));
	}

	/**
	 * Fills only the columns the searches use and leaves the rest null. The stamp goes into both
	 * the last-update and the last-activity stamp, and a null stamp leaves both null.
	 */
	private void insert(int textId, int sourceId, String sourceType, int ipOrg, Integer ipPerson,
			Integer parentTextId, String commenterRole, String textType, String status, String stamp) throws Exception {
		BigDecimal when = stamp == null ? null : new BigDecimal(stamp);
		manager.insertTextEntity(action, new TextEntityBean(textId, sourceId, sourceType, when, null, null,
				commenterRole, ipPerson, ipOrg, null, parentTextId, null, null, textType, null, null, null, null,
				status, null, when, null, null, null, null, null, null, null, null, null));
	}

	/**
	 * Adds one TASK parameter row to a text; the task search and the task count read these rows.
	 */
	private void param(int textId, String property, String value) throws Exception {
		exec("INSERT INTO TextEntityParameter (TextId, Type, Property, Value) VALUES (" + textId + ", 'TASK', '"
				+ property + "', '" + value + "')");
	}

	/**
	 * Runs a raw insert on the shared action, so the manager calls that follow see its rows.
	 */
	private void exec(String sql) throws Exception {
		action.setStmtString(sql);
		action.doInsert();
	}

	/**
	 * Sorts in place by text id and returns the same list, for results whose order is not under
	 * test.
	 */
	private static List<TextEntityBean> sorted(List<TextEntityBean> texts) {
		texts.sort((a, b) -> a.getTextId().compareTo(b.getTextId()));
		return texts;
	}

	/**
	 * Keeps the manager's order, so comparing unsorted results also checks ordering.
	 */
	private static List<Integer> ids(List<TextEntityBean> texts) {
		List<Integer> ids = new ArrayList<Integer>();
		for (TextEntityBean text : texts) {
			ids.add(text.getTextId());
		}
		return ids;
	}
}
