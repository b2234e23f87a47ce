/*
 * Writes one parameter row of a report task through a statement prepared on the caller's DBAction.
 * On failure it logs the message and the SQL and rethrows, and nothing is committed here.
 */
package com.brinorix.mi.manager;

import com.brinorix.mi.data.ReportTaskParameterBean;
import com.brinorix.util.DBAction;

import java.sql.PreparedStatement;
import java.sql.Types;

import org.apache.log4j.Category;

/**
 * Keeps the rows of the ReportTaskParameter table (the parameters of a report task). The DBAction
 * comes from the caller, who commits.
 */
public class ReportTaskParameterManager
{
	static Category logger = Category.getInstance(ReportTaskParameterManager.class.getName());

	/**
	 * Inserts a parameter of a task.
	 *
	 * @param action - DBAction object
	 * @param parameter - the parameter, with its TaskId
	 * @throws Exception
	 */
	public void insertReportTaskParameter(DBAction action, ReportTaskParameterBean parameter) throws Exception
	{
		String sql = "INSERT INTO ReportTaskParameter (TaskId, ParameterKey, ParameterValue) VALUES (?, ?, ?)";

		logger.debug("Entering method insertReportTaskParameter()");

		try
		{
			PreparedStatement prestmt = action.prepareStatement(sql);

			// Binding and running stay under one lock on the statement, so another thread cannot
			// rebind it between the setters and executeUpdate.
			synchronized (prestmt)
			{
				// Bound with setObject and an INTEGER type, so a null TaskId is written as SQL
				// NULL.
				prestmt.setObject(1, parameter.getTaskId(), Types.INTEGER);
				prestmt.setString(2, parameter.getParameterKey());
				prestmt.setString(3, parameter.getParameterValue());
				prestmt.executeUpdate();
			}
		}
		catch (Exception e)
		{
			logger.error("Errors occured inserting ReportTaskParameterBean: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql);
			throw e;
		}

		// Reached only after a successful insert; a failed one rethrows above and leaves the
		// bean's change state as it was.
		parameter.resetEBChangeStat();
		logger.debug("Method insertReportTaskParameter() completed successfully");
	}
}
