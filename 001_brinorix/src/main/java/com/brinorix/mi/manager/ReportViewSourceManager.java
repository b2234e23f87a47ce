package com.brinorix.mi.manager;

import com.brinorix.mi.data.ReportViewSourceBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * Reads rows of the ReportViewSource table (the data sources). The DBAction comes from the
 * caller; these methods only close the result sets they open.
 */
public class ReportViewSourceManager
{
	static Category logger = Category.getInstance(ReportViewSourceManager.class.getName());

	/** The columns every select reads, in the order readSource expects them. */
	private static final String SOURCE_COLUMNS =
		"s.SourceId, s.SourceName, s.IpOrg, s.AccessCode, s.ConnectionMethodCode,\n" +
		"   s.ConnectionDriver, s.DatabaseURL, s.DatabasePath, s.UserName, s.Password,\n" +
		"   s.MinConnections, s.MaxConnections, s.ConnectionRefreshTime, s.ConnectionTimeOut,\n" +
		"   s.ConnectionTypeCode, s.DatabaseTypeCode, s.PlatformTypeCode, s.ProductionSourceId,\n" +
		"   s.SecondarySourceId, s.LocalTimezoneCode, s.MaxRowCount\n";

	/**
	 * Selects one data source.
	 *
	 * @param action - DBAction object
	 * @param sourceId - the source's SourceId
	 * @return the source, null if there is none with this id
	 * @throws Exception
	 */
	public ReportViewSourceBean selectReportViewSource(DBAction action, Integer sourceId) throws Exception
	{
		StringBuffer sqlStmt = new StringBuffer(1024);

		logger.debug("Entering method selectReportViewSource()");

		sqlStmt.append("SELECT ").append(SOURCE_COLUMNS);
		sqlStmt.append("FROM ReportViewSource s\n");
		sqlStmt.append("WHERE s.SourceId = ?\n");

		ReportViewSourceBean result = selectOne(action, sqlStmt.toString(), sourceId);

		logger.debug("Method selectReportViewSource() completed successfully");
		return result;
	}

	/**
	 * Selects the secondary source of a data source: the source that the SecondarySourceId of
	 * source sourceId names.
	 *
	 * @param action - DBAction object
	 * @param sourceId - the SourceId of the master source
	 * @return the secondary source, null if the master source names none (or names a missing one)
	 * @throws Exception
	 */
	public ReportViewSourceBean selectReportViewSecondarySource(DBAction action, Integer sourceId) throws Exception
	{
		StringBuffer sqlStmt = new StringBuffer(1024);

		logger.debug("Entering method selectReportViewSecondarySource()");

		sqlStmt.append("SELECT ").append(SOURCE_COLUMNS);
		sqlStmt.append("FROM ReportViewSource m, ReportViewSource s\n");
		sqlStmt.append("WHERE m.SourceId = ?\n");
		sqlStmt.append("AND s.SourceId = m.SecondarySourceId\n");
		sqlStmt.append("AND s.SourceId <> m.SourceId\n");

		ReportViewSourceBean result = selectOne(action, sqlStmt.toString(), sourceId);

		logger.debug("Method selectReportViewSecondarySource() completed successfully");
		return result;
	}

	/**
	 * Selects the source a client organisation uses in place of a source (ReportClientSource).
	 *
	 * @param action - DBAction object
	 * @param sourceId - the source's SourceId
	 * @param ipClientOrg - the client organisation
	 * @return the SourceId of the client's source, null when the client has none
	 * @throws Exception
	 */
	public Integer selectClientSourceId(DBAction action, Integer sourceId, Integer ipClientOrg) throws Exception
	{
		String sql = "SELECT ClientSourceId\nFROM ReportClientSource\nWHERE SourceId = ?\nAND IpClientOrg = ?\n";
		List<Map<String, Object>> rows = ReportFieldTemplateManager.selectUsage(action, sql,
				new Object[] { sourceId, ipClientOrg }, new String[] { "ClientSourceId" });
		return rows.isEmpty() ? null : (Integer) rows.get(0).get("ClientSourceId");
	}

	/**
	 * Runs a select whose only parameter is a SourceId and reads its first row.
	 */
	private ReportViewSourceBean selectOne(DBAction action, String sql, Integer sourceId) throws Exception
	{
		ResultSet rs = null;
		ReportViewSourceBean source = null;

		if (logger.isDebugEnabled())
		{
			logger.debug("ReportViewSource SELECT SQL: \n" + sql + "\n" + "SourceId: " + sourceId);
		}

		try
		{
			PreparedStatement prestmt = action.prepareStatement(sql);

			// The statement is shared, so binding, running and reading stay under its lock.
			synchronized (prestmt)
			{
				prestmt.setObject(1, sourceId, Types.INTEGER);
				rs = prestmt.executeQuery();

				if (rs.next())
				{
					source = new ReportViewSourceBean(
							ResultSetUtil.getInteger(rs.getObject(1)),
							rs.getString(2),
							ResultSetUtil.getInteger(rs.getObject(3)),
							rs.getString(4),
							rs.getString(5),
							rs.getString(6),
							rs.getString(7),
							rs.getString(8),
							rs.getString(9),
							rs.getString(10),
							ResultSetUtil.getInteger(rs.getObject(11)),
							ResultSetUtil.getInteger(rs.getObject(12)),
							ResultSetUtil.getInteger(rs.getObject(13)),
							ResultSetUtil.getInteger(rs.getObject(14)),
							rs.getString(15),
							rs.getString(16),
							rs.getString(17),
							ResultSetUtil.getInteger(rs.getObject(18)),
							ResultSetUtil.getInteger(rs.getObject(19)));
					source.setLocalTimezoneCode(rs.getString(20));
					source.setMaxRowCount(ResultSetUtil.getInteger(rs.getObject(21)));
					source.resetEBChangeStat();
				}
				action.closeResultSet(rs);
				rs = null;
			}

			return source;
		}
		catch (Exception e)
		{
			logger.error("Errors occured obtaining ReportViewSourceBean: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql);

			throw e;
		}
		finally
		{
			action.closeResultSet(rs);
		}
	}
}
