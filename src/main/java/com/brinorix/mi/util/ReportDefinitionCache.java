/*
 * Keeps report definitions in memory by ReportId, each tagged with the SourceId of its view.
 * getReportDefinition loads a definition that is not cached through ReportHeaderManager and
 * ViewCache, then stores it. removeReportDefinition drops one report;
 * removeReportDefinitionBySource drops every report tagged with a source and can have the cluster
 * do the same. The map is concurrent, so reads and removals take no lock.
 */
package com.brinorix.mi.util;

import com.brinorix.mi.data.ReportHeaderBean;
import com.brinorix.mi.data.ReportViewBean;
import com.brinorix.mi.data.ReportWrapperBean;
import com.brinorix.mi.manager.ReportHeaderManager;
import com.brinorix.mi.servlet.ClusterManagement;
import com.brinorix.util.DBAction;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Category;

/**
 * Cache of report definitions by report id. Each entry remembers the data source its report
 * reads, so that everything built on a source can be dropped when the source changes or its
 * connection pool is closed.
 */
public class ReportDefinitionCache
{
	private static Category log = Category.getInstance(ReportDefinitionCache.class.getName());

	private static ReportDefinitionCache instance = null;

	/** Cached definitions by ReportId */
	private final Map<Integer, CachedDefinition> definitions = new ConcurrentHashMap<Integer, CachedDefinition>();

	/** A cached report definition and the source its report reads. */
	private static class CachedDefinition
	{
		/**
		 * Null when the report has no view; such an entry is never dropped by source, only by
		 * report id.
		 */
		private final Integer sourceId;
		/**
		 * Kept as Object and cast back to ReportWrapperBean when returned.
		 */
		private final Object definition;

		private CachedDefinition(Integer sourceId, Object definition)
		{
			this.sourceId = sourceId;
			this.definition = definition;
		}
	}

	private ReportDefinitionCache()
	{
	}

	/**
	 * Creates the single instance on first use; synchronized so that two first callers share one.
	 */
	public static synchronized ReportDefinitionCache getInstance()
	{
		if (instance == null) {
			instance = new ReportDefinitionCache();
		}
		return instance;
	}

	/**
	 * Drops the cached definitions of every report that reads the source.
	 *
	 * @param action - DBAction object (not needed to drop entries; may be null)
	 * @param sourceId - the source's SourceId
	 * @param notifyCluster - true to have the other servers of a cluster drop theirs too; they
	 *        do so when told to close the source's connection pool, which clears this cache there
	 */
	public void removeReportDefinitionBySource(DBAction action, Integer sourceId, boolean notifyCluster)
	{
		int removed = 0;
		// Removing through the iterator is allowed on a ConcurrentHashMap view and does not
		// disturb concurrent readers; entries added during the loop may or may not be seen.
		for (Iterator<CachedDefinition> iter = definitions.values().iterator(); iter.hasNext(); ) {
			CachedDefinition cached = iter.next();
			// A null sourceId matches nothing, so nothing is dropped here, though the cluster is
			// still notified when asked.
			if (sourceId != null && sourceId.equals(cached.sourceId)) {
				iter.remove();
				removed++;
			}
		}
		log.debug(removed + " report definitions of source " + sourceId + " removed");

		if (notifyCluster) {
			ClusterManagement cluster = ClusterManagement.getInstance();
			// When ClusterManagement.getInstance gives null, only this server's entries are
			// dropped.
			if (cluster != null) {
				cluster.notifyConnectionPoolClose(sourceId);
			}
		}
	}

	/**
	 * Returns the definition of a report, reading it first if it is not cached yet: its header
	 * and its view (through ViewCache). With a null action a connection of its own is used for
	 * the read.
	 *
	 * @param action - DBAction object, or null
	 * @param reportId - the report's ReportId
	 * @return the definition, null if there is no report with this id (a missing report is not
	 *         cached)
	 * @throws Exception
	 */
	public ReportWrapperBean getReportDefinition(DBAction action, Integer reportId) throws Exception
	{
		if (reportId == null) return null;
		CachedDefinition cached = definitions.get(reportId);
		// Two threads that miss at the same time may both read the report; the later put replaces
		// the earlier entry.
		if (cached == null) {
			// Remembered so that only a connection opened here is closed in the finally block; a
			// caller's action is left open.
			boolean ownAction = (action == null);
			ReportWrapperBean definition = null;
			try {
				if (ownAction) {
					action = new DBAction("ReportDefinitionCache loading report " + reportId);
				}
				ReportHeaderBean header = new ReportHeaderManager().selectReportHeader(action, reportId);
				if (header != null) {
					ReportViewBean view = ViewCache.getInstance().getCachedView(action, header.getViewId());
					definition = new ReportWrapperBean(header, view);
				}
			}
			finally {
				// A failure while disconnecting is logged, not thrown, so it cannot hide the
				// result or an earlier exception.
				try { if (ownAction && action != null) action.disconnect(); } catch (Exception e) { log.error(e, e); }
			}
			// A missing report returns before the put, so every request for it reads the database
			// again.
			if (definition == null) {
				return null;
			}
			Integer sourceId = (definition.getReportView() == null) ? null : definition.getReportView().getSourceId();
			cached = new CachedDefinition(sourceId, definition);
			definitions.put(reportId, cached);
		}
		// The cached object is shared, so every caller gets the same ReportWrapperBean instance.
		return (ReportWrapperBean) cached.definition;
	}

	/**
	 * Drops the cached definition of a report, so that it is read again when next asked for.
	 *
	 * @param action - DBAction object (not needed to drop the entry; may be null)
	 * @param reportId - the report's ReportId
	 */
	public void removeReportDefinition(DBAction action, Integer reportId)
	{
		if (reportId == null) return;
		// Removing an id that is not cached does nothing; the next getReportDefinition reads the
		// report again.
		definitions.remove(reportId);
		log.debug("Report definition " + reportId + " removed");
	}
}
