/*
 * Exercises TaskScheduleManager against the database through the action inherited from
 * DatabaseTestCase. Each test inserts rows with the schedule helper, reads them back through one
 * of the manager's select forms, and checks fields, row counts or sorted key strings. A row is
 * identified by its organisation, subject code, unit code and unit id. The key helper builds that
 * key, and the keys helper flattens it into strings so that the manager's return order never
 * matters. The tests use different organisation and unit numbers, and roundTrip measures against a
 * count taken before its first insert.
 */
package com.brinorix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import com.brinorix.DatabaseTestCase;
import com.brinorix.data.TaskScheduleBean;

/**
 * TaskScheduleManager keeps the schedules of tasks: insert, select by the four-part key, lists by
 * template, by subject and unit, by subjects and all, update, deletes by key and by organisations,
 * the count per unit id and the copy of a report's schedules.
 */
public class TaskScheduleManagerTest extends DatabaseTestCase {

	/**
	 * Every call passes the inherited action, so each read sees the rows written earlier in the
	 * same test.
	 */
	private final TaskScheduleManager manager = new TaskScheduleManager();

	/**
	 * Builds a full bean in which only the key, the on switch and the run status vary. Every other
	 * column gets the same literal, so the assertions in roundTrip and the copy test can compare
	 * against those literals. A null status also gives a null error description; otherwise the
	 * description is "error " plus the status, so "OK" gives "error OK".
	 */
	private static TaskScheduleBean schedule(Integer org, String subject, Boolean on, String unitCode, Integer unitId, String status) {
		return new TaskScheduleBean(org, subject, on, "DAILY", "D", 1, unitCode, unitId, new BigDecimal("20140305101112"),
				Date.valueOf("2014-03-05"), 36672, status, status == null ? null : "error " + status, "GMT", 3600, "uuid");
	}

	/**
	 * Sets only the four key fields, leaving the rest as the no-argument constructor does. The
	 * template test reuses this shape, relying on null fields not being used as conditions.
	 */
	private static TaskScheduleBean key(Integer org, String subject, String unitCode, Integer unitId) {
		TaskScheduleBean key = new TaskScheduleBean();
		key.setIpOrg(org);
		key.setScheduleSubjectCode(subject);
		key.setScheduleUnitCode(unitCode);
		key.setScheduleUnitId(unitId);
		return key;
	}

	/**
	 * Turns each bean into "org/subject/unitCode/unitId" and sorts the strings, so results compare
	 * with List.of whatever order the manager returns. For example, 1102, MIREPORT, REPORTID, 1
	 * gives "1102/MIREPORT/REPORTID/1".
	 */
	private static List<String> keys(List<TaskScheduleBean> list) {
		List<String> keys = new ArrayList<String>();
		for (TaskScheduleBean each : list) {
			keys.add(each.getIpOrg() + "/" + each.getScheduleSubjectCode() + "/" + each.getScheduleUnitCode() + "/" + each.getScheduleUnitId());
		}
		Collections.sort(keys);
		return keys;
	}

	@Test
	public void roundTrip() throws Exception {
		// The starting size is recorded so the later assertions depend only on this test's own
		// insert, not on rows already in the table.
		int before = manager.selectTaskSchedules(action).size();
		manager.insertTaskSchedule(action, schedule(1101, "MIREPORT", true, "REPORTID", 7, "OK"));

		// The lookup uses the key alone, and the bean that comes back carries every column that
		// was inserted.
		TaskScheduleBean read = manager.selectTaskSchedule(action, key(1101, "MIREPORT", "REPORTID", 7));
		assertEquals(Boolean.TRUE, read.getScheduleIsOn());
		assertEquals(new BigDecimal("20140305101112"), read.getLastRunGMTDateTime());
		assertEquals(Date.valueOf("2014-03-05"), read.getLastRunDate());
		assertEquals(Integer.valueOf(36672), read.getLastRunTime());
		assertEquals("error OK", read.getLastRunErrorDesc());
		assertEquals(Integer.valueOf(3600), read.getScheduledLocalRunTime());
		assertEquals("uuid", read.getLastRunUUID());
		assertEquals(0, read.getEBChangeStat());
		assertEquals(before + 1, manager.selectTaskSchedules(action).size());

		// Update matches on the key and returns the number of rows changed. Switching the schedule
		// off with status FAILED replaces the stored values.
		assertEquals(1, manager.updateTaskSchedule(action, schedule(1101, "MIREPORT", false, "REPORTID", 7, "FAILED")));
		read = manager.selectTaskSchedule(action, key(1101, "MIREPORT", "REPORTID", 7));
		assertEquals(Boolean.FALSE, read.getScheduleIsOn());
		assertEquals("FAILED", read.getLastRunStatus());

		assertEquals(1, manager.deleteTaskSchedule(action, key(1101, "MIREPORT", "REPORTID", 7)));
		assertNull(manager.selectTaskSchedule(action, key(1101, "MIREPORT", "REPORTID", 7)));
		// Once the row is gone, update and delete on the same key both return 0 instead of
		// failing, so the count tells a caller whether the row existed.
		assertEquals(0, manager.updateTaskSchedule(action, schedule(1101, "MIREPORT", true, "REPORTID", 7, "OK")));
		assertEquals(0, manager.deleteTaskSchedule(action, key(1101, "MIREPORT", "REPORTID", 7)));

		// The second delete form takes subject, unit code, unit id and organisation as separate
		// arguments, with the organisation last.
		manager.insertTaskSchedule(action, schedule(1101, "SOURCEFILTER", true, "REPORTTASKID", 8, null));
		assertEquals(1, manager.deleteTaskSchedule(action, "SOURCEFILTER", "REPORTTASKID", 8, 1101));
		// The table is back to its starting size, so nothing inserted here remains.
		assertEquals(before, manager.selectTaskSchedules(action).size());
	}

	@Test
	public void listsByTemplateBySubjectAndBySubjects() throws Exception {
		manager.insertTaskSchedule(action, schedule(1102, "MIREPORT", true, "REPORTID", 1, null));
		manager.insertTaskSchedule(action, schedule(1102, "MIREPORT", false, "REPORTID", 2, null));
		manager.insertTaskSchedule(action, schedule(1102, "MIREPORT", true, "RPTREVIEW", 1, null));
		manager.insertTaskSchedule(action, schedule(1103, "MIREPORT", true, "REPORTID", 1, null));
		manager.insertTaskSchedule(action, schedule(1103, "REFCODEREFRESH", true, "REPORTTASKID", 1, null));

		// Only organisation and subject are set, so all three MIREPORT rows of 1102 match. Each
		// setter below adds one condition, narrowing the result from 3 to 2 to 1.
		TaskScheduleBean template = key(1102, "MIREPORT", null, null);
		assertEquals(3, manager.selectTaskSchedules(action, template).size());
		template.setScheduleUnitCode("REPORTID");
		assertEquals(2, manager.selectTaskSchedules(action, template).size());
		// The on switch also filters: of the two REPORTID rows only unit 1 is switched on.
		template.setScheduleIsOn(Boolean.TRUE);
		assertEquals(List.of("1102/MIREPORT/REPORTID/1"), keys(manager.selectTaskSchedules(action, template)));

		// every organisation; null unit code or id drops that condition
		assertEquals(List.of("1102/MIREPORT/REPORTID/1", "1103/MIREPORT/REPORTID/1"),
				keys(manager.selectTaskSchedules(action, "MIREPORT", "REPORTID", 1)));
		// With no unit code, unit id 1 matches REPORTID at 1102 and 1103 plus RPTREVIEW at 1102,
		// giving 3. With no id, REPORTID matches units 1 and 2 at 1102 plus unit 1 at 1103, also
		// 3.
		assertEquals(3, manager.selectTaskSchedules(action, "MIREPORT", null, 1).size());
		assertEquals(3, manager.selectTaskSchedules(action, "MIREPORT", "REPORTID", null).size());

		// The array form takes every schedule whose subject is listed, across organisations: four
		// MIREPORT rows plus one REFCODEREFRESH make 5.
		assertEquals(5, manager.selectTaskSchedules(action, new String[] {"MIREPORT", "REFCODEREFRESH"}).size());
		assertEquals(0, manager.selectTaskSchedules(action, new String[0]).size());
		// The cast selects the String[] overload, since a bare null would be ambiguous with the
		// bean overload. Both an empty array and a null array give an empty list.
		assertEquals(0, manager.selectTaskSchedules(action, (String[]) null).size());
		// An organisation with no rows gives an empty list, not null.
		assertEquals(0, manager.selectTaskSchedules(action, key(1199, "MIREPORT", null, null)).size());
	}

	@Test
	public void deletesByOrganisationsAndCountsPerUnitId() throws Exception {
		manager.insertTaskSchedule(action, schedule(1104, "MIREPORT", true, "REPORTID", 1141, null));
		manager.insertTaskSchedule(action, schedule(1104, "FILTERREFRESH", true, "REPORTID", 1141, null));
		manager.insertTaskSchedule(action, schedule(1105, "MIREPORT", true, "REPORTID", 1141, null));
		manager.insertTaskSchedule(action, schedule(1106, "MIREPORT", true, "REPORTID", 1142, null));

		// The count covers every schedule with that unit id across organisations and subjects: two
		// for 1104 and one for 1105 give 3. An unused id gives 0.
		assertEquals(Integer.valueOf(3), manager.checkDuplicateTask(action, 1141));
		assertEquals(Integer.valueOf(0), manager.checkDuplicateTask(action, 1149));

		Set<Integer> orgs = new HashSet<Integer>(List.of(1104, 1105));
		// Deleting by a set of organisations returns the rows removed: two for 1104 and one for
		// 1105. The row of 1106 stays, so unit 1142 still counts 1.
		assertEquals(3, manager.deleteTaskSchedules(action, orgs));
		assertEquals(Integer.valueOf(0), manager.checkDuplicateTask(action, 1141));
		assertEquals(Integer.valueOf(1), manager.checkDuplicateTask(action, 1142));
		// An empty set and a null set both delete nothing and return 0.
		assertEquals(0, manager.deleteTaskSchedules(action, new HashSet<Integer>()));
		assertEquals(0, manager.deleteTaskSchedules(action, null));
	}

	@Test
	public void aPerformanceReportsReviewScheduleIsASwitchedOnObjectiveSchedule() throws Exception {
		// Objectives 1151 and 1152 belong to performance report 1150 and 1153 to report 1159. The
		// report lookup only accepts schedules whose unit id is one of the report's objectives.
		action.setStmtString("INSERT INTO PerformanceObjective (ObjectiveId, PerformanceReportId) VALUES (1151, 1150), (1152, 1150), (1153, 1159)");
		action.doInsert();
		// None of these three qualifies. 1151 is RPTREVIEW but switched off, 1152 is on but
		// REPORTID, and 1153 is an on RPTREVIEW under the other report, so the lookup returns
		// null.
		manager.insertTaskSchedule(action, schedule(1109, "MIREPORT", false, "RPTREVIEW", 1151, null));
		manager.insertTaskSchedule(action, schedule(1109, "MIREPORT", true, "REPORTID", 1152, null));
		manager.insertTaskSchedule(action, schedule(1109, "MIREPORT", true, "RPTREVIEW", 1153, null));
		assertNull(manager.selectReportTaskSchedule(action, 1150));

		// An on RPTREVIEW schedule for objective 1152 is then the one returned, with its run
		// status as stored.
		manager.insertTaskSchedule(action, schedule(1109, "MIREPORT", true, "RPTREVIEW", 1152, "OK"));
		TaskScheduleBean review = manager.selectReportTaskSchedule(action, 1150);
		assertEquals(Integer.valueOf(1152), review.getScheduleUnitId());
		assertEquals("OK", review.getLastRunStatus());
	}

	@Test
	public void aReportsSchedulesAreCopiedWithoutTheirRunHistory() throws Exception {
		manager.insertTaskSchedule(action, schedule(1107, "MIREPORT", true, "REPORTID", 1171, "OK"));
		manager.insertTaskSchedule(action, schedule(1108, "MIREPORT", true, "REPORTID", 1171, "OK"));
		manager.insertTaskSchedule(action, schedule(1107, "FILTERREFRESH", true, "REPORTID", 1171, "OK"));
		manager.insertTaskSchedule(action, schedule(1108, "FILTERREFRESH", true, "REPORTID", 1171, "OK"));

		// Copies the schedules of unit 1171 to unit 1172. Each MIREPORT schedule keeps its own
		// organisation, while only one of the two FILTERREFRESH schedules is copied.
		manager.copyReportTasks(action, 1171, 1172);
		assertEquals(List.of("1107/MIREPORT/REPORTID/1172", "1108/MIREPORT/REPORTID/1172"),
				keys(manager.selectTaskSchedules(action, "MIREPORT", "REPORTID", 1172)));
		// only one filter refresh schedule is copied
		assertEquals(1, manager.selectTaskSchedules(action, "FILTERREFRESH", "REPORTID", 1172).size());
		// The copy keeps settings such as frequency and local run time but has no run history: run
		// time 0, no run date, a zero GMT stamp, and null status and UUID.
		TaskScheduleBean copy = manager.selectTaskSchedule(action, key(1108, "MIREPORT", "REPORTID", 1172));
		assertEquals("DAILY", copy.getFrequencyTypeCode());
		assertEquals(Integer.valueOf(3600), copy.getScheduledLocalRunTime());
		assertEquals(Integer.valueOf(0), copy.getLastRunTime());
		assertNull(copy.getLastRunDate());
		// compareTo is used because BigDecimal.equals also compares scale, and a zero read back
		// need not have the scale of BigDecimal.ZERO.
		assertEquals(0, BigDecimal.ZERO.compareTo(copy.getLastRunGMTDateTime()));
		assertNull(copy.getLastRunStatus());
		assertNull(copy.getLastRunUUID());
		// The source row keeps its run status, so the copy leaves the original untouched.
		assertEquals("OK", manager.selectTaskSchedule(action, key(1108, "MIREPORT", "REPORTID", 1171)).getLastRunStatus());
	}
}
