/*
 * Reads ReportView rows into ReportViewBean objects, either one row by ViewId or every row of one
 * CategoryCode. Both selects share the column list and the private readView, which maps positions
 * 1 to 9 and clears the bean's change state. getViewsInViewCategory opens and later disconnects a
 * DBAction of its own when the caller passes none. selectReportView always needs the caller's
 * DBAction.
 */
package com.brinorix.mi.manager;

import com.brinorix.mi.data.ReportViewBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;

import org.apache.log4j.Category;

/**
 * Reads rows of the ReportView table (the views reports are built on). The DBAction comes from the caller; these methods only close the result sets they open.
 */
public class ReportViewManager
{
	static Category logger = Category.getInstance(ReportViewManager.class.getName());

	/** The columns every view select reads, in the order readView expects them. */
	private static final String VIEW_COLUMNS =
		"ViewId, IpOrg, SourceId, ViewDescription, CategoryCode, ViewName, ViewTypeCode, PublishUUID,\n   CacheStatusCode\n";

	/**
	 * Selects one view.
	 *
	 * @param action - DBAction object
	 * @param viewId - the view's ViewId
	 * @return the view, null if there is none with this id
	 * @throws Exception
	 */
	public ReportViewBean selectReportView(DBAction action, Integer viewId) throws Exception
	{
		// VIEW_COLUMNS ends in a newline, so FROM can follow it directly without a space of its
		// own.
		String sql = "SELECT " + VIEW_COLUMNS + "FROM ReportView\nWHERE ViewId = ?\n";
		ResultSet rs = null;
		ReportViewBean result = null;

		logger.debug("Entering method selectReportView()");

		try
		{
			PreparedStatement prestmt = action.prepareStatement(sql);

			// The statement is shared, so binding, running and reading stay under its lock.
			synchronized (prestmt)
			{
				prestmt.setObject(1, viewId, Types.INTEGER);
				rs = prestmt.executeQuery();

				// Only the first row is read, so further rows with the same ViewId are ignored; no
				// row leaves result null.
				if (rs.next())
				{
					result = readView(rs);
				}
				// Closed inside the lock and rs cleared, so the finally block receives null; the
				// close in finally covers the path where the query or readView throws.
				action.closeResultSet(rs);
				rs = null;
			}

			logger.debug("Method selectReportView() completed successfully");
			return result;
		}
		catch (Exception e)
		{
			logger.error("Errors occured obtaining ReportViewBean: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql);
			throw e;
		}
		finally
		{
			action.closeResultSet(rs);
		}
	}

	/**
	 * Selects the views of a view category (VIEWCATEGORY code), to tell whether the category is
	 * in use. With a null action a connection of its own is used.
	 *
	 * @param action - DBAction object, or null
	 * @param categoryCode - the view category's code
	 * @return the views of the category, in ViewId order; empty when there are none
	 * @throws Exception
	 */
	public ArrayList<ReportViewBean> getViewsInViewCategory(DBAction action, String categoryCode) throws Exception
	{
		String sql = "SELECT " + VIEW_COLUMNS + "FROM ReportView\nWHERE CategoryCode = ?\nORDER BY ViewId\n";
		// Records whether the DBAction is owned here, because action itself is reassigned below
		// and can no longer tell.
		boolean ownAction = (action == null);
		ResultSet rs = null;
		ArrayList<ReportViewBean> result = new ArrayList<ReportViewBean>();

		logger.debug("Entering method getViewsInViewCategory()");

		try
		{
			if (ownAction)
			{
				action = new DBAction("ReportViewManager reading the views of category " + categoryCode);
			}
			PreparedStatement prestmt = action.prepareStatement(sql);

			synchronized (prestmt)
			{
				prestmt.setString(1, categoryCode);
				rs = prestmt.executeQuery();

				while (rs.next())
				{
					result.add(readView(rs));
				}
				action.closeResultSet(rs);
				rs = null;
			}

			logger.debug("Method getViewsInViewCategory() completed successfully");
			return result;
		}
		catch (Exception e)
		{
			logger.error("Errors occured obtaining the views of a category: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql);
			throw e;
		}
		finally
		{
			// action is still null here only when the DBAction constructor threw. A caller's
			// action is never disconnected; only an owned one is.
			if (action != null)
			{
				action.closeResultSet(rs);
				if (ownAction)
				{
					action.disconnect();
				}
			}
		}
	}

	/** The view in the current row of a select of VIEW_COLUMNS. */
	private static ReportViewBean readView(ResultSet rs) throws Exception
	{
		// The positions follow VIEW_COLUMNS, and columns 1 to 3 go through
		// ResultSetUtil.getInteger to become Integer values. Reordering the constant without
		// changing these indexes would put values in the wrong fields.
		ReportViewBean view = new ReportViewBean(
				ResultSetUtil.getInteger(rs.getObject(1)),
				ResultSetUtil.getInteger(rs.getObject(2)),
				ResultSetUtil.getInteger(rs.getObject(3)),
				rs.getString(4),
				rs.getString(5));
		view.setViewName(rs.getString(6));
		view.setViewTypeCode(rs.getString(7));
		view.setPublishUUID(rs.getString(8));
		view.setCacheStatusCode(rs.getString(9));
		// Called last, after every setter, so the bean is returned as freshly read.
		view.resetEBChangeStat();
		return view;
	}
}
