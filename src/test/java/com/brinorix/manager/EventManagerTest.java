/*
 * Exercises EventManager's event log, where an event's time is a 14-digit GMT number of the form
 * yyyyMMddHHmmss held in a BigDecimal. Tests insert events through the event helper with fixed
 * values for most columns, then read them back through the range selection, the filtered selection
 * by code and the statistics map, and check order through the ids helper. Events can be moved to
 * an archive table, read from it and purged from it, and new events can be created by
 * EventManager.createEvent, which relies on the EventCreation binding registered once before any
 * test.
 */
package com.brinorix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.brinorix.DatabaseTestCase;
import com.brinorix.adapter.DBEventCreation;
import com.brinorix.data.EventBean;
import com.brinorix.interfaces.EventCreation;
import com.brinorix.util.BOFinder;
import com.brinorix.util.KeyValuePair;
import com.brinorix.util.StandardEventFilter;

/**
 * EventManager keeps the event log: insert, creation through the configured EventCreation,
 * statistics, selections by time range and filter or by event code, archiving and purging.
 */
public class EventManagerTest extends DatabaseTestCase {

	/**
	 * The time of the oldest event used here, so as a lower bound it takes in every event these
	 * tests insert.
	 */
	private static final BigDecimal OLD = new BigDecimal("20000101000000");

	private final EventManager manager = new EventManager();

	@BeforeClass
	public static void database() throws Exception {
		// Binds the EventCreation interface name to DBEventCreation in BOFinder, which the
		// createEvent tests below need before they run.
		BOFinder.getInstance().add(EventCreation.class.getName(), DBEventCreation.class.getName());
	}

	/**
	 * Only type, code, GMT time, source and content id vary; every other column gets the same
	 * value, which roundTrip then checks field by field.
	 */
	private static EventBean event(Integer id, String type, String code, String gmt, Integer source, Integer contentId) {
		return new EventBean(id, type, new BigDecimal(gmt), source, "session", new BigDecimal("1.5"), null, null, null,
				3600, Date.valueOf("2014-03-05"), code, "a=1", 7, 8, "tomcat", "R", "reason", contentId);
	}

	/**
	 * A null type or code leaves that criterion open, as the selections below show.
	 */
	private static StandardEventFilter filter(String type, String code) {
		StandardEventFilter filter = new StandardEventFilter();
		filter.setEventTypeCode(type);
		filter.setEventCode(code);
		return filter;
	}

	/**
	 * Keeps the order the manager returned, so the list assertions also check ordering.
	 */
	private static List<Integer> ids(List<EventBean> events) {
		List<Integer> ids = new ArrayList<Integer>();
		for (EventBean each : events) ids.add(each.getEventId());
		return ids;
	}

	@Test
	public void roundTrip() throws Exception {
		manager.insertEvent(action, event(1201, "USERACCESS", "LOGIN", "20140305101112", 42, 9));

		List<EventBean> events = manager.selectEvents(action, new BigDecimal("20140305000000"), null, null);
		assertEquals(1, events.size());
		EventBean read = events.get(0);
		assertEquals("USERACCESS", read.getEventTypeCode());
		assertEquals(new BigDecimal("20140305101112"), read.getGMTDateTime());
		assertEquals(Integer.valueOf(42), read.getIpSource());
		// compareTo is used because BigDecimal.equals also compares scale, and the value read back
		// may have a different scale from 1.5.
		assertEquals(0, new BigDecimal("1.5").compareTo(read.getFinancialTransactionValue()));
		assertEquals(Date.valueOf("2014-03-05"), read.getEventDate());
		assertEquals("a=1", read.getEventData());
		assertEquals("tomcat", read.getTomcatSessionId());
		assertEquals("reason", read.getReasonDescription());
		assertEquals(Integer.valueOf(9), read.getContentId());
		assertEquals(0, read.getEBChangeStat());

		Map<String, Object> stats = manager.selectEventStatistics(action);
		assertEquals(Integer.valueOf(1201), stats.get("MAXEVENTID"));
		assertEquals(new BigDecimal("20140305101112"), stats.get("MINGMTDATETIME"));
		// The lower bound is inclusive and compared with the GMT time: from 6 March the event of 5
		// March is not returned.
		assertEquals(0, manager.selectEvents(action, new BigDecimal("20140306000000"), null, null).size());
		assertEquals(0, manager.selectEventsGeneric(action, filter(null, "NOSUCHCODE"), 0, false).size());
		// The archive is still empty, so its statistics carry no MAXEVENTID.
		assertNull(manager.selectEventArchiveStatistics(action).get("MAXEVENTID"));
	}

	@Test
	public void rangesAndFiltersNeverIncludeSystemTasks() throws Exception {
		manager.insertEvent(action, event(1211, "USERACCESS", "LOGIN", "20140301000000", 1, 5));
		manager.insertEvent(action, event(1212, "USERACCESS", "LOGOUT", "20140302000000", 2, 6));
		manager.insertEvent(action, event(1213, "JAVA", "ERROR", "20140303000000", 1, 7));
		// This SYSTEMTASK event lies inside every range below yet never comes back from
		// selectEvents.
		manager.insertEvent(action, event(1214, "SYSTEMTASK", "COMPLETE", "20140304000000", 1, 5));

		BigDecimal from = new BigDecimal("20140301000000");
		assertEquals(List.of(1211, 1212, 1213), ids(manager.selectEvents(action, from, null, null)));
		// Both bounds are inclusive: 1212 sits exactly on the upper bound of 2 March and is still
		// returned.
		assertEquals(List.of(1211, 1212), ids(manager.selectEvents(action, from, new BigDecimal("20140302000000"), null)));
		assertEquals(List.of(1211, 1212), ids(manager.selectEvents(action, from, null, filter("USERACCESS", null))));
		assertEquals(List.of(1212), ids(manager.selectEvents(action, from, null, filter(null, "LOGOUT"))));
		StandardEventFilter bySource = filter(null, null);
		bySource.setIpSource(1);
		// Source 1 matches 1211, 1213 and the system task 1214, and 1214 drops out, giving 1211
		// and 1213.
		assertEquals(List.of(1211, 1213), ids(manager.selectEvents(action, from, null, bySource)));
		StandardEventFilter byContent = filter(null, null);
		byContent.setContentIds(List.of(5, 7));
		byContent.setOmitEventCodeList(List.of("ERROR"));
		// Content ids 5 and 7 match 1211, 1213 and 1214; the omitted code ERROR removes 1213 and
		// the system-task rule removes 1214.
		assertEquals(List.of(1211), ids(manager.selectEvents(action, from, null, byContent)));
	}

	@Test
	public void byEventCodeNewestFirstOrByIdWithALimit() throws Exception {
		manager.insertEvent(action, event(1221, "SYSTEM", "STARTUP", "20140303000000", 1, 0));
		manager.insertEvent(action, event(1222, "SYSTEM", "STARTUP", "20140301000000", 1, 0));
		manager.insertEvent(action, event(1223, "SYSTEM", "STARTUP", "20140302000000", 2, 0));
		manager.insertEvent(action, event(1224, "SYSTEM", "SHUTDOWN", "20140302000000", 1, 0));

		// A limit of 0 returns every match; true orders by GMT time newest first, so 1221 (3
		// March), 1223 (2 March), 1222 (1 March).
		assertEquals(List.of(1221, 1223, 1222), ids(manager.selectEventsGeneric(action, filter(null, "STARTUP"), 0, true)));
		// false orders by event id ascending, and the limit 2 cuts the three STARTUP events to
		// 1221 and 1222.
		assertEquals(List.of(1221, 1222), ids(manager.selectEventsGeneric(action, filter(null, "STARTUP"), 2, false)));
		StandardEventFilter bySource = filter("SYSTEM", "STARTUP");
		bySource.setIpSource(2);
		assertEquals(List.of(1223), ids(manager.selectEventsGeneric(action, bySource, 0, false)));
	}

	@Test
	public void oldEventsAreArchivedThenPurged() throws Exception {
		manager.insertEvent(action, event(1231, "USERACCESS", "LOGIN", "20000101000000", 1, 0));
		manager.insertEvent(action, event(1232, "SYSTEMTASK", "COMPLETE", "20000102000000", 1, 0));
		manager.insertEvent(action, event(1233, "USERACCESS", "LOGIN", "99991231000000", 1, 0));

		// An argument of 0 archives nothing, while 1 moves the two events from the year 2000, the
		// system task included, and keeps 1233, which is dated in 9999.
		assertEquals(0, manager.archiveEvents(action, 0));
		assertEquals(2, manager.archiveEvents(action, 1));
		assertEquals(List.of(1233), ids(manager.selectEvents(action, OLD, null, null)));
		assertEquals(List.of(1231), ids(manager.selectArchivedEvents(action, OLD, new BigDecimal("20001231000000"), null)));
		// LOGIN matches 1231 only, since 1233 is still in the live table.
		assertEquals(List.of(1231), ids(manager.selectEventArchiveGeneric(action, filter(null, "LOGIN"), 0, false)));
		assertEquals(List.of(1232), ids(manager.selectEventArchiveGeneric(action, filter(null, "COMPLETE"), 0, true)));
		assertEquals(Integer.valueOf(1232), manager.selectEventArchiveStatistics(action).get("MAXEVENTID"));

		// -1 purges nothing from the archive; 1 removes both archived events.
		assertEquals(0, manager.deleteArchivedEvents(action, -1));
		assertEquals(2, manager.deleteArchivedEvents(action, 1));
		assertEquals(0, manager.selectEventArchiveGeneric(action, filter(null, "LOGIN"), 0, false).size());
	}

	@Test
	public void createdEventsGetAnIdATimeAndTheCallersValues() throws Exception {
		manager.insertEvent(action, event(1241, "USERACCESS", "LOGIN", "20140305000000", 1, 0));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("user", "ann");
		data.put("tries", 3);
		// Map data is written as key=value pairs joined by commas in the map's iteration order,
		// which is why a LinkedHashMap is used.
		EventManager.createEvent(action, "USERACCESS", "LOCKED", data, 11, 12, 13, "sess", 14);
		// A list of pairs keeps duplicate keys, and a null value is written as the word null.
		EventManager.createEvent(action, "USERACCESS", "UNLOCKED",
				List.of(new KeyValuePair<Object>("user", "ann"), new KeyValuePair<Object>("user", null)), 21, null, null, null, null);

		EventBean locked = manager.selectEventsGeneric(action, filter(null, "LOCKED"), 0, false).get(0);
		// A created event gets a new id above the existing 1241 and a GMT time later than the
		// inserted event's.
		assertTrue(locked.getEventId() > 1241);
		assertTrue(locked.getGMTDateTime().compareTo(new BigDecimal("20140305000000")) > 0);
		assertEquals("user=ann,tries=3", locked.getEventData());
		assertEquals(Integer.valueOf(11), locked.getIpSource());
		assertEquals(Integer.valueOf(12), locked.getReferenceId());
		assertEquals(Integer.valueOf(13), locked.getUnitId());
		assertEquals("sess", locked.getSessionId());
		assertEquals(Integer.valueOf(14), locked.getContentId());
		assertEquals("user=ann,user=null", manager.selectEventsGeneric(action, filter(null, "UNLOCKED"), 0, false).get(0).getEventData());
	}

	@Test
	public void aFailedEventIsSwallowedByTheStaticFormOnly() throws Exception {
		String tooLong = "X".repeat(500);
		// The static form swallows the failure of a code too long for its column, so nothing is
		// stored and the check below finds no events at all.
		EventManager.createEvent(action, "SYSTEM", tooLong, "data", null, null, null, null, null);
		assertEquals(0, manager.selectEvents(action, OLD, null, null).size());

		EventBean bean = new EventBean();
		bean.setEventTypeCode("SYSTEM");
		bean.setEventCode(tooLong);
		try {
			// The instance form passes the same failure on to the caller.
			manager.createEvent(action, bean);
			fail("an event code too long for its column was accepted");
		} catch (Exception expected) {
		}
		bean.setEventCode("OK");
		// The same action still takes a valid event after the earlier failure; a bean with only
		// type and code set is enough.
		manager.createEvent(action, bean);
		assertEquals(1, manager.selectEventsGeneric(action, filter("SYSTEM", "OK"), 0, false).size());
	}
}
