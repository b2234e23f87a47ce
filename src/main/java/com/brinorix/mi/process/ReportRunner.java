/*
 * Runs one report of a ReportContext and records how the run went on the report itself. runReport
 * resets the report's run state, picks a generator by the source's connection method, and produces
 * the result set. It merges the advanced sub-queries into a result the generator made without
 * error, and may cache the data set. Each kind of failure is mapped to its own run error; only
 * request errors (ActionErrors) are handed back to the caller.
 */
package com.brinorix.mi.process;

import com.brinorix.mi.data.ReportWrapperBean;
import com.brinorix.mi.thirdparty.interfaces.ThirdPartyException;
import com.brinorix.mi.util.background.BackgroundCancellationException;
import com.brinorix.report.ReportContext;
import com.brinorix.report.result.AdvancedSubQueryMergeProcess;
import com.brinorix.report.result.MDXResultSetGenerator;
import com.brinorix.report.result.ReportResultSet;
import com.brinorix.report.result.ReportResultSetGenerator;
import com.brinorix.report.result.ThirdPartyResultSetGenerator;
import com.brinorix.util.ActionErrorsException;

import org.apache.log4j.Category;
import org.apache.struts.action.ActionErrors;

/**
 * Runs the report of a context: the generator for the connection method of the report's source
 * produces the result set, the sub-queries are merged into it, and the result set is set on the
 * report together with the run error (RUN_NOERROR when the run succeeded).
 */
public class ReportRunner
{
	private static Category log = Category.getInstance(ReportRunner.class.getName());

	/** Why a report is run */
	public enum RunMode {
		/** a user views the report */
		Report,
		/** as a sub-query of another report */
		Layer,
		/** with made-up data while it is edited */
		EditReportDummyData,
		/** to deliver it to its recipients */
		Broadcast,
		/** in the background, e.g. to refresh its data */
		Background
	}

	/**
	 * Holds the report to run and the request state the generator and the merge read.
	 */
	private final ReportContext context;

	public ReportRunner(ReportContext context)
	{
		this.context = context;
	}

	/**
	 * Runs the report. A failure of the run is recorded on the report as its run error (and, for
	 * an error the source reported, its last exception); the result set is then null.
	 *
	 * @return the errors to show the user that a step of the run raised, null when there are none
	 */
	public ActionErrors runReport()
	{
		// Clearing the run state first keeps a failed rerun from showing an earlier run's result
		// or error.
		ReportWrapperBean report = context.getReport();
		report.setRunError(ReportWrapperBean.RunError.RUN_NOERROR);
		report.setLastException(null);
		report.setResultSet(null);

		try {
			ReportResultSetGenerator generator = createGenerator(report);
			// With no generator the run error is set, but no exception is recorded.
			if (generator == null) {
				report.setRunError(ReportWrapperBean.RunError.RUN_REPORTERROR);
				return null;
			}
			ReportResultSet resultSet = generator.generateResultSet(context);
			// A generator can record a run error on the report without throwing; the merge runs
			// only when it has not.
			if (resultSet != null && report.getRunError() == ReportWrapperBean.RunError.RUN_NOERROR) {
				AdvancedSubQueryMergeProcess merge = new AdvancedSubQueryMergeProcess(context);
				resultSet = merge.mergeAdvancedSubQueries(resultSet);
				// The merge decides whether its result may be cached, and it too can record a run
				// error that stops the caching.
				if (merge.isCanCacheResultSet() && report.getRunError() == ReportWrapperBean.RunError.RUN_NOERROR) {
					MIReportGeneratorProcess.cacheDataSet(report, report.getSource().getSourceId(), report.getLastSQLQuery(), report.getDataSet());
				}
			}
			report.setResultSet(resultSet);
			return null;
		}
		catch (ThirdPartyException e) {
			report.setRunError(ReportWrapperBean.RunError.RUN_THIRDPARTY_CUSTOM_ERROR);
			report.setLastException(e);
		}
		catch (BackgroundCancellationException e) {
			report.setRunError(ReportWrapperBean.RunError.RUN_REPORT_CANCELLED);
		}
		catch (ActionErrorsException e) {
			log.error("Report " + report.getReportId() + " failed: " + e);
			return e.getErrors();
		}
		catch (Exception e) {
			log.error("Report " + report.getReportId() + " failed: " + e, e);
			// A run error a step recorded before it threw is kept rather than replaced by the
			// general one.
			if (report.getRunError() == ReportWrapperBean.RunError.RUN_NOERROR) {
				report.setRunError(ReportWrapperBean.RunError.RUN_REPORTERROR);
			}
			report.setLastException(e);
		}
		// Reached only from the third-party, cancelled and general failures, which all leave no
		// result set.
		report.setResultSet(null);
		return null;
	}

	/**
	 * The generator for the connection method of the report's source, null when there is none
	 */
	private ReportResultSetGenerator createGenerator(ReportWrapperBean report)
	{
		// A report without a source gets a null method and so no generator.
		String method = (report.getSource() == null) ? null : report.getSource().getConnectionMethodCode();
		// Only third-party and XMLA OLAP sources have a generator; every other method gets null.
		if ("THIRDPARTY".equals(method)) {
			return new ThirdPartyResultSetGenerator();
		}
		if ("XMLAOLAP".equals(method)) {
			return new MDXResultSetGenerator();
		}
		log.error("No result set generator for report " + report.getReportId() + " on connection method " + method);
		return null;
	}
}
