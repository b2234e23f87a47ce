/*
 * Reads and writes ReportViewSource rows as ReportViewSourceBean objects. The two selects by id
 * build their SQL from SOURCE_COLUMNS and hand it to selectOne, which binds the single SourceId
 * and maps the 21 columns in order. The select by name first finds a SourceId, then reuses the
 * select by id and optionally adds the source's parameters from ReportViewSourceParameterManager.
 * Insert and update share write, which binds 27 values whose positions both SQL texts must keep.
 * Client substitutes are looked up through ReportFieldTemplateManager.selectUsage, and the caller
 * owns the DBAction and its commit.
 */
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

		// SOURCE_COLUMNS uses the alias s and ends in a newline, so the FROM clause must name the
		// table as s.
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
		// This is a self-join: m is the master row found by the bound SourceId, and s is the row
		// its SecondarySourceId points to.
		sqlStmt.append("FROM ReportViewSource m, ReportViewSource s\n");
		sqlStmt.append("WHERE m.SourceId = ?\n");
		sqlStmt.append("AND s.SourceId = m.SecondarySourceId\n");
		// Excludes a source that names itself. If source 5 has SecondarySourceId 5, no row matches
		// and the result is null rather than source 5.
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
		// The values are bound in order, sourceId to the first placeholder and ipClientOrg to the
		// second. The column name array gives the map key read below.
		List<Map<String, Object>> rows = ReportFieldTemplateManager.selectUsage(action, sql,
				new Object[] { sourceId, ipClientOrg }, new String[] { "ClientSourceId" });
		// Only the first row counts, and the cast requires selectUsage to have produced an Integer
		// for ClientSourceId.
		return rows.isEmpty() ? null : (Integer) rows.get(0).get("ClientSourceId");
	}

	/**
	 * Runs a select whose only parameter is a SourceId and reads its first row.
	 */
	private ReportViewSourceBean selectOne(DBAction action, String sql, Integer sourceId) throws Exception
	{
		ResultSet rs = null;
		ReportViewSourceBean source = null;

		// The check avoids building the long debug string when debug logging is off.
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
				// sourceId is the only placeholder in both SQL texts that reach here; in the
				// secondary select it filters the master row m.
				prestmt.setObject(1, sourceId, Types.INTEGER);
				rs = prestmt.executeQuery();

				// Only the first row is mapped; with no row, source stays null and is returned as
				// such.
				if (rs.next())
				{
					// Constructor arguments follow SOURCE_COLUMNS positions 1 to 19. The last two
					// columns, 20 and 21, are set afterwards through setters.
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
					// Cleared after the setters, so the returned bean carries no pending changes
					// from being filled.
					source.resetEBChangeStat();
				}
				// Closed inside the lock and rs cleared, so the finally block is handed null; the
				// close in finally is for a query or mapping that throws.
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

	/**
	 * Selects the data source with this name: the first one made, when several have it.
	 *
	 * @param action - DBAction object
	 * @param sourceName - the source's SourceName
	 * @param withParameters - true to load the source's parameter list too
	 * @return the source, null if there is none with this name
	 * @throws Exception
	 */
	public ReportViewSourceBean selectReportViewSource(DBAction action, String sourceName, boolean withParameters) throws Exception
	{
		// ORDER BY SourceId picks the lowest id when names repeat. For example, if sources 4 and 9
		// have the same name, this returns source 4.
		String sql = "SELECT SourceId FROM ReportViewSource WHERE SourceName = ? ORDER BY SourceId";
		ResultSet rs = null;
		Integer sourceId = null;

		logger.debug("Entering method selectReportViewSource() by name");

		try
		{
			PreparedStatement prestmt = action.prepareStatement(sql);

			synchronized (prestmt)
			{
				prestmt.setString(1, sourceName);
				rs = prestmt.executeQuery();
				if (rs.next())
				{
					sourceId = ResultSetUtil.getInteger(rs.getObject(1));
				}
				// Same close-then-clear pattern as selectOne, so the finally block only closes a
				// set left open by an exception.
				action.closeResultSet(rs);
				rs = null;
			}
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

		// The full row is read by a second query through the id overload, which reuses its column
		// mapping. An unknown name skips that query and returns null.
		ReportViewSourceBean source = (sourceId == null) ? null : selectReportViewSource(action, sourceId);
		if (source != null && withParameters)
		{
			// Parameters are looked up by the same sourceId on the caller's DBAction.
			source.setParameterList(new ReportViewSourceParameterManager().selectReportViewSourceParameters(action, sourceId));
			// Reset again because setParameterList runs after the bean was already cleared in
			// selectOne.
			source.resetEBChangeStat();
		}
		return source;
	}

	/**
	 * Inserts a data source. Its SourceId comes with the bean; its parameters are written apart.
	 *
	 * @param action - DBAction object
	 * @param source - the source
	 * @throws Exception
	 */
	public void insertReportViewSource(DBAction action, ReportViewSourceBean source) throws Exception
	{
		// SourceId is the last column here, so its placeholder, 27, lines up with the WHERE
		// placeholder of the update, and both statements can go through write.
		String sql =
			"INSERT INTO ReportViewSource (IpOrg, SourceName, SourceDescription, ConnectionMethodCode,\n" +
			"   ConnectionDriver, ConnectionTypeCode, DatabaseTypeCode, DatabaseURL, DatabasePath, UserName,\n" +
			"   Password, MinConnections, MaxConnections, ConnectionRefreshTime, ConnectionTimeOut,\n" +
			"   MaxRowCount, AccessCode, AuthenticateTypeCode, CloseSessionCode, JDBCLogFile,\n" +
			"   LoggingLevelCode, LocalTimezoneCode, PlatformTypeCode, ProductionSourceId,\n" +
			"   SecondarySourceId, PermittedFlags, SourceId)\n" +
			"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)\n";

		logger.debug("Entering method insertReportViewSource()");
		// The insert's row count is not returned; a failure surfaces as the exception that write
		// rethrows.
		write(action, sql, source);
		// Reached only when write did not throw, so a failed write leaves the bean's change state
		// untouched.
		source.resetEBChangeStat();
		logger.debug("Method insertReportViewSource() completed successfully");
	}

	/**
	 * Updates every column of a data source but its SourceId.
	 *
	 * @param action - DBAction object
	 * @param source - the source
	 * @return the number of rows updated, 0 when there is no source with its id
	 * @throws Exception
	 */
	public int updateReportViewSource(DBAction action, ReportViewSourceBean source) throws Exception
	{
		// SourceId is not in the SET list, so an update never changes a source's id; the bean's id
		// only selects the row.
		String sql =
			"UPDATE ReportViewSource SET IpOrg = ?, SourceName = ?, SourceDescription = ?,\n" +
			"   ConnectionMethodCode = ?, ConnectionDriver = ?, ConnectionTypeCode = ?, DatabaseTypeCode = ?,\n" +
			"   DatabaseURL = ?, DatabasePath = ?, UserName = ?, Password = ?, MinConnections = ?,\n" +
			"   MaxConnections = ?, ConnectionRefreshTime = ?, ConnectionTimeOut = ?, MaxRowCount = ?,\n" +
			"   AccessCode = ?, AuthenticateTypeCode = ?, CloseSessionCode = ?, JDBCLogFile = ?,\n" +
			"   LoggingLevelCode = ?, LocalTimezoneCode = ?, PlatformTypeCode = ?, ProductionSourceId = ?,\n" +
			"   SecondarySourceId = ?, PermittedFlags = ?\n" +
			"WHERE SourceId = ?\n";

		logger.debug("Entering method updateReportViewSource()");
		// For example, a bean whose SourceId has no row updates nothing, and 0 is returned with no
		// exception.
		int rows = write(action, sql, source);
		source.resetEBChangeStat();
		logger.debug("Method updateReportViewSource() completed successfully");
		return rows;
	}

	/**
	 * Runs the insert or the update: both bind every column but SourceId in the same order, then
	 * SourceId.
	 */
	private int write(DBAction action, String sql, ReportViewSourceBean source) throws Exception
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("ReportViewSource SQL: \n" + sql + "SourceId: " + source.getSourceId());
		}

		try
		{
			PreparedStatement prestmt = action.prepareStatement(sql);

			synchronized (prestmt)
			{
				// Positions 1 to 26 are the same columns in the same order in both the INSERT
				// column list and the UPDATE SET list. A column added to one text must be added to
				// the other and bound here at the same position.
				prestmt.setObject(1, source.getIpOrg(), Types.INTEGER);
				prestmt.setString(2, source.getSourceName());
				prestmt.setString(3, source.getSourceDescription());
				prestmt.setString(4, source.getConnectionMethodCode());
				prestmt.setString(5, source.getConnectionDriver());
				prestmt.setString(6, source.getConnectionTypeCode());
				prestmt.setString(7, source.getDatabaseTypeCode());
				prestmt.setString(8, source.getDatabaseURL());
				prestmt.setString(9, source.getDatabasePath());
				prestmt.setString(10, source.getUserName());
				prestmt.setString(11, source.getPassword());
				// Nullable numbers go through setObject with an INTEGER type, so a null getter
				// value is written as SQL NULL.
				prestmt.setObject(12, source.getMinConnections(), Types.INTEGER);
				prestmt.setObject(13, source.getMaxConnections(), Types.INTEGER);
				prestmt.setObject(14, source.getConnectionRefreshTime(), Types.INTEGER);
				prestmt.setObject(15, source.getConnectionTimeOut(), Types.INTEGER);
				prestmt.setObject(16, source.getMaxRowCount(), Types.INTEGER);
				prestmt.setString(17, source.getAccessCode());
				prestmt.setString(18, source.getAuthenticateTypeCode());
				prestmt.setString(19, source.getCloseSessionCode());
				prestmt.setString(20, source.getJDBCLogFile());
				prestmt.setString(21, source.getLoggingLevelCode());
				prestmt.setString(22, source.getLocalTimezoneCode());
				prestmt.setString(23, source.getPlatformTypeCode());
				prestmt.setObject(24, source.getProductionSourceId(), Types.INTEGER);
				prestmt.setObject(25, source.getSecondarySourceId(), Types.INTEGER);
				// Bound with setInt, so this column never receives NULL from here.
				prestmt.setInt(26, source.getPermittedFlags());
				// The last position holds either the inserted SourceId or the WHERE key of the
				// update.
				prestmt.setObject(27, source.getSourceId(), Types.INTEGER);
				return prestmt.executeUpdate();
			}
		}
		catch (Exception e)
		{
			logger.error("Errors occured writing ReportViewSourceBean: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql);
			throw e;
		}
	}
}
