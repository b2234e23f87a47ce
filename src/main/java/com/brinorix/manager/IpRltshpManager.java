/*
 * Reads and writes rows of the IpRltshp table, each of which links a parent party id to a child
 * party id under a relationship type code, with a start date and an end date. Every method builds
 * one SQL text by appending values rendered through UtilString.toSQL. It hands that text to the
 * caller's DBAction with setStmtString and then runs doSelect, doUpdate or doInsert, so the caller
 * owns the connection and any transaction that spans several calls. Readers turn rows into
 * IpRltshpBean, RefCodeUtilBean or PersonSearchBean objects and close the result set in a finally
 * block, while writers return the affected row count. A row counts as current when StartDate is on
 * or before today and EndDate is after today. Beans read or inserted here carry their type code in
 * oldRltshp, so updateIpRltshpWithOldRltshp can find the row again after the caller changes its
 * type.
 */
package com.brinorix.manager;

import com.brinorix.data.IpRltshpBean;
import com.brinorix.data.PersonSearchBean;
import com.brinorix.data.RefCodeUtilBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;
import com.brinorix.util.UtilString;

import java.sql.Date;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * Holds no state besides the shared logger, so one instance can serve any number of callers. Every
 * method takes the DBAction it should use as its first parameter.
 */
public class IpRltshpManager {

	private static final String			cvsVersionId	= "$Id: IpRltshpManager.java,v 1.42 2014/07/21 06:19:56 devuser Exp $";

	/**
	 * A single log4j category is shared by all instances, and every method logs under this class's
	 * name. Debug output includes the full SQL text, and any error is logged with the statement
	 * that failed.
	 */
	static Category						logger			= Category.getInstance(IpRltshpManager.class.getName());

	/**
	 * Deletes an IpRltshp entry.
	 */
	public int deleteIpRltshp(DBAction dbAction, IpRltshpBean bean) throws Exception {
		// The buffer is created before the try block so that the catch block can still log
		// whatever part of the statement had been built when the failure happened.
		StringBuffer deleteStmt = new StringBuffer(1024);
		int rows = 0;
		logger.debug("Entering method deleteIpRltshp()");
		try {
			// Parent, child and type code are always part of the WHERE clause, while StartDate,
			// EndDate and InternalReferenceId narrow it only when the bean holds them. With only
			// the three key fields set, every period for that parent, child and type is deleted.
			// Adding StartDate limits the delete to the single period that began on that day.
			deleteStmt.append("DELETE FROM IpRltshp ");
			deleteStmt.append(							" WHERE IpParent = ");
			deleteStmt.append(UtilString.toSQL(bean.getIpParent()));
			deleteStmt.append("   AND IpChild = ");
			deleteStmt.append(UtilString.toSQL(bean.getIpChild()));
			deleteStmt.append("   AND RltshpTypeCode = ");
			deleteStmt.append(UtilString.toSQL(bean.getRltshpTypeCode()));
			if (bean.getStartDate() != null) {
				deleteStmt.append("   AND StartDate = ");
				deleteStmt.append(UtilString.toSQL(bean.getStartDate()));
			}
			// EndDate is tested with equality. A bean with no end date therefore leaves the column
			// unconstrained and does not pick out only the open-ended rows.
			if (bean.getEndDate() != null) {
				deleteStmt.append("   AND EndDate = ");
				deleteStmt.append(UtilString.toSQL(bean.getEndDate()));
			}
			if (bean.getInternalReferenceId() != null) {
				deleteStmt.append("   AND InternalReferenceId = ");
				deleteStmt.append(UtilString.toSQL(bean.getInternalReferenceId()));
			}
			// The isDebugEnabled check skips building the logged copy of the SQL when debug
			// logging is off.
			if (logger.isDebugEnabled())
				logger.debug("IpRltshp DELETE SQL: \n" + deleteStmt.toString() + "\n");
			dbAction.setStmtString(deleteStmt.toString());
			// Returns the number of rows deleted. When nothing matched the result is 0 and no
			// exception is raised, so callers that need exactly one deletion must check this
			// value.
			rows = dbAction.doUpdate();
			logger.debug("Method deleteIpRltshp() completed successfully");
		} catch (Exception e) {
			logger.error("Errors occured deleting from IpRltshp: " + e.getMessage());
			logger.error("SQL Stmt: \n" + deleteStmt.toString());
			throw e;
		}
		return rows;
	}

	/**
	 * Inserts a new IpRltshp entry.
	 */
	public void insertIpRltshp(DBAction dbAction, IpRltshpBean bean) throws Exception {
		StringBuffer insertStmt = new StringBuffer(1024);
		logger.debug("Entering method insertIpRltshp()");
		try {
			// The column list and the VALUES list must stay in the same order, ten columns matched
			// by ten values. Note that EndDate comes before StartDate in both lists, so adding or
			// moving a column means editing both places together.
			insertStmt.append("INSERT INTO IpRltshp (\n");
			insertStmt.append(				"   IpParent, IpChild, RltshpTypeCode, EndDate,\n");
			insertStmt.append(				"   StartDate, PrivacyLevelCode, EndReasonCode,\n");
			insertStmt.append(				"   DefReHireCode, InternalReferenceId, RltshpLevelCode) VALUES (");
			insertStmt.append(UtilString.toSQL(bean.getIpParent()));
			insertStmt.append(",");
			insertStmt.append(UtilString.toSQL(bean.getIpChild()));
			insertStmt.append(",");
			insertStmt.append(UtilString.toSQL(bean.getRltshpTypeCode()));
			insertStmt.append(",");
			// Every column is written even when the bean holds null for it, so the stored value
			// for a missing field is whatever UtilString.toSQL renders for null.
			insertStmt.append(UtilString.toSQL(bean.getEndDate()));
			insertStmt.append(",");
			insertStmt.append(UtilString.toSQL(bean.getStartDate()));
			insertStmt.append(",");
			insertStmt.append(UtilString.toSQL(bean.getPrivacyLevelCode()));
			insertStmt.append(",");
			insertStmt.append(UtilString.toSQL(bean.getEndReasonCode()));
			insertStmt.append(",");
			insertStmt.append(UtilString.toSQL(bean.getDefReHireCode()));
			insertStmt.append(",");
			insertStmt.append(UtilString.toSQL(bean.getInternalReferenceId()));
			insertStmt.append(",");
			insertStmt.append(UtilString.toSQL(bean.getRltshpLevelCode()));
			insertStmt.append(")");
			if (logger.isDebugEnabled())
				logger.debug("IpRltshp INSERT SQL: \n" + insertStmt.toString() + "\n");
			// Records the type code as the bean's old type before the insert runs. A later
			// updateIpRltshpWithOldRltshp call on the same bean can then find this row even if the
			// caller changes the type in between. The value is set even when doInsert then fails.
			bean.setOldRltshp(bean.getRltshpTypeCode());
			dbAction.setStmtString(insertStmt.toString());
			// Unlike the update and delete methods, this returns nothing. A failed insert shows up
			// only as the rethrown exception.
			dbAction.doInsert();
			logger.debug("Method insertIpRltshp() completed successfully");
		} catch (Exception e) {
			logger.error("Errors occured inserting into IpRltshp: " + e.getMessage());
			logger.error("SQL Stmt: \n" + insertStmt.toString());
			throw e;
		}
	}

	/**
	 * Reads the current child organisations of the supplied parent.
	 */
	public ArrayList<RefCodeUtilBean> selectChildRltshps(DBAction dbAction, Integer ipParent,
			String rltshpTypeCode) throws Exception {
		StringBuffer selectStmt = new StringBuffer(1024);
		ArrayList<RefCodeUtilBean> results = null;
		ResultSet rs = null;
		// Today is captured once, so the start bound and the end bound below compare against the
		// same instant even if the call runs across midnight.
		Date today = new java.sql.Date(System.currentTimeMillis());
		logger.debug("Entering method selectChildRltshps()");
		try {
			// Returns the child organisation's id and name. The join to Organisation drops
			// children that are not organisations.
			selectStmt.append("SELECT b.ipOrg, b.OrgName\n");
			selectStmt.append(				"FROM IpRltshp a, Organisation b\n");
			selectStmt.append(				"WHERE a.IpParent = ");
			selectStmt.append(UtilString.toSQL(ipParent));
			// A null type code leaves the type unfiltered, so current children under every
			// relationship type are returned. A child linked by two types then appears twice.
			if (rltshpTypeCode != null) {
				selectStmt.append("\nAND a.RltshpTypeCode = ");
				selectStmt.append(UtilString.toSQL(rltshpTypeCode));
			}
			selectStmt.append("\nAND a.ipChild = b.ipOrg\n");
			selectStmt.append("AND a.StartDate <= ");
			selectStmt.append(UtilString.toSQL(today));
			// Here a NULL EndDate is treated as open-ended and kept. Several other methods in this
			// class compare EndDate directly, and under SQL rules that comparison drops NULL end
			// dates.
			selectStmt.append("\nAND (a.EndDate IS NULL OR a.EndDate > ");
			selectStmt.append(UtilString.toSQL(today));
			selectStmt.append(")\n");
			if (logger.isDebugEnabled())
				logger.debug("IpRltshp SELECT SQL: \n" + selectStmt.toString() + "\n");
			dbAction.setStmtString(selectStmt.toString());
			rs = dbAction.doSelect();
			// The list is created only after the select succeeds. A query with no matching rows
			// therefore yields an empty list, never null.
			results = new ArrayList<RefCodeUtilBean>();
			RefCodeUtilBean bean = null;
			while (rs.next()) {
				// Only the second and third constructor slots are filled, with the id (read as a
				// String) and the name. The other slots are null.
				bean = new RefCodeUtilBean(null, rs.getString(1), rs.getString(2), null, null);
				results.add(bean);
			}
			logger.debug("Method selectChildRltshps() completed successfully");
		} catch (Exception e) {
			logger.error("Errors occured obtaining IpRltshpBeans: " + e.getMessage());
			logger.error("SQL Stmt: \n" + selectStmt.toString());
			throw e;
		} finally {
			// The result set is closed whether the loop finished or threw. The exception itself is
			// already rethrown by the catch block.
			dbAction.closeResultSet(rs);
			rs = null;
		}
		return results;
	}

	/**
	 * Reads the current child people of the supplied parent.
	 */
	public ArrayList<RefCodeUtilBean> selectChildPersonRltshps(DBAction dbAction, Integer ipParent,
			String rltshpTypeCode) throws Exception {
		StringBuffer selectStmt = new StringBuffer(1024);
		ArrayList<RefCodeUtilBean> results = null;
		ResultSet rs = null;
		Date today = new java.sql.Date(System.currentTimeMillis());
		logger.debug("Entering method selectChildPersonRltshps()");
		try {
			// Same current-children query as selectChildRltshps, except the child is joined to
			// Person and the display value is the person's FullName instead of an organisation
			// name.
			selectStmt.append("SELECT p.ipPerson, p.FullName\n");
			selectStmt.append(				"FROM IpRltshp a, Person p\n");
			selectStmt.append(				"WHERE a.IpParent = ");
			selectStmt.append(UtilString.toSQL(ipParent));
			if (rltshpTypeCode != null) {
				selectStmt.append("\nAND a.RltshpTypeCode = ");
				selectStmt.append(UtilString.toSQL(rltshpTypeCode));
			}
			// The inner join to Person means relationships whose child is not a person row are
			// silently left out.
			selectStmt.append("\nAND a.ipChild = p.ipPerson\n");
			selectStmt.append("AND a.StartDate <= ");
			selectStmt.append(UtilString.toSQL(today));
			selectStmt.append("\nAND (a.EndDate IS NULL OR a.EndDate > ");
			selectStmt.append(UtilString.toSQL(today));
			selectStmt.append(")\n");
			if (logger.isDebugEnabled())
				logger.debug("IpRltshp SELECT SQL: \n" + selectStmt.toString() + "\n");
			dbAction.setStmtString(selectStmt.toString());
			rs = dbAction.doSelect();
			results = new ArrayList<RefCodeUtilBean>();
			RefCodeUtilBean bean = null;
			while (rs.next()) {
				bean = new RefCodeUtilBean(null, rs.getString(1), rs.getString(2), null, null);
				results.add(bean);
			}
			logger.debug("Method selectChildPersonRltshps() completed successfully");
		} catch (Exception e) {
			logger.error("Errors occured obtaining IpRltshpBeans: " + e.getMessage());
			logger.error("SQL Stmt: \n" + selectStmt.toString());
			throw e;
		} finally {
			dbAction.closeResultSet(rs);
			rs = null;
		}
		return results;
	}

	/**
	 * Reads the ids of the current child people of the supplied parent.
	 */
	public Map<Integer, Integer> selectChildPersonRltshpMap(DBAction dbAction, Integer ipParent,
			String rltshpTypeCode) throws Exception {
		StringBuffer selectStmt = new StringBuffer(1024);
		Map<Integer, Integer> results = null;
		ResultSet rs = null;
		Date today = new java.sql.Date(System.currentTimeMillis());
		logger.debug("Entering method selectChildPersonRltshpMap()");
		try {
			// Only the person id is selected. The caller receives a map used as a set of current
			// child person ids for the parent.
			selectStmt.append("SELECT p.ipPerson\n");
			selectStmt.append(				"FROM IpRltshp a, Person p\n");
			selectStmt.append(				"WHERE a.IpParent = ");
			selectStmt.append(UtilString.toSQL(ipParent));
			if (rltshpTypeCode != null) {
				selectStmt.append("\nAND a.RltshpTypeCode = ");
				selectStmt.append(UtilString.toSQL(rltshpTypeCode));
			}
			selectStmt.append("\nAND a.ipChild = p.ipPerson\n");
			selectStmt.append("AND a.StartDate <= ");
			selectStmt.append(UtilString.toSQL(today));
			selectStmt.append("\nAND (a.EndDate IS NULL OR a.EndDate > ");
			selectStmt.append(UtilString.toSQL(today));
			selectStmt.append(")\n");
			if (logger.isDebugEnabled())
				logger.debug("IpRltshp SELECT SQL: \n" + selectStmt.toString() + "\n");
			dbAction.setStmtString(selectStmt.toString());
			rs = dbAction.doSelect();
			results = new HashMap<Integer, Integer>();
			Integer id = null;
			while (rs.next()) {
				// Each id is stored as both key and value, so duplicates collapse. A person
				// reached through two relationship types gives one entry, and a lookup answers
				// membership directly.
				id = ResultSetUtil.getInteger(rs.getObject(1));
				results.put(id, id);
			}
			logger.debug("Method selectChildPersonRltshpMap() completed successfully");
		} catch (Exception e) {
			logger.error("Errors occured obtaining IpRltshpBeans: " + e.getMessage());
			logger.error("SQL Stmt: \n" + selectStmt.toString());
			throw e;
		} finally {
			dbAction.closeResultSet(rs);
			rs = null;
		}
		return results;
	}

	/**
	 * Reads the current relationships to child people of the supplied parent, keyed by child.
	 */
	public Map<Integer, IpRltshpBean> selectChildPersonRltshpMapFull(DBAction dbAction,
			Integer ipParent, String rltshpTypeCode) throws Exception {
		StringBuffer selectStmt = new StringBuffer(1024);
		Map<Integer, IpRltshpBean> results = null;
		ResultSet rs = null;
		Date today = new java.sql.Date(System.currentTimeMillis());
		logger.debug("Entering method selectChildPersonRltshpMapFull()");
		try {
			// Selects full relationship rows but joins Person only to restrict children to people.
			// None of the Person columns are returned.
			selectStmt.append("SELECT a.IpParent, a.IpChild, a.RltshpTypeCode, a.EndDate, a.StartDate,\n");
			selectStmt.append(				"   a.PrivacyLevelCode, a.EndReasonCode, a.DefReHireCode,\n");
			selectStmt.append(				"   a.InternalReferenceId, a.RltshpLevelCode\n");
			selectStmt.append("FROM IpRltshp a, Person p\n");
			selectStmt.append(				"WHERE a.IpParent = ");
			selectStmt.append(UtilString.toSQL(ipParent));
			if (rltshpTypeCode != null) {
				selectStmt.append("\nAND a.RltshpTypeCode = ");
				selectStmt.append(UtilString.toSQL(rltshpTypeCode));
			}
			selectStmt.append("\nAND a.ipChild = p.ipPerson\n");
			selectStmt.append("AND a.StartDate <= ");
			selectStmt.append(UtilString.toSQL(today));
			selectStmt.append("\nAND (a.EndDate IS NULL OR a.EndDate > ");
			selectStmt.append(UtilString.toSQL(today));
			selectStmt.append(")\n");
			if (logger.isDebugEnabled())
				logger.debug("IpRltshp SELECT SQL: \n" + selectStmt.toString() + "\n");
			dbAction.setStmtString(selectStmt.toString());
			rs = dbAction.doSelect();
			results = new HashMap<Integer, IpRltshpBean>();
			IpRltshpBean bean = null;
			while (rs.next()) {
				bean = new IpRltshpBean(ResultSetUtil.getInteger(rs.getObject(1)), ResultSetUtil
						.getInteger(rs.getObject(2)), rs.getString(3), rs.getDate(4), rs.getDate(5),
						rs.getString(6), rs.getString(7), rs.getString(8), rs.getString(9), rs
								.getString(10));
				// The map is keyed by child id. If one child has several current rows, for example
				// under different type codes when rltshpTypeCode is null, the row read last wins,
				// and with no ORDER BY that choice is up to the database.
				results.put(bean.getIpChild(), bean);
			}
			logger.debug("Method selectChildPersonRltshpMapFull() completed successfully");
		} catch (Exception e) {
			logger.error("Errors occured obtaining IpRltshpBeans: " + e.getMessage());
			logger.error("SQL Stmt: \n" + selectStmt.toString());
			throw e;
		} finally {
			dbAction.closeResultSet(rs);
			rs = null;
		}
		return results;
	}

	/**
	 * Reads the relationship that is valid on the bean's start date.
	 */
	public IpRltshpBean selectFirstIpRltshp(DBAction dbAction, IpRltshpBean bean) throws Exception {
		StringBuffer selectStmt = new StringBuffer(1024);
		IpRltshpBean result = null;
		ResultSet rs = null;
		logger.debug("Entering method selectFirstIpRltshp()");
		try {
			selectStmt.append("SELECT IpParent, IpChild, RltshpTypeCode, EndDate, StartDate,\n");
			selectStmt.append(				"   PrivacyLevelCode, EndReasonCode, DefReHireCode,\n");
			selectStmt.append(				"   InternalReferenceId, RltshpLevelCode\n");
			selectStmt.append("FROM IpRltshp\n");
			selectStmt.append(				"WHERE IpParent = ");
			// Parent and child are always required. The type code is optional, so without it any
			// type valid on the date may be returned.
			selectStmt.append(UtilString.toSQL(bean.getIpParent()));
			selectStmt.append("\nAND IpChild = ");
			selectStmt.append(UtilString.toSQL(bean.getIpChild()));
			if (bean.getRltshpTypeCode() != null) {
				selectStmt.append("\nAND RltshpTypeCode = ");
				selectStmt.append(UtilString.toSQL(bean.getRltshpTypeCode()));
			}
			// Finds the period that covers the bean's start date. The end is exclusive and a NULL
			// EndDate is treated as a far-future sentinel. Example: a row running from day 10 to
			// day 20 matches a bean start of day 10 or day 19, but not day 20.
			selectStmt.append("\nAND StartDate <= ");
			selectStmt.append(UtilString.toSQL(bean.getStartDate()));
			selectStmt.append("\nAND COALESCE(EndDate,'9999-12-31') > ");
			selectStmt.append(UtilString.toSQL(bean.getStartDate()));
			if (logger.isDebugEnabled())
				logger.debug("IpRltshp SELECT SQL: \n" + selectStmt.toString() + "\n");
			dbAction.setStmtString(selectStmt.toString());
			rs = dbAction.doSelect();
			// Only the first row is used. If periods overlap, which one is returned depends on the
			// database, because the query has no ORDER BY.
			if (rs.next()) {
				result = new IpRltshpBean(ResultSetUtil.getInteger(rs.getObject(1)), ResultSetUtil
						.getInteger(rs.getObject(2)), rs.getString(3), rs.getDate(4), rs.getDate(5),
						rs.getString(6), rs.getString(7), rs.getString(8), rs.getString(9), rs
								.getString(10));
				// A freshly read bean gets oldRltshp set to its own type code, then
				// resetEBChangeStat. Every bean reader here repeats this pair, so later update
				// methods see the row as read.
				result.setOldRltshp(result.getRltshpTypeCode());
				result.resetEBChangeStat();
			}
			logger.debug("Method selectFirstIpRltshp() completed successfully");
		} catch (Exception e) {
			logger.error("Errors occured obtaining IpRltshpBean: " + e.getMessage());
			logger.error("SQL Stmt: \n" + selectStmt.toString());
			throw e;
		} finally {
			dbAction.closeResultSet(rs);
			rs = null;
		}
		// Returns null when no row matched.
		return result;
	}

	/**
	 * Selects one row that matches the supplied key.
	 */
	public IpRltshpBean selectIpRltshp(DBAction dbAction, IpRltshpBean bean) throws Exception {
		StringBuffer selectStmt = new StringBuffer(1024);
		IpRltshpBean result = null;
		ResultSet rs = null;
		logger.debug("Entering method selectIpRltshp()");
		try {
			selectStmt.append("SELECT IpParent, IpChild, RltshpTypeCode, EndDate,\n");
			selectStmt.append(				"   StartDate, PrivacyLevelCode, EndReasonCode,\n");
			selectStmt.append(				"   DefReHireCode, InternalReferenceId, RltshpLevelCode\n");
			selectStmt.append("FROM IpRltshp\n");
			// The parent id drives the WHERE clause when present. Otherwise the query falls back
			// to the child id, so a bean with only a child set reads that child's row under any
			// parent.
			if (bean.getIpParent() != null) {
				selectStmt.append("WHERE IpParent = ");
				selectStmt.append(UtilString.toSQL(bean.getIpParent()));
			} else {
				selectStmt.append("WHERE IpChild = ");
				selectStmt.append(UtilString.toSQL(bean.getIpChild()));
			}
			// The child is added as a second condition only when both ids are present. Without
			// this check the statement would test IpChild twice, or would have no WHERE keyword.
			if ((bean.getIpChild() != null) && (bean.getIpParent() != null)) {
				selectStmt.append("\nAND IpChild = ");
				selectStmt.append(UtilString.toSQL(bean.getIpChild()));
			}
			// The type code is always compared, even when it is null. Callers are expected to
			// supply it.
			selectStmt.append("\nAND RltshpTypeCode = ");
			selectStmt.append(UtilString.toSQL(bean.getRltshpTypeCode()));
			if (bean.getInternalReferenceId() != null) {
				selectStmt.append("\nAND InternalReferenceId = ");
				selectStmt.append(UtilString.toSQL(bean.getInternalReferenceId()));
			}
			// An exact StartDate picks a single period. Without it, any period for the key may
			// come back first.
			if (bean.getStartDate() != null) {
				selectStmt.append("\nAND StartDate = ");
				selectStmt.append(UtilString.toSQL(bean.getStartDate()));
			}
			if (logger.isDebugEnabled())
				logger.debug("IpRltshp SELECT SQL: \n" + selectStmt.toString() + "\n");
			dbAction.setStmtString(selectStmt.toString());
			rs = dbAction.doSelect();
			// Only the first matching row is turned into a bean. When nothing matches, the result
			// stays null.
			if (rs.next()) {
				result = new IpRltshpBean(ResultSetUtil.getInteger(rs.getObject(1)), ResultSetUtil
						.getInteger(rs.getObject(2)), rs.getString(3), rs.getDate(4), rs.getDate(5),
						rs.getString(6), rs.getString(7), rs.getString(8), rs.getString(9), rs
								.getString(10));
				result.setOldRltshp(result.getRltshpTypeCode());
				result.resetEBChangeStat();
			}
			logger.debug("Method selectIpRltshp() completed successfully");
		} catch (Exception e) {
			logger.error("Errors occured obtaining IpRltshpBean: " + e.getMessage());
			logger.error("SQL Stmt: \n" + selectStmt.toString());
			throw e;
		} finally {
			dbAction.closeResultSet(rs);
			rs = null;
		}
		return result;
	}

	/**
	 * Selects one row that matches the supplied key & is currently valid.
	 */
	public IpRltshpBean selectCurrentIpRltshp(DBAction dbAction, IpRltshpBean bean) throws Exception {
		StringBuffer results = new StringBuffer(1024);
		IpRltshpBean result = null;
		ResultSet rs = null;
		// Today is taken once and used for both date bounds below.
		Date dt = new java.sql.Date(System.currentTimeMillis());
		logger.debug("Entering method selectIpRltshp()");
		try {
			results.append("SELECT IpParent, IpChild, RltshpTypeCode, EndDate,\n");
			results.append(				"   StartDate, PrivacyLevelCode, EndReasonCode,\n");
			results.append(				"   DefReHireCode, InternalReferenceId, RltshpLevelCode\n");
			results.append("FROM IpRltshp\n");
			if (bean.getIpParent() != null) {
				results.append("WHERE IpParent = ");
				results.append(UtilString.toSQL(bean.getIpParent()));
			} else {
				results.append("WHERE IpChild = ");
				results.append(UtilString.toSQL(bean.getIpChild()));
			}
			if ((bean.getIpChild() != null) && (bean.getIpParent() != null)) {
				results.append("\nAND IpChild = ");
				results.append(UtilString.toSQL(bean.getIpChild()));
			}
			// Unlike selectIpRltshp, the type code here is optional. A bean with no type matches
			// the current relationship of any type.
			if (bean.getRltshpTypeCode() != null) {
				results.append("\nAND RltshpTypeCode = ");
				results.append(UtilString.toSQL(bean.getRltshpTypeCode()));
			}
			if (bean.getInternalReferenceId() != null) {
				results.append("\nAND InternalReferenceId = ");
				results.append(UtilString.toSQL(bean.getInternalReferenceId()));
			}
			// EndDate is compared directly with today. A row whose EndDate is NULL makes that
			// comparison unknown in SQL, so such rows are not returned by this method.
			results.append("\nAND StartDate <= ");
			results.append(UtilString.toSQL(dt));
			results.append("\nAND EndDate > ");
			results.append(UtilString.toSQL(dt));
			if (logger.isDebugEnabled())
				logger.debug("IpRltshp SELECT SQL: \n" + results.toString() + "\n");
			dbAction.setStmtString(results.toString());
			rs = dbAction.doSelect();
			// Returns the first current row, or null if none is current today.
			if (rs.next()) {
				result = new IpRltshpBean(ResultSetUtil.getInteger(rs.getObject(1)), ResultSetUtil
						.getInteger(rs.getObject(2)), rs.getString(3), rs.getDate(4), rs.getDate(5),
						rs.getString(6), rs.getString(7), rs.getString(8), rs.getString(9), rs
								.getString(10));
				result.setOldRltshp(result.getRltshpTypeCode());
				result.resetEBChangeStat();
			}
			logger.debug("Method selectIpRltshp() completed successfully");
		} catch (Exception e) {
			logger.error("Errors occured obtaining IpRltshpBean: " + e.getMessage());
			logger.error("SQL Stmt: \n" + results.toString());
			throw e;
		} finally {
			dbAction.closeResultSet(rs);
			rs = null;
		}
		return result;
	}

	/**
	 * Reads the relationships of the sub organisations of the supplied parent that match the supplied key.
	 */
	public ArrayList<IpRltshpBean> selectIpRltshps(DBAction dbAction, IpRltshpBean bean) throws Exception {
		StringBuffer selectStmt = new StringBuffer(1024);
		ArrayList<IpRltshpBean> results = null;
		ResultSet rs = null;
		logger.debug("Entering method selectIpRltshps()");
		try {
			selectStmt.append("SELECT b.IpParent, b.IpChild, b.RltshpTypeCode, b.EndDate,\n");
			selectStmt.append(				"   b.StartDate, b.PrivacyLevelCode, b.EndReasonCode,\n");
			selectStmt.append(				"   b.DefReHireCode, b.InternalReferenceId, b.RltshpLevelCode\n");
			// The bean's parent is matched against OrgLevel.IpOrgClass, not against
			// IpRltshp.IpParent. The rows returned are those whose parent is any sub class
			// organisation listed under that class in OrgLevel.
			selectStmt.append("FROM OrgLevel a, IpRltshp b\n");
			selectStmt.append("WHERE a.IpOrgSubClass = b.IpParent\n");
			if (bean.getIpParent() != null) {
				selectStmt.append("\nAND a.IpOrgClass = ");
				selectStmt.append(UtilString.toSQL(bean.getIpParent()));
			}
			// Child and type filters are optional. With none set and a null parent, the query
			// returns the relationships of every organisation that appears as a sub class in
			// OrgLevel.
			if (bean.getIpChild() != null) {
				selectStmt.append("\nAND IpChild = ");
				selectStmt.append(UtilString.toSQL(bean.getIpChild()));
			}
			if (bean.getRltshpTypeCode() != null) {
				selectStmt.append("\nAND RltshpTypeCode = ");
				selectStmt.append(UtilString.toSQL(bean.getRltshpTypeCode()));
			}
			if (logger.isDebugEnabled())
				logger.debug("IpRltshp SELECT SQL: \n" + selectStmt.toString() + "\n");
			dbAction.setStmtString(selectStmt.toString());
			rs = dbAction.doSelect();
			// The query has no date condition, so past, current and future periods are all
			// included.
			results = new ArrayList<IpRltshpBean>();
			IpRltshpBean result = null;
			while (rs.next()) {
				result = new IpRltshpBean(ResultSetUtil.getInteger(rs.getObject(1)), ResultSetUtil
						.getInteger(rs.getObject(2)), rs.getString(3), rs.getDate(4), rs.getDate(5),
						rs.getString(6), rs.getString(7), rs.getString(8), rs.getString(9), rs
								.getString(10));
				result.setOldRltshp(result.getRltshpTypeCode());
				result.resetEBChangeStat();
				results.add(result);
			}
			logger.debug("Method selectIpRltshps() completed successfully");
		} catch (Exception e) {
			logger.error("Errors occured obtaining IpRltshpBeans: " + e.getMessage());
			logger.error("SQL Stmt: \n" + selectStmt.toString());
			throw e;
		} finally {
			dbAction.closeResultSet(rs);
			rs = null;
		}
		return results;
	}

	/**
	 * Updates the IpRltshp entry that matches the supplied values.
	 */
	public int updateIpRltshp(DBAction dbAction, IpRltshpBean bean) throws Exception {
		StringBuffer updateStmt = new StringBuffer(1024);
		int rows = 0;
		logger.debug("Entering method updateIpRltshp()");
		try {
			updateStmt.append("UPDATE IpRltshp ");
			// Overwrites every mutable column from the bean. Any field left null in the bean is
			// written as null, so callers should start from a bean that was read first.
			updateStmt.append("SET EndDate = ");
			updateStmt.append(UtilString.toSQL(bean.getEndDate()));
			updateStmt.append(",");
			updateStmt.append(" PrivacyLevelCode = ");
			updateStmt.append(UtilString.toSQL(bean.getPrivacyLevelCode()));
			updateStmt.append(", EndReasonCode = ");
			updateStmt.append(UtilString.toSQL(bean.getEndReasonCode()));
			updateStmt.append(", DefReHireCode = ");
			updateStmt.append(UtilString.toSQL(bean.getDefReHireCode()));
			updateStmt.append(", InternalReferenceId = ");
			updateStmt.append(UtilString.toSQL(bean.getInternalReferenceId()));
			updateStmt.append(", RltshpLevelCode = ");
			updateStmt.append(UtilString.toSQL(bean.getRltshpLevelCode()));
			// The row is identified by parent, child, type and start date, and none of these
			// columns are changed. To change the type use updateIpRltshpWithOldRltshp; to change
			// the start date use updateIpRltshpNew.
			updateStmt.append(" WHERE IpParent = ");
			updateStmt.append(UtilString.toSQL(bean.getIpParent()));
			updateStmt.append("   AND IpChild = ");
			updateStmt.append(UtilString.toSQL(bean.getIpChild()));
			updateStmt.append("   AND RltshpTypeCode = ");
			updateStmt.append(UtilString.toSQL(bean.getRltshpTypeCode()));
			updateStmt.append("   AND StartDate = ");
			updateStmt.append(UtilString.toSQL(bean.getStartDate()));
			if (logger.isDebugEnabled())
				logger.debug("IpRltshp UPDATE SQL: \n" + updateStmt.toString() + "\n");
			dbAction.setStmtString(updateStmt.toString());
			// Returns 0 when the key matched nothing. The update does not fall back to an insert.
			rows = dbAction.doUpdate();
			logger.debug("Method updateIpRltshp() completed successfully");
		} catch (Exception e) {
			logger.error("Errors occured updating IpRltshp: " + e.getMessage());
			logger.error("SQL Stmt: \n" + updateStmt.toString());
			throw e;
		}
		return rows;
	}

	/**
	 * End dates the relationships of all the supplied children.
	 */
	public int endDateIpRltshps(DBAction dbAction, IpRltshpBean bean, Collection<Integer> colChild) throws Exception {
		// A null or empty collection returns 0 without touching the database. Without this check
		// the IN list below would contain only the placeholder.
		if (colChild == null || colChild.size() == 0) {
			return 0;
		}
		StringBuffer children = new StringBuffer(1024);
		// The list opens with -1 so every real id can be written with a comma in front of it. For
		// children 5 and 7 the text is "( -1 ", then ",", toSQL(5), ",", toSQL(7) and finally ")".
		children.append("( -1 ");
		for (Integer child : colChild) {
			children.append(",");
			children.append(UtilString.toSQL(child));
		}
		children.append(")");
		StringBuffer updateStmt = new StringBuffer(1024);
		// The new end date is always today. This method takes no date from the caller.
		Date dt = new java.sql.Date(System.currentTimeMillis());
		int rows = 0;
		logger.debug("Entering method updateIpRltshps()");
		try {
			updateStmt.append("UPDATE IpRltshp ");
			updateStmt.append("SET EndDate = ");
			updateStmt.append(UtilString.toSQL(dt));
			// EndReasonCode is written only when the bean has one, so any existing reason is kept
			// when the bean's reason is null.
			if (bean.getEndReasonCode() != null) {
				updateStmt.append(", EndReasonCode = ");
				updateStmt.append(UtilString.toSQL(bean.getEndReasonCode()));
			}
			updateStmt.append(" WHERE IpChild IN ");
			updateStmt.append(children);
			// Parent, type and start date narrow the update only when set. With just the children
			// given, every row of those children under any parent and type is ended, including
			// rows that had already ended.
			if (bean.getIpParent() != null) {
				updateStmt.append("   AND IpParent = ");
				updateStmt.append(UtilString.toSQL(bean.getIpParent()));
			}
			if (bean.getRltshpTypeCode() != null) {
				updateStmt.append("   AND RltshpTypeCode = ");
				updateStmt.append(UtilString.toSQL(bean.getRltshpTypeCode()));
			}
			if (bean.getStartDate() != null) {
				updateStmt.append("   AND StartDate = ");
				updateStmt.append(UtilString.toSQL(bean.getStartDate()));
			}
			if (logger.isDebugEnabled())
				logger.debug("IpRltshp UPDATE SQL: \n" + updateStmt.toString() + "\n");
			dbAction.setStmtString(updateStmt.toString());
			// Returns the number of relationship rows ended, which can be more than the number of
			// children.
			rows = dbAction.doUpdate();
			logger.debug("Method updateIpRltshp() completed successfully");
		} catch (Exception e) {
			logger.error("Errors occured updating IpRltshp: " + e.getMessage());
			logger.error("SQL Stmt: \n" + updateStmt.toString());
			throw e;
		}
		return rows;
	}

	/**
	 * Updates the IpRltshp entry that matches the supplied values.
	 */
	public int updateIpRltshpWithOldRltshp(DBAction dbAction, IpRltshpBean bean) throws Exception {
		StringBuffer updateStmt = new StringBuffer(1024);
		int rows = 0;
		logger.debug("Entering method updateIpRltshp()");
		try {
			updateStmt.append("UPDATE IpRltshp ");
			updateStmt.append("SET EndDate = ");
			updateStmt.append(UtilString.toSQL(bean.getEndDate()));
			updateStmt.append(",");
			updateStmt.append(" PrivacyLevelCode = ");
			updateStmt.append(UtilString.toSQL(bean.getPrivacyLevelCode()));
			updateStmt.append(", EndReasonCode = ");
			updateStmt.append(UtilString.toSQL(bean.getEndReasonCode()));
			updateStmt.append(", DefReHireCode = ");
			updateStmt.append(UtilString.toSQL(bean.getDefReHireCode()));
			updateStmt.append(", InternalReferenceId = ");
			updateStmt.append(UtilString.toSQL(bean.getInternalReferenceId()));
			updateStmt.append(", RltshpLevelCode = ");
			updateStmt.append(UtilString.toSQL(bean.getRltshpLevelCode()));
			// Sets the type code to the bean's new value while the WHERE clause below locates the
			// row by its previous value. This lets the type change without a delete and insert.
			updateStmt.append(", RltshpTypeCode = ");
			updateStmt.append(UtilString.toSQL(bean.getRltshpTypeCode()));
			updateStmt.append(" WHERE IpParent = ");
			updateStmt.append(UtilString.toSQL(bean.getIpParent()));
			updateStmt.append("   AND IpChild = ");
			updateStmt.append(UtilString.toSQL(bean.getIpChild()));
			updateStmt.append("   AND RltshpTypeCode = ");
			// The row is matched on oldRltshp, which the readers and insertIpRltshp in this class
			// set. Example: a row read with type A has oldRltshp A; the caller sets type B, and
			// this statement changes the row from A to B. If oldRltshp is left null, no row
			// matches and the method returns 0.
			updateStmt.append(UtilString.toSQL(bean.getOldRltshp()));
			updateStmt.append("   AND StartDate = ");
			updateStmt.append(UtilString.toSQL(bean.getStartDate()));
			if (logger.isDebugEnabled())
				logger.debug("IpRltshp UPDATE SQL: \n" + updateStmt.toString() + "\n");
			dbAction.setStmtString(updateStmt.toString());
			rows = dbAction.doUpdate();
			logger.debug("Method updateIpRltshp() completed successfully");
		} catch (Exception e) {
			logger.error("Errors occured updating IpRltshp: " + e.getMessage());
			logger.error("SQL Stmt: \n" + updateStmt.toString());
			throw e;
		}
		return rows;
	}

	/**
	 * Updates the IpRltshp entry that matches the supplied key with the new mutable values.
	 */
	public int updateIpRltshpNew(DBAction dbAction, IpRltshpBean bean) throws Exception {
		StringBuffer updateStmt = new StringBuffer(1024);
		int rows = 0;
		logger.debug("Entering method updateIpRltshp()");
		try {
			updateStmt.append("UPDATE IpRltshp ");
			// StartDate is in the SET list here, so it can be changed. The end date and the other
			// mutable columns are overwritten from the bean at the same time.
			updateStmt.append("SET StartDate = ");
			updateStmt.append(UtilString.toSQL(bean.getStartDate()));
			updateStmt.append(", EndDate = ");
			updateStmt.append(UtilString.toSQL(bean.getEndDate()));
			updateStmt.append(",");
			updateStmt.append(" PrivacyLevelCode = ");
			updateStmt.append(UtilString.toSQL(bean.getPrivacyLevelCode()));
			updateStmt.append(", EndReasonCode = ");
			updateStmt.append(UtilString.toSQL(bean.getEndReasonCode()));
			updateStmt.append(", DefReHireCode = ");
			updateStmt.append(UtilString.toSQL(bean.getDefReHireCode()));
			updateStmt.append(", InternalReferenceId = ");
			updateStmt.append(UtilString.toSQL(bean.getInternalReferenceId()));
			updateStmt.append(", RltshpLevelCode = ");
			updateStmt.append(UtilString.toSQL(bean.getRltshpLevelCode()));
			// The key omits StartDate. Every period for this parent, child and type receives the
			// same start date, end date and codes, so this method should be used only where a
			// single period exists.
			updateStmt.append(" WHERE IpParent = ");
			updateStmt.append(UtilString.toSQL(bean.getIpParent()));
			updateStmt.append("   AND IpChild = ");
			updateStmt.append(UtilString.toSQL(bean.getIpChild()));
			updateStmt.append("   AND RltshpTypeCode = ");
			updateStmt.append(UtilString.toSQL(bean.getRltshpTypeCode()));
			if (logger.isDebugEnabled())
				logger.debug("IpRltshp UPDATE SQL: \n" + updateStmt.toString() + "\n");
			dbAction.setStmtString(updateStmt.toString());
			rows = dbAction.doUpdate();
			logger.debug("Method updateIpRltshp() completed successfully");
		} catch (Exception e) {
			logger.error("Errors occured updating IpRltshp: " + e.getMessage());
			logger.error("SQL Stmt: \n" + updateStmt.toString());
			throw e;
		}
		return rows;
	}

	/**
	 * Updates the IpRltshp entry to end date the current row with today's date.
	 */
	public int endDateIpRltshp(DBAction dbAction, IpRltshpBean bean) throws Exception {
		StringBuffer updateStmt = new StringBuffer(1024);
		// The end date is always today. The bean's own EndDate is ignored.
		java.sql.Date ed = new java.sql.Date(System.currentTimeMillis());
		int rows = 0;
		logger.debug("Entering method endDateIpRltshp()");
		try {
			updateStmt.append("UPDATE IpRltshp ");
			updateStmt.append("SET EndDate = ");
			updateStmt.append(UtilString.toSQL(ed));
			// EndReasonCode is always written. A bean without a reason clears any existing reason.
			updateStmt.append(", EndReasonCode = ");
			updateStmt.append(UtilString.toSQL(bean.getEndReasonCode()));
			updateStmt.append(" WHERE IpParent = ");
			updateStmt.append(UtilString.toSQL(bean.getIpParent()));
			// Without a child id the statement ends every relationship of the parent, across all
			// children, types and dates.
			if (bean.getIpChild() != null) {
				updateStmt.append("   AND IpChild = ");
				updateStmt.append(UtilString.toSQL(bean.getIpChild()));
			}
			if (logger.isDebugEnabled())
				logger.debug("IpRltshp UPDATE SQL: \n" + updateStmt.toString() + "\n");
			dbAction.setStmtString(updateStmt.toString());
			rows = dbAction.doUpdate();
			logger.debug("Method endDateIpRltshp() completed successfully");
		} catch (Exception e) {
			logger.error("Errors occured updating IpRltshp: " + e.getMessage());
			logger.error("SQL Stmt: \n" + updateStmt.toString());
			throw e;
		}
		return rows;
	}

	/**
	 * End dates the current relationships between the two parties, in either direction, with today's date.
	 */
	public int endDateRltshps(DBAction dbAction, Integer firstIp, Integer secondIp,
			String rltshpTypeCode, String endReasonCode) throws Exception {
		StringBuffer updateStmt = new StringBuffer(1024);
		Date ed = new java.sql.Date(System.currentTimeMillis());
		int rows = 0;
		logger.debug("Entering method endDateRltshps()");
		try {
			updateStmt.append("UPDATE IpRltshp\n");
			updateStmt.append(				"SET EndDate = ");
			updateStmt.append(UtilString.toSQL(ed));
			// The reason is set only when one is supplied. Otherwise the stored reason is kept.
			if (endReasonCode != null) {
				updateStmt.append(",\n    EndReasonCode = ");
				updateStmt.append(UtilString.toSQL(endReasonCode));
			}
			// Matches the relationship in either direction. With firstIp 1 and secondIp 2, rows
			// with parent 1 and child 2 and rows with parent 2 and child 1 are both ended.
			updateStmt.append("\nWHERE ((IpParent = ");
			updateStmt.append(UtilString.toSQL(firstIp));
			updateStmt.append(				" AND IpChild = ");
			updateStmt.append(UtilString.toSQL(secondIp));
			updateStmt.append(				")\n   OR (IpParent = ");
			updateStmt.append(UtilString.toSQL(secondIp));
			updateStmt.append(				" AND IpChild = ");
			updateStmt.append(UtilString.toSQL(firstIp));
			updateStmt.append(				"))\n");
			// A null type ends current relationships of every type between the two parties.
			if (rltshpTypeCode != null) {
				updateStmt.append("AND RltshpTypeCode = ");
				updateStmt.append(UtilString.toSQL(rltshpTypeCode));
				updateStmt.append("\n");
			}
			// Only rows current today are ended. A row with a NULL EndDate fails the EndDate
			// comparison under SQL rules and is left unchanged.
			updateStmt.append("AND StartDate <= ");
			updateStmt.append(UtilString.toSQL(ed));
			updateStmt.append("\nAND EndDate > ");
			updateStmt.append(UtilString.toSQL(ed));
			// Logged without an isDebugEnabled check, so the SQL text is built for logging on
			// every call.
			logger.debug("IpRltshp UPDATE SQL: \n" + updateStmt.toString() + "\n");
			dbAction.setStmtString(updateStmt.toString());
			rows = dbAction.doUpdate();
			logger.debug("Method endDateRltshps() completed successfully");
			logger.debug(rows + " rows updated");
		} catch (Exception e) {
			logger.error("Errors occured updating IpRltshp: " + e.getMessage());
			logger.error("SQL Stmt: \n" + updateStmt.toString());
			throw e;
		}
		return rows;
	}

	/**
	 * Updates the IpRltshp entry to end date the current row with supplied date.
	 */
	public int endDateIpRltshpExt(DBAction dbAction, IpRltshpBean bean, Date endDate) throws Exception {
		StringBuffer updateStmt = new StringBuffer(1024);
		java.sql.Date todayDt = new java.sql.Date(System.currentTimeMillis());
		// A null end date falls back to today, so callers can pass null to end a relationship
		// immediately.
		if (endDate == null)
			endDate = todayDt;
		int rows = 0;
		logger.debug("Entering method endDateIpRltshpExt()");
		try {
			updateStmt.append("UPDATE IpRltshp\n");
			updateStmt.append(				"SET EndDate = ");
			updateStmt.append(UtilString.toSQL(endDate));
			updateStmt.append(",\n    EndReasonCode = ");
			updateStmt.append(UtilString.toSQL(bean.getEndReasonCode()));
			// DefRehireCode is changed only when the bean supplies one. Otherwise the existing
			// value is kept.
			if (bean.getDefReHireCode() != null) {
				updateStmt.append(",\n    DefRehireCode = ");
				updateStmt.append(UtilString.toSQL(bean.getDefReHireCode()));
			}
			updateStmt.append("\n WHERE IpParent = ");
			updateStmt.append(UtilString.toSQL(bean.getIpParent()));
			// The child is optional. Without it, all matching current relationships of the parent
			// under this type are ended.
			if (bean.getIpChild() != null) {
				updateStmt.append("\n   AND IpChild = ");
				updateStmt.append(UtilString.toSQL(bean.getIpChild()));
			}
			// Unlike the one-argument endDateIpRltshp, the type code is always part of the key
			// here.
			updateStmt.append("\n   AND RltshpTypeCode = ");
			updateStmt.append(UtilString.toSQL(bean.getRltshpTypeCode()));
			if (bean.getInternalReferenceId() != null) {
				updateStmt.append("\n   AND InternalReferenceId = ");
				updateStmt.append(UtilString.toSQL(bean.getInternalReferenceId()));
			}
			// If the dates are specified, add them to the update
			// Otherwise, default to current relationship
			if (bean.getStartDate() == null || bean.getEndDate() == null) {
				// Reached when either date is missing from the bean. Having only one of the two
				// dates is not enough to pick a period, so the update falls back to whichever
				// periods are current today.
				updateStmt.append("\n   AND StartDate <= ");
				updateStmt.append(UtilString.toSQL(todayDt));
				updateStmt.append("\n   AND EndDate > ");
				updateStmt.append(UtilString.toSQL(todayDt));
			} else {
				// Reached when both dates are present. The exact period is matched, which allows a
				// past or future period to be re-ended. A period stored with a NULL EndDate is
				// never matched by this equality test.
				updateStmt.append("\n   AND StartDate = ");
				updateStmt.append(UtilString.toSQL(bean.getStartDate()));
				updateStmt.append("\n   AND EndDate = ");
				updateStmt.append(UtilString.toSQL(bean.getEndDate()));
			}
			if (logger.isDebugEnabled())
				logger.debug("IpRltshp UPDATE SQL: \n" + updateStmt.toString() + "\n");
			dbAction.setStmtString(updateStmt.toString());
			rows = dbAction.doUpdate();
			logger.debug("Method endDateIpRltshpExt() completed successfully");
			logger.debug(rows + " rows updated");
		} catch (Exception e) {
			logger.error("Errors occured updating IpRltshp: " + e.getMessage());
			logger.error("SQL Stmt: \n" + updateStmt.toString());
			throw e;
		}
		return rows;
	}

	/**
	 * Updates the IpRltshp entry to end date the supplied row with supplied date.
	 */
	public int endDateIpRltshp(DBAction dbAction, IpRltshpBean bean, Date endDate) throws Exception {
		StringBuffer updateStmt = new StringBuffer(1024);
		int rows = 0;
		logger.debug("Entering method endDateIpRltshp()");
		try {
			updateStmt.append("UPDATE IpRltshp ");
			updateStmt.append("SET EndDate = ");
			// The supplied date is written as given, with no fallback to today. This differs from
			// endDateIpRltshpExt.
			updateStmt.append(UtilString.toSQL(endDate));
			updateStmt.append(", EndReasonCode = ");
			updateStmt.append(UtilString.toSQL(bean.getEndReasonCode()));
			if (bean.getDefReHireCode() != null) {
				updateStmt.append(", DefReHireCode = ");
				updateStmt.append(UtilString.toSQL(bean.getDefReHireCode()));
			}
			// The WHERE clause has no date condition, so every period for this parent, child and
			// type is given the same end date and reason.
			updateStmt.append(" WHERE IpParent = ");
			updateStmt.append(UtilString.toSQL(bean.getIpParent()));
			updateStmt.append("   AND IpChild = ");
			updateStmt.append(UtilString.toSQL(bean.getIpChild()));
			updateStmt.append("   AND RltshpTypeCode = ");
			updateStmt.append(UtilString.toSQL(bean.getRltshpTypeCode()));
			if (logger.isDebugEnabled())
				logger.debug("IpRltshp UPDATE SQL: \n" + updateStmt.toString() + "\n");
			dbAction.setStmtString(updateStmt.toString());
			rows = dbAction.doUpdate();
			logger.debug("Method endDateIpRltshp() completed successfully");
		} catch (Exception e) {
			logger.error("Errors occured updating IpRltshp: " + e.getMessage());
			logger.error("SQL Stmt: \n" + updateStmt.toString());
			throw e;
		}
		return rows;
	}

	/**
	 * Selects the current relationship the child has to a sub organisation of the given organisation, if one exists.
	 */
	public IpRltshpBean selectParentSubOrg(DBAction dbAction, Integer ipOrg, Integer ipChild,
			String rltshpTypeCode) throws Exception {
		StringBuffer selectStmt = new StringBuffer(1024);
		IpRltshpBean result = null;
		ResultSet rs = null;
		Date today = new java.sql.Date(System.currentTimeMillis());
		IpRltshpBean retVal = null;
		logger.debug("Entering method selectParentSubOrg()");
		try {
			selectStmt.append("SELECT b.IpParent, b.IpChild, b.RltshpTypeCode, b.EndDate,\n");
			selectStmt.append(				"   b.StartDate, b.PrivacyLevelCode, b.EndReasonCode,\n");
			selectStmt.append(				"   b.DefReHireCode, b.InternalReferenceId, b.RltshpLevelCode\n");
			selectStmt.append("FROM OrgLevel a ,IpRltshp b\n");
			// First selects the current OrgLevel entries of level 'Children' under ipOrg. A NULL
			// OrgLevel EndDate counts as open-ended.
			selectStmt.append("WHERE a.IpOrgClass = ");
			selectStmt.append(UtilString.toSQL(ipOrg));
			selectStmt.append("\nAND a.OrgLevelCode = 'Children'\n");
			selectStmt.append("AND a.StartDate <= ");
			selectStmt.append(UtilString.toSQL(today));
			selectStmt.append("\nAND COALESCE(a.EndDate, '9999-12-31') > ");
			selectStmt.append(UtilString.toSQL(today));
			// Then requires a current relationship of the given type from one of those sub
			// organisations to the child. The same NULL-as-open rule applies to the relationship's
			// end date.
			selectStmt.append("\nAND a.ipOrgSubClass = b.IpParent\n");
			selectStmt.append("AND b.ipChild = ");
			selectStmt.append(UtilString.toSQL(ipChild));
			selectStmt.append("\nAND b.RltshpTypeCode = ");
			selectStmt.append(UtilString.toSQL(rltshpTypeCode));
			selectStmt.append("\nAND b.StartDate <= ");
			selectStmt.append(UtilString.toSQL(today));
			selectStmt.append("\nAND COALESCE(b.EndDate, '9999-12-31') > ");
			selectStmt.append(UtilString.toSQL(today));
			if (logger.isDebugEnabled())
				logger.debug("SELECT SQL: \n" + selectStmt.toString() + "\n");
			dbAction.setStmtString(selectStmt.toString());
			rs = dbAction.doSelect();
			// Only the first matching relationship is returned. If the child is linked to several
			// sub organisations, which one is returned depends on the database.
			if (rs.next()) {
				result = new IpRltshpBean(ResultSetUtil.getInteger(rs.getObject(1)), ResultSetUtil
						.getInteger(rs.getObject(2)), rs.getString(3), rs.getDate(4), rs.getDate(5),
						rs.getString(6), rs.getString(7), rs.getString(8), rs.getString(9), rs
								.getString(10));
				result.setOldRltshp(result.getRltshpTypeCode());
				result.resetEBChangeStat();
			}
			// retVal stays null unless the select and the bean construction both succeed. A
			// failure reaches the caller only as the rethrown exception.
			retVal = result;
			logger.debug("Method selectParentId() completed successfully");
		} catch (Exception e) {
			logger.error("Errors occured during selectParentId: " + e.getMessage());
			logger.error("SQL Stmt: \n" + selectStmt.toString());
			throw e;
		} finally {
			dbAction.closeResultSet(rs);
			rs = null;
		}
		return retVal;
	}

	/**
	 * Selects one row that matches the supplied key and the supplied start & end dates.
	 */
	public IpRltshpBean selectIpRltshpWithEqualDates(DBAction dbAction, IpRltshpBean bean)
			throws Exception {
		StringBuffer selectStmt = new StringBuffer(1024);
		IpRltshpBean result = null;
		ResultSet rs = null;
		logger.debug("Entering method selectIpRltshpWithEqualDates()");
		try {
			selectStmt.append("SELECT IpParent, IpChild, RltshpTypeCode, EndDate,\n");
			selectStmt.append(				"   StartDate, PrivacyLevelCode, EndReasonCode,\n");
			selectStmt.append(				"   DefReHireCode, InternalReferenceId, RltshpLevelCode\n");
			selectStmt.append("FROM IpRltshp\n");
			// Parent, child and both dates are required. The type code is not compared, so any
			// relationship type whose dates match is returned.
			selectStmt.append("WHERE IpParent = ");
			selectStmt.append(UtilString.toSQL(bean.getIpParent()));
			selectStmt.append("\nAND IpChild = ");
			selectStmt.append(UtilString.toSQL(bean.getIpChild()));
			selectStmt.append("\nAND StartDate = ");
			selectStmt.append(UtilString.toSQL(bean.getStartDate()));
			// The stored EndDate goes through COALESCE first, so an open-ended row matches only
			// when the bean carries the same far-future sentinel date. A bean with a null EndDate
			// matches nothing.
			selectStmt.append("\nAND COALESCE(EndDate,'9999-12-31') = ");
			selectStmt.append(UtilString.toSQL(bean.getEndDate()));
			if (logger.isDebugEnabled())
				logger.debug("IpRltshp SELECT SQL: \n" + selectStmt.toString() + "\n");
			dbAction.setStmtString(selectStmt.toString());
			rs = dbAction.doSelect();
			if (rs.next()) {
				result = new IpRltshpBean(ResultSetUtil.getInteger(rs.getObject(1)), ResultSetUtil
						.getInteger(rs.getObject(2)), rs.getString(3), rs.getDate(4), rs.getDate(5),
						rs.getString(6), rs.getString(7), rs.getString(8), rs.getString(9), rs
								.getString(10));
				result.setOldRltshp(result.getRltshpTypeCode());
				result.resetEBChangeStat();
			}
			logger.debug("Method selectIpRltshpWithEqualDates() completed successfully");
		} catch (Exception e) {
			logger.error("Errors occured obtaining IpRltshpBean: " + e.getMessage());
			logger.error("SQL Stmt: \n" + selectStmt.toString());
			throw e;
		} finally {
			dbAction.closeResultSet(rs);
			rs = null;
		}
		return result;
	}

	/**
	 * Updates a privacy level code.
	 */
	public int updatePrivacyLeveCode(DBAction dbAction, IpRltshpBean bean) throws Exception {
		StringBuffer updateStmt = new StringBuffer(1024);
		int rows = 0;
		logger.debug("Entering method updatePrivacyLevelCode()");
		try {
			updateStmt.append("UPDATE IpRltshp ");
			// Only PrivacyLevelCode changes. The row is located by parent, child and exact dates,
			// not by type, so every type with those dates is updated together.
			updateStmt.append("SET PrivacyLevelCode = ");
			updateStmt.append(UtilString.toSQL(bean.getPrivacyLevelCode()));
			updateStmt.append(" WHERE IpParent = ");
			updateStmt.append(UtilString.toSQL(bean.getIpParent()));
			updateStmt.append("   AND IpChild = ");
			updateStmt.append(UtilString.toSQL(bean.getIpChild()));
			updateStmt.append("   AND StartDate = ");
			updateStmt.append(UtilString.toSQL(bean.getStartDate()));
			// Uses the same COALESCE sentinel comparison as selectIpRltshpWithEqualDates. Pass the
			// sentinel date to reach an open-ended row.
			updateStmt.append("   AND COALESCE(EndDate,'9999-12-31') = ");
			updateStmt.append(UtilString.toSQL(bean.getEndDate()));
			if (logger.isDebugEnabled())
				logger.debug("IpRltshp UPDATE SQL: \n" + updateStmt.toString() + "\n");
			dbAction.setStmtString(updateStmt.toString());
			rows = dbAction.doUpdate();
			logger.debug("Method updatePrivacyLeveCode() completed successfully");
		} catch (Exception e) {
			logger.error("Errors occured updating IpRltshp: " + e.getMessage());
			logger.error("SQL Stmt: \n" + updateStmt.toString());
			throw e;
		}
		return rows;
	}

	/**
	 * Updates the rehire flag code.
	 */
	public int updateReHireFlag(DBAction dbAction, Integer ipChild, Integer ipParent,
			String defReHireCode) throws Exception {
		StringBuffer updateStmt = new StringBuffer(1024);
		int rows = 0;
		logger.debug("Entering method updateReHireFlag()");
		try {
			updateStmt.append("UPDATE IpRltshp ");
			updateStmt.append("SET DefReHireCode = ");
			updateStmt.append(UtilString.toSQL(defReHireCode));
			// Updates every row for this parent and child pair, across all types and periods. The
			// child id comes before the parent id in the parameter list, which is the opposite of
			// the column order here.
			updateStmt.append(" WHERE IpParent = ");
			updateStmt.append(UtilString.toSQL(ipParent));
			updateStmt.append("   AND IpChild = ");
			updateStmt.append(UtilString.toSQL(ipChild));
			if (logger.isDebugEnabled())
				logger.debug("IpRltshp UPDATE SQL: \n" + updateStmt.toString() + "\n");
			dbAction.setStmtString(updateStmt.toString());
			rows = dbAction.doUpdate();
			logger.debug("Method updateReHireFlag() completed successfully");
		} catch (Exception e) {
			logger.error("Errors occured updating IpRltshp: " + e.getMessage());
			logger.error("SQL Stmt: \n" + updateStmt.toString());
			throw e;
		}
		return rows;
	}

	/**
	 * Selects one row that matches the supplied key.
	 */
	public IpRltshpBean selectIpClient(DBAction dbAction, IpRltshpBean bean) throws Exception {
		StringBuffer selectStmt = new StringBuffer(1024);
		IpRltshpBean result = null;
		ResultSet rs = null;
		Date today = new Date(System.currentTimeMillis());
		logger.debug("Entering method selectIpClient()");
		try {
			selectStmt.append("SELECT IpParent, IpChild, RltshpTypeCode, EndDate,\n");
			selectStmt.append(				"   StartDate, PrivacyLevelCode, EndReasonCode,\n");
			selectStmt.append(				"   DefReHireCode, InternalReferenceId, RltshpLevelCode\n");
			selectStmt.append("FROM IpRltshp\n");
			selectStmt.append("WHERE IpParent = ");
			selectStmt.append(UtilString.toSQL(bean.getIpParent()));
			// Finds the parent's current relationship that carries the given internal reference
			// id. The child and the type are both left free.
			selectStmt.append("\nAND InternalReferenceId = ");
			selectStmt.append(UtilString.toSQL(bean.getInternalReferenceId()));
			selectStmt.append("\nAND StartDate <= ");
			selectStmt.append(UtilString.toSQL(today));
			// A row with a NULL EndDate fails this comparison and is not returned.
			selectStmt.append("\nAND EndDate > ");
			selectStmt.append(UtilString.toSQL(today));
			if (logger.isDebugEnabled())
				logger.debug("IpRltshp SELECT SQL: \n" + selectStmt.toString() + "\n");
			dbAction.setStmtString(selectStmt.toString());
			rs = dbAction.doSelect();
			// Returns only the first match, or null when none is current.
			if (rs.next()) {
				result = new IpRltshpBean(ResultSetUtil.getInteger(rs.getObject(1)), ResultSetUtil
						.getInteger(rs.getObject(2)), rs.getString(3), rs.getDate(4), rs.getDate(5),
						rs.getString(6), rs.getString(7), rs.getString(8), rs.getString(9), rs
								.getString(10));
				result.setOldRltshp(result.getRltshpTypeCode());
				result.resetEBChangeStat();
			}
			logger.debug("Method selectIpClient() completed successfully");
		} catch (Exception e) {
			logger.error("Errors occured obtaining IpRltshpBean: " + e.getMessage());
			logger.error("SQL Stmt: \n" + selectStmt.toString());
			throw e;
		} finally {
			dbAction.closeResultSet(rs);
			rs = null;
		}
		return result;
	}

	/**
	 * Reads a set of rows that match the supplied key, without restricting them to the current date.
	 */
	public ArrayList<IpRltshpBean> selectCurrentIpRltshps(DBAction dbAction, IpRltshpBean bean)
			throws Exception {
		// Passes false, so no date condition is added. Rows from any period that match the bean's
		// fields are returned.
		return selectCurrentIpRltshps(dbAction, bean, false);
	}

	/**
	 * Reads a set of rows that match the supplied key. When the flag is set, only rows valid today are read.
	 */
	public ArrayList<IpRltshpBean> selectCurrentIpRltshps(DBAction dbAction, IpRltshpBean bean,
			boolean future) throws Exception {
		StringBuffer selectStmt = new StringBuffer(1024);
		ArrayList<IpRltshpBean> results = null;
		ResultSet rs = null;
		Date today = new Date(System.currentTimeMillis());
		logger.debug("Entering method selectCurrentIpRltshps()");
		try {
			selectStmt.append("SELECT IpParent, IpChild, RltshpTypeCode, EndDate,\n");
			selectStmt.append(				"   StartDate, PrivacyLevelCode, EndReasonCode,\n");
			selectStmt.append(				"   DefReHireCode, InternalReferenceId, RltshpLevelCode\n");
			selectStmt.append("FROM IpRltshp\n");
			// The where flag stays true until a criterion has been written. It decides whether the
			// next clause begins with WHERE or with AND. Example: with only the child set and the
			// flag true, the text reads "WHERE IpChild = …" followed by "AND StartDate <= …".
			boolean where = true;
			if (bean.getIpParent() != null) {
				selectStmt.append(where ? "WHERE" : "AND");
				selectStmt.append(" IpParent = ");
				selectStmt.append(UtilString.toSQL(bean.getIpParent()));
				selectStmt.append("\n");
				where = false;
			}
			if (bean.getIpChild() != null) {
				selectStmt.append(where ? "WHERE" : "AND");
				selectStmt.append(" IpChild = ");
				selectStmt.append(UtilString.toSQL(bean.getIpChild()));
				selectStmt.append("\n");
				where = false;
			}
			if (bean.getRltshpTypeCode() != null) {
				selectStmt.append(where ? "WHERE" : "AND");
				selectStmt.append(" RltshpTypeCode = ");
				selectStmt.append(UtilString.toSQL(bean.getRltshpTypeCode()));
				selectStmt.append("\n");
				where = false;
			}
			if (bean.getRltshpLevelCode() != null) {
				selectStmt.append(where ? "WHERE" : "AND");
				selectStmt.append(" RltshpLevelCode = ");
				selectStmt.append(UtilString.toSQL(bean.getRltshpLevelCode()));
				selectStmt.append("\n");
				where = false;
			}
			// When the flag is true, the query is limited to rows current today. The second date
			// bound always starts with AND, because WHERE has already been written by that point.
			if (future) {
				selectStmt.append(where ? "WHERE" : "AND");
				selectStmt.append(" StartDate <= ");
				selectStmt.append(UtilString.toSQL(today));
				selectStmt.append("\nAND EndDate > ");
				selectStmt.append(UtilString.toSQL(today));
				selectStmt.append("\n");
				where = false;
			}
			// If the bean gives no filter and the flag is false, the method returns an empty list
			// without querying. Without this check the statement would read the whole table.
			if (where) {
				logger.warn("No where clause!");
				return new ArrayList<IpRltshpBean>();
			}
			logger.debug("IpRltshp SELECT SQL: \n" + selectStmt.toString() + "\n");
			dbAction.setStmtString(selectStmt.toString());
			rs = dbAction.doSelect();
			results = new ArrayList<IpRltshpBean>();
			IpRltshpBean result = null;
			while (rs.next()) {
				result = new IpRltshpBean(ResultSetUtil.getInteger(rs.getObject(1)), ResultSetUtil
						.getInteger(rs.getObject(2)), rs.getString(3), rs.getDate(4), rs.getDate(5),
						rs.getString(6), rs.getString(7), rs.getString(8), rs.getString(9), rs
								.getString(10));
				// Here resetEBChangeStat runs before setOldRltshp, which is the reverse of the
				// order used by the other readers in this class.
				result.resetEBChangeStat();
				result.setOldRltshp(result.getRltshpTypeCode());
				results.add(result);
			}
			logger.debug("Method selectIpRltshps() completed successfully");
		} catch (Exception e) {
			logger.error("Errors occured obtaining IpRltshpBeans: " + e.getMessage());
			logger.error("SQL Stmt: \n" + selectStmt.toString());
			throw e;
		} finally {
			dbAction.closeResultSet(rs);
			rs = null;
		}
		return results;
	}

	/**
	 * Reads the relationships of all the supplied children. When the flag is set, only rows valid today are read.
	 */
	public ArrayList<IpRltshpBean> selectCurrentIpRltshps(DBAction dbAction, Collection<Integer> in,
			boolean future) throws Exception {
		ArrayList<IpRltshpBean> results = new ArrayList<IpRltshpBean>();
		// A null or empty collection returns an empty list at once, before any SQL is built.
		if (in == null || in.size() == 0) {
			return results;
		}
		StringBuffer inStr = new StringBuffer(1024);
		// Builds the same "( -1 …)" list as endDateIpRltshps. The leading -1 lets every id be
		// written with a comma in front of it.
		inStr.append("( -1 ");
		for (Integer i : in) {
			inStr.append(",");
			inStr.append(UtilString.toSQL(i));
		}
		inStr.append(")");
		StringBuffer selectStmt = new StringBuffer(1024);
		ResultSet rs = null;
		Date today = new Date(System.currentTimeMillis());
		logger.debug("Entering method selectCurrentIpRltshps()");
		try {
			selectStmt.append("SELECT IpParent, IpChild, RltshpTypeCode, EndDate,\n");
			selectStmt.append(				"   StartDate, PrivacyLevelCode, EndReasonCode,\n");
			selectStmt.append(				"   DefReHireCode, InternalReferenceId, RltshpLevelCode\n");
			selectStmt.append("FROM IpRltshp\n");
			selectStmt.append("WHERE");
			selectStmt.append(" IpChild IN ");
			selectStmt.append(inStr);
			selectStmt.append("\n");
			// With the flag set, only rows current today are kept. Without it, every period of the
			// listed children is returned.
			if (future) {
				selectStmt.append(" AND");
				selectStmt.append(" StartDate <= ");
				selectStmt.append(UtilString.toSQL(today));
				selectStmt.append("\nAND EndDate > ");
				selectStmt.append(UtilString.toSQL(today));
				selectStmt.append("\n");
			}
			logger.debug("IpRltshp SELECT SQL: \n" + selectStmt.toString() + "\n");
			dbAction.setStmtString(selectStmt.toString());
			rs = dbAction.doSelect();
			IpRltshpBean result = null;
			while (rs.next()) {
				result = new IpRltshpBean(ResultSetUtil.getInteger(rs.getObject(1)), ResultSetUtil
						.getInteger(rs.getObject(2)), rs.getString(3), rs.getDate(4), rs.getDate(5),
						rs.getString(6), rs.getString(7), rs.getString(8), rs.getString(9), rs
								.getString(10));
				result.resetEBChangeStat();
				result.setOldRltshp(result.getRltshpTypeCode());
				results.add(result);
			}
			logger.debug("Method selectIpRltshps() completed successfully");
		} catch (Exception e) {
			logger.error("Errors occured obtaining IpRltshpBeans: " + e.getMessage());
			logger.error("SQL Stmt: \n" + selectStmt.toString());
			throw e;
		} finally {
			dbAction.closeResultSet(rs);
			rs = null;
		}
		return results;
	}

	/**
	 * Reads a set of organisation rows that match the supplied key.
	 */
	public ArrayList<IpRltshpBean> selectCurrentOrgIpRltshps(DBAction dbAction, IpRltshpBean bean,
			boolean future) throws Exception {
		StringBuffer selectStmt = new StringBuffer(1024);
		ArrayList<IpRltshpBean> results = null;
		ResultSet rs = null;
		Date today = new Date(System.currentTimeMillis());
		logger.debug("Entering method selectCurrentOrgIpRltshps()");
		try {
			selectStmt.append("SELECT a.IpParent, a.IpChild, a.RltshpTypeCode, a.EndDate,\n");
			selectStmt.append(				"   a.StartDate, a.PrivacyLevelCode, a.EndReasonCode,\n");
			selectStmt.append(				"   a.DefReHireCode, a.InternalReferenceId, a.RltshpLevelCode\n");
			// The FROM text already contains a WHERE clause, the join condition that restricts
			// children to organisations. For that reason the flag starts false and every optional
			// criterion below begins with AND.
			selectStmt.append("FROM IpRltshp a, Organisation b WHERE a.IpChild = b.IpOrg \n");
			boolean where = false;
			if (bean.getIpParent() != null) {
				selectStmt.append(where ? "WHERE" : "AND");
				selectStmt.append(" IpParent = ");
				selectStmt.append(UtilString.toSQL(bean.getIpParent()));
				selectStmt.append("\n");
				where = false;
			}
			if (bean.getIpChild() != null) {
				selectStmt.append(where ? "WHERE" : "AND");
				selectStmt.append(" IpChild = ");
				selectStmt.append(UtilString.toSQL(bean.getIpChild()));
				selectStmt.append("\n");
				where = false;
			}
			if (bean.getRltshpTypeCode() != null) {
				selectStmt.append(where ? "WHERE" : "AND");
				selectStmt.append(" RltshpTypeCode = ");
				selectStmt.append(UtilString.toSQL(bean.getRltshpTypeCode()));
				selectStmt.append("\n");
				where = false;
			}
			// With the flag set, only rows current today are returned. With no bean fields and the
			// flag false, the query still runs and returns every relationship whose child is an
			// organisation.
			if (future) {
				selectStmt.append(where ? "WHERE" : "AND");
				selectStmt.append(" StartDate <= ");
				selectStmt.append(UtilString.toSQL(today));
				selectStmt.append("\nAND EndDate > ");
				selectStmt.append(UtilString.toSQL(today));
				selectStmt.append("\n");
				where = false;
			}
			if (where) {
				logger.warn("No where clause!");
				return new ArrayList<IpRltshpBean>();
			}
			logger.debug("IpRltshp SELECT SQL: \n" + selectStmt.toString() + "\n");
			dbAction.setStmtString(selectStmt.toString());
			rs = dbAction.doSelect();
			results = new ArrayList<IpRltshpBean>();
			IpRltshpBean result = null;
			while (rs.next()) {
				result = new IpRltshpBean(ResultSetUtil.getInteger(rs.getObject(1)), ResultSetUtil
						.getInteger(rs.getObject(2)), rs.getString(3), rs.getDate(4), rs.getDate(5),
						rs.getString(6), rs.getString(7), rs.getString(8), rs.getString(9), rs
								.getString(10));
				result.resetEBChangeStat();
				result.setOldRltshp(result.getRltshpTypeCode());
				results.add(result);
			}
			logger.debug("Method selectCurrentOrgIpRltshps() completed successfully");
		} catch (Exception e) {
			logger.error("Errors occured obtaining IpRltshpBeans: " + e.getMessage());
			logger.error("SQL Stmt: \n" + selectStmt.toString());
			throw e;
		} finally {
			dbAction.closeResultSet(rs);
			rs = null;
		}
		return results;
	}

	/**
	 * Reads the contact relationships between people and contacts that are both related to the first party.
	 */
	public ArrayList<IpRltshpBean> selectAllContactRltshps(DBAction dbAction, Integer firstIp,
			Integer ipParent, Integer ipChild, boolean future) throws Exception {
		StringBuffer selectStmt = new StringBuffer(1024);
		ArrayList<IpRltshpBean> results = null;
		ResultSet rs = null;
		logger.debug("Entering method selectAllContactRltshps()");
		try {
			selectStmt.append("SELECT a.IpParent, a.IpChild, a.RltshpTypeCode, a.EndDate,\n");
			selectStmt.append(				"   a.StartDate, a.PrivacyLevelCode, a.EndReasonCode,\n");
			selectStmt.append(				"   a.DefReHireCode, a.InternalReferenceId, a.RltshpLevelCode,\n");
			// The last two columns label each end of the relationship. An end gets 'PERSON' when a
			// Person row matched and 'CONTACT' otherwise. The filters further down guarantee that
			// each end is one or the other.
			selectStmt.append(				"   CASE WHEN b.IpPerson IS NULL THEN 'CONTACT' ELSE 'PERSON' END,\n");
			selectStmt.append(				"   CASE WHEN d.IpPerson IS NULL THEN 'CONTACT' ELSE 'PERSON' END\n");
			// The left joins to Person and Contact on both ends keep a row whichever table the
			// party lives in. Relationship copies f and g are then cross-joined and tied to the
			// row through the WHERE clause.
			selectStmt.append("FROM IpRltshp a\n");
			selectStmt.append(				"LEFT OUTER JOIN Person b\n");
			selectStmt.append(				"ON a.IpParent = b.IpPerson\n");
			selectStmt.append(				"LEFT OUTER JOIN Contact c\n");
			selectStmt.append(				"ON a.IpParent = c.IpContact\n");
			selectStmt.append(				"LEFT OUTER JOIN Person d\n");
			selectStmt.append(				"ON a.IpChild = d.IpPerson\n");
			selectStmt.append(				"LEFT OUTER JOIN Contact e\n");
			selectStmt.append(				"ON a.IpChild = e.IpContact\n, ");
			selectStmt.append(				"IpRltshp f, IpRltshp g\n");
			// f links firstIp to the relationship's parent, and g links firstIp to its child, so
			// both ends must be related to firstIp. Each matching pair of f and g rows produces a
			// separate output row, which means duplicates are possible.
			selectStmt.append("WHERE f.IpParent = ");
			selectStmt.append(UtilString.toSQL(firstIp));
			if (ipParent != null) {
				selectStmt.append("\nAND a.IpParent = ");
				selectStmt.append(UtilString.toSQL(ipParent));
			}
			if (ipChild != null) {
				selectStmt.append("\nAND a.IpChild = ");
				selectStmt.append(UtilString.toSQL(ipChild));
			}
			selectStmt.append("\nAND f.IpChild = a.IpParent\n");
			selectStmt.append("AND g.IpParent = ");
			selectStmt.append(UtilString.toSQL(firstIp));
			selectStmt.append("\nAND g.IpChild = a.IpChild\n");
			// Drops relationships where either end is neither a person nor a contact, for example
			// where it is an organisation.
			selectStmt.append("AND (b.IpPerson IS NOT NULL OR c.IpContact IS NOT NULL)\n");
			selectStmt.append("AND (d.IpPerson IS NOT NULL OR e.IpContact IS NOT NULL)\n");
			// Only CONTACT and 1DEGREE relationships between the two ends are returned. The f and
			// g links themselves may be of any type.
			selectStmt.append("AND a.RltshpTypeCode IN ('CONTACT', '1DEGREE')\n");
			// With the flag set, the relationship and its f link must both be current today. The g
			// link is not date-checked, even in that case.
			if (future) {
				java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
				selectStmt.append("AND a.StartDate <= ");
				selectStmt.append(UtilString.toSQL(today));
				selectStmt.append("\nAND a.EndDate > ");
				selectStmt.append(UtilString.toSQL(today));
				selectStmt.append("\nAND f.StartDate <= ");
				selectStmt.append(UtilString.toSQL(today));
				selectStmt.append("\nAND f.EndDate > ");
				selectStmt.append(UtilString.toSQL(today));
			}
			logger.debug("IpRltshp SELECT SQL: \n" + selectStmt.toString() + "\n");
			dbAction.setStmtString(selectStmt.toString());
			rs = dbAction.doSelect();
			results = new ArrayList<IpRltshpBean>();
			IpRltshpBean bean = null;
			while (rs.next()) {
				bean = new IpRltshpBean(ResultSetUtil.getInteger(rs.getObject(1)), ResultSetUtil
						.getInteger(rs.getObject(2)), rs.getString(3), rs.getDate(4), rs.getDate(5),
						rs.getString(6), rs.getString(7), rs.getString(8), rs.getString(9), rs
								.getString(10));
				// trim is safe here because each CASE column always yields one of two fixed
				// literals, never null.
				bean.setParentSubjectType(rs.getString(11).trim());
				bean.setChildSubjectType(rs.getString(12).trim());
				bean.setOldRltshp(bean.getRltshpTypeCode());
				bean.resetEBChangeStat();
				results.add(bean);
			}
			logger.debug("Method selectAllContactRltshps() completed successfully");
		} catch (Exception e) {
			logger.error("Errors occured obtaining IpRltshpBeans: " + e.getMessage());
			logger.error("SQL Stmt: \n" + selectStmt.toString());
			throw e;
		} finally {
			dbAction.closeResultSet(rs);
			rs = null;
		}
		return results;
	}

	/**
	 * Reads the relationships from the given organisation to people and contacts that are related to the first party.
	 */
	public ArrayList<IpRltshpBean> selectOrgContactRltshps(DBAction dbAction, Integer firstIp,
			Integer ipParent, boolean future) throws Exception {
		StringBuffer selectStmt = new StringBuffer(1024);
		ArrayList<IpRltshpBean> results = null;
		ResultSet rs = null;
		logger.debug("Entering method selectOrgContactRltshps()");
		try {
			selectStmt.append("SELECT a.IpParent, a.IpChild, a.RltshpTypeCode, a.EndDate,\n");
			selectStmt.append(				"   a.StartDate, a.PrivacyLevelCode, a.EndReasonCode,\n");
			selectStmt.append(				"   a.DefReHireCode, a.InternalReferenceId, a.RltshpLevelCode,\n");
			// Only the child's kind is computed, since the parent in this query is always the
			// organisation passed in.
			selectStmt.append(				"   CASE WHEN d.IpPerson IS NULL THEN 'CONTACT' ELSE 'PERSON' END\n");
			selectStmt.append("FROM IpRltshp a\n");
			selectStmt.append(				"LEFT OUTER JOIN Person d\n");
			selectStmt.append(				"   ON a.IpChild = d.IpPerson\n");
			selectStmt.append(				"LEFT OUTER JOIN Contact e\n");
			selectStmt.append(				"   ON a.IpChild = e.IpContact,\n");
			selectStmt.append(				"IpRltshp f, IpRltshp g\n");
			selectStmt.append("WHERE f.IpParent = ");
			selectStmt.append(UtilString.toSQL(firstIp));
			selectStmt.append("\nAND f.IpChild = a.IpParent\n");
			selectStmt.append("AND g.IpParent = ");
			selectStmt.append(UtilString.toSQL(firstIp));
			selectStmt.append("\nAND g.IpChild = a.IpChild\n");
			// Unlike selectAllContactRltshps, the CONTACT and 1DEGREE restriction applies to the g
			// link from firstIp to the child, not to the returned relationship. The returned
			// relationship itself may be of any type.
			selectStmt.append("AND g.RltshpTypeCode IN ('CONTACT', '1DEGREE')\n");
			// The parent is fixed to ipParent. Through f, that organisation must also be related
			// to firstIp.
			selectStmt.append("AND a.IpParent = ");
			selectStmt.append(UtilString.toSQL(ipParent));
			selectStmt.append("\nAND (d.IpPerson IS NOT NULL OR e.IpContact IS NOT NULL)\n");
			if (future) {
				java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
				selectStmt.append("AND a.StartDate <= ");
				selectStmt.append(UtilString.toSQL(today));
				selectStmt.append("\nAND a.EndDate > ");
				selectStmt.append(UtilString.toSQL(today));
				selectStmt.append("\nAND f.StartDate <= ");
				selectStmt.append(UtilString.toSQL(today));
				selectStmt.append("\nAND f.EndDate > ");
				selectStmt.append(UtilString.toSQL(today));
			}
			logger.debug("IpRltshp SELECT SQL: \n" + selectStmt.toString() + "\n");
			dbAction.setStmtString(selectStmt.toString());
			rs = dbAction.doSelect();
			results = new ArrayList<IpRltshpBean>();
			IpRltshpBean bean = null;
			while (rs.next()) {
				bean = new IpRltshpBean(ResultSetUtil.getInteger(rs.getObject(1)), ResultSetUtil
						.getInteger(rs.getObject(2)), rs.getString(3), rs.getDate(4), rs.getDate(5),
						rs.getString(6), rs.getString(7), rs.getString(8), rs.getString(9), rs
								.getString(10));
				// The parent subject type is set as a constant, because the parent is always the
				// supplied organisation.
				bean.setParentSubjectType("ORGANISATION");
				bean.setChildSubjectType(rs.getString(11).trim());
				bean.setOldRltshp(bean.getRltshpTypeCode());
				bean.resetEBChangeStat();
				results.add(bean);
			}
			logger.debug("Method selectOrgContactRltshps() completed successfully");
		} catch (Exception e) {
			logger.error("Errors occured obtaining IpRltshpBeans: " + e.getMessage());
			logger.error("SQL Stmt: \n" + selectStmt.toString());
			throw e;
		} finally {
			dbAction.closeResultSet(rs);
			rs = null;
		}
		return results;
	}

	/**
	 * Reads the current Orgs for a person - can restrict to the organisations under the given parent.
	 */
	public ArrayList<IpRltshpBean> selectCurrentOrgs(DBAction dbAction, Integer ipParent, Integer ipChild,
			String rltshpTypeCode) throws Exception {
		StringBuffer selectStmt = new StringBuffer(1024);
		ArrayList<IpRltshpBean> results = null;
		ResultSet rs = null;
		Date today = new java.sql.Date(System.currentTimeMillis());
		logger.debug("Entering method selectCurrentOrgs()");
		try {
			selectStmt.append("SELECT i.IpParent, i.IpChild, i.RltshpTypeCode, i.EndDate,\n");
			selectStmt.append(				"   i.StartDate, i.PrivacyLevelCode, i.EndReasonCode, i.DefReHireCode,\n");
			selectStmt.append(				"   i.InternalReferenceId, i.RltshpLevelCode\n");
			selectStmt.append("FROM IpRltshp i, Organisation o");
			// The third alias p is added to FROM only when a parent filter is requested. Adding it
			// unconditionally would cross-join every IpRltshp row and multiply the results.
			if (ipParent != null) {
				selectStmt.append(", IpRltshp p");
			}
			// Keeps only relationships whose parent is an organisation and whose child is ipChild,
			// current today. A NULL EndDate fails the comparison here.
			selectStmt.append("\nWHERE i.IpParent = o.IpOrg\n");
			selectStmt.append("AND i.IpChild = ");
			selectStmt.append(UtilString.toSQL(ipChild));
			selectStmt.append("\nAND i.EndDate > ");
			selectStmt.append(UtilString.toSQL(today));
			selectStmt.append("\nAND i.StartDate <= ");
			selectStmt.append(UtilString.toSQL(today));
			if (rltshpTypeCode != null) {
				selectStmt.append("\nAND i.RltshpTypeCode = ");
				selectStmt.append(UtilString.toSQL(rltshpTypeCode));
			}
			if (ipParent != null) {
				// When a parent filter is given, each organisation must itself be a current
				// CUSTOMER or ORGHIRCHY child of ipParent. This restricts the result to
				// organisations one level under that parent.
				selectStmt.append("\nAND (p.RltshpTypeCode = 'CUSTOMER' OR p.RltshpTypeCode = 'ORGHIRCHY' ) ");
				selectStmt.append("\nAND p.IpParent = ");
				selectStmt.append(UtilString.toSQL(ipParent));
				selectStmt.append("\nAND p.IpChild = i.IpParent\n");
				selectStmt.append("AND p.EndDate > ");
				selectStmt.append(UtilString.toSQL(today));
				selectStmt.append("\nAND p.StartDate <= ");
				selectStmt.append(UtilString.toSQL(today));
			}
			logger.debug("IpRltshp SELECT SQL: \n" + selectStmt.toString() + "\n");
			dbAction.setStmtString(selectStmt.toString());
			rs = dbAction.doSelect();
			results = new ArrayList<IpRltshpBean>();
			IpRltshpBean bean = null;
			while (rs.next()) {
				bean = new IpRltshpBean(ResultSetUtil.getInteger(rs.getObject(1)), ResultSetUtil
						.getInteger(rs.getObject(2)), rs.getString(3), rs.getDate(4), rs.getDate(5),
						rs.getString(6), rs.getString(7), rs.getString(8), rs.getString(9), rs
								.getString(10));
				bean.setOldRltshp(bean.getRltshpTypeCode());
				bean.resetEBChangeStat();
				results.add(bean);
			}
			logger.debug("Method selectCurrentOrgs() completed successfully");
		} catch (Exception e) {
			logger.error("Errors occured obtaining IpRltshpBeans: " + e.getMessage());
			logger.error("SQL Stmt: \n" + selectStmt.toString());
			throw e;
		} finally {
			dbAction.closeResultSet(rs);
			rs = null;
		}
		return results;
	}

	/**
	 * Reads the current staff member relationships of the second party in the organisations under the first party.
	 */
	public List<IpRltshpBean> selectUserLoginOrgs(DBAction dbAction, Integer firstIp, Integer secondIp)
			throws Exception {
		StringBuilder selectStmt = new StringBuilder(1024);
		List<IpRltshpBean> results = null;
		ResultSet rs = null;
		java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
		logger.debug("Entering method selectUserLoginOrgs()");
		try {
			selectStmt.append("SELECT c.IpParent, c.IpChild, c.RltshpTypeCode, c.EndDate,\n");
			selectStmt.append(				"   c.StartDate, c.PrivacyLevelCode, c.EndReasonCode, c.DefReHireCode,\n");
			selectStmt.append(				"   c.InternalReferenceId, c.RltshpLevelCode\n");
			// i walks from firstIp to the organisations under it, and c holds the staff
			// relationship from each of those organisations to secondIp. Only c's columns are
			// returned.
			selectStmt.append("FROM IpRltshp i, Organisation o, IpRltshp c\n");
			selectStmt.append("WHERE i.IpParent = ").append(UtilString.toSQL(firstIp)).append("\n");
			selectStmt.append(				"AND i.IpChild = o.IpOrg\n");
			selectStmt.append("AND i.StartDate <= ").append(UtilString.toSQL(today)).append("\n");
			selectStmt.append(				"AND i.EndDate > ").append(UtilString.toSQL(today)).append("\n");
			selectStmt.append(				"AND c.IpParent = o.IpOrg\n");
			selectStmt.append("AND c.IpChild = ").append(UtilString.toSQL(secondIp)).append("\n");
			selectStmt.append(				"AND c.StartDate <= ").append(UtilString.toSQL(today)).append("\n");
			selectStmt.append(				"AND c.EndDate > ").append(UtilString.toSQL(today)).append("\n");
			// Only STAFFMEMBER relationships count, and both i and c must be current today.
			selectStmt.append("AND c.RltshpTypeCode = 'STAFFMEMBER'\n");
			// Accepts firstIp's own organisation through a self-link of type ORGHIRCHY, or another
			// organisation through a CUSTOMER link. Example: with rows (10,10,ORGHIRCHY) and
			// (10,20,CUSTOMER), staff rows of secondIp under both 10 and 20 are returned.
			selectStmt.append("AND (\n");
			selectStmt.append(				"   (\n");
			selectStmt.append(				"      i.IpParent = i.IpChild\n");
			selectStmt.append(				"      AND i.RltshpTypeCode = 'ORGHIRCHY'\n");
			selectStmt.append(				"   ) OR (\n");
			selectStmt.append(				"      i.IpParent != i.IpChild\n");
			selectStmt.append(				"      AND i.RltshpTypeCode = 'CUSTOMER'\n");
			selectStmt.append(				"   )\n");
			selectStmt.append(				")\n");
			logger.debug("IpRltshp SELECT SQL: \n" + selectStmt.toString() + "\n");
			dbAction.setStmtString(selectStmt.toString());
			rs = dbAction.doSelect();
			results = new ArrayList<IpRltshpBean>();
			IpRltshpBean bean = null;
			while (rs.next()) {
				bean = new IpRltshpBean(ResultSetUtil.getInteger(rs.getObject(1)), ResultSetUtil
						.getInteger(rs.getObject(2)), rs.getString(3), rs.getDate(4), rs.getDate(5),
						rs.getString(6), rs.getString(7), rs.getString(8), rs.getString(9), rs
								.getString(10));
				bean.setOldRltshp(bean.getRltshpTypeCode());
				bean.resetEBChangeStat();
				results.add(bean);
			}
			logger.debug("Method selectUserLoginOrgs() completed successfully");
		} catch (Exception e) {
			logger.error("Errors occured obtaining IpRltshpBeans: " + e.getMessage());
			logger.error("SQL Stmt: \n" + selectStmt.toString());
			throw e;
		} finally {
			dbAction.closeResultSet(rs);
			rs = null;
		}
		return results;
	}

	/**
	 * Get all people managed by this person in this org.
	 */
	public ArrayList<PersonSearchBean> selectManagedPeople(DBAction dbAction, Integer orgId,
			Integer managerId) throws Exception {
		StringBuffer selectStmt = new StringBuffer(1024);
		ArrayList<PersonSearchBean> results = null;
		ResultSet rs = null;
		java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
		logger.debug("Entering method selectManagedPeople()");
		try {
			selectStmt.append("SELECT sh.IpEmployee,\n");
			selectStmt.append(				"   sh.IpOrg,\n");
			// Builds the phone column from the preferred phone row. When no such row exists, both
			// parts COALESCE to empty text and the column holds a single space.
			selectStmt.append(				"   COALESCE(ic.AreaDialCode, '') || ' ' || COALESCE(ic.PhoneNbr, ''),\n");
			// Name parts come from Person when the employee is a person, and from Contact
			// otherwise. The last CASE records which table supplied them.
			selectStmt.append(				"   CASE WHEN p.IpPerson IS NULL THEN c.FirstName ELSE p.FirstName END,\n");
			selectStmt.append(				"   CASE WHEN p.IpPerson IS NULL THEN c.MiddleInitial ELSE p.MiddleInitial END,\n");
			selectStmt.append(				"   CASE WHEN p.IpPerson IS NULL THEN c.LastName ELSE p.LastName END,\n");
			selectStmt.append(				"   CASE WHEN p.IpPerson IS NULL THEN 'CONTACT' ELSE 'PERSON' END\n");
			// The inner join keeps only current StaffHierarchy rows for this organisation and
			// manager where the employee also has a current relationship under that organisation.
			// An employee with several such relationships appears once for each.
			selectStmt.append("FROM StaffHierarchy sh INNER JOIN IpRltshp ir\n");
			selectStmt.append(				"   ON sh.IpOrg = ").append(UtilString.toSQL(orgId)).append("\n");
			selectStmt.append(				"   AND sh.IpManager = ").append(UtilString.toSQL(managerId)).append(
					"\n");
			selectStmt.append(				"   AND sh.StartDate <= ").append(UtilString.toSQL(today)).append("\n");
			selectStmt.append(				"   AND sh.EndDate > ").append(UtilString.toSQL(today)).append("\n");
			selectStmt.append(				"   AND ir.IpParent = sh.IpOrg\n");
			selectStmt.append(				"   AND ir.IpChild = sh.IpEmployee\n");
			selectStmt.append(				"   AND ir.StartDate <= ").append(UtilString.toSQL(today)).append("\n");
			selectStmt.append(				"   AND ir.EndDate > ").append(UtilString.toSQL(today)).append("\n");
			selectStmt.append("LEFT OUTER JOIN Person p\n");
			selectStmt.append(				"   ON sh.IpEmployee = p.IpPerson\n");
			selectStmt.append("LEFT OUTER JOIN Contact c\n");
			selectStmt.append(				"   ON sh.IpEmployee = c.IpContact\n");
			// Phone details are joined on the employee id, limited to rows of type PHONE with
			// PreferredContact 1. More than one preferred phone row would repeat the employee.
			selectStmt.append("LEFT OUTER JOIN IpContact ic\n");
			selectStmt.append(				"   ON sh.IpEmployee = ic.IpId\n");
			selectStmt.append(				"   AND ic.ContactTypeCode = 'PHONE'\n");
			selectStmt.append(				"   AND ic.PreferredContact = 1\n");
			// Removes employees found in neither Person nor Contact.
			selectStmt.append("WHERE (p.IpPerson IS NOT NULL OR c.IpContact IS NOT NULL)\n");
			logger.debug("IpRltshp SELECT SQL: \n" + selectStmt.toString() + "\n");
			dbAction.setStmtString(selectStmt.toString());
			rs = dbAction.doSelect();
			results = new ArrayList<PersonSearchBean>();
			PersonSearchBean bean = null;
			while (rs.next()) {
				bean = new PersonSearchBean(ResultSetUtil.getInteger(rs.getObject(1)), null,
						ResultSetUtil.getInteger(rs.getObject(2)), rs.getString(3), null, rs
								.getString(4), rs.getString(5), rs.getString(6));
				// The full name is derived from the name parts that the constructor just stored,
				// so it follows the same person-or-contact choice as the columns.
				bean.setFullName(UtilString.formatFullName(bean.getFirstName(), bean
						.getMiddleInitial(), bean.getLastName()));
				bean.setSubjectType(rs.getString(7));
				results.add(bean);
			}
			logger.debug("Method selectManagedPeople() completed successfully");
			logger.debug(results.size() + " rows returned");
		} catch (Exception e) {
			logger.error("Errors occured obtaining IpRltshpBeans: " + e.getMessage());
			logger.error("SQL Stmt: \n" + selectStmt.toString());
			throw e;
		} finally {
			dbAction.closeResultSet(rs);
			rs = null;
		}
		return results;
	}

	/**
	 * Search by reference ID.
	 */
	public ArrayList<PersonSearchBean> searchPeopleByReferenceId(DBAction dbAction,
			String likeLast, Integer ipOrg, Integer userId, String roleCode, int maxRows,
			boolean orgPersonOnly) throws Exception {
		StringBuffer selectStmt = new StringBuffer(1024);
		ArrayList<PersonSearchBean> results = null;
		ResultSet rs = null;
		Date today = new java.sql.Date(System.currentTimeMillis());
		logger.debug("Entering method searchPeopleByReferenceId()");
		try {
			selectStmt.append("SELECT DISTINCT p.IpPerson, p.FirstName, p.LastName, p.FullName\n");
			selectStmt.append("FROM IpRltshp r, Person p\n");
			selectStmt.append("WHERE r.IpChild = p.IpPerson\n");
			// Despite the parameter name, the reference id is compared with equality, not LIKE,
			// and only current relationships with a person child are searched.
			selectStmt.append("AND r.InternalReferenceId = ");
			selectStmt.append(UtilString.toSQL(likeLast));
			selectStmt.append("\nAND r.StartDate <= ").append(UtilString.toSQL(today));
			selectStmt.append("\nAND r.EndDate > ").append(UtilString.toSQL(today));
			// When orgPersonOnly is true, no visibility filter is added and any person carrying
			// the reference id can be returned. Otherwise the person must pass one of the three
			// checks below.
			if (!orgPersonOnly) {
				selectStmt.append("\nAND (p.IpPerson in (\n");
				// First check: the person belongs to an access group that the organisation's role
				// grants the SEARCH/GROUP action to.
				selectStmt.append(				"   SELECT f.IpPerson\n");
				selectStmt.append(				"   FROM AccessGroupFlat f, OrgRoleAction o\n");
				selectStmt.append(				"   WHERE o.IpOrg = ").append(UtilString.toSQL(ipOrg)).append("\n");
				selectStmt.append(				"   AND o.RoleCode = ").append(UtilString.toSQL(roleCode)).append("\n");
				selectStmt.append(				"   AND o.ActionTypeCode = 'SEARCH'\n");
				selectStmt.append(				"   AND o.ActionCode = 'GROUP'\n");
				selectStmt.append(				"   AND o.AccessId = f.AccessGroupId\n");
				selectStmt.append(				"   UNION\n");
				// Second check: the person is currently a staff member of some organisation where
				// userId is also currently a staff member. This inner alias p is scoped to the
				// subquery and does not affect the outer p.
				selectStmt.append("   SELECT p.IpPerson\n");
				selectStmt.append(				"   FROM Person p, IpRltshp ir1, IpRltshp ir2\n");
				selectStmt.append("   WHERE ir1.IpChild = ").append(UtilString.toSQL(userId)).append("\n");
				selectStmt.append(				"   AND ir1.RltshpTypeCode = 'STAFFMEMBER'\n");
				selectStmt.append(				"   AND ir1.StartDate <= ").append(UtilString.toSQL(today)).append("\n");
				selectStmt.append(				"   AND ir2.IpParent = ir1.IpParent\n");
				selectStmt.append(				"   AND ir2.RltshpTypeCode = 'STAFFMEMBER'\n");
				selectStmt.append(				"   AND ir2.StartDate <= ").append(UtilString.toSQL(today)).append("\n");
				selectStmt.append(				"   AND p.IpPerson = ir2.IpChild\n");
				selectStmt.append(				"   AND ir1.EndDate > ").append(UtilString.toSQL(today)).append("\n");
				selectStmt.append(				"   AND ir2.EndDate > ").append(UtilString.toSQL(today));
				selectStmt.append(				"\n)\n");
				// Third check: the user can always find themselves.
				selectStmt.append(				"   OR p.IpPerson = ").append(UtilString.toSQL(userId)).append("\n");
				selectStmt.append(				")\n");
			}
			logger.debug("IpRltshp SELECT SQL: \n" + selectStmt.toString() + "\n");
			dbAction.setStmtString(selectStmt.toString());
			// maxRows is passed to doSelect, so any limit on the number of rows is applied there
			// and not in the SQL text.
			rs = dbAction.doSelect(maxRows);
			results = new ArrayList<PersonSearchBean>();
			PersonSearchBean bean = null;
			while (rs.next()) {
				bean = new PersonSearchBean();
				bean.setIpPerson(ResultSetUtil.getInteger(rs.getObject(1)));
				bean.setFirstName(rs.getString(2));
				bean.setLastName(rs.getString(3));
				bean.setFullName(rs.getString(4));
				// DISTINCT in the query guarantees one bean per person, and every bean is marked
				// as a person.
				bean.setSubjectType("PERSON");
				results.add(bean);
			}
			logger.debug("Method searchPeopleByReferenceId() completed successfully");
			logger.debug(results.size() + " rows returned");
		} catch (Exception e) {
			logger.error("Errors occured obtaining IpRltshpBean: " + e.getMessage());
			logger.error("SQL Stmt: \n" + selectStmt.toString());
			throw e;
		} finally {
			dbAction.closeResultSet(rs);
			rs = null;
		}
		return results;
	}

	/**
	 * Search by reference ID.
	 */
	public ArrayList<PersonSearchBean> searchContactsByReferenceId(DBAction dbAction, String likeLast,
			Integer ipOrg, Integer userId, int maxRows) throws Exception {
		StringBuffer selectStmt = new StringBuffer(1024);
		ArrayList<PersonSearchBean> results = null;
		ResultSet rs = null;
		Date today = new java.sql.Date(System.currentTimeMillis());
		logger.debug("Entering method searchContactsByReferenceId()");
		try {
			selectStmt.append("SELECT DISTINCT c.IpContact, c.FirstName, c.LastName, c.FullName\n");
			selectStmt.append("FROM IpRltshp r, Contact c\n");
			selectStmt.append("WHERE r.IpChild = c.IpContact\n");
			selectStmt.append("AND r.InternalReferenceId = ");
			selectStmt.append(UtilString.toSQL(likeLast));
			selectStmt.append("\nAND r.StartDate <= ").append(UtilString.toSQL(today));
			selectStmt.append("\nAND r.EndDate > ").append(UtilString.toSQL(today));
			// Limits results to contacts owned by ipOrg that have a current relationship either
			// marked GLOBAL or held by userId as parent.
			selectStmt.append("AND c.IpContact in (\n");
			selectStmt.append("   SELECT x.IpContact\n");
			selectStmt.append(				"   FROM Contact x, IpRltshp y\n");
			selectStmt.append(				"   WHERE x.IpOwnerOrg = ").append(UtilString.toSQL(ipOrg)).append("\n");
			selectStmt.append(				"   AND y.IpChild = x.IpContact\n");
			selectStmt.append(				"   AND y.StartDate <= ").append(UtilString.toSQL(today)).append("\n");
			selectStmt.append(				"   AND y.EndDate > ").append(UtilString.toSQL(today)).append("\n");
			// The privacy rule: a GLOBAL relationship makes the contact visible to everyone in the
			// owning organisation, while any other privacy level limits it to the user who is the
			// relationship's parent.
			selectStmt.append(				"   AND (y.PrivacyLevelCode = 'GLOBAL' OR y.IpParent = ").append(UtilString
					.toSQL(userId)).append(")\n");
			selectStmt.append(				")\n");
			logger.debug("IpRltshp SELECT SQL: \n" + selectStmt.toString() + "\n");
			dbAction.setStmtString(selectStmt.toString());
			rs = dbAction.doSelect(maxRows);
			results = new ArrayList<PersonSearchBean>();
			PersonSearchBean bean = null;
			while (rs.next()) {
				bean = new PersonSearchBean();
				// The contact id is stored in the bean's person id field, and the subject type set
				// below tells callers which kind of id it is.
				bean.setIpPerson(ResultSetUtil.getInteger(rs.getObject(1)));
				bean.setFirstName(rs.getString(2));
				bean.setLastName(rs.getString(3));
				bean.setFullName(rs.getString(4));
				bean.setSubjectType("CONTACT");
				results.add(bean);
			}
			logger.debug("Method searchContactsByReferenceId() completed successfully");
			logger.debug(results.size() + " rows returned");
		} catch (Exception e) {
			logger.error("Errors occured obtaining IpRltshpBean: " + e.getMessage());
			logger.error("SQL Stmt: \n" + selectStmt.toString());
			throw e;
		} finally {
			dbAction.closeResultSet(rs);
			rs = null;
		}
		return results;
	}
}
