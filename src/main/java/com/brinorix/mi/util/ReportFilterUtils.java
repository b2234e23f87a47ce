/*
 * Turns report filter values into the objects the data sources bind. getDateTimeValue reads a
 * date, a timestamp or a predefined current/previous range into a start and an end calendar, then
 * returns one of them; for DATE that bound is cut to midnight. getFinalLinkedFilter follows
 * LINKFILTER links through the report's prompt filters to the filter that carries real values.
 * Both methods are static and keep no state between calls.
 */
package com.brinorix.mi.util;

import com.brinorix.mi.data.ReportFilterBean;
import com.brinorix.mi.data.ReportWrapperBean;
import com.brinorix.report.ReportContext;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Values of report filters as the data sources need them.
 */
public class ReportFilterUtils
{
	private ReportFilterUtils()
	{
	}

	/**
	 * The date or time a filter value stands for: a java.sql.Date for DATE, a java.sql.Timestamp
	 * for TIMESTAMP. A value is a date ("2024-03-31"), a date and time ("2024-03-31 17:30:00"), or
	 * a predefined range: PREDEFCURRENT or PREDEFPREVIOUS with the unit DAY, MONTH or YEAR (e.g.
	 * the current month). A range, or a date given for a TIMESTAMP, gives its first moment for a
	 * start bound and its last for an end bound.
	 *
	 * @param context - the context of the run
	 * @param dataTypeCode - DATE or TIMESTAMP
	 * @param value - the value: text, or a date
	 * @param unitCode - the unit of a predefined range
	 * @param start - true for a start bound (or a single value), false for an end bound
	 * @throws IllegalArgumentException when the value is not a date or a known range
	 */
	public static Object getDateTimeValue(ReportContext context, String dataTypeCode, Object value, String unitCode, boolean start)
	{
		if (value == null) return null;
		// from starts at the current time, which the PREDEF branch uses as its reference point for
		// "current" and "previous".
		Calendar from = Calendar.getInstance();
		Calendar to;
		if (value instanceof java.util.Date) {
			from.setTime((java.util.Date) value);
			to = (Calendar) from.clone();
		}
		else {
			String text = value.toString().trim();
			if (text.startsWith("PREDEF")) {
				// field is the Calendar unit the range spans; an unknown unit gives -1, which is
				// rejected below along with an unknown PREDEF word.
				int field = "DAY".equals(unitCode) ? Calendar.DAY_OF_MONTH : "MONTH".equals(unitCode) ? Calendar.MONTH
						: "YEAR".equals(unitCode) ? Calendar.YEAR : -1;
				if (field < 0 || !(text.equals("PREDEFCURRENT") || text.equals("PREDEFPREVIOUS")))
					throw new IllegalArgumentException("Unknown date range " + text + " " + unitCode);
				// Stepping back one unit before truncating keeps the previous range right across
				// borders; for example, previous MONTH taken in January lands in December of the
				// year before.
				if (text.equals("PREDEFPREVIOUS")) from.add(field, -1);
				// MONTH and YEAR ranges start on day 1, and YEAR also in January, so after
				// startOfDay the start is midnight on the unit's first day.
				if (field != Calendar.DAY_OF_MONTH) from.set(Calendar.DAY_OF_MONTH, 1);
				if (field == Calendar.YEAR) from.set(Calendar.MONTH, Calendar.JANUARY);
				startOfDay(from);
				to = (Calendar) from.clone();
				// to is the start plus one unit minus 1 ms; for MONTH that is 23:59:59.999 on the
				// month's last day, whatever its length.
				to.add(field, 1);
				to.add(Calendar.MILLISECOND, -1);
			}
			else if (text.length() <= 10) {
				// Text of up to 10 characters must be yyyy-mm-dd, since java.sql.Date.valueOf
				// throws IllegalArgumentException for anything else; the end bound is that day's
				// last millisecond.
				from.setTime(java.sql.Date.valueOf(text));
				to = (Calendar) from.clone();
				to.add(Calendar.DAY_OF_MONTH, 1);
				to.add(Calendar.MILLISECOND, -1);
			}
			else {
				// Longer text must be in Timestamp.valueOf form (yyyy-mm-dd hh:mm:ss with optional
				// fraction); start and end are then the same instant.
				from.setTime(Timestamp.valueOf(text));
				to = (Calendar) from.clone();
			}
		}
		// For DATE the chosen bound is cut to midnight, so an end bound of 23:59:59.999 becomes
		// the start of its own day, not of the next.
		Calendar bound = start ? from : to;
		if ("TIMESTAMP".equals(dataTypeCode)) return new Timestamp(bound.getTimeInMillis());
		startOfDay(bound);
		return new java.sql.Date(bound.getTimeInMillis());
	}

	private static void startOfDay(Calendar calendar)
	{
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * The filter a LINKFILTER filter stands for: it follows the links (LinkFilterId, within the
	 * report, taking the values a user gave for a prompt) to a filter that is not a link, and gives
	 * a copy of that filter's operator and values under the first filter's id and template.
	 *
	 * @throws IllegalStateException when a link leads nowhere or the links go round
	 */
	public static ReportFilterBean getFinalLinkedFilter(ReportContext context, ReportFilterBean filter)
	{
		ReportWrapperBean report = context.getReport();
		ReportFilterBean target = filter;
		Set<Integer> seen = new HashSet<Integer>();
		while ("LINKFILTER".equals(target.getColumnOperator())) {
			// HashSet.add returns false on a revisit, so a cycle such as A to B to A throws here
			// instead of looping forever.
			if (!seen.add(target.getFilterId()))
				throw new IllegalStateException("Filter links of report " + report.getReportId() + " go round at filter " + target.getFilterId());
			Integer linkFilterId = target.getLinkFilterId();
			// Only the report's prompt filters can be link targets; a null LinkFilterId or an
			// unknown id ends the walk with the exception below.
			target = (linkFilterId == null) ? null : report.getPromptFilter(linkFilterId);
			if (target == null)
				throw new IllegalStateException("Filter " + filter.getFilterId() + " links to no filter of report " + report.getReportId());
		}
		// The target is duplicated so that setting the id and template below does not touch the
		// report's own filter; the result has the target's operator and values under the first
		// filter's id and field template.
		ReportFilterBean linked = target.duplicate();
		linked.setFilterId(filter.getFilterId());
		linked.setFieldTemplateId(filter.getFieldTemplateId());
		return linked;
	}
}
