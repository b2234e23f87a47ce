/*
 * Fills in what an EventBean lacks and inserts it through EventManager, in this order: the time
 * fields, then the id, then the row, so the debug line can report the new id. The session overload
 * only copies the person's and the organisation's ids onto the bean and then calls the plain
 * createEvent. Ids come from lastEventId, one counter shared by every instance and thread of this
 * class. The bean passed in is changed in place, so the caller can read the id and times it
 * received.
 */
package com.brinorix.adapter;

import com.brinorix.data.EventBean;
import com.brinorix.data.SessionBean;
import com.brinorix.interfaces.EventCreation;
import com.brinorix.manager.EventManager;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;
import com.brinorix.util.i4DateTime;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * Writes events to the Event table. An event without an id gets the next one after the highest
 * EventId of Event and EventArchive (archived events keep their ids) and after any id already
 * handed out by this server; an event without a time gets the current time in GMT
 * (GMTDateTime yyyyMMddHHmmss, EventDate, EventTime in seconds of the day).
 * Nothing is committed here: the caller owns the DBAction's transaction.
 */
public class DBEventCreation implements EventCreation {

	private static final Logger log = Logger.getLogger(DBEventCreation.class);

	private static final String MAX_EVENT_ID_SQL = "SELECT MAX(EventId) FROM Event";
	private static final String MAX_ARCHIVED_EVENT_ID_SQL = "SELECT MAX(EventId) FROM EventArchive";

	/** Highest event id handed out by this server. */
	private static int lastEventId = 0;

	public void createEvent(DBAction dba, EventBean eb) throws Exception {
		// The calendar is built only when a field is missing, and one instant feeds all three
		// fields, so a bean missing them all gets a date, time and GMTDateTime that agree. Fields
		// already set are kept as they are.
		if (eb.getGMTDateTime() == null || eb.getEventDate() == null || eb.getEventTime() == null) {
			GregorianCalendar now = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
			if (eb.getGMTDateTime() == null) {
				eb.setGMTDateTime(i4DateTime.getAsYYMMDDhhmmss(now));
			}
			if (eb.getEventDate() == null) {
				eb.setEventDate(i4DateTime.getAsSQLDate(now));
			}
			if (eb.getEventTime() == null) {
				eb.setEventTime(i4DateTime.getTimeInSeconds(now));
			}
		}
		// A caller-supplied id is kept and never goes through the counter.
		if (eb.getEventId() == null) {
			eb.setEventId(nextEventId(dba));
		}
		new EventManager().insertEvent(dba, eb);
		// The guard skips building the message string when debug logging is off.
		if (log.isDebugEnabled()) {
			log.debug("Event " + eb.getEventId() + " " + eb.getEventTypeCode() + "/" + eb.getEventCode() + " created");
		}
	}

	public void createEvent(DBAction dba, EventBean eb, SessionBean sessionBean) throws Exception {
		// A null session, or one without a person or organisation bean, leaves the bean unchanged;
		// values already on the bean are never overwritten.
		if (sessionBean != null) {
			if (eb.getIpSource() == null && sessionBean.getPrsnBean() != null) {
				eb.setIpSource(sessionBean.getPrsnBean().getIpPerson());
			}
			if (eb.getUnitId() == null && sessionBean.getOrgBean() != null) {
				eb.setUnitId(sessionBean.getOrgBean().getIpOrg());
			}
		}
		createEvent(dba, eb);
	}

	/**
	 * Next id after the highest stored one and after every id this server has handed out. The
	 * counter alone is locked (no lock is held while the database is read), so concurrent events
	 * of this server get different ids even before the first of them is committed.
	 */
	private static Integer nextEventId(DBAction dba) throws Exception {
		// Example: Event holds up to 40, EventArchive up to 55 and lastEventId is 57, so highest
		// is 55 and the result is 58. With both tables empty and a fresh counter, the first id is
		// 1.
		int highest = Math.max(selectMaxId(dba, MAX_EVENT_ID_SQL), selectMaxId(dba, MAX_ARCHIVED_EVENT_ID_SQL));
		synchronized (DBEventCreation.class) {
			lastEventId = Math.max(highest, lastEventId) + 1;
			return Integer.valueOf(lastEventId);
		}
	}

	private static int selectMaxId(DBAction dba, String sql) throws Exception {
		PreparedStatement ps = dba.prepareStatement(sql);
		ResultSet rs = null;
		// Holding the statement's lock through the query and the read of its result keeps another
		// thread that locks the same statement object from running it in between.
		synchronized (ps) {
			try {
				rs = ps.executeQuery();
				Integer max = null;
				if (rs.next()) {
					max = ResultSetUtil.getInteger(rs.getObject(1));
				}
				// MAX over an empty table yields one row holding NULL, which becomes 0 here; 0 is
				// also returned if no row comes back.
				return (max == null) ? 0 : max.intValue();
			} finally {
				// Only the result set is closed; the statement stays with the DBAction.
				dba.closeResultSet(rs);
			}
		}
	}
}
