/*
 * Turns a schedule a user entered into the fields of a TaskSchedule row.
 * applyFrequencyScheduleModel normalises the type and code, works out the unit and code each
 * frequency type needs, and checks the run time. It writes to the row only after every check has
 * passed. inRange and oneOf check single values, and refuse builds the logged
 * IllegalArgumentException that each check throws.
 */
package com.brinorix.mi.process;

import com.brinorix.data.TaskScheduleBean;
import com.brinorix.mi.models.FrequencyScheduleModel;

import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Category;

/**
 * Scheduling of the tasks that run reports and refresh report data.
 */
public class ReportBroadcastProcess
{
	/**
	 * Used only by refuse, to warn about each refused schedule.
	 */
	private static Category log = Category.getInstance(ReportBroadcastProcess.class.getName());

	/** The codes of the weeks of a fortnight (odd and even week numbers). */
	private static final List<String> FORTNIGHT_WEEKS = Arrays.asList("ONE", "TWO");

	/** The codes of the months of a quarter. */
	private static final List<String> QUARTER_MONTHS = Arrays.asList("ONE", "TWO", "THREE");

	/** The codes of the months of a half year. */
	private static final List<String> HALF_YEAR_MONTHS = Arrays.asList("ONE", "TWO", "THREE", "FOUR", "FIVE", "SIX");

	/** The codes of the months of a year. */
	private static final List<String> MONTHS = Arrays.asList("JANUARY", "FEBRUARY", "MARCH", "APRIL", "MAY", "JUNE",
			"JULY", "AUGUST", "SEPTEMBER", "OCTOBER", "NOVEMBER", "DECEMBER");

	/**
	 * Copies a schedule as a user set it to a TaskSchedule row, in the form the task scheduler
	 * reads it (see SystemTaskManager.isDue):
	 * <ul>
	 * <li>FrequencyTypeCode: the frequency type, upper case.</li>
	 * <li>FrequencyUnit: for HOURLY and MINUTES the interval (none or 0 gives 1); for WEEKLY and
	 * FORTNIGHTLY the weekday, 1 (Sunday) to 7; for MONTHLY, QUARTERLY, BIANNUAL and ANNUAL the
	 * day of the month, 1 to 31; none for DAILY and ENDOFMONTH.</li>
	 * <li>FrequencyCode: for FORTNIGHTLY the week, ONE (odd week numbers) or TWO; for QUARTERLY
	 * the month of the quarter, ONE to THREE; for BIANNUAL the month of the half year, ONE to SIX;
	 * for ANNUAL the month, JANUARY to DECEMBER; none for the other types.</li>
	 * <li>ScheduledLocalRunTime: the run time in seconds after local midnight.</li>
	 * <li>LocalTimezoneCode: the time zone the run time and days are in.</li>
	 * </ul>
	 * Without a schedule the row is switched off and nothing else changes. A schedule whose type
	 * is unknown, or whose unit, code or time does not fit its type, changes nothing and is
	 * refused.
	 *
	 * @param taskSchedule - the row to change
	 * @param schedule - the schedule, or null
	 * @param timezoneCode - the time zone code, e.g. that of the source the task reads
	 * @throws IllegalArgumentException when the schedule does not fit its type
	 */
	public static void applyFrequencyScheduleModel(TaskScheduleBean taskSchedule, FrequencyScheduleModel schedule,
			String timezoneCode)
	{
		// Only the on flag changes, so the row keeps its previous frequency fields for when it is
		// switched on again.
		if (schedule == null) {
			taskSchedule.setScheduleIsOn(Boolean.FALSE);
			return;
		}

		// Type and code are trimmed and upper-cased, so " weekly " is taken as WEEKLY; the unit is
		// used as given.
		String type = (schedule.getFrequencyType() == null) ? null : schedule.getFrequencyType().trim().toUpperCase();
		Integer unit = schedule.getFrequencyUnit();
		String code = (schedule.getFrequencyCode() == null) ? null : schedule.getFrequencyCode().trim().toUpperCase();

		Integer frequencyUnit;
		String frequencyCode = null;

		if ("HOURLY".equals(type) || "MINUTES".equals(type)) {
			// A negative interval is refused; a null or zero one becomes 1, e.g. MINUTES with no
			// unit runs every minute, and 15 stays 15.
			if (unit != null && unit.intValue() < 0) {
				throw refuse(schedule, "the interval must not be negative");
			}
			frequencyUnit = (unit == null || unit.intValue() == 0) ? Integer.valueOf(1) : unit;
		}
		else if ("DAILY".equals(type) || "ENDOFMONTH".equals(type)) {
			// These types carry neither a unit nor a code; frequencyCode stays null from its
			// declaration.
			frequencyUnit = null;
		}
		else if ("WEEKLY".equals(type) || "FORTNIGHTLY".equals(type)) {
			// The weekday is needed for both types; FORTNIGHTLY also needs the week code.
			frequencyUnit = inRange(schedule, unit, 7, "weekday");
			if ("FORTNIGHTLY".equals(type)) {
				frequencyCode = oneOf(schedule, code, FORTNIGHT_WEEKS);
			}
		}
		else if ("MONTHLY".equals(type) || "QUARTERLY".equals(type) || "BIANNUAL".equals(type) || "ANNUAL".equals(type)) {
			// Every one of these types allows days 1 to 31 here, whatever the month's length.
			frequencyUnit = inRange(schedule, unit, 31, "day of the month");
			if ("QUARTERLY".equals(type)) {
				frequencyCode = oneOf(schedule, code, QUARTER_MONTHS);
			}
			else if ("BIANNUAL".equals(type)) {
				frequencyCode = oneOf(schedule, code, HALF_YEAR_MONTHS);
			}
			else if ("ANNUAL".equals(type)) {
				frequencyCode = oneOf(schedule, code, MONTHS);
			}
		}
		else {
			// A null or blank type also lands here, since it matches none of the branches above.
			throw refuse(schedule, "unknown frequency type");
		}

		// A missing hour or minute counts as 0, so a schedule with no time runs at local midnight.
		int hour = (schedule.getRunHour() == null) ? 0 : schedule.getRunHour().intValue();
		int minute = (schedule.getRunMinute() == null) ? 0 : schedule.getRunMinute().intValue();
		if (hour < 0 || hour > 23 || minute < 0 || minute > 59) {
			throw refuse(schedule, "the run time must be 00:00 to 23:59");
		}

		// All the checks above come first, so a refused schedule leaves every field of the row as
		// it was.
		taskSchedule.setFrequencyTypeCode(type);
		taskSchedule.setFrequencyUnit(frequencyUnit);
		taskSchedule.setFrequencyCode(frequencyCode);
		// Example: 14:30 gives 14 * 3600 + 30 * 60 = 52200 seconds.
		taskSchedule.setScheduledLocalRunTime(Integer.valueOf(hour * 3600 + minute * 60));
		// A blank zone is stored as null; a non-blank one is stored as given, untrimmed.
		taskSchedule.setLocalTimezoneCode((timezoneCode == null || timezoneCode.trim().length() == 0) ? null : timezoneCode);
	}

	/**
	 * The unit, which must be 1 to max.
	 */
	private static Integer inRange(FrequencyScheduleModel schedule, Integer unit, int max, String what)
	{
		// A missing unit is refused as well, so these types always store a unit from 1 to max.
		if (unit == null || unit.intValue() < 1 || unit.intValue() > max) {
			throw refuse(schedule, "the " + what + " must be 1 to " + max);
		}
		return unit;
	}

	/**
	 * The code, which must be one of the codes.
	 */
	private static String oneOf(FrequencyScheduleModel schedule, String code, List<String> codes)
	{
		// A null code is not in any of the lists and so is refused.
		if (!codes.contains(code)) {
			throw refuse(schedule, "the frequency code must be one of " + codes);
		}
		return code;
	}

	/**
	 * Returns the exception rather than throwing it, so each caller writes throw and the compiler
	 * sees that the branch ends.
	 */
	private static IllegalArgumentException refuse(FrequencyScheduleModel schedule, String reason)
	{
		// The message shows the values as the user sent them, before trimming.
		String message = "Schedule " + schedule.getFrequencyType() + "/" + schedule.getFrequencyUnit() + "/"
				+ schedule.getFrequencyCode() + " refused: " + reason;
		log.warn(message);
		return new IllegalArgumentException(message);
	}
}
