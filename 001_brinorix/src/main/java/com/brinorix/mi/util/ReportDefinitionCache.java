package com.brinorix.mi.util;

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
		private final Integer sourceId;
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
		for (Iterator<CachedDefinition> iter = definitions.values().iterator(); iter.hasNext(); ) {
			CachedDefinition cached = iter.next();
			if (sourceId != null && sourceId.equals(cached.sourceId)) {
				iter.remove();
				removed++;
			}
		}
		log.debug(removed + " report definitions of source " + sourceId + " removed");

		if (notifyCluster) {
			ClusterManagement cluster = ClusterManagement.getInstance();
			if (cluster != null) {
				cluster.notifyConnectionPoolClose(sourceId);
			}
		}
	}
}
