/*
 * A lazily created singleton keeps the last statistics EventManager returned for the Event and
 * EventArchive tables. It refreshes them only when eventsArchived is called.
 */
package com.brinorix.util;

import com.brinorix.manager.EventManager;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The range of the stored events: the lowest and highest EventId and GMTDateTime in the Event
 * and in the EventArchive table (EventManager's statistics). Archiving moves that range, so the
 * statistics are read again when events have been archived.
 */
public class EventCache {

	private static final Logger log = Logger.getLogger(EventCache.class.getName());

	private static EventCache instance = null;

	private Map<String, Object> eventStatistics = null;
	private Map<String, Object> archiveStatistics = null;

	private EventCache() {
	}

	public static synchronized EventCache getInstance() {
		if (instance == null) {
			instance = new EventCache();
		}
		return instance;
	}

	/**
	 * Reads the statistics of both tables again, on the DBAction given.
	 */
	public synchronized void eventsArchived(DBAction action) throws Exception {
		// Both queries run on the caller's DBAction, which is neither committed nor disconnected
		// here. If the second query throws, eventStatistics is already new while archiveStatistics
		// keeps its old value.
		EventManager eventManager = new EventManager();
		eventStatistics = eventManager.selectEventStatistics(action);
		archiveStatistics = eventManager.selectEventArchiveStatistics(action);
		log.debug("Events: " + eventStatistics + ", archived events: " + archiveStatistics);
	}
}
