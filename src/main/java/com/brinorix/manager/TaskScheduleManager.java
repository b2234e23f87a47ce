/*
 * Reads and writes rows of the TaskSchedule table by building SQL text from bean fields and
 * running it through a DBAction supplied by the caller. Each method first sets the statement
 * string on the DBAction and then calls doSelect, doInsert or doUpdate on that same object. Select
 * methods map sixteen columns, in a fixed SELECT order, into a TaskScheduleBean, call
 * resetEBChangeStat on it, and close the result set in a finally block. A row is identified by
 * IpOrg, ScheduleSubjectCode, ScheduleUnitCode and ScheduleUnitId, and update and single delete
 * use those four as their WHERE clause. copyReportTasks chains a select and repeated inserts to
 * give one report's schedules to another.
 */
package com.brinorix.manager;

import com.brinorix.data.TaskScheduleBean;
import com.brinorix.util.Const;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;
import com.brinorix.util.UtilString;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Has no instance fields, so each call works only through the DBAction it is given, and that
 * DBAction stays owned by the caller.
 */
public class TaskScheduleManager {

	private static final String versionTag = "$Id: TaskScheduleManager.java,v 1.26 2013/09/30 01:12:28 dev Exp $";
	/**
	 * Shared by all instances; every method logs the failing SQL text here before rethrowing.
	 */
	private static final Logger logger = Logger.getLogger(TaskScheduleManager.class.getName());

	/**
	 * Looks up one schedule by the four key fields taken from pkBean and ignores its other fields.
	 * Returns null when no row matches; if several rows matched, only the first one read would be
	 * returned.
	 */
	public TaskScheduleBean selectTaskSchedule(DBAction dbaction, TaskScheduleBean pkBean) throws Exception {
		StringBuffer sql = new StringBuffer(1024);
		ResultSet rs = null;
		TaskScheduleBean sysBean = null;

		logger.debug("Entering method selectTaskSchedule()");

		try {
			sql.append("SELECT IpOrg, ScheduleSubjectCode, ScheduleIsOn, FrequencyTypeCode");
			sql.append(", FrequencyCode, FrequencyUnit, ScheduleUnitCode, ScheduleUnitId, LastRunGMTDateTime");
			sql.append(", LastRunDate, LastRunTime, LastRunStatus, LastRunErrorDesc, LocalTimezoneCode");
			sql.append(", ScheduledLocalRunTime, LastRunUUID");

			sql.append("  FROM TaskSchedule");

			sql.append(" WHERE IpOrg = ");
			sql.append(UtilString.toSQL(pkBean.getIpOrg()));
			sql.append("   AND ScheduleSubjectCode = ");
			sql.append(UtilString.toSQL(pkBean.getScheduleSubjectCode()));
			sql.append("   AND ScheduleUnitCode = ");
			sql.append(UtilString.toSQL(pkBean.getScheduleUnitCode()));
			sql.append("   AND ScheduleUnitId = ");
			sql.append(UtilString.toSQL(pkBean.getScheduleUnitId()));

			// The SQL text is joined into the log message only when debug logging is on.
			if (logger.isDebugEnabled()) logger.debug("TaskSchedule SELECT SQL: \n" + sql.toString() + "\n");

			dbaction.setStmtString(sql.toString());
			rs = dbaction.doSelect();

			// Column indexes 1 to 16 follow the SELECT list order and feed the constructor in that
			// same order. For example, index 9 (LastRunGMTDateTime) is read as a BigDecimal, 10
			// (LastRunDate) as a Date and 11 (LastRunTime) as an Integer. Adding or moving a
			// column means changing the SELECT, these indexes and the constructor call together,
			// in every select method here.
			if (rs.next()) {
				sysBean = new TaskScheduleBean(
						ResultSetUtil.getInteger(rs.getObject(1)),
						rs.getString(2),
						ResultSetUtil.getBoolean(rs.getObject(3)),
						rs.getString(4),
						rs.getString(5),
						ResultSetUtil.getInteger(rs.getObject(6)),
						rs.getString(7),
						ResultSetUtil.getInteger(rs.getObject(8)),
						ResultSetUtil.getBigDecimal(rs.getObject(9)),
						rs.getDate(10),
						ResultSetUtil.getInteger(rs.getObject(11)),
						rs.getString(12),
						rs.getString(13),
						rs.getString(14), 
						ResultSetUtil.getInteger(rs.getObject(15)),
						rs.getString(16));
				// Called right after the bean is filled, as in every select method in this class,
				// before the bean is returned or listed.
				sysBean.resetEBChangeStat();
			}

			logger.debug("Method selectTaskSchedule() completed successfully");

		} catch (Exception e) {
			logger.error("Errors occured obtaining TaskScheduleBean: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql.toString());
			throw e;
		} finally {
			// Runs on success and on failure; if building the SQL or doSelect threw, rs is still
			// null and that null is what gets passed here.
			dbaction.closeResultSet(rs);
		}

		return sysBean;
	}

	/**
	 * Always filters on the template's IpOrg and ScheduleSubjectCode, and adds ScheduleUnitCode
	 * and ScheduleIsOn only when those fields are non-null; ScheduleUnitId and all other template
	 * fields are not used. Example: a template with IpOrg 5, a subject code, a null unit code and
	 * ScheduleIsOn true yields WHERE IpOrg, AND ScheduleSubjectCode, AND ScheduleIsOn, so it
	 * returns the enabled schedules of every unit for that subject.
	 */
	public ArrayList<TaskScheduleBean> selectTaskSchedules(DBAction dbaction, TaskScheduleBean templBean ) throws Exception {
		StringBuffer sql = new StringBuffer(1024);
		ResultSet rs = null;
		TaskScheduleBean sysBean;
		ArrayList<TaskScheduleBean> list = new ArrayList<TaskScheduleBean>();

		logger.debug("Entering method selectTaskSchedules()");
		
		try {
			sql.append("SELECT IpOrg, ScheduleSubjectCode, ScheduleIsOn, FrequencyTypeCode,\n");
			sql.append("   FrequencyCode, FrequencyUnit, ScheduleUnitCode, ScheduleUnitId,\n");
			sql.append("   LastRunGMTDateTime , LastRunDate, LastRunTime, LastRunStatus,\n");
			sql.append("   LastRunErrorDesc, LocalTimezoneCode, ScheduledLocalRunTime,\n");
			sql.append("   LastRunUUID\n");			
			sql.append("FROM TaskSchedule\n");
			sql.append("WHERE IpOrg = ");
			sql.append(UtilString.toSQL(templBean.getIpOrg()));
			sql.append("\nAND ScheduleSubjectCode = ");
			sql.append(UtilString.toSQL(templBean.getScheduleSubjectCode()));
			
			// A null unit code widens the search to all unit codes rather than looking for a null
			// column value.
			if(templBean.getScheduleUnitCode() != null){
				sql.append("\nAND ScheduleUnitCode = ");
				sql.append(UtilString.toSQL(templBean.getScheduleUnitCode()));
			}
			
			// Because the test is against null, both on and off can be requested explicitly, and a
			// null value returns both.
			if(templBean.getScheduleIsOn() != null){
				sql.append("\nAND ScheduleIsOn = ");
				sql.append(UtilString.toSQL(templBean.getScheduleIsOn()));
			}
			
			if (logger.isDebugEnabled()) logger.debug("TaskSchedule SELECT SQL: \n" + sql.toString() + "\n");

			dbaction.setStmtString(sql.toString());
			rs = dbaction.doSelect();

			// Each row becomes its own bean, added in the order the database returns rows; with no
			// match the list is empty, never null.
			while (rs.next()) {
				sysBean = new TaskScheduleBean(
						ResultSetUtil.getInteger(rs.getObject(1)),
						rs.getString(2),
						ResultSetUtil.getBoolean(rs.getObject(3)),
						rs.getString(4),
						rs.getString(5),
						ResultSetUtil.getInteger(rs.getObject(6)),
						rs.getString(7),
						ResultSetUtil.getInteger(rs.getObject(8)),
								ResultSetUtil.getBigDecimal(rs.getObject(9)),
								rs.getDate(10),
								ResultSetUtil.getInteger(rs.getObject(11)),
								rs.getString(12),
								rs.getString(13),
								rs.getString(14), 
								ResultSetUtil.getInteger(rs.getObject(15)),
								rs.getString(16));
				sysBean.resetEBChangeStat();
				
				list.add(sysBean);
			}

			logger.debug("Method selectTaskSchedules() completed successfully");

		} catch (Exception e) {
			logger.error("Errors occured obtaining TaskScheduleBeans: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql.toString());
			throw e;
		} finally {
			dbaction.closeResultSet(rs);
		}

		return list;
	}

	/**
	 * Unlike the template version, this one has no IpOrg condition, so it returns matching
	 * schedules across every IpOrg. The subject code is always part of the WHERE clause, while
	 * unit code and unit id are each added only when non-null. copyReportTasks uses this overload
	 * to find one report's schedules.
	 */
	public ArrayList<TaskScheduleBean> selectTaskSchedules(DBAction dbaction, String subjCode, String unitCode, Integer unitId) throws Exception {
		StringBuffer sql = new StringBuffer(1024);
		ResultSet rs = null;
		TaskScheduleBean sysBean;
		ArrayList<TaskScheduleBean> list = new ArrayList<TaskScheduleBean>();

		logger.debug("Entering method selectTaskSchedules()");
		
		try {
			sql.append("SELECT IpOrg, ScheduleSubjectCode, ScheduleIsOn, FrequencyTypeCode,\n");
			sql.append("   FrequencyCode, FrequencyUnit, ScheduleUnitCode, ScheduleUnitId,\n");
			sql.append("   LastRunGMTDateTime , LastRunDate, LastRunTime, LastRunStatus,\n");
			sql.append("   LastRunErrorDesc, LocalTimezoneCode, ScheduledLocalRunTime,\n");
			sql.append("   LastRunUUID\n");			
			sql.append("FROM TaskSchedule\n");
			sql.append("WHERE ScheduleSubjectCode = ");
			sql.append(UtilString.toSQL(subjCode));
				
			if (unitCode != null) {
				sql.append("\nAND ScheduleUnitCode = ");
				sql.append(UtilString.toSQL(unitCode));
			}
			
			// With both unitCode and unitId null, only the subject filter is left, so every
			// schedule for that subject comes back.
			if (unitId != null) {
				sql.append("\nAND ScheduleUnitId = ");
				sql.append(UtilString.toSQL(unitId));
			}
			
			logger.debug("TaskSchedule SELECT SQL: \n" + sql.toString() + "\n");

			dbaction.setStmtString(sql.toString());
			rs = dbaction.doSelect();

			while (rs.next()) {
				sysBean = new TaskScheduleBean(
						ResultSetUtil.getInteger(rs.getObject(1)),
						rs.getString(2),
						ResultSetUtil.getBoolean(rs.getObject(3)),
						rs.getString(4),
						rs.getString(5),
						ResultSetUtil.getInteger(rs.getObject(6)),
						rs.getString(7),
						ResultSetUtil.getInteger(rs.getObject(8)),
								ResultSetUtil.getBigDecimal(rs.getObject(9)),
								rs.getDate(10),
								ResultSetUtil.getInteger(rs.getObject(11)),
								rs.getString(12),
								rs.getString(13),
								rs.getString(14), 
								ResultSetUtil.getInteger(rs.getObject(15)),
								rs.getString(16));
				sysBean.resetEBChangeStat();
				
				list.add(sysBean);
			}

			logger.debug("Method selectTaskSchedules() completed successfully");

		} catch (Exception e) {
			logger.error("Errors occured obtaining TaskScheduleBeans: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql.toString());
			throw e;
		} finally {
			dbaction.closeResultSet(rs);
		}

		return list;
	}
	
	/**
	 * Reads the whole TaskSchedule table with no WHERE clause and does not log the statement at
	 * debug level, so the list grows with the table.
	 */
	public ArrayList<TaskScheduleBean> selectTaskSchedules(DBAction dbaction) throws Exception {
		StringBuffer sql = new StringBuffer(1024);
		ResultSet rs = null;
		TaskScheduleBean sysBean;
		ArrayList<TaskScheduleBean> list = new ArrayList<TaskScheduleBean>();

		logger.debug("Entering method selectTaskSchedules()");
		
		try {
			sql.append("SELECT IpOrg, ScheduleSubjectCode, ScheduleIsOn, FrequencyTypeCode,\n");
			sql.append("   FrequencyCode, FrequencyUnit, ScheduleUnitCode, ScheduleUnitId,\n");
			sql.append("   LastRunGMTDateTime , LastRunDate, LastRunTime, LastRunStatus,\n");
			sql.append("   LastRunErrorDesc, LocalTimezoneCode, ScheduledLocalRunTime,\n");
			sql.append("   LastRunUUID\n");			
			sql.append("FROM TaskSchedule\n");

			dbaction.setStmtString(sql.toString());
			rs = dbaction.doSelect();

			while (rs.next()) {
				sysBean = new TaskScheduleBean(
						ResultSetUtil.getInteger(rs.getObject(1)),
						rs.getString(2),
						ResultSetUtil.getBoolean(rs.getObject(3)),
						rs.getString(4),
						rs.getString(5),
						ResultSetUtil.getInteger(rs.getObject(6)),
						rs.getString(7),
						ResultSetUtil.getInteger(rs.getObject(8)),
								ResultSetUtil.getBigDecimal(rs.getObject(9)),
								rs.getDate(10),
								ResultSetUtil.getInteger(rs.getObject(11)),
								rs.getString(12),
								rs.getString(13),
								rs.getString(14), 
								ResultSetUtil.getInteger(rs.getObject(15)),
								rs.getString(16));
				sysBean.resetEBChangeStat();
				
				list.add(sysBean);
			}

			logger.debug("Method selectTaskSchedules() completed successfully");

		} catch (Exception e) {
			logger.error("Errors occured obtaining TaskScheduleBeans: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql.toString());
			throw e;
		} finally {
			dbaction.closeResultSet(rs);
		}

		return list;
	}

	/**
	 * Returns a new empty list for a null or empty array before any SQL is built, which also
	 * avoids sending an empty IN () list.
	 */
	public ArrayList<TaskScheduleBean> selectTaskSchedules(DBAction dbaction, String[] subjCodeArray ) throws Exception {
		
		if (  subjCodeArray == null || subjCodeArray.length == 0 ){
			return new ArrayList<TaskScheduleBean>();
		}
		
		StringBuffer sql = new StringBuffer(1024);
		ResultSet rs = null;
		TaskScheduleBean sysBean;
		ArrayList<TaskScheduleBean> list = new ArrayList<TaskScheduleBean>();

		logger.debug("Entering method selectTaskSchedules()");
		
		try {
			sql.append("SELECT IpOrg, ScheduleSubjectCode, ScheduleIsOn, FrequencyTypeCode,\n");
			sql.append("   FrequencyCode, FrequencyUnit, ScheduleUnitCode, ScheduleUnitId,\n");
			sql.append("   LastRunGMTDateTime , LastRunDate, LastRunTime, LastRunStatus,\n");
			sql.append("   LastRunErrorDesc, LocalTimezoneCode, ScheduledLocalRunTime,\n");
			sql.append("   LastRunUUID\n");			
			sql.append("FROM TaskSchedule\n");
			sql.append("WHERE ScheduleSubjectCode IN (");
			
			
			// A comma goes before every element except the first. For the array {A, B} the clause
			// becomes IN (A, B), with each element rendered by UtilString.toSQL.
			for( int i = 0 ; i < subjCodeArray.length; i++ ) {
				if ( i > 0 ){
					sql.append(", ");
				}
				sql.append(UtilString.toSQL(subjCodeArray[i]));
			}
			sql.append(")\n");	
			
			dbaction.setStmtString(sql.toString());
			rs = dbaction.doSelect();

			while (rs.next()) {
				sysBean = new TaskScheduleBean(
						ResultSetUtil.getInteger(rs.getObject(1)),
						rs.getString(2),
						ResultSetUtil.getBoolean(rs.getObject(3)),
						rs.getString(4),
						rs.getString(5),
						ResultSetUtil.getInteger(rs.getObject(6)),
						rs.getString(7),
						ResultSetUtil.getInteger(rs.getObject(8)),
								ResultSetUtil.getBigDecimal(rs.getObject(9)),
								rs.getDate(10),
								ResultSetUtil.getInteger(rs.getObject(11)),
								rs.getString(12),
								rs.getString(13),
								rs.getString(14), 
								ResultSetUtil.getInteger(rs.getObject(15)),
								rs.getString(16));
				sysBean.resetEBChangeStat();
				
				list.add(sysBean);
			}

			logger.debug("Method selectTaskSchedules() completed successfully");

		} catch (Exception e) {
			logger.error("Errors occured obtaining TaskScheduleBeans: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql.toString());
			throw e;
		} finally {
			dbaction.closeResultSet(rs);
		}

		return list;
	}
	
	/**
	 * Writes one new row from all sixteen bean fields, the key fields included. The column list
	 * and the VALUES list are built in the same order, so a column added to one must go in at the
	 * same position in the other.
	 */
	public void insertTaskSchedule(DBAction dbaction, TaskScheduleBean sysBean) throws Exception {
		StringBuffer sql = new StringBuffer(1024);

		logger.debug("Entering method insertTaskSchedule()");

		try {
			sql.append("INSERT INTO  TaskSchedule (");
			sql.append("  IpOrg, ScheduleSubjectCode, ScheduleIsOn, FrequencyTypeCode");
			sql.append(", FrequencyCode, FrequencyUnit, ScheduleUnitCode, ScheduleUnitId, LastRunGMTDateTime");
			sql.append(", LastRunDate, LastRunTime, LastRunStatus, LastRunErrorDesc, LocalTimezoneCode");
			sql.append(", ScheduledLocalRunTime, LastRunUUID ) VALUES (");
			sql.append(UtilString.toSQL(sysBean.getIpOrg()));
			sql.append(",");
			sql.append(UtilString.toSQL(sysBean.getScheduleSubjectCode()));
			sql.append(",");
			sql.append(UtilString.toSQL(sysBean.getScheduleIsOn()));
			sql.append(",");
			sql.append(UtilString.toSQL(sysBean.getFrequencyTypeCode()));
			sql.append(",");
			sql.append(UtilString.toSQL(sysBean.getFrequencyCode()));
			sql.append(",");
			sql.append(UtilString.toSQL(sysBean.getFrequencyUnit()));
			sql.append(",");
			sql.append(UtilString.toSQL(sysBean.getScheduleUnitCode()));
			sql.append(",");
			sql.append(UtilString.toSQL(sysBean.getScheduleUnitId()));
			sql.append(",");
			sql.append(UtilString.toSQL(sysBean.getLastRunGMTDateTime()));
			sql.append(",");
			sql.append(UtilString.toSQL(sysBean.getLastRunDate()));
			sql.append(",");
			sql.append(UtilString.toSQL(sysBean.getLastRunTime()));
			sql.append(",");
			sql.append(UtilString.toSQL(sysBean.getLastRunStatus()));
			sql.append(",");
			sql.append(UtilString.toSQL(sysBean.getLastRunErrorDesc()));
			sql.append(",");
			sql.append(UtilString.toSQL(sysBean.getLocalTimezoneCode()));
			sql.append(",");
			sql.append(UtilString.toSQL(sysBean.getScheduledLocalRunTime()));
			sql.append(",");
			sql.append(UtilString.toSQL(sysBean.getLastRunUUID()));
			sql.append(")");
			
			if (logger.isDebugEnabled()) logger.debug("TaskSchedule INSERT SQL: \n" + sql.toString() + "\n");

			dbaction.setStmtString(sql.toString());
			// No return value is read from doInsert; a failure shows up only as an exception,
			// which is logged with its SQL and rethrown.
			dbaction.doInsert();
			
			logger.debug("Method insertTaskSchedule() completed successfully");

		} catch (Exception e) {
			logger.error("Errors occured inserting into TaskSchedule: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql.toString());
			throw e;
		}
	}

	/**
	 * Overwrites every non-key column with the bean's current values, nulls included, and finds
	 * the row by the four key fields, which are never changed here. Returns whatever doUpdate
	 * returns for the statement. A bean from one of the select methods carries the full key, so it
	 * can be edited and passed back here.
	 */
	public int updateTaskSchedule(DBAction dbaction, TaskScheduleBean sysBean) throws Exception {
		StringBuffer sql = new StringBuffer(1024);
		int retVal = 0;

		logger.debug("Entering method updateTaskSchedule()");

		try {
			sql.append("UPDATE TaskSchedule ");
			sql.append("SET ScheduleIsOn = ");
			sql.append(UtilString.toSQL(sysBean.getScheduleIsOn()));
			sql.append(", FrequencyTypeCode = ");
			sql.append(UtilString.toSQL(sysBean.getFrequencyTypeCode()));
			sql.append(", FrequencyCode = ");
			sql.append(UtilString.toSQL(sysBean.getFrequencyCode()));
			sql.append(", FrequencyUnit = ");
			sql.append(UtilString.toSQL(sysBean.getFrequencyUnit()));
			sql.append(", LastRunGMTDateTime = ");
			sql.append(UtilString.toSQL(sysBean.getLastRunGMTDateTime()));
			sql.append(", LastRunDate = ");
			sql.append(UtilString.toSQL(sysBean.getLastRunDate()));
			sql.append(", LastRunTime = ");
			sql.append(UtilString.toSQL(sysBean.getLastRunTime()));
			sql.append(", LastRunStatus = ");
			sql.append(UtilString.toSQL(sysBean.getLastRunStatus()));
			sql.append(", LastRunErrorDesc = ");
			sql.append(UtilString.toSQL(sysBean.getLastRunErrorDesc()));
			sql.append(", LocalTimezoneCode = ");
			sql.append(UtilString.toSQL(sysBean.getLocalTimezoneCode()));
			sql.append(", ScheduledLocalRunTime = ");
			sql.append(UtilString.toSQL(sysBean.getScheduledLocalRunTime()));
			sql.append(", LastRunUUID = ");
			sql.append(UtilString.toSQL(sysBean.getLastRunUUID()));
			
			sql.append(" WHERE IpOrg = ");
			sql.append(UtilString.toSQL(sysBean.getIpOrg()));
			sql.append("   AND ScheduleSubjectCode = ");
			sql.append(UtilString.toSQL(sysBean.getScheduleSubjectCode()));
			sql.append("   AND ScheduleUnitCode = ");
			sql.append(UtilString.toSQL(sysBean.getScheduleUnitCode()));
			sql.append("   AND ScheduleUnitId = ");
			sql.append(UtilString.toSQL(sysBean.getScheduleUnitId()));
			
			if (logger.isDebugEnabled()) logger.debug("TaskSchedule UPDATE SQL: \n" + sql.toString() + "\n");

			dbaction.setStmtString(sql.toString());
			retVal = dbaction.doUpdate();
			
			logger.debug("Method updateTaskSchedule() completed successfully");

		} catch (Exception e) {
			logger.error("Errors occured updating TaskSchedule: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql.toString());
			throw e;
		}

		return retVal;
	}
	
	/**
	 * Packs the four key values into a blank bean and delegates to the bean overload. The argument
	 * order puts ipOrg last, unlike the WHERE clause order, and unitId and ipOrg are both Integer,
	 * so swapping them still compiles but targets a different row.
	 */
	public int deleteTaskSchedule(DBAction dbaction, 
			String subjectCode,
			String unitCode,
			Integer unitId, 
			Integer ipOrg) throws Exception {
		TaskScheduleBean btmp = new TaskScheduleBean();
		
		btmp.setScheduleSubjectCode(subjectCode);
		btmp.setScheduleUnitCode(unitCode);
		btmp.setScheduleUnitId(unitId);
		btmp.setIpOrg(ipOrg);
		
		return this.deleteTaskSchedule(dbaction, btmp);
	}

	/**
	 * This deleteTaskSchedule requires both Subject Code and Unit Code
	 * 
	 * @param dbaction
	 * @param btmp
	 * @return number of deleted rows
	 * @throws Exception
	 */
	public int deleteTaskSchedule(DBAction dbaction, TaskScheduleBean btmp) throws Exception {
		// All four key fields go into the WHERE clause whatever their values, so only rows with
		// that exact key are removed.
		StringBuffer sql = new StringBuffer(1024);
		int retVal = 0;
		
		logger.debug("Entering method deleteTaskSchedule()");

		try {
			sql.append("DELETE FROM TaskSchedule ");
			
			sql.append(" WHERE IpOrg = ");
			sql.append(UtilString.toSQL(btmp.getIpOrg()));
			sql.append("   AND ScheduleSubjectCode = ");
			sql.append(UtilString.toSQL(btmp.getScheduleSubjectCode()));
			sql.append("   AND ScheduleUnitCode = ");
			sql.append(UtilString.toSQL(btmp.getScheduleUnitCode()));
			sql.append("   AND ScheduleUnitId = ");
			sql.append(UtilString.toSQL(btmp.getScheduleUnitId()));

			if (logger.isDebugEnabled()) logger.debug("TaskSchedule DELETE SQL: \n" + sql.toString() + "\n");

			dbaction.setStmtString(sql.toString());
			// DELETE also runs through doUpdate, and its return value is passed back as the count
			// of deleted rows described above.
			retVal = dbaction.doUpdate();

			logger.debug("Method deleteTaskSchedule() completed successfully");
			
		} catch (Exception e) {
			logger.error("Errors occured deleting from TaskSchedule: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql.toString());
			throw e;
		}

		return retVal;
	}	
	
	/**
	 * Removes every schedule belonging to any IpOrg in the set, across all subjects and units. A
	 * null or empty set returns 0 without touching the database.
	 */
	public int deleteTaskSchedules(DBAction dbaction, Set<Integer> ipOrgs) throws Exception {
		if( null == ipOrgs || 0 == ipOrgs.size() ) {
			return 0;
		}
		StringBuffer sql = new StringBuffer(1024);
		int retVal = 0;
		
		logger.debug("Entering method deleteTaskSchedules()");

		try {
			sql.append("DELETE FROM TaskSchedule ");
			
			// The raw Collection cast only adapts the Set to the helper's parameter type; the
			// helper gets the column name and the set to build the condition from.
			sql.append(" WHERE ").append( UtilString.toSqlInClause( "IpOrg", (Collection) ipOrgs ) );

			if (logger.isDebugEnabled()) logger.debug("TaskSchedule DELETE SQL: \n" + sql.toString() + "\n");

			dbaction.setStmtString(sql.toString());
			retVal = dbaction.doUpdate();

			logger.debug("Method deleteTaskSchedules() completed successfully");
			
		} catch (Exception e) {
			logger.error("Errors occured deleting from TaskSchedule: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql.toString());
			throw e;
		}

		return retVal;
	}	

	
	/**
	 * Finds the enabled RPTREVIEW schedule whose ScheduleUnitId equals the ObjectiveId of a
	 * PerformanceObjective row with the given report id. Only the first joined row is mapped, and
	 * there is no ORDER BY, so the database decides which row comes first when several objectives
	 * qualify. Returns null when none do.
	 */
	public TaskScheduleBean selectReportTaskSchedule(DBAction dbaction, Integer perfReprtId) throws Exception {
		StringBuffer sql = new StringBuffer(1024);
		ResultSet rs = null;
		TaskScheduleBean sysBean = null;

		logger.debug("Entering method selectReportTaskSchedule()");

		try {
			sql.append("SELECT b.IpOrg, b.ScheduleSubjectCode, b.ScheduleIsOn, b.FrequencyTypeCode");
			sql.append(", b.FrequencyCode, b.FrequencyUnit, b.ScheduleUnitCode, b.ScheduleUnitId, b.LastRunGMTDateTime");
			sql.append(", b.LastRunDate, b.LastRunTime, b.LastRunStatus, b.LastRunErrorDesc, b.LocalTimezoneCode");
			sql.append(", b.ScheduledLocalRunTime, b.LastRunUUID ");
			sql.append("FROM PerformanceObjective a, TaskSchedule b ");
			// The tabs and spaces inside these literals only separate the conditions and do not
			// change the query.
			sql.append("WHERE b.ScheduleUnitCode = 'RPTREVIEW' \t   ");
			sql.append("AND b.ScheduleUnitId = a.ObjectiveId \t   ");
			sql.append("AND b.ScheduleIsOn = 1\t\t\t\t\t   ");
			sql.append("AND a.PerformanceReportId =  ");
			sql.append(UtilString.toSQL(perfReprtId));

			if (logger.isDebugEnabled()) logger.debug("TaskSchedule SELECT SQL: \n" + sql.toString() + "\n");

			dbaction.setStmtString(sql.toString());
			rs = dbaction.doSelect();

			if (rs.next()) {
				sysBean = new TaskScheduleBean(
						ResultSetUtil.getInteger(rs.getObject(1)),
						rs.getString(2),
						ResultSetUtil.getBoolean(rs.getObject(3)),
						rs.getString(4),
						rs.getString(5),
						ResultSetUtil.getInteger(rs.getObject(6)),
						rs.getString(7),
						ResultSetUtil.getInteger(rs.getObject(8)),
								ResultSetUtil.getBigDecimal(rs.getObject(9)),
								rs.getDate(10),
								ResultSetUtil.getInteger(rs.getObject(11)),
								rs.getString(12),
								rs.getString(13),
								rs.getString(14), 
								ResultSetUtil.getInteger(rs.getObject(15)),
								rs.getString(16));
				sysBean.resetEBChangeStat();
			}

			logger.debug("Method selectReportTaskSchedule() completed successfully");
			
		} catch (Exception e) {
			logger.error("Errors occured obtaining TaskScheduleBean: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql.toString());
			throw e;
		} finally {
			dbaction.closeResultSet(rs);
		}

		return sysBean;
	}

	/**
	 * Counts schedules with the given ScheduleUnitId across every IpOrg, subject and unit code, so
	 * equal ids under different unit codes are counted together.
	 */
	public Integer checkDuplicateTask(DBAction dbaction, Integer unitId) throws Exception {
		StringBuffer sql = new StringBuffer(1024);
		ResultSet rs = null;
		Integer retVal = null;

		logger.debug("Entering method checkDuplicateTask()");

		try {
			sql.append("SELECT COUNT(ScheduleUnitId) FROM TaskSchedule\n");
			sql.append("WHERE ScheduleUnitId = ");
			sql.append(UtilString.toSQL(unitId));
			
			if (logger.isDebugEnabled()) logger.debug("checkDuplicateTask SQL: \n" + sql.toString() + "\n");

			dbaction.setStmtString(sql.toString());
			rs = dbaction.doSelect();

			// Set before reading so the method returns Const.ZERO if no row comes back; a COUNT
			// without GROUP BY yields one row, so normally the value comes from the query.
			retVal = Const.ZERO;
			if (rs.next()) {
				retVal = ResultSetUtil.getInteger(rs.getObject(1));
			}

			logger.debug("Method checkDuplicateTask() completed successfully");

		} catch (Exception e) {
			logger.error("Errors occured checkingDuplicates from TaskSchedule: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql.toString());
			throw e;
		} finally {
			dbaction.closeResultSet(rs);
		}

		return retVal;
	}
	
	/**
	 * Copies a report's schedules onto a new report id: every MIREPORT schedule with unit code
	 * REPORTID and unit id reportId, then at most one FILTERREFRESH schedule. Copies keep their
	 * frequency, timezone and on/off settings but have their run history cleared before they are
	 * inserted. Inserts are issued one at a time on the same DBAction, and rows already inserted
	 * are not undone here if a later step throws.
	 */
	public void copyReportTasks(DBAction dbaction, Integer reportId, Integer newId) throws Exception {
		StringBuffer sql = new StringBuffer(1024);
		TaskScheduleBean tmpBean;
		
		logger.debug("Entering method copyMIReportTasks()");
		
		try {
			ArrayList<TaskScheduleBean> list = selectTaskSchedules(dbaction, "MIREPORT", "REPORTID", reportId);

			// Only ScheduleUnitId changes among the key fields, so each copy keeps its source's
			// IpOrg, subject code and unit code.
			for (int i = 0; i < list.size(); i++) {
				tmpBean = list.get(i);
				tmpBean.setScheduleUnitId(newId);
				// Run history is reset: LastRunTime to Const.ZERO, LastRunGMTDateTime to
				// Const.BDZERO, and the date, status, error text and run UUID to null.
				tmpBean.setLastRunTime(Const.ZERO);
				tmpBean.setLastRunDate(null);
				tmpBean.setLastRunGMTDateTime(Const.BDZERO);
				tmpBean.setLastRunStatus(null);
				tmpBean.setLastRunErrorDesc(null);
				tmpBean.setLastRunUUID(null);
				insertTaskSchedule(dbaction, tmpBean);
			}
			
			// Copy and insert filter refreshing task.
			list = selectTaskSchedules(dbaction, "FILTERREFRESH", "REPORTID", reportId);
			// Only the first FILTERREFRESH row is copied, even if the select returned several.
			if (list.size() > 0) {
				tmpBean = list.get(0);
				tmpBean.setScheduleUnitId(newId);
				tmpBean.setLastRunTime(Const.ZERO);
				tmpBean.setLastRunDate(null);
				tmpBean.setLastRunGMTDateTime(Const.BDZERO);
				tmpBean.setLastRunStatus(null);
				tmpBean.setLastRunErrorDesc(null);
				tmpBean.setLastRunUUID(null);
				insertTaskSchedule(dbaction, tmpBean);
			}

			if (logger.isDebugEnabled()) logger.debug("TaskSchedule Duplicated " + list.size() + " TaskSchedules \n");

			logger.debug("Method copyMIReportTasks() completed successfully");

		} catch (Exception e) {
			logger.error("Errors occured inserting into TaskSchedule: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql.toString());
			throw e;
		}
	}	
	
}
