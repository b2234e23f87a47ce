/*
 * Tests the queued auto-run of third-party sources and the due-time rule of
 * TaskScheduler.isTimeToRun. seed maps EventCreation to DBEventCreation and inserts one THIRDPARTY
 * source driven by RecordingDataSource. It also inserts two SOURCEAUTORUN schedules for that
 * source, one switched on and one switched off, both with a last run of 0. The first test starts
 * the system task, which returns before the source has run, so the test polls the switched-on
 * schedule's LastRunStatus. The second test builds schedules in memory and checks each frequency
 * type against the current GMT time.
 */
package com.brinorix.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

import com.brinorix.TestDatabase;
import com.brinorix.adapter.DBEventCreation;
import com.brinorix.data.TaskScheduleBean;
import com.brinorix.interfaces.EventCreation;
import com.brinorix.mi.servlet.TaskScheduler;
import com.brinorix.report.result.RecordingDataSource;
import com.brinorix.util.BOFinder;

/**
 * The auto-run of third-party sources: the system task queues the due SOURCEAUTORUN schedules
 * with TaskScheduler, which runs each source's plug-in autoRun and records the run.
 */
public class ThirdPartyAutoRunTaskTest {

	@BeforeClass
	public static void seed() throws Exception {
		TestDatabase.start();
		// Maps the EventCreation interface name to DBEventCreation in BOFinder before any task
		// runs, so lookups by that name during the run get the database-backed class.
		BOFinder.getInstance().add(EventCreation.class.getName(), DBEventCreation.class.getName());
		try (Connection c = TestDatabase.connect(TestDatabase.MEMORY_URL); Statement st = c.createStatement()) {
			// ConnectionDriver names RecordingDataSource, so the plug-in whose autoRun the task
			// calls is the test class whose static autoRuns counter the test reads.
			st.execute("INSERT INTO ReportViewSource (SourceId, IpOrg, ConnectionMethodCode, ConnectionDriver)"
					+ " VALUES (120, 1, 'THIRDPARTY', '" + RecordingDataSource.class.getName() + "')");
			// Both schedules point at source 120, but only the first is on (ScheduleIsOn 1). A
			// last run of 0 is what schedule() also uses for no last run, so the DAILY schedule is
			// due at once. The off row has its own unit code, so lastRunStatus never reads it.
			st.execute("INSERT INTO TaskSchedule (IpOrg, ScheduleSubjectCode, ScheduleIsOn, FrequencyTypeCode, ScheduleUnitCode,"
					+ " ScheduleUnitId, LastRunGMTDateTime, LocalTimezoneCode) VALUES (1, 'SOURCEAUTORUN', 1, 'DAILY', 'REPORTVIEWSOURCE', 120, 0, 'GMT'),"
					+ " (1, 'SOURCEAUTORUN', 0, 'DAILY', 'SWITCHEDOFF', 120, 0, 'GMT')");
		}
	}

	/**
	 * Returns the status of the switched-on schedule, which stays null until the task records its
	 * first run.
	 */
	private static String lastRunStatus() throws Exception {
		try (Connection c = TestDatabase.connect(TestDatabase.MEMORY_URL); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT LastRunStatus FROM TaskSchedule WHERE ScheduleUnitCode = 'REPORTVIEWSOURCE' AND ScheduleUnitId = 120")) {
			rs.next();
			return rs.getString(1);
		}
	}

	@Test
	public void theSystemTaskAutoRunsEachDueSource() throws Exception {
		assertTrue(SystemTaskManager.getInstance().runNow(null, "ThirdPartyAutoRunTask", true));
		// Polls at most 100 times, 100 ms apart (about 10 s), because runNow hands the work to
		// another thread and returns before autoRun has finished.
		for (int i = 0; i < 100 && lastRunStatus() == null; i++) Thread.sleep(100);
		assertEquals("SUCCESS", lastRunStatus());
		// One auto-run, not two: the switched-off schedule for the same source is not run.
		assertEquals(1, RecordingDataSource.autoRuns);

		// run today: not due again
		assertTrue(SystemTaskManager.getInstance().runNow(null, "ThirdPartyAutoRunTask", true));
		// A fixed half-second wait, because the status is already SUCCESS and cannot show whether
		// a second run happened.
		Thread.sleep(500);
		assertEquals(1, RecordingDataSource.autoRuns);
	}

	/**
	 * Builds an in-memory GMT schedule. lastRun is formatted as yyyyMMddHHmmss and stored as that
	 * 14-digit number, and null is stored as 0.
	 */
	private static TaskScheduleBean schedule(String type, Integer unit, String code, Date lastRun) {
		TaskScheduleBean bean = new TaskScheduleBean();
		bean.setFrequencyTypeCode(type);
		bean.setFrequencyUnit(unit);
		bean.setFrequencyCode(code);
		bean.setLocalTimezoneCode("GMT");
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		// Formats in GMT to match the GMT LocalTimezoneCode, so the stored digits are the same
		// instant the scheduler compares against.
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		bean.setLastRunGMTDateTime(lastRun == null ? BigDecimal.ZERO : new BigDecimal(format.format(lastRun)));
		return bean;
	}

	@Test
	public void schedulesAreDueByTheirFrequency() {
		TaskScheduler scheduler = TaskScheduler.getInstance();
		long now = System.currentTimeMillis();
		// With a 15-minute interval, a last run 20 minutes ago is due and one 5 minutes ago is
		// not.
		assertTrue(scheduler.isTimeToRun(schedule("MINUTES", 15, null, new Date(now - 20 * 60000L))));
		assertFalse(scheduler.isTimeToRun(schedule("MINUTES", 15, null, new Date(now - 5 * 60000L))));
		assertTrue(scheduler.isTimeToRun(schedule("HOURLY", null, null, null)));
		// A daily schedule last run a full day (86400000 ms) ago is due, while one run just now is
		// not due again.
		assertTrue(scheduler.isTimeToRun(schedule("DAILY", null, null, new Date(now - 86400000L))));
		assertFalse(scheduler.isTimeToRun(schedule("DAILY", null, null, new Date(now))));

		Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		int weekday = today.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs 1 to 7, and weekday % 7 + 1 is always a different day in that range,
		// e.g. 7 gives 1 and 3 gives 4.
		assertTrue(scheduler.isTimeToRun(schedule("WEEKLY", weekday, null, null)));
		assertFalse(scheduler.isTimeToRun(schedule("WEEKLY", weekday % 7 + 1, null, null)));
		// The names are indexed by Calendar.MONTH, which counts from 0, so index 0 is JANUARY.
		String month = new String[] { "JANUARY", "FEBRUARY", "MARCH", "APRIL", "MAY", "JUNE", "JULY", "AUGUST", "SEPTEMBER",
				"OCTOBER", "NOVEMBER", "DECEMBER" }[today.get(Calendar.MONTH)];
		assertTrue(scheduler.isTimeToRun(schedule("ANNUAL", today.get(Calendar.DAY_OF_MONTH), month, null)));
		// The same day with a month code that matches no month is never due.
		assertFalse(scheduler.isTimeToRun(schedule("ANNUAL", today.get(Calendar.DAY_OF_MONTH), "NOSUCHMONTH", null)));
		TaskScheduleBean later = schedule("DAILY", null, null, null);
		// 86399 seconds after midnight is 23:59:59, so this daily schedule is due only if the test
		// runs in that last second of the GMT day, which the expected value allows for.
		later.setScheduledLocalRunTime(86399);
		assertEquals(today.get(Calendar.HOUR_OF_DAY) == 23 && today.get(Calendar.MINUTE) == 59 && today.get(Calendar.SECOND) == 59,
				scheduler.isTimeToRun(later));
	}
}
