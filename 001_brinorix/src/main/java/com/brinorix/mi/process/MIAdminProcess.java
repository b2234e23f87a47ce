package com.brinorix.mi.process;

import com.brinorix.mi.data.ReportViewSourceBean;
import com.brinorix.mi.data.ReportViewSourceParameterBean;
import com.brinorix.mi.manager.ReportViewSourceManager;
import com.brinorix.mi.manager.ReportViewSourceParameterManager;
import com.brinorix.pool.DBConnectionManager;
import com.brinorix.pool.DBType;
import com.brinorix.pool.JDBCMetaData;
import com.brinorix.util.DBAction;

import org.apache.log4j.Category;

/**
 * Administration of data sources. So far: building the connection metadata of a source.
 */
public class MIAdminProcess
{
	private static Category log = Category.getInstance(MIAdminProcess.class.getName());

	/**
	 * Builds the connection metadata of a source: the metadata of its database type, with the
	 * source's stored parameters set over the defaults (a JDBC-LOAD source uses the parameters of
	 * its production source, as its pool does).
	 *
	 * @param action - DBAction object
	 * @param sourceId - the source's SourceId
	 * @return the metadata, or null when the source does not exist or its database type has no
	 *         connection metadata
	 * @throws Exception
	 */
	public static JDBCMetaData initialiseMetaDataForSource(DBAction action, Integer sourceId) throws Exception
	{
		ReportViewSourceBean sourceBean = DBConnectionManager.loadReportViewSource(action, sourceId, false);
		if (sourceBean == null) {
			log.warn("No ReportViewSource found for source " + sourceId);
			return null;
		}

		JDBCMetaData jdbcMetaData = DBType.getMetaDataClassForCode(sourceBean.getDatabaseTypeCode());
		if (jdbcMetaData == null) {
			return null;
		}

		Integer parameterSourceId = sourceBean.getSourceId();
		if ("JDBC-LOAD".equals(sourceBean.getConnectionMethodCode())) {
			parameterSourceId = sourceBean.getProductionSourceId();
		}
		for (ReportViewSourceParameterBean parameter : new ReportViewSourceParameterManager()
				.selectReportViewSourceParameters(action, parameterSourceId)) {
			jdbcMetaData.setParameterValue(parameter.getParameterKey(), parameter.getParameterValue());
		}
		return jdbcMetaData;
	}

	/**
	 * Reads a source and its parameters afresh from the database.
	 *
	 * @param action - DBAction object
	 * @param sourceId - the source's SourceId
	 * @return the source with its parameter list, null when there is no such source
	 * @throws Exception
	 */
	public static ReportViewSourceBean getReportViewSourceAndParameters(DBAction action, Integer sourceId) throws Exception
	{
		ReportViewSourceBean sourceBean = new ReportViewSourceManager().selectReportViewSource(action, sourceId);
		if (sourceBean != null) {
			MIReportProcess.loadSourceParameterList(action, sourceBean);
		}
		return sourceBean;
	}
}
