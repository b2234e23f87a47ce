/*
 * Runs reporting-module schedules one after another on a single daemon worker thread.
 * addTaskToQueue admits a schedule only when its key is not already queued or running, then puts
 * it on a blocking queue. The worker takes each bean, runs the matching task, records the outcome
 * through SystemTaskManager.updateLastRun and only then frees the key. isTimeToRun is separate: it
 * decides from the bean's frequency fields and last run whether a schedule is due, and a caller
 * checks it before queueing.
 */
package com.brinorix.mi.servlet;

import com.brinorix.data.TaskScheduleBean;
import com.brinorix.servlet.SystemTaskManager;
import com.brinorix.servlet.ThirdPartyAutoRunTask;
import com.brinorix.util.DSTCache;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

/**
 * Runs the scheduled tasks of the reporting module (TaskSchedule rows other than SYSTEMTASK), one
 * at a time, in a thread of its own: a queued schedule is run by the task of its
 * ScheduleSubjectCode (SOURCEAUTORUN: ThirdPartyAutoRunTask.runTask), and its last run is then
 * recorded on it, as SystemTaskManager records those of the system tasks.
 */
public class TaskScheduler {

	private static final Logger log = Logger.getLogger(TaskScheduler.class);

	/**
	 * Indexed by WEEK_OF_YEAR % 2: TWO is 0 (even weeks) and ONE is 1 (odd weeks); any other code
	 * gives -1, so a fortnightly schedule with it never falls due.
	 */
	private static final List<String> WEEKS = Arrays.asList("TWO", "ONE");
	/**
	 * Index is the 0-based month within a quarter or half year: ONE is 0, so with QUARTERLY it
	 * matches month indexes 0, 3, 6 and 9; an unknown code gives -1 and never matches.
	 */
	private static final List<String> MONTH_NUMBERS = Arrays.asList("ONE", "TWO", "THREE", "FOUR", "FIVE", "SIX");
	/**
	 * Index matches Calendar.MONTH, 0 for JANUARY; an unknown code gives -1, so an annual schedule
	 * with it never falls due.
	 */
	private static final List<String> MONTHS = Arrays.asList("JANUARY", "FEBRUARY", "MARCH", "APRIL", "MAY", "JUNE",
			"JULY", "AUGUST", "SEPTEMBER", "OCTOBER", "NOVEMBER", "DECEMBER");

	private static TaskScheduler instance = null;

	/**
	 * The worker thread is its only consumer, which is what keeps the runs one at a time.
	 */
	private final LinkedBlockingQueue<TaskScheduleBean> queue = new LinkedBlockingQueue<TaskScheduleBean>();
	/** The keys of the schedules queued or running */
	private final Set<String> pending = new HashSet<String>();

	private TaskScheduler() {
		// The first getInstance call starts the worker; as a daemon it does not keep the JVM
		// running, and an interrupt while it waits in take ends it.
		Thread worker = new Thread("TaskScheduler") {
			@Override
			public void run() {
				while (true) {
					try {
						runTask(queue.take());
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		worker.setDaemon(true);
		worker.start();
	}

	/**
	 * Synchronized so that two first callers cannot create two schedulers, and so two worker
	 * threads.
	 */
	public static synchronized TaskScheduler getInstance() {
		if (instance == null) {
			instance = new TaskScheduler();
		}
		return instance;
	}

	private static String key(TaskScheduleBean bean) {
		// Two beans with the same organisation, subject, unit code and unit id count as the same
		// schedule, whatever their other fields; a null part shows as the text null.
		return bean.getIpOrg() + "|" + bean.getScheduleSubjectCode() + "|" + bean.getScheduleUnitCode() + "|" + bean.getScheduleUnitId();
	}

	/**
	 * Queues a schedule to be run, unless it is queued or running already.
	 */
	public void addTaskToQueue(TaskScheduleBean bean) {
		synchronized (pending) {
			// Set.add returns false for a key already present, which drops a second request for a
			// queued or running schedule; the check and the insert happen under one lock.
			if (!pending.add(key(bean))) {
				log.debug("Schedule " + key(bean) + " is queued already");
				return;
			}
		}
		// Outside the lock: the key is already reserved, so no other caller can enqueue the same
		// schedule meanwhile.
		queue.add(bean);
	}

	private void runTask(TaskScheduleBean bean) {
		String error = null;
		try {
			if ("SOURCEAUTORUN".equals(bean.getScheduleSubjectCode())) {
				ThirdPartyAutoRunTask.runTask(bean);
			} else {
				error = "No task runs schedules of " + bean.getScheduleSubjectCode();
			}
		} catch (Throwable e) {
			log.error("Schedule " + key(bean) + " failed: " + e, e);
			error = e.toString();
		}
		// A run counts as successful only when no error text was set, so an unknown subject code
		// is recorded as a failed run with its message.
		SystemTaskManager.updateLastRun(bean.getScheduleSubjectCode(), bean, error == null, error);
		// The key is freed only after the last run is recorded, so a schedule cannot be queued
		// again before its outcome is saved.
		synchronized (pending) {
			pending.remove(key(bean));
		}
	}

	/**
	 * Whether a schedule is due, read as SystemTaskManager reads the system tasks' schedules, in
	 * the schedule's time zone (GMT when it has none): HOURLY and MINUTES when FrequencyUnit hours
	 * or minutes (1 when none) have passed since the last run; the other types on the days they
	 * fall on (DAILY, WEEKLY and FORTNIGHTLY on weekday FrequencyUnit, 1 Sunday to 7, in the odd
	 * (ONE) or even (TWO) weeks, MONTHLY, QUARTERLY and BIANNUAL on day FrequencyUnit, capped at the
	 * month's last day, of the month FrequencyCode of the quarter or half year, ANNUAL on day
	 * FrequencyUnit of month FrequencyCode, ENDOFMONTH on the month's last day) once the day's run
	 * time (ScheduledLocalRunTime, seconds after midnight) has come, when the last run was before
	 * it. A schedule that never ran has LastRunGMTDateTime 0 or null.
	 */
	public boolean isTimeToRun(TaskScheduleBean bean) {
		// When DSTCache gives no Java zone id, GMT is used; TimeZone.getTimeZone itself also falls
		// back to GMT for an id it does not know.
		String zoneId = DSTCache.getJavaTimeZoneID(bean.getLocalTimezoneCode() == null ? "GMT" : bean.getLocalTimezoneCode());
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone(zoneId == null ? "GMT" : zoneId));
		Long lastRun = lastRunMillis(bean.getLastRunGMTDateTime());
		String type = (bean.getFrequencyTypeCode() == null) ? "" : bean.getFrequencyTypeCode().toUpperCase();
		// A missing FrequencyUnit is 0, which matches no weekday or day of month, so without a
		// unit only DAILY, ENDOFMONTH and the interval types can fall due.
		int unit = (bean.getFrequencyUnit() == null) ? 0 : bean.getFrequencyUnit().intValue();

		if ("HOURLY".equals(type) || "MINUTES".equals(type)) {
			// E.g. HOURLY with unit 2 gives a period of 7,200,000 ms, and a unit of 0 or less
			// counts as 1; these two types ignore ScheduledLocalRunTime.
			long period = Math.max(unit, 1) * ("HOURLY".equals(type) ? 3600000L : 60000L);
			return lastRun == null || now.getTimeInMillis() - lastRun.longValue() >= period;
		}

		int day = now.get(Calendar.DAY_OF_MONTH);
		int lastDay = now.getActualMaximum(Calendar.DAY_OF_MONTH);
		int month = now.get(Calendar.MONTH);
		String code = bean.getFrequencyCode();
		boolean today;
		// For MONTHLY, QUARTERLY and BIANNUAL the day is capped at the month's length: unit 31 in
		// a 30-day month falls on day 30. ANNUAL compares the day without that cap.
		if ("DAILY".equals(type)) today = true;
		else if ("WEEKLY".equals(type)) today = now.get(Calendar.DAY_OF_WEEK) == unit;
		else if ("FORTNIGHTLY".equals(type)) today = now.get(Calendar.DAY_OF_WEEK) == unit && now.get(Calendar.WEEK_OF_YEAR) % 2 == WEEKS.indexOf(code);
		else if ("MONTHLY".equals(type)) today = day == Math.min(unit, lastDay);
		else if ("QUARTERLY".equals(type)) today = day == Math.min(unit, lastDay) && month % 3 == MONTH_NUMBERS.indexOf(code);
		else if ("BIANNUAL".equals(type)) today = day == Math.min(unit, lastDay) && month % 6 == MONTH_NUMBERS.indexOf(code);
		else if ("ANNUAL".equals(type)) today = day == unit && month == MONTHS.indexOf(code);
		else if ("ENDOFMONTH".equals(type)) today = day == lastDay;
		else today = false;
		if (!today) return false;

		// The run time is today's midnight in the schedule's zone plus ScheduledLocalRunTime
		// seconds, e.g. 3600 gives 01:00; the clone leaves now unchanged for the comparison below.
		Calendar runAt = (Calendar) now.clone();
		runAt.set(Calendar.HOUR_OF_DAY, 0);
		runAt.set(Calendar.MINUTE, 0);
		runAt.set(Calendar.SECOND, 0);
		runAt.set(Calendar.MILLISECOND, 0);
		runAt.add(Calendar.SECOND, (bean.getScheduledLocalRunTime() == null) ? 0 : bean.getScheduledLocalRunTime().intValue());
		// Due once today's run time has passed and the last run, if any, came before it; a run at
		// or after that time makes the schedule wait for its next day, so it runs at most once a
		// day.
		return !runAt.after(now) && (lastRun == null || lastRun.longValue() < runAt.getTimeInMillis());
	}

	/** A yyyyMMddHHmmss GMT time in milliseconds, null for none (0 or null) */
	private static Long lastRunMillis(BigDecimal gmtDateTime) {
		// Zero, negative and null all mean the schedule never ran.
		if (gmtDateTime == null || gmtDateTime.signum() <= 0) return null;
		// A new formatter on each call, because SimpleDateFormat keeps state while parsing and
		// cannot be shared between threads.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			// The number is padded to 14 digits to fit the pattern; longValue drops any fraction.
			return Long.valueOf(format.parse(String.format("%014d", gmtDateTime.longValue())).getTime());
		} catch (Exception e) {
			// An unreadable value counts as no last run, so an interval schedule falls due at
			// once.
			log.warn("Last run time " + gmtDateTime + " not understood: " + e);
			return null;
		}
	}
}
