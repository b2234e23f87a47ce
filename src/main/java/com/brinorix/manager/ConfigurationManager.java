/*
 * Reads and writes rows of the Configuration table, which are keyed by organization id, type code
 * and config code. Each method builds SQL text with key values rendered by UtilString.toSQL and
 * runs it through a DBAction that the caller passes in. The steps are always the same: build the
 * statement, log it at debug level, set it on the action with setStmtString, then call doSelect,
 * doInsert or doUpdate. Selects turn rows into ConfigurationBean or ConfigurationDisplayBean
 * objects, or into String maps, and close the ResultSet in a finally block. Failures are logged
 * together with the SQL text and rethrown. No commit or rollback is issued here, and no per-call
 * state is kept beyond the static logger.
 */
package com.brinorix.manager;

import com.brinorix.data.ConfigurationBean;
import com.brinorix.data.ConfigurationDisplayBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;
import com.brinorix.util.UtilString;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Category;

public class ConfigurationManager
{
	private static final String cvsId = "$Id: ConfigurationManager.java,v 1.13 2013/04/23 06:25:04 devuser Exp $";

	/**
	 * Static log4j category shared by every instance; most methods check isDebugEnabled before
	 * concatenating the SQL into a debug message.
	 */
	static Category logger  = Category.getInstance(ConfigurationManager.class.getName());
	
	/**
	 * Selects a ConfigurationBean based on the key provided.
	 * 
	 * @param action - DBAction object
	 * @param ipOrg - Organization ID
	 * @param configTypeCode - configTypeCode key
	 * @param configCode - configCode key
	 * @return the matching ConfigurationBean, null if no Configuration was found
	 * @throws Exception
	 */
	public ConfigurationBean selectConfiguration (DBAction action, Integer ipOrg, String configTypeCode,
			String configCode) throws Exception
	{
		// Declared outside the try so the catch block can log whatever SQL had been built when the
		// failure happened.
		StringBuffer            sqlStmt  = new StringBuffer(1024);
		// Starts as null so the finally block can hand it to closeResultSet even when doSelect was
		// never reached.
		ResultSet               rs       = null;
		ConfigurationBean       eb       = null;

		logger.debug("Entering method selectConfiguration()");

		try
		{
			sqlStmt.append("SELECT IpOrg, ConfigTypeCode, ConfigCode, ConfigData");
			sqlStmt.append("  FROM Configuration");
			sqlStmt.append(" WHERE IpOrg = ");
			// Each key is appended as an SQL literal produced by toSQL, so the statement text
			// itself carries the values.
			sqlStmt.append(UtilString.toSQL(ipOrg));
			sqlStmt.append("   AND ConfigTypeCode = ");
			sqlStmt.append(UtilString.toSQL(configTypeCode));
			sqlStmt.append("   AND ConfigCode = ");
			sqlStmt.append(UtilString.toSQL(configCode));

			if (logger.isDebugEnabled())
			{
				logger.debug("Configuration SELECT SQL: \n" + sqlStmt.toString() + "\n");
			}

			// doSelect takes no arguments, so the statement text has to be set on the action
			// before the query runs.
			action.setStmtString(sqlStmt.toString());
			rs = action.doSelect();

			// Only the first matching row is read; when nothing matches, eb stays null and null is
			// returned.
			if (rs.next())
			{
				// Columns are read by position, so this order must match the SELECT list: IpOrg,
				// ConfigTypeCode, ConfigCode, ConfigData.
				eb = new ConfigurationBean(
						ResultSetUtil.getInteger(rs.getObject(1)),
						rs.getString(2),
						rs.getString(3),
						rs.getString(4));

				// Every bean built from a row has its change status reset before it leaves this
				// class; the list and display methods do the same.
				eb.resetEBChangeStat();
			}

			logger.debug("Method selectConfiguration() completed successfully");

			return eb;
		}
		catch (Exception e)
		{
			logger.error("Errors occured obtaining Configuration Parm: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sqlStmt.toString());

			// The same exception object is rethrown, keeping its type and stack; the finally block
			// still closes the result set.
			throw e;
		}
		finally
		{
			action.closeResultSet(rs);
		}
	}
	
	
	/**
	 * Get all Configuration Records based on the Configuration TypeCode.
	 * 
	 * @param action - DBAction object
	 * @param param - ConfigurationBean containing the key parameters
	 * @exception Exception
	 */
	public ArrayList<ConfigurationBean> selectConfigurations (DBAction action, ConfigurationBean param) throws Exception
	{
		StringBuffer            sqlStmt    = new StringBuffer(1024);
		ResultSet               rs        = null;
		ArrayList<ConfigurationBean> results   = null;
		
		logger.debug("Entering method selectConfigurations()");


		try
		{
			sqlStmt.append("SELECT IpOrg, ConfigTypeCode, ConfigCode, ConfigData");
			sqlStmt.append("  FROM Configuration");
			sqlStmt.append(" WHERE IpOrg = ");
			// Only IpOrg and ConfigTypeCode are taken from param; its ConfigCode and ConfigData
			// play no part in the query.
			sqlStmt.append(UtilString.toSQL(param.getIpOrg()));
			sqlStmt.append("   AND ConfigTypeCode = ");
			sqlStmt.append(UtilString.toSQL(param.getConfigTypeCode()));
            // Rows come back sorted by ConfigCode, so the returned list keeps that order.
            sqlStmt.append("   ORDER BY ConfigCode ");

			if (logger.isDebugEnabled())
			{
				logger.debug("Configuration SELECT SQL: \n" + sqlStmt.toString() + "\n");
			}

			action.setStmtString(sqlStmt.toString());
			rs = action.doSelect();
			ConfigurationBean record = null;

			// The list is created only after the query succeeds, so an empty list means no rows
			// matched, while a failed query throws instead.
			results = new ArrayList<ConfigurationBean>();
			
			while (rs.next())
			{
				record = new ConfigurationBean(
						ResultSetUtil.getInteger(rs.getObject(1)),
						rs.getString(2),
						rs.getString(3),
						rs.getString(4));

				record.resetEBChangeStat();
				results.add(record);
			}

			logger.debug("Method selectConfigurations() completed successfully");

			return results;
		}
		catch (Exception e)
		{
			logger.error("Errors occured obtaining ConfigurationBeans: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sqlStmt.toString());

			throw e;
		}
		finally
		{
			action.closeResultSet(rs);
		}
	}
	
	
	/**
	 * Select a system parameter.
	 * 
	 * @param action - DBAction object
	 * @param ipOrg - Organization ID
	 * @param configCode - configCode key
	 * @exception Exception
	 */
	public ConfigurationBean selectSystemParameter (DBAction action, Integer ipOrg, String configCode) throws Exception
	{
		StringBuffer            sqlStmt  = new StringBuffer(1024);
		ResultSet               rs       = null;
		ConfigurationBean       eb       = null;

		logger.debug("Entering method selectSystemParameter()");

		try
		{
			// Clauses are separated by newlines here rather than leading spaces; either way each
			// fragment must keep a separator from the next.
			sqlStmt.append("SELECT IpOrg, ConfigTypeCode, ConfigCode, ConfigData\n");
			sqlStmt.append("FROM Configuration\n");
			sqlStmt.append("WHERE IpOrg = ");
			sqlStmt.append(UtilString.toSQL(ipOrg));
			// The type code is the fixed literal SYSTEM, so this behaves like selectConfiguration
			// with that type and an exact-case match.
			sqlStmt.append("\nAND ConfigTypeCode = 'SYSTEM'\n");
			sqlStmt.append("AND ConfigCode = ");
			sqlStmt.append(UtilString.toSQL(configCode));

			// Logged without the isDebugEnabled check, so the message string is concatenated on
			// every call.
			logger.debug("Configuration SELECT SQL: \n" + sqlStmt.toString() + "\n");

			action.setStmtString(sqlStmt.toString());
			rs = action.doSelect();

			if (rs.next())
			{
				eb = new ConfigurationBean(
						ResultSetUtil.getInteger(rs.getObject(1)),
						rs.getString(2),
						rs.getString(3),
						rs.getString(4));

				eb.resetEBChangeStat();
			}

			logger.debug("Method selectSystemParameter() completed successfully");

			return eb;
		}
		catch (Exception e)
		{
			logger.error("Errors occured obtaining ConfigurationBeans: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sqlStmt.toString());

			throw e;
		}
		finally
		{
			action.closeResultSet(rs);
		}
	}
	
	
	/**
	 * Select all configuration values of a Configuration Type Code, for all organizations.
	 * 
	 * @param action - DBAction object
	 * @param configTypeCode
	 * @return a Map keyed by "IpOrg|CONFIGCODE" with the ConfigData as value
	 * @exception Exception
	 */
	public Map<String, String> selectAllConfigurations(DBAction action, String configTypeCode) throws Exception
	{
		StringBuffer            sqlStmt    = new StringBuffer(1024);
		ResultSet               rs        = null;
		Integer ipOrg = null;
		
		logger.debug("Entering method selectAllConfigurations()");


		try
		{
			sqlStmt.append("SELECT IpOrg, ConfigCode, ConfigData\n");
			sqlStmt.append("FROM Configuration\n");
			sqlStmt.append("WHERE UPPER(ConfigTypeCode) = ");
			// Both sides are upper-cased, so the match ignores case: "build" finds rows stored as
			// BUILD or Build. A null configTypeCode fails on toUpperCase, and that exception is
			// logged and rethrown like any other.
			sqlStmt.append(UtilString.toSQL(configTypeCode.toUpperCase()));

			if (logger.isDebugEnabled())
			{
				logger.debug("Configuration SELECT SQL: \n" + sqlStmt.toString() + "\n");
			}

			action.setStmtString(sqlStmt.toString());
			rs = action.doSelect();
			Map<String, String> results = new HashMap<String, String>();
			String configCode = null;
			
			while (rs.next())
			{
				ipOrg = ResultSetUtil.getInteger(rs.getObject(1));
				configCode = rs.getString(2);
				// Example: IpOrg 3 and ConfigCode "maxUsers" give the key "3|MAXUSERS". Codes
				// within one organization that differ only in case map to the same key, and the
				// row read last overwrites the earlier value. A null ConfigCode throws on
				// toUpperCase.
				results.put(ipOrg + "|" + configCode.toUpperCase(), rs.getString(3));
			}

			logger.debug("Method selectAllConfigurations() completed successfully");

			return results;
		}
		catch (Exception e)
		{
			logger.error("Errors occured obtaining ConfigurationBeans: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sqlStmt.toString());

			throw e;
		}
		finally
		{
			action.closeResultSet(rs);
		}
	}
	
	
	/**
	 * Select all build data.
	 * 
	 * @param action - DBAction object
	 * @throws Exception
	 * 
	 * @returns a HashMap containing all Configuration rows of type BUILD, where
	 *   the upper-cased ConfigCode is the map key and the ConfigData is the map value
	 */
	public HashMap<String, String> selectAllBuildData(DBAction action) throws Exception
	{
		StringBuffer            sqlStmt	= new StringBuffer(1024);
		ResultSet               rs			= null;
		Integer ipOrg = null;
		
		logger.debug("Entering method selectAllBuildData()");

		try
		{
			sqlStmt.append("SELECT IpOrg, ConfigCode, ConfigData");
			sqlStmt.append("  FROM Configuration");
			// BUILD rows are matched case-insensitively on type code, with no organization filter.
			sqlStmt.append(" WHERE UPPER(ConfigTypeCode) = 'BUILD' ");

			if (logger.isDebugEnabled())
			{
				logger.debug("Configuration SELECT SQL: \n" + sqlStmt.toString() + "\n");
			}

			action.setStmtString(sqlStmt.toString());
			rs = action.doSelect();
			HashMap<String, String> results = new HashMap<String, String>();
			String configCode = null;
			
			while (rs.next())
			{
				ipOrg = ResultSetUtil.getInteger(rs.getObject(1));
				configCode = rs.getString(2);
				// The key is only the upper-cased code, with no IpOrg, so the same code under
				// several organizations leaves just the value from the row read last.
				results.put(configCode.toUpperCase(), rs.getString(3));
			}

			logger.debug("Method selectAllBuildData() completed successfully");

			return results;
		}
		catch (Exception e)
		{
			logger.error("Errors occured obtaining ConfigurationBeans: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sqlStmt.toString());

			throw e;
		}
		finally
		{
			action.closeResultSet(rs);
		}
	}
	
	
	/**
	 * Get all SYSTEM configuration policies, joined with the organization's
	 * configured values where present.
	 * 
	 * @param action - DBAction object
	 * @param ipOrg - Organization ID
	 * @exception Exception
	 */
	public ArrayList<ConfigurationDisplayBean> selectConfigParameters(DBAction action, Integer ipOrg) throws Exception
	{
		StringBuffer            sqlStmt    = new StringBuffer(1024);
		ResultSet               rs        = null;
		ArrayList<ConfigurationDisplayBean> results   = null;
		
		logger.debug("Entering method selectConfigParameters()");
		
		try
		{
			// IpOrg and ConfigData come from the outer-joined Configuration row b; a policy with
			// no stored value for this organization yields null for both.
			sqlStmt.append("SELECT b.IpOrg, a.ConfigTypeCode, a.ConfigCode, b.ConfigData,\n");
			sqlStmt.append("   a.description, a.mandatoryflag, a.systemwideflag\n");
			sqlStmt.append("FROM ConfigurationPolicy a LEFT OUTER JOIN Configuration b ON (\n");
			sqlStmt.append("   a.ConfigTypeCode = b.ConfigTypeCode\n");
			sqlStmt.append("   AND a.ConfigCode = b.ConfigCode\n");
			// The organization filter sits in the ON clause rather than WHERE, so policies without
			// a value for this organization still appear; moved into WHERE it would drop them.
			sqlStmt.append("   AND b.IpOrg = ");
			sqlStmt.append(UtilString.toSQL(ipOrg));
			sqlStmt.append("\n)\n");
			// The SYSTEM filter applies to the policy side a, so the result lists every SYSTEM
			// policy whether or not a value exists.
			sqlStmt.append("WHERE a.ConfigTypeCode = 'SYSTEM'\n");
			sqlStmt.append("ORDER BY a.ConfigCode\n");

			if (logger.isDebugEnabled())
			{
				logger.debug("Configuration SELECT SQL: \n" + sqlStmt.toString() + "\n");
			}

			action.setStmtString(sqlStmt.toString());
			rs = action.doSelect();
			ConfigurationDisplayBean record = null;

			results = new ArrayList<ConfigurationDisplayBean>();
			
			while (rs.next())
			{
				// Columns 6 and 7 hold the mandatory and system-wide flags and are converted
				// through ResultSetUtil.getBoolean.
				record = new ConfigurationDisplayBean(
						ResultSetUtil.getInteger(rs.getObject(1)),
						rs.getString(2),
						rs.getString(3),
						rs.getString(4),
						rs.getString(5),
						ResultSetUtil.getBoolean(rs.getObject(6)),
						ResultSetUtil.getBoolean(rs.getObject(7)));

				record.resetEBChangeStat();
				results.add(record);
			}

			logger.debug("Method selectConfigParameters() completed successfully");

			return results;
		}
		catch (Exception e)
		{
			logger.error("Errors occured obtaining ConfigurationBeans: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sqlStmt.toString());

			throw e;
		}
		finally
		{
			action.closeResultSet(rs);
		}
	}
	
	
	/**
	 * Inserts an ConfigurationBean into the database.
	 * 
	 * @param action - DBAction object
	 * @param eb - ConfigurationBean
	 * @throws Exception
	 */
	public void insertConfiguration (DBAction action, ConfigurationBean eb) throws Exception
	{
		// Unlike the selects, there is no finally block because no result set is opened.
		StringBuffer            sqlStmt    = new StringBuffer(1024);

		logger.debug("Entering method insertConfiguration()");

		try
		{
			// Nothing here checks whether the key already exists, so a duplicate key is handled
			// only by whatever the database and DBAction do with the failing INSERT.
			sqlStmt.append("INSERT INTO  Configuration (");
			sqlStmt.append("  IpOrg, ConfigTypeCode, ConfigCode, ConfigData ) VALUES (");
			sqlStmt.append(UtilString.toSQL(eb.getIpOrg()));
			sqlStmt.append(",");
			sqlStmt.append(UtilString.toSQL(eb.getConfigTypeCode()));
			sqlStmt.append(",");
			sqlStmt.append(UtilString.toSQL(eb.getConfigCode()));
			sqlStmt.append(",");
			sqlStmt.append(UtilString.toSQL(eb.getConfigData()));
			sqlStmt.append(")");

			if (logger.isDebugEnabled())
			{
				logger.debug("Configuration INSERT SQL: \n" + sqlStmt.toString() + "\n");
			}

			action.setStmtString(sqlStmt.toString());
			action.doInsert();

			logger.debug("Method insertConfiguration() completed successfully");
		}
		catch (Exception e)
		{
			logger.error("Errors occured inserting into Configuration: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sqlStmt.toString());

			throw e;
		}
	}
	
	
	/**
	 * Updates a ConfigurationBean in the database.
	 * 
	 * @param action - DBAction object
	 * @param eb - ConfigurationBean
	 * @throws Exception
	 */
	public int updateConfiguration (DBAction action, ConfigurationBean eb) throws Exception
	{
		StringBuffer            sqlStmt    = new StringBuffer(1024);

		logger.debug("Entering method updateConfiguration()");

		try
		{
			// Only ConfigData is changed; the three key fields of eb locate the row to update.
			sqlStmt.append("UPDATE Configuration ");
			sqlStmt.append("SET ConfigData = ");
			sqlStmt.append(UtilString.toSQL(eb.getConfigData()));
			sqlStmt.append(" WHERE IpOrg = ");
			sqlStmt.append(UtilString.toSQL(eb.getIpOrg()));
			sqlStmt.append("   AND ConfigTypeCode = ");
			sqlStmt.append(UtilString.toSQL(eb.getConfigTypeCode()));
			sqlStmt.append("   AND ConfigCode = ");
			sqlStmt.append(UtilString.toSQL(eb.getConfigCode()));

			if (logger.isDebugEnabled())
			{
				logger.debug("Configuration UPDATE SQL: \n" + sqlStmt.toString() + "\n");
			}

			action.setStmtString(sqlStmt.toString());
			// The affected-row count is returned, so a caller can tell 0 (no row has this key)
			// from 1.
			int rowsAffected = action.doUpdate();

			logger.debug("Method updateConfiguration() completed successfully");

			return rowsAffected;
		}
		catch (Exception e)
		{
			logger.error("Errors occured updating Configuration: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sqlStmt.toString());

			throw e;
		}
	}
	
	
	/**
	 * Delete an ConfigurationBean from the database.
	 * 
	 * @param action - DBAction object
	 * @param eb - ConfigurationBean
	 * @throws Exception
	 */
	public int deleteConfiguration (DBAction action, ConfigurationBean eb) throws Exception
	{
		StringBuffer            sqlStmt    = new StringBuffer(1024);

		logger.debug("Entering method deleteConfiguration()");

		try
		{
			// Deletes the single row identified by the bean's three key fields; ConfigData is not
			// used.
			sqlStmt.append("DELETE FROM Configuration ");
			sqlStmt.append(" WHERE IpOrg = ");
			sqlStmt.append(UtilString.toSQL(eb.getIpOrg()));
			sqlStmt.append("   AND ConfigTypeCode = ");
			sqlStmt.append(UtilString.toSQL(eb.getConfigTypeCode()));
			sqlStmt.append("   AND ConfigCode = ");
			sqlStmt.append(UtilString.toSQL(eb.getConfigCode()));

			if (logger.isDebugEnabled())
			{
				logger.debug("Configuration DELETE SQL: \n" + sqlStmt.toString() + "\n");
			}

			action.setStmtString(sqlStmt.toString());
			// The DELETE runs through doUpdate, which returns the number of rows removed; 0 means
			// nothing matched.
			int rowsAffected = action.doUpdate();

			logger.debug("Method deleteConfiguration() completed successfully");

			return rowsAffected;
		}
		catch (Exception e)
		{
			logger.error("Errors occured deleting from Configuration: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sqlStmt.toString());

			throw e;
		}
	}
	
	
	/**
	 * Deletes rows from the Configuration table, by Organization ID and
	 * Configuration Type Code.
	 * 
	 * @param action - DBAction object
	 * @param ipOrg - Organization ID
	 * @param configTypeCode - Configuration Type Code
	 * @throws Exception
	 */
	public int deleteConfigurations(DBAction action, Integer ipOrg, String configTypeCode) throws Exception
	{
		StringBuffer	sqlStmt	= new StringBuffer(1024);
		
		logger.debug("Entering method deleteConfigurations()");
		
		try
		{
			// Removes every config code of the given type for one organization in a single
			// statement.
			sqlStmt.append("DELETE FROM Configuration\n");
			sqlStmt.append("WHERE IpOrg = ");
			sqlStmt.append(UtilString.toSQL(ipOrg));
			sqlStmt.append("\nAND ConfigTypeCode = ");
			sqlStmt.append(UtilString.toSQL(configTypeCode));
			
			if (logger.isDebugEnabled())
			{
				logger.debug("Configuration DELETE SQL: \n" + sqlStmt.toString() + "\n");
			}

			action.setStmtString(sqlStmt.toString());
			int rowsAffected = action.doUpdate();

			logger.debug("Method deleteConfigurations() completed successfully");
			// The count is logged in addition to being returned, so debug logs show how many rows
			// were removed.
			logger.debug(rowsAffected + " rows deleted");

			return rowsAffected;
		}
		catch (Exception e)
		{
			logger.error("Errors occured deleting from Configuration: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sqlStmt.toString());

			throw e;
		}
	}
	
	
	/**
	 * Select all email template system parameters.
	 * 
	 * @param action - DBAction object
	 * @param ipOrg - Organization ID
	 * @exception Exception
	 */
	public Map<String, String> selectAllEmailTemplateConfigs(DBAction action, Integer ipOrg) throws Exception
	{
		StringBuffer            sqlStmt    = new StringBuffer(1024);
		ResultSet               rs        = null;
		
		logger.debug("Entering method selectAllConfigurations()");
		
		try
		{
			sqlStmt.append("SELECT ConfigCode, ConfigData\n");
			sqlStmt.append("FROM Configuration\n");
			// LIKE with a trailing % matches any code beginning with EMAILTEMPLATE in any case;
			// ConfigTypeCode is not filtered, so matching codes of every type are returned.
			sqlStmt.append("WHERE UPPER(ConfigCode) LIKE 'EMAILTEMPLATE%' ");
			// ipOrg is concatenated directly instead of going through toSQL as the other methods
			// do.
			sqlStmt.append("AND IpOrg=" + ipOrg);
			
			if (logger.isDebugEnabled())
			{
				logger.debug("Configuration SELECT SQL: \n" + sqlStmt.toString() + "\n");
			}
			
			action.setStmtString(sqlStmt.toString());
			rs = action.doSelect();
			Map<String, String> results = new HashMap<String, String>();
			
			while (rs.next())
			{
				// Keys are upper-cased codes, so codes that differ only in case collapse into one
				// entry, holding the value from the row read last.
				results.put(rs.getString(1).toUpperCase(), rs.getString(2));
			}
			
			logger.debug("Method selectAllConfigurations() completed successfully");
			
			return results;
		}
		catch (Exception e)
		{
			logger.error("Errors occured obtaining ConfigurationBeans: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sqlStmt.toString());
			
			throw e;
		}
		finally
		{
			action.closeResultSet(rs);
		}
	}
}
