/*
 * Integration tests of the scheduled system tasks, run on a file database with the application
 * started once and one connection shared by all tests. Each test seeds rows and then calls run.
 * run switches on only the named TaskSchedule row with a chosen frequency and last run time,
 * creates a new SystemTaskManager whose debug init does one pass, shuts it down and returns the
 * row's LastRunStatus. Because run clears that status first, null means the row was not due, while
 * SUCCESS or FAILURE means the task ran. Times are GMT yyyyMMddHHmmss numbers from gmt. Tests
 * leave most of their rows behind, so each one uses its own ids.
 */
package com.brinorix.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brinorix.TestDatabase;
import com.brinorix.WebApp;
import com.brinorix.util.OrgCache;
import com.brinorix.util.i4DateTime;

/**
 * The system tasks, each run by a SystemTaskManager pass over its due TaskSchedule row in the
 * application started from web.xml, then the rules they rest on: when a row is due, the event
 * archive limits, and the version history and delete periods of the document clean-up.
 */
public class SystemTasksTest {

	/**
	 * Started once in start and stopped in stop, so every test runs against the same running
	 * application.
	 */
	private static WebApp app;
	/**
	 * JDBC connections start in auto-commit mode, so every exec is visible to the task pass
	 * straight away.
	 */
	private static Connection db;

	@BeforeClass
	public static void start() throws Exception {
		File dir = Files.createTempDirectory("appdb").toFile();
		System.setProperty("app.db.dir", dir.getAbsolutePath());
		String url = "jdbc:hsqldb:file:" + dir + "/app" + TestDatabase.URL_SETTINGS;
		// The database is built from the shipped script at url before the application opens it.
		TestDatabase.load(url);
		app = new WebApp();
		// the timer's first pass is a day away: each test runs its own pass
		app.start(Collections.singletonMap("interval", "1440"));
		// Connected after start, to the same file database the application uses.
		db = TestDatabase.connect(url);
	}

	@AfterClass
	public static void stop() throws Exception {
		db.close();
		app.stop();
	}

	@Test
	public void documentCleanupRemovesExpiredDocumentsAndKeepsTheCurrentOne() throws Exception {
		// Report 10 keeps history for 2 weeks, and its current run 101 comes from report(). The
		// runs added here are a 30-day-old snapshot, runs 20 and 3 days old, and a 40-day-old run
		// with no document.
		report(10, true, 2, "WEEK");
		instance(102, 10, -30, "SNAPSHOT", 1002);
		instance(103, 10, -20, "RUN", 1003);
		instance(104, 10, -3, "RUN", 1004);
		instance(105, 10, -40, "RUN", 0);
		// the only run of report 11 is its current one, however old
		report(11, true, 1, "DAY");
		// Ages the current run of report 11 to 60 days, far past its one-day period, to show that
		// age alone does not remove a current run.
		exec("UPDATE ReportInstance SET ReportGMTDateTime = ? WHERE ReportInstanceId = 111", gmt(Calendar.DAY_OF_YEAR, -60));

		assertEquals("SUCCESS", run("DocumentCleanupTask", "DAILY", null, null, BigDecimal.ZERO));
		// Past 14 days, snapshot 102 loses its instance row, while run 103 keeps its row with
		// DocumentId null. Run 104 at 3 days, 105 with no document, and the current runs 101 and
		// 111 stay as they were.
		assertEquals(Arrays.asList("101|101", "103|null", "104|1004", "105|0", "111|111"),
			rows("SELECT ReportInstanceId, DocumentId FROM ReportInstance WHERE ReportId IN (10, 11) ORDER BY 1"));
		for (String table : new String[] { "DocumentItem", "DocumentRevision", "DocumentData" }) {
			// Each document's item, revision and data rows go together, so 1002 and 1003 are gone
			// from all three tables.
			assertEquals(table, Arrays.asList("101", "111", "1004"),
				rows("SELECT DocumentId FROM " + table + " WHERE DocumentId IN (101, 111, 1002, 1003, 1004) ORDER BY 1"));
		}
	}

	@Test
	public void eventArchiveMovesOldEventsAndRecordsItsRun() throws Exception {
		// With no limit configured, the event limit is 30 days, so the 40- and 31-day-old events
		// move to the archive and the 29-day-old one stays.
		event(9001, -40);
		event(9002, -31);
		event(9003, -29);

		assertEquals("SUCCESS", run("EventArchiveTask", "DAILY", null, null, BigDecimal.ZERO));
		assertEquals(Arrays.asList("9003"), rows("SELECT EventId FROM Event WHERE EventId BETWEEN 9001 AND 9003"));
		assertEquals(Arrays.asList("9001", "9002"), rows("SELECT EventId FROM EventArchive WHERE EventId BETWEEN 9001 AND 9003 ORDER BY 1"));
		// An archive limit of -1 deletes no archived events. Duration varies, so only the start of
		// the event data is checked.
		assertTrue(lastArchiveEvent().startsWith("EventMaxDays=30,EventArchiveMaxDays=-1,EventsArchived=2,ArchivedEventsDeleted=0,Duration="));
		// The event that stayed is removed so it does not remain in Event for the other tests.
		exec("DELETE FROM Event WHERE EventId = 9003");
	}

	@Test
	public void groupFlattenResolvesNestedGroupsToTheirPeople() throws Exception {
		// Group 7 has no members, so this stale flat row must vanish, which shows the table is
		// rebuilt rather than added to.
		exec("INSERT INTO AccessGroupFlat (AccessGroupId, IpPerson) VALUES (7, 999)");
		// Groups 1, 2 and 3 nest in a cycle (1 in 3, 3 in 2, 2 in 1), and person 101 appears
		// twice. Each of the three groups must still resolve to 101, 102 and 103 exactly once, and
		// group 4 only to 104.
		for (Object[] member : new Object[][] { { 1, "PERSON", 101 }, { 1, "PERSON", 102 }, { 1, "GROUP", 2 },
				{ 2, "PERSON", 103 }, { 2, "PERSON", 101 }, { 2, "GROUP", 3 }, { 3, "GROUP", 1 }, { 4, "PERSON", 104 } }) {
			exec("INSERT INTO AccessGroupMember (AccessGroupId, MemberTypeCode, MemberId) VALUES (?, ?, ?)", member);
		}

		// A last run of zero makes the hourly row due at once.
		assertEquals("SUCCESS", run("GroupFlattenTask", "HOURLY", 1, null, BigDecimal.ZERO));
		assertEquals(Arrays.asList("1|101", "1|102", "1|103", "2|101", "2|102", "2|103", "3|101", "3|102", "3|103", "4|104"),
			rows("SELECT AccessGroupId, IpPerson FROM AccessGroupFlat ORDER BY 1, 2"));
	}

	@Test
	public void statementMonitorWritesTheHeartbeatEvent() throws Exception {
		// Newest first, so after.get(0) is the heartbeat this pass wrote.
		String heartbeats = "SELECT EventData FROM Event WHERE EventTypeCode = 'JAVA' AND EventCode = 'CACHEMANAGERHEARTBEAT' ORDER BY EventId DESC";
		int before = rows(heartbeats).size();
		assertEquals("SUCCESS", run("StatementMonitorTask", "MINUTES", 15, null, BigDecimal.ZERO));
		List<String> after = rows(heartbeats);
		assertEquals(before + 1, after.size());
		assertTrue(after.get(0), after.get(0).matches(
			"StatementCacheHits=\\d+,StatementCacheMisses=\\d+,StatementCacheEvictions=\\d+,StatementsCached=\\d+"));
	}

	@Test
	public void rowIsDueByItsFrequency() throws Exception {
		// Expected results come from the current GMT calendar, the same time zone that gmt() uses
		// for the last-run values.
		GregorianCalendar now = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		int dayOfWeek = now.get(Calendar.DAY_OF_WEEK);
		int day = now.get(Calendar.DAY_OF_MONTH);
		int month = now.get(Calendar.MONTH);
		boolean lastDay = day == now.getActualMaximum(Calendar.DAY_OF_MONTH);
		String[] numbers = { "ONE", "TWO", "THREE", "FOUR", "FIVE", "SIX" };
		String[] months = { "JANUARY", "FEBRUARY", "MARCH", "APRIL", "MAY", "JUNE", "JULY", "AUGUST",
			"SEPTEMBER", "OCTOBER", "NOVEMBER", "DECEMBER" };
		// Odd weeks of the year are expected to be week ONE and even weeks TWO, e.g. week 17 gives
		// ONE.
		String week = now.get(Calendar.WEEK_OF_YEAR) % 2 == 1 ? "ONE" : "TWO";
		String otherWeek = "ONE".equals(week) ? "TWO" : "ONE";
		BigDecimal yesterday = gmt(Calendar.DAY_OF_YEAR, -1);
		BigDecimal justNow = gmt(Calendar.MINUTE, 0);

		// Each case is frequency type, unit, code, last run and whether the pass should run the
		// task. "daily" shows the type matches regardless of case, and justNow shows a daily row
		// already run today is not due. For QUARTERLY, the code is the month's place within its
		// quarter: May is month 4, and 4 % 3 = 1 gives "TWO". BIANNUAL does the same with % 6.
		// MONTHLY on day 31 and ENDOFMONTH are due only on the month's last day, e.g. 30 April.
		Object[][] cases = {
			{ "DAILY", null, null, BigDecimal.ZERO, true },
			{ "DAILY", null, null, justNow, false },
			{ "daily", null, null, yesterday, true },
			{ "HOURLY", 2, null, gmt(Calendar.MINUTE, -60), false },
			{ "HOURLY", 2, null, gmt(Calendar.MINUTE, -121), true },
			{ "MINUTES", 15, null, gmt(Calendar.MINUTE, -10), false },
			{ "MINUTES", 15, null, gmt(Calendar.MINUTE, -16), true },
			{ "WEEKLY", dayOfWeek, null, yesterday, true },
			{ "WEEKLY", dayOfWeek % 7 + 1, null, yesterday, false },
			{ "FORTNIGHTLY", dayOfWeek, week, yesterday, true },
			{ "FORTNIGHTLY", dayOfWeek, otherWeek, yesterday, false },
			{ "MONTHLY", day, null, yesterday, true },
			{ "MONTHLY", day == 1 ? 2 : 1, null, yesterday, false },
			{ "MONTHLY", 31, null, yesterday, lastDay },
			{ "QUARTERLY", day, numbers[month % 3], yesterday, true },
			{ "QUARTERLY", day, numbers[(month + 1) % 3], yesterday, false },
			{ "BIANNUAL", day, numbers[month % 6], yesterday, true },
			{ "BIANNUAL", day, numbers[(month + 1) % 6], yesterday, false },
			{ "ANNUAL", day, months[month], yesterday, true },
			{ "ANNUAL", day, months[(month + 1) % 12], yesterday, false },
			{ "ENDOFMONTH", null, null, yesterday, lastDay },
			{ "NEVER", null, null, BigDecimal.ZERO, false },
			// a day-based row without its day is not due, and the pass goes on
			{ "WEEKLY", null, null, yesterday, false },
			{ "MONTHLY", null, null, yesterday, false },
		};
		for (Object[] c : cases) {
			// StatementMonitorTask succeeds without seeded data, so SUCCESS shows only that the
			// row was due. A row that was not run keeps the NULL status that run set.
			String status = run("StatementMonitorTask", (String) c[0], (Integer) c[1], (String) c[2], (BigDecimal) c[3]);
			assertEquals(Arrays.toString(c), c[4], "SUCCESS".equals(status));
		}
	}

	@Test
	public void archiveLimitsOfZeroOrLessSwitchTheirStepOff() throws Exception {
		// Event 9101 is 40 days old, and archived events 9102 and 9103 are 50 and 150 days old.
		event(9101, -40);
		archivedEvent(9102, -50);
		archivedEvent(9103, -150);
		try {
			// Both limits at zero or below switch both steps off: nothing is archived and nothing
			// is deleted, so 9101 stays in Event.
			limits("0", "-3");
			assertEquals("SUCCESS", run("EventArchiveTask", "DAILY", null, null, BigDecimal.ZERO));
			assertEquals("EventMaxDays=0,EventArchiveMaxDays=-3,EventsArchived=0,ArchivedEventsDeleted=0",
				lastArchiveEvent().replaceAll(",Duration=.*", ""));
			assertEquals(Arrays.asList("9101"), rows("SELECT EventId FROM Event WHERE EventId = 9101"));

			// a limit that is not a number falls back to 30 days for events, to off for the archive
			limits("thirty", "100");
			// With 30 days for events, the 40-day-old 9101 is archived. The archive limit of 100
			// days deletes 9103 at 150 days and keeps 9102 at 50.
			assertEquals("SUCCESS", run("EventArchiveTask", "DAILY", null, null, BigDecimal.ZERO));
			assertEquals("EventMaxDays=30,EventArchiveMaxDays=100,EventsArchived=1,ArchivedEventsDeleted=1",
				lastArchiveEvent().replaceAll(",Duration=.*", ""));
			assertEquals(Arrays.asList("9101", "9102"), rows("SELECT EventId FROM EventArchive WHERE EventId > 9100 ORDER BY 1"));
		} finally {
			// The limits are removed and the cache reloaded so later tests see the defaults again,
			// whatever the asserts did.
			exec("DELETE FROM Configuration WHERE ConfigCode IN ('EVENTMAXDAYS', 'EVENTARCHIVEMAXDAYS')");
			// The organisation cache holds the parameters, so without this reload the deleted
			// limits would still apply.
			OrgCache.getInstance().refreshCache(null, OrgCache.CacheType.PARAMETER);
			exec("DELETE FROM EventArchive WHERE EventId > 9100");
		}
	}

	@Test
	public void cleanupKeepsEachDocumentForItsDeletePeriodWhenHistoryIsRequired() throws Exception {
		// Each case is report, history required, period, unit, document age in days and whether
		// the document is kept. The ages sit on either side of each period: 3 days, 7, 14, about a
		// month and a year. A DECADE unit removes even a 1-day-old document, and so does a report
		// with history not required.
		Object[][] cases = {
			// report, history required, period, unit, age of the document in days, kept
			{ 21, true, 3, "DAY", -2, true }, { 22, true, 3, "DAY", -4, false },
			{ 23, true, 1, "WEEK", -6, true }, { 24, true, 1, "WEEK", -8, false },
			{ 25, true, 1, "FORTNIGHT", -13, true }, { 26, true, 1, "FORTNIGHT", -15, false },
			{ 27, true, 1, "MONTH", -27, true }, { 28, true, 1, "MONTH", -32, false },
			{ 29, true, 1, "YEAR", -360, true }, { 30, true, 1, "YEAR", -370, false },
			{ 31, true, 1, "DECADE", -1, false },
			{ 32, false, 1, "YEAR", -1, false },
		};
		for (Object[] c : cases) {
			int reportId = (Integer) c[0];
			report(reportId, (Boolean) c[1], (Integer) c[2], (String) c[3]);
			// The run and its document use id reportId * 10, e.g. 210 for report 21, while
			// report() gave the current run 211, so the two never collide.
			instance(reportId * 10, reportId, (Integer) c[4], "RUN", reportId * 10);
		}

		assertEquals("SUCCESS", run("DocumentCleanupTask", "DAILY", null, null, BigDecimal.ZERO));
		for (Object[] c : cases) {
			int reportId = (Integer) c[0];
			// The expected flag is compared with whether any DocumentItem row is left for that
			// document.
			assertEquals(Arrays.toString(c), c[5], !rows("SELECT 1 FROM DocumentItem WHERE DocumentId = " + reportId * 10).isEmpty());
			// the current document of each report stays
			assertEquals(1, rows("SELECT 1 FROM DocumentItem WHERE DocumentId = " + (reportId * 10 + 1)).size());
		}
	}

	@Test
	public void aCleanupThatFailsIsRecordedAsAFailedRun() throws Exception {
		// history required, but no delete period
		report(40, true, 1, "WEEK");
		// A 10-day-old run with its own document, 400, gives the pass something to remove under a
		// one-week rule.
		instance(400, 40, -10, "RUN", 400);
		// With no delete period, a history-required rule makes the pass fail. The whole run is
		// recorded as FAILURE and document 400 is left in place.
		exec("UPDATE ContentManagement SET DeletePeriodUnit = NULL WHERE ContentManagementId = 40");
		try {
			assertEquals("FAILURE", run("DocumentCleanupTask", "DAILY", null, null, BigDecimal.ZERO));
			assertEquals(1, rows("SELECT 1 FROM DocumentItem WHERE DocumentId = 400").size());
		} finally {
			// Turning history off afterwards stops this rule from failing the cleanup runs of
			// later tests.
			exec("UPDATE ContentManagement SET VersionHistoryRequiredFlag = FALSE WHERE ContentManagementId = 40");
		}
	}

	// -------------------------------------------------------------------------------------------

	/**
	 * Switches on only the task's schedule, with the frequency and last run given, runs one pass
	 * of SystemTaskManager (its debug pass at init) and returns the row's last run status.
	 */
	private static String run(String task, String type, Integer unit, String code, BigDecimal lastRun) throws Exception {
		// All rows are switched off first, so only the named task can run in this pass.
		exec("UPDATE TaskSchedule SET ScheduleIsOn = 0");
		// LastRunStatus is cleared so the returned value comes only from this pass.
		exec("UPDATE TaskSchedule SET ScheduleIsOn = 1, FrequencyTypeCode = ?, FrequencyUnit = ?, FrequencyCode = ?,"
			+ " LastRunGMTDateTime = ?, LastRunStatus = NULL WHERE ScheduleUnitCode = ?", type, unit, code, lastRun, task);
		ServletContext context = (ServletContext) proxy(ServletContext.class, null);
		// A new manager on each call, so its init runs the debug pass, and shutdown right
		// afterwards stops its timer long before the one-day interval.
		SystemTaskManager manager = new SystemTaskManager();
		manager.init((ServletConfig) proxy(ServletConfig.class, context));
		manager.shutdown();
		// The pass ran inside init, so the row already holds its status.
		List<String> status = rows("SELECT LastRunStatus FROM TaskSchedule WHERE ScheduleUnitCode = ?", task);
		// A task name with no TaskSchedule row makes get(0) throw IndexOutOfBoundsException.
		return status.get(0);
	}

	/** A servlet config of debug=true and a day's interval, or a context that keeps nothing. */
	private static Object proxy(Class<?> type, ServletContext context) {
		// Methods other than the two named return null. A method with a primitive return type
		// would throw NullPointerException if the manager called it.
		return Proxy.newProxyInstance(SystemTasksTest.class.getClassLoader(), new Class[] { type }, (p, method, args) -> {
			switch (method.getName()) {
			case "getServletContext": return context;
			// Every init parameter except debug reads "1440", so the interval is one day.
			case "getInitParameter": return "debug".equals(args[0]) ? "true" : "1440";
			default: return null;
			}
		});
	}

	/** A report with its content's retention rule, and its current run with document id*10+1. */
	private static void report(int reportId, boolean history, int period, String unit) throws Exception {
		// ContentManagementId equals the report id, and ReportHeader links the two.
		// DeletePeriodUnit holds the count and DeletePeriodUnitCode the unit, e.g. 2 and WEEK.
		exec("INSERT INTO ContentManagement (ContentManagementId, ContentEntityCode, IpOrg, VersionHistoryRequiredFlag,"
			+ " DeletePeriodUnit, DeletePeriodUnitCode) VALUES (?, 'REPORT', 1, ?, ?, ?)", reportId, history, period, unit);
		exec("INSERT INTO ReportHeader (ReportId, IpOrg, ContentManagementId) VALUES (?, 1, ?)", reportId, reportId);
		// The current run is made now (age 0), with run and document id reportId * 10 + 1, e.g.
		// 101 for report 10.
		instance(reportId * 10 + 1, reportId, 0, "RUN", reportId * 10 + 1);
	}

	/** A run of a report made days ago, with its document (item, revision and data) unless 0. */
	private static void instance(int id, int reportId, int days, String status, int documentId) throws Exception {
		// A document id of 0 is stored as 0 in the run row, but no document rows are written for
		// it.
		exec("INSERT INTO ReportInstance (ReportInstanceId, ReportId, ReportGMTDateTime, ReportStatusCode, DocumentId)"
			+ " VALUES (?, ?, ?, ?, ?)", id, reportId, gmt(Calendar.DAY_OF_YEAR, days), status, documentId);
		if (documentId != 0) {
			exec("INSERT INTO DocumentItem (DocumentId, DocumentName) VALUES (?, 'output.pdf')", documentId);
			exec("INSERT INTO DocumentRevision (DocumentId, RevisionId) VALUES (?, 1)", documentId);
			// Every document has a single revision 1 with one data chunk, sequence 1.
			exec("INSERT INTO DocumentData (DocumentId, RevisionId, DataSeqNbr, DocumentData) VALUES (?, 1, 1, X'25504446')", documentId);
		}
	}

	private static void event(int id, int days) throws Exception {
		exec("INSERT INTO Event (EventId, EventTypeCode, EventCode, GMTDateTime) VALUES (?, 'TEST', 'OLD', ?)", id, gmt(Calendar.DAY_OF_YEAR, days));
	}

	private static void archivedEvent(int id, int days) throws Exception {
		exec("INSERT INTO EventArchive (EventId, EventTypeCode, EventCode, GMTDateTime) VALUES (?, 'TEST', 'OLD', ?)", id, gmt(Calendar.DAY_OF_YEAR, days));
	}

	/** Sets EVENTMAXDAYS and EVENTARCHIVEMAXDAYS and reloads the parameters of the organisation cache. */
	private static void limits(String maxDays, String archiveMaxDays) throws Exception {
		// Deleted first so there is at most one row for each code.
		exec("DELETE FROM Configuration WHERE ConfigCode IN ('EVENTMAXDAYS', 'EVENTARCHIVEMAXDAYS')");
		exec("INSERT INTO Configuration (IpOrg, ConfigTypeCode, ConfigCode, ConfigData) VALUES (1, 'SYSTEM', 'EVENTMAXDAYS', ?)", maxDays);
		exec("INSERT INTO Configuration (IpOrg, ConfigTypeCode, ConfigCode, ConfigData) VALUES (1, 'SYSTEM', 'EVENTARCHIVEMAXDAYS', ?)", archiveMaxDays);
		OrgCache.getInstance().refreshCache(null, OrgCache.CacheType.PARAMETER);
	}

	private static String lastArchiveEvent() throws Exception {
		// Newest first with LIMIT 1 gives the latest archive run. If there is none, get(0) throws.
		return rows("SELECT EventData FROM Event WHERE EventCode = 'EVENTARCHIVE' ORDER BY EventId DESC LIMIT 1").get(0);
	}

	/** Now in GMT moved by the amount of the field, as yyyyMMddHHmmss. */
	private static BigDecimal gmt(int field, int amount) {
		GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		// Moving by DAY_OF_YEAR crosses month and year boundaries, e.g. -1 from 1 March gives the
		// last day of February.
		calendar.add(field, amount);
		return i4DateTime.getAsYYMMDDhhmmss(calendar);
	}

	private static void exec(String sql, Object... args) throws Exception {
		try (PreparedStatement ps = db.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				// Parameters bind by position from 1 in argument order, so SQL placeholders must
				// match the order of the arguments.
				ps.setObject(i + 1, args[i]);
			}
			ps.executeUpdate();
		}
	}

	/** Each row as text, its columns joined by '|'. */
	private static List<String> rows(String sql, Object... args) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (PreparedStatement ps = db.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// String.valueOf turns a null first column into "null", just as append does
					// for the later columns, e.g. "103|null".
					StringBuilder row = new StringBuilder(String.valueOf(rs.getString(1)));
					for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
						row.append('|').append(rs.getString(i));
					}
					rows.add(row.toString());
				}
			}
		}
		return rows;
	}
}
