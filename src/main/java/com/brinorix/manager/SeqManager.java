/*
 * Wraps two database sequences, ObjectiveSeq and TextSeq, in static methods that each run a VALUES
 * (NEXT VALUE FOR ...) query through the caller's DBAction. Both methods follow the same path:
 * prepare the statement, execute and read the first row under a lock on the shared statement, fail
 * if no value came back, and close the result set in finally. The private constructor means the
 * class is used only through these static methods.
 */
package com.brinorix.manager;

import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Category;

/**
 * Hands out new ids from the database sequence ObjectiveSeq (report tasks, data sources...).
 * The sequence advances whether or not the caller's work is committed, so ids are never reused.
 */
public class SeqManager
{
	static Category logger = Category.getInstance(SeqManager.class.getName());

	private static final String NEXT_OBJECTIVE_ID = "VALUES (NEXT VALUE FOR ObjectiveSeq)";

	private static final String NEXT_TEXT_ID = "VALUES (NEXT VALUE FOR TextSeq)";

	private SeqManager()
	{
	}

	/**
	 * Advances the sequence and returns its new value.
	 *
	 * @param action - DBAction object
	 * @return the next id
	 * @throws Exception
	 */
	public static Integer getNextObjectiveId(DBAction action) throws Exception
	{
		ResultSet rs = null;
		try
		{
			Integer id = null;
			PreparedStatement ps = action.prepareStatement(NEXT_OBJECTIVE_ID);
			// The lock covers both execution and reading, so the value read comes from this call's
			// own execution.
			synchronized (ps)
			{
				rs = ps.executeQuery();
				if (rs.next())
				{
					id = ResultSetUtil.getInteger(rs.getObject(1));
				}
			}
			if (id == null)
			{
				// A missing row and a null value both end here, and the catch below logs and
				// rethrows the error, so the caller never gets a null id.
				throw new IllegalStateException("The sequence ObjectiveSeq returned no value");
			}
			logger.debug("Next objective id: " + id);
			return id;
		}
		catch (Exception e)
		{
			logger.error("Errors occured obtaining the next objective id: " + e.getMessage());
			logger.error("SQL Stmt: \n" + NEXT_OBJECTIVE_ID);
			throw e;
		}
		finally
		{
			action.closeResultSet(rs);
		}
	}

	/**
	 * Advances the sequence TextSeq (the ids of TextEntity rows) and returns its new value.
	 *
	 * @param action - DBAction object
	 * @return the next text id
	 * @throws Exception
	 */
	public static Integer getNextTextId(DBAction action) throws Exception
	{
		ResultSet rs = null;
		try
		{
			Integer id = null;
			PreparedStatement ps = action.prepareStatement(NEXT_TEXT_ID);
			synchronized (ps)
			{
				rs = ps.executeQuery();
				if (rs.next())
				{
					id = ResultSetUtil.getInteger(rs.getObject(1));
				}
			}
			if (id == null)
			{
				// As for ObjectiveSeq, a missing value becomes an exception rather than a null id.
				throw new IllegalStateException("The sequence TextSeq returned no value");
			}
			return id;
		}
		catch (Exception e)
		{
			logger.error("Errors occured obtaining the next text id: " + e.getMessage());
			logger.error("SQL Stmt: \n" + NEXT_TEXT_ID);
			throw e;
		}
		finally
		{
			action.closeResultSet(rs);
		}
	}
}
