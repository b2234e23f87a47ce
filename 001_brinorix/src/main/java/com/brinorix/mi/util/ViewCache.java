package com.brinorix.mi.util;

import com.brinorix.mi.data.ReportViewSourceBean;
import com.brinorix.mi.manager.ReportViewSourceManager;
import com.brinorix.util.DBAction;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Category;

/**
 * Cache of the metadata reports are built on. So far it holds the data sources (ReportViewSource
 * rows), read from the database the first time each is asked for.
 */
public class ViewCache
{
	private static Category log = Category.getInstance(ViewCache.class.getName());

	private static ViewCache instance = null;

	/** Sources by SourceId */
	private final Map<Integer, ReportViewSourceBean> sources = new ConcurrentHashMap<Integer, ReportViewSourceBean>();

	private ViewCache()
	{
	}

	public static synchronized ViewCache getInstance()
	{
		if (instance == null) {
			instance = new ViewCache();
		}
		return instance;
	}

	/**
	 * Returns a copy of the cached source, reading it first if it is not cached yet. With a null
	 * action a connection of its own is used for the read.
	 *
	 * @param action - DBAction object, or null
	 * @param sourceId - the source's SourceId
	 * @return the source, null if there is none with this id (a missing source is not cached)
	 * @throws Exception
	 */
	public ReportViewSourceBean getSourceBean(DBAction action, Integer sourceId) throws Exception
	{
		if (sourceId == null) return null;
		ReportViewSourceBean source = sources.get(sourceId);
		if (source == null) {
			boolean ownAction = (action == null);
			try {
				if (ownAction) {
					action = new DBAction("ViewCache loading source " + sourceId);
				}
				source = new ReportViewSourceManager().selectReportViewSource(action, sourceId);
			}
			finally {
				try { if (ownAction && action != null) action.disconnect(); } catch (Exception e) { log.error(e, e); }
			}
			if (source == null) {
				return null;
			}
			sources.put(sourceId, source);
		}
		return source.duplicate();
	}
}
