/*
 * Caches ReportViewSource, ReportView and ReportFieldTemplate rows in the concurrent maps of one
 * process-wide instance, reading each lazily. On a miss, each getter reads through the matching
 * manager, using either the caller's DBAction or a short-lived one it opens and closes itself, and
 * caches what it found. Sources and views are handed out as duplicates; templates are copied only
 * when asked. removeView drops a view and its templates together, and nothing in this class
 * removes a source.
 */
package com.brinorix.mi.util;

import com.brinorix.mi.data.ReportFieldTemplateBean;
import com.brinorix.mi.data.ReportViewBean;
import com.brinorix.mi.data.ReportViewSourceBean;
import com.brinorix.mi.manager.ReportFieldTemplateManager;
import com.brinorix.mi.manager.ReportViewManager;
import com.brinorix.mi.manager.ReportViewSourceManager;
import com.brinorix.util.DBAction;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Category;

/**
 * Cache of the metadata reports are built on: the data sources (ReportViewSource rows), the
 * views and the field templates of each view, read from the database the first time each is
 * asked for.
 */
public class ViewCache
{
	private static Category log = Category.getInstance(ViewCache.class.getName());

	/**
	 * Created on the first getInstance call; getInstance is synchronized, so only one instance is
	 * made.
	 */
	private static ViewCache instance = null;

	/** Sources by SourceId */
	private final Map<Integer, ReportViewSourceBean> sources = new ConcurrentHashMap<Integer, ReportViewSourceBean>();

	/** Views by ViewId */
	private final Map<Integer, ReportViewBean> views = new ConcurrentHashMap<Integer, ReportViewBean>();

	/** The field templates of each view by FieldTemplateId, in sort order, by ViewId */
	private final Map<Integer, Map<Integer, ReportFieldTemplateBean>> viewTemplates =
			new ConcurrentHashMap<Integer, Map<Integer, ReportFieldTemplateBean>>();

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
		// The check and the read are not synchronized: two threads that miss at once both query,
		// and the later put replaces the earlier.
		ReportViewSourceBean source = sources.get(sourceId);
		if (source == null) {
			// The connection is closed here only when this method opened it; a caller's action
			// stays open for the caller to keep using.
			boolean ownAction = (action == null);
			try {
				if (ownAction) {
					action = new DBAction("ViewCache loading source " + sourceId);
				}
				source = new ReportViewSourceManager().selectReportViewSource(action, sourceId);
			}
			finally {
				// A failure to disconnect is logged and swallowed, so it does not replace an
				// exception from the read.
				try { if (ownAction && action != null) action.disconnect(); } catch (Exception e) { log.error(e, e); }
			}
			// A miss is not cached, so a source created later is found on the next call, but every
			// request for an unknown id costs a query.
			if (source == null) {
				return null;
			}
			sources.put(sourceId, source);
		}
		// Each caller gets a duplicate rather than the cached bean.
		return source.duplicate();
	}

	/**
	 * Returns a copy of the cached view, reading it first if it is not cached yet. With a null
	 * action a connection of its own is used for the read.
	 *
	 * @param action - DBAction object, or null
	 * @param viewId - the view's ViewId
	 * @return the view, null if there is none with this id (a missing view is not cached)
	 * @throws Exception
	 */
	public ReportViewBean getCachedView(DBAction action, Integer viewId) throws Exception
	{
		if (viewId == null) return null;
		ReportViewBean view = views.get(viewId);
		if (view == null) {
			boolean ownAction = (action == null);
			try {
				if (ownAction) {
					action = new DBAction("ViewCache loading view " + viewId);
				}
				view = new ReportViewManager().selectReportView(action, viewId);
			}
			finally {
				try { if (ownAction && action != null) action.disconnect(); } catch (Exception e) { log.error(e, e); }
			}
			if (view == null) {
				return null;
			}
			// Only views that exist are cached; isViewCached does its read through this method.
			views.put(viewId, view);
		}
		// As with sources, a duplicate is returned in place of the cached bean.
		return view.duplicate();
	}

	/**
	 * Returns the field templates of a view, reading them first if they are not cached yet. With
	 * a null action a connection of its own is used for the read.
	 *
	 * @param action - DBAction object, or null
	 * @param viewId - the view's ViewId
	 * @param groupCode - a FIELDCATEGORY code to return only the templates of that category, or
	 *        null for all of them
	 * @param duplicate - true to return copies that the caller may change, false for the cached
	 *        beans themselves, which must not be changed
	 * @return the templates by FieldTemplateId, in sort order; empty for a view without templates
	 * @throws IllegalStateException when the templates cannot be read
	 */
	public Map<Integer, ReportFieldTemplateBean> getReportFieldTemplates(DBAction action, Integer viewId,
			String groupCode, boolean duplicate)
	{
		// A null viewId skips both the cache and the read, and ends with an empty result.
		Map<Integer, ReportFieldTemplateBean> templates = (viewId == null) ? null : viewTemplates.get(viewId);
		if (templates == null) {
			// LinkedHashMap keeps the order in which the manager returned the templates.
			templates = new LinkedHashMap<Integer, ReportFieldTemplateBean>();
			if (viewId != null) {
				boolean ownAction = (action == null);
				List<ReportFieldTemplateBean> list;
				try {
					if (ownAction) {
						action = new DBAction("ViewCache loading field templates of view " + viewId);
					}
					list = new ReportFieldTemplateManager().selectReportFieldTemplates(action, viewId);
				}
				catch (Exception e) {
					log.error("Field templates of view " + viewId + " not read: " + e, e);
					// Unlike the other getters, this method declares no checked exception, so a
					// read failure is rethrown unchecked with its cause kept.
					throw new IllegalStateException("Field templates of view " + viewId + " not read", e);
				}
				finally {
					try { if (ownAction && action != null) action.disconnect(); } catch (Exception e) { log.error(e, e); }
				}
				for (ReportFieldTemplateBean template : list) {
					// A repeated FieldTemplateId would overwrite the earlier entry but keep its
					// first position.
					templates.put(template.getFieldTemplateId(), template);
				}
				// The map is cached even when empty, so a view without templates is not read again
				// until removeView.
				viewTemplates.put(viewId, templates);
			}
		}

		// A new map is built on every call, so callers can add or remove entries without touching
		// the cached map.
		Map<Integer, ReportFieldTemplateBean> result = new LinkedHashMap<Integer, ReportFieldTemplateBean>();
		for (ReportFieldTemplateBean template : templates.values()) {
			if (groupCode == null || groupCode.equals(template.getGroupCode())) {
				// Without duplicate, the entries are the cached beans themselves, shared with
				// every other caller.
				result.put(template.getFieldTemplateId(), duplicate ? template.duplicate() : template);
			}
		}
		return result;
	}

	/**
	 * Drops a view and its field templates from the cache, so that they are read again when
	 * next asked for.
	 *
	 * @param action - DBAction object (not needed to drop entries; may be null)
	 * @param viewId - the view's ViewId
	 */
	public void removeView(DBAction action, Integer viewId)
	{
		if (viewId == null) return;
		// The view and its templates are dropped together so the next reads load them in step;
		// cached sources stay.
		views.remove(viewId);
		viewTemplates.remove(viewId);
		log.debug("View " + viewId + " removed");
	}

	/**
	 * Whether the data of a view is kept in a cache (its CacheStatusCode is set). With a null
	 * action a connection of its own is used to read the view.
	 */
	public boolean isViewCached(DBAction action, Integer viewId) throws Exception
	{
		ReportViewBean view = getCachedView(action, viewId);
		// A view that does not exist counts as not cached.
		return view != null && view.getCacheStatusCode() != null;
	}
}
