/*
 * Moves old events into an archive table and purges old archived events, as a scheduled system
 * task run entirely by the constructor. Both age limits come from parameters of the Const.UNO
 * organisation, and each step is skipped unless its limit is above zero. The counts and the
 * duration are written as a SYSTEMTASK event in the same DBAction and committed together. The
 * outcome is then reported to SystemTaskManager.
 */
package com.brinorix.servlet;

import com.brinorix.data.TaskScheduleBean;
import com.brinorix.manager.EventManager;
import com.brinorix.util.Const;
import com.brinorix.util.DBAction;
import com.brinorix.util.EventCache;
import com.brinorix.util.KeyValuePair;
import com.brinorix.util.OrgCache;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/*
 * Archives events from Event table into EventArchive table which are older than EventMaxDays value.
 * Deletes archived events from EventArchive table which are older than EventArchiveMaxDays value.
 *  
 */
public class EventArchiveTask {

	private static final Logger log = Logger.getLogger(EventArchiveTask.class.getName());
	
	private static final int defaultMaxDays = 30;
	private static final int disabledDays = -1;
	
	public EventArchiveTask(TaskScheduleBean taskScheduleBean){
		log.debug("Entering EventArchiveTask");
		String errorText=null;
		DBAction action = null;
		try{
			OrgCache orgCache = OrgCache.getInstance();
			Integer orgId = Const.UNO;
			int eventMaxDays = getEventMaxDays(orgCache, orgId);
			String str = orgCache.getOrgParm(orgId, "EVENTARCHIVEMAXDAYS");
			int eventArchiveMaxDays;
			try{
				// Unlike the event limit, a missing or unparsable archive limit becomes -1, which
				// turns purging off.
				eventArchiveMaxDays = Integer.parseInt(str);
			}catch(Exception ignore){
				eventArchiveMaxDays = disabledDays;
			}
			log.debug("Max days in Event table: " + eventMaxDays);
			log.debug("Max days in EventArchive table: " + eventArchiveMaxDays);
			long startTime = System.currentTimeMillis();
			action = new DBAction("EventArchiveTask archiving events");
			EventManager eventMgr = new EventManager();
			int eventsArchived = 0;
			if(eventMaxDays > 0){
				eventsArchived = eventMgr.archiveEvents(action, eventMaxDays);
			}
			int archivedEventsDeleted = 0;
			if(eventArchiveMaxDays > 0){
				archivedEventsDeleted = eventMgr.deleteArchivedEvents(action, eventArchiveMaxDays);
			}
			ArrayList alist = new ArrayList();
			alist.add(new KeyValuePair("EventMaxDays", eventMaxDays));
			alist.add(new KeyValuePair("EventArchiveMaxDays", eventArchiveMaxDays));
			alist.add(new KeyValuePair("EventsArchived", eventsArchived));
			alist.add(new KeyValuePair("ArchivedEventsDeleted", archivedEventsDeleted));
			// The subtraction happens before the string join, so 1250 elapsed milliseconds are
			// recorded as "1250ms".
			alist.add(new KeyValuePair("Duration", System.currentTimeMillis() - startTime + "ms"));
			EventManager.createEvent(action, "SYSTEMTASK", "EVENTARCHIVE", alist, Const.ZERO, null, orgId, null, null);
			action.commit();
			// The event cache is told only after the commit, and only when some row was moved or
			// deleted.
			if(eventsArchived > 0 || archivedEventsDeleted > 0){
				EventCache.getInstance().eventsArchived(action);
			}
		}catch(Exception ex){
			log.error(ex, ex);
			ex.printStackTrace();
			errorText = ex.toString();
		}finally{
			try{
				if(action != null){
					action.disconnect();
				}
			}catch(Exception ex){
				log.error(ex, ex);
			}
		}
		SystemTaskManager.updateLastRun(taskScheduleBean, errorText == null, errorText);
	}

	/**
	 * Reads EVENTMAXDAYS for the given organisation. Any parse failure, including a null value,
	 * yields 30, so archiving is on by default.
	 */
	public static int getEventMaxDays(OrgCache orgCache, int orgId){
		String str = orgCache.getOrgParm(orgId, "EVENTMAXDAYS");
		int eventMaxDays;
		try{
			eventMaxDays = Integer.parseInt(str);
		}catch(Exception ignore){
			eventMaxDays = defaultMaxDays;
		}
		return eventMaxDays;
	}
	
}
