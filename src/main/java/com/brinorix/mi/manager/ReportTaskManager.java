/*
 * Selects, inserts, updates and deletes task rows, each identified by a TaskId that the bean
 * supplies. Both selects map their 14 columns by position through readTask, and the insert and
 * update share write, which binds the same 14 values with TaskId last. The column lists of both
 * SELECTs, and of the INSERT and UPDATE, must therefore stay in step with those two helpers. Each
 * statement runs under the prepared statement's lock, and beans are reset with resetEBChangeStat
 * once read or written.
 */
package com.brinorix.mi.manager;

import com.brinorix.mi.data.ReportTaskBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;

import org.apache.log4j.Category;

/**
 * Keeps the rows of the ReportTask table. The DBAction comes from the caller, who commits; these
 * methods only close the result sets they open.
 */
public class ReportTaskManager
{
	static Category logger = Category.getInstance(ReportTaskManager.class.getName());

	/**
	 * Selects one task.
	 *
	 * @param action - DBAction object
	 * @param taskId - the task's TaskId
	 * @return the task, null if there is none with this id
	 * @throws Exception
	 */
	public ReportTaskBean selectReportTask(DBAction action, Integer taskId) throws Exception
	{
		String sql =
			"SELECT TaskId, TaskType, ShortDescription, StartDate, EndDate, StatusCode, PriorityCode,\n" +
			"   RunType, RefreshCode, SubjectTypeCode, SubjectId, TextId, RequestorId, AllocateToId\n" +
			"FROM ReportTask\n" +
			"WHERE TaskId = ?\n";
		ResultSet rs = null;
		ReportTaskBean task = null;

		logger.debug("Entering method selectReportTask()");

		try
		{
			PreparedStatement prestmt = action.prepareStatement(sql);

			// The statement is shared, so binding, running and reading stay under its lock.
			synchronized (prestmt)
			{
				// A null taskId matches no row, so the method returns null.
				prestmt.setObject(1, taskId, Types.INTEGER);
				rs = prestmt.executeQuery();

				if (rs.next())
				{
					task = readTask(rs);
				}
				// Closing here and clearing rs leaves nothing for the finally block unless
				// readTask or the query threw.
				action.closeResultSet(rs);
				rs = null;
			}

			logger.debug("Method selectReportTask() completed successfully");
			return task;
		}
		catch (Exception e)
		{
			logger.error("Errors occured obtaining ReportTaskBean: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql);
			throw e;
		}
		finally
		{
			action.closeResultSet(rs);
		}
	}

	/**
	 * Inserts a task. Its TaskId comes with the bean.
	 *
	 * @param action - DBAction object
	 * @param task - the task
	 * @throws Exception
	 */
	public void insertReportTask(DBAction action, ReportTaskBean task) throws Exception
	{
		// TaskId is last in the column list to match write's 14th placeholder, so the insert and
		// the update share one binding order.
		String sql =
			"INSERT INTO ReportTask (TaskType, ShortDescription, StartDate, EndDate, StatusCode,\n" +
			"   PriorityCode, RunType, RefreshCode, SubjectTypeCode, SubjectId, TextId, RequestorId,\n" +
			"   AllocateToId, TaskId)\n" +
			"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)\n";

		logger.debug("Entering method insertReportTask()");
		write(action, sql, task);
		// This line runs only if write did not throw.
		task.resetEBChangeStat();
		logger.debug("Method insertReportTask() completed successfully");
	}

	/**
	 * Updates every column of a task but its TaskId.
	 *
	 * @param action - DBAction object
	 * @param task - the task
	 * @return the number of rows updated, 0 when there is no task with its id
	 * @throws Exception
	 */
	public int updateReportTask(DBAction action, ReportTaskBean task) throws Exception
	{
		// The SET list fills write's first 13 placeholders, and the WHERE takes the 14th, TaskId.
		String sql =
			"UPDATE ReportTask SET TaskType = ?, ShortDescription = ?, StartDate = ?, EndDate = ?,\n" +
			"   StatusCode = ?, PriorityCode = ?, RunType = ?, RefreshCode = ?, SubjectTypeCode = ?,\n" +
			"   SubjectId = ?, TextId = ?, RequestorId = ?, AllocateToId = ?\n" +
			"WHERE TaskId = ?\n";

		logger.debug("Entering method updateReportTask()");
		int rows = write(action, sql, task);
		// The change state is reset even when rows is 0, so a caller that needs to know the task
		// existed must check the returned count.
		task.resetEBChangeStat();
		logger.debug("Method updateReportTask() completed successfully");
		return rows;
	}

	/**
	 * Deletes a task. Its schedule and its SQL text are the caller's to delete.
	 *
	 * @param action - DBAction object
	 * @param task - the task (only its TaskId is used)
	 * @return the number of rows deleted
	 * @throws Exception
	 */
	public int deleteReportTask(DBAction action, ReportTaskBean task) throws Exception
	{
		String sql = "DELETE FROM ReportTask WHERE TaskId = ?";
		int rows;

		logger.debug("Entering method deleteReportTask()");

		try
		{
			PreparedStatement prestmt = action.prepareStatement(sql);

			synchronized (prestmt)
			{
				// Only TaskId is read from the bean; none of the other fields affect the delete.
				prestmt.setObject(1, task.getTaskId(), Types.INTEGER);
				rows = prestmt.executeUpdate();
			}
		}
		catch (Exception e)
		{
			logger.error("Errors occured deleting ReportTaskBean: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql);
			throw e;
		}

		logger.debug("Method deleteReportTask() completed successfully");
		return rows;
	}

	/**
	 * Runs the insert or the update: both bind every column but TaskId in the same order, then
	 * TaskId.
	 */
	private int write(DBAction action, String sql, ReportTaskBean task) throws Exception
	{
		// The check avoids building the SQL and id string when debug logging is off.
		if (logger.isDebugEnabled())
		{
			logger.debug("ReportTask SQL: \n" + sql + "TaskId: " + task.getTaskId());
		}

		try
		{
			PreparedStatement prestmt = action.prepareStatement(sql);

			synchronized (prestmt)
			{
				// Text and date columns bind directly, while the integer ids below use setObject
				// with Types.INTEGER so that a null id is stored as SQL NULL.
				prestmt.setString(1, task.getTaskType());
				prestmt.setString(2, task.getShortDescription());
				prestmt.setDate(3, task.getStartDate());
				prestmt.setDate(4, task.getEndDate());
				prestmt.setString(5, task.getStatusCode());
				prestmt.setString(6, task.getPriorityCode());
				prestmt.setString(7, task.getRunType());
				prestmt.setString(8, task.getRefreshCode());
				prestmt.setString(9, task.getSubjectTypeCode());
				prestmt.setObject(10, task.getSubjectId(), Types.INTEGER);
				prestmt.setObject(11, task.getTextId(), Types.INTEGER);
				prestmt.setObject(12, task.getRequestorId(), Types.INTEGER);
				prestmt.setObject(13, task.getAllocateToId(), Types.INTEGER);
				// TaskId is always placeholder 14, as the INSERT column list and the UPDATE WHERE
				// clause both require.
				prestmt.setObject(14, task.getTaskId(), Types.INTEGER);
				return prestmt.executeUpdate();
			}
		}
		catch (Exception e)
		{
			logger.error("Errors occured writing ReportTaskBean: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql);
			throw e;
		}
	}

	/**
	 * Selects the tasks of one type for a subject, e.g. the SOURCEFILTER tasks of a
	 * REPORTVIEWSOURCE, whatever their status.
	 *
	 * @param action - DBAction object
	 * @param taskType - the TaskType
	 * @param subjectTypeCode - the SubjectTypeCode
	 * @param subjectId - the SubjectId
	 * @return the tasks in TaskId order, empty if there are none
	 * @throws Exception
	 */
	public ArrayList<ReportTaskBean> selectReportTasks(DBAction action, String taskType, String subjectTypeCode,
			Integer subjectId) throws Exception
	{
		String sql =
			"SELECT TaskId, TaskType, ShortDescription, StartDate, EndDate, StatusCode, PriorityCode,\n" +
			"   RunType, RefreshCode, SubjectTypeCode, SubjectId, TextId, RequestorId, AllocateToId\n" +
			"FROM ReportTask\n" +
			"WHERE TaskType = ? AND SubjectTypeCode = ? AND SubjectId = ?\n" +
			"ORDER BY TaskId\n";
		ResultSet rs = null;
		ArrayList<ReportTaskBean> tasks = new ArrayList<ReportTaskBean>();

		logger.debug("Entering method selectReportTasks()");

		try
		{
			PreparedStatement prestmt = action.prepareStatement(sql);

			synchronized (prestmt)
			{
				// Parameters bind in WHERE order: type, subject type, subject id. A null argument
				// matches no row because "= NULL" is never true.
				prestmt.setString(1, taskType);
				prestmt.setString(2, subjectTypeCode);
				prestmt.setObject(3, subjectId, Types.INTEGER);
				rs = prestmt.executeQuery();

				while (rs.next())
				{
					// Each row becomes a bean through readTask, so the SELECT list must stay in
					// readTask's order.
					tasks.add(readTask(rs));
				}
				action.closeResultSet(rs);
				rs = null;
			}

			logger.debug("Method selectReportTasks() completed successfully");
			return tasks;
		}
		catch (Exception e)
		{
			logger.error("Errors occured obtaining ReportTaskBeans: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql);
			throw e;
		}
		finally
		{
			action.closeResultSet(rs);
		}
	}

	/** The task in the current row of a select of the 14 task columns, in the constructor's order. */
	private static ReportTaskBean readTask(ResultSet rs) throws Exception
	{
		// Column i of the SELECT becomes the i-th constructor argument; ids pass through
		// ResultSetUtil.getInteger and dates are read with getDate.
		ReportTaskBean task = new ReportTaskBean(
				ResultSetUtil.getInteger(rs.getObject(1)),
				rs.getString(2),
				rs.getString(3),
				rs.getDate(4),
				rs.getDate(5),
				rs.getString(6),
				rs.getString(7),
				rs.getString(8),
				rs.getString(9),
				rs.getString(10),
				ResultSetUtil.getInteger(rs.getObject(11)),
				ResultSetUtil.getInteger(rs.getObject(12)),
				ResultSetUtil.getInteger(rs.getObject(13)),
				ResultSetUtil.getInteger(rs.getObject(14)));
		// Marks the freshly read task as unchanged, so both selectReportTask and selectReportTasks
		// return unmodified beans.
		task.resetEBChangeStat();
		return task;
	}
}
