/*
 * Reads, inserts and end-dates rows of the StaffMemberRole table, where each row links an
 * IpEmployee to a RoleCode within an IpAccessOrg under an IpEmployer, bounded by StartDate and
 * EndDate. Each method that touches the database builds one SQL string in a StringBuffer (one
 * reader binds a PreparedStatement instead), hands it to the caller's DBAction, and maps rows into
 * StaffMemberRoleBean, StaffHierarchyBean, list or map results. Whether a row is current is judged
 * against a java.sql.Date taken from the clock at call time or passed in, sometimes combined with
 * IpRltshp, Person and OrgRole rows, and OrgCache fills role descriptions and functions. No method
 * commits or rolls back, so transaction scope belongs to whoever owns the DBAction, and each
 * reader closes its ResultSet in a finally block.
 */
package com.brinorix.manager;

import com.brinorix.data.PersonBean;
import com.brinorix.data.PersonSearchBean;
import com.brinorix.data.StaffHierarchyBean;
import com.brinorix.data.StaffMemberRoleBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.OrgCache;
import com.brinorix.util.ResultSetUtil;
import com.brinorix.util.UtilString;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * Has no instance fields, only static ones, so one instance can serve any number of callers; every
 * piece of per-call state lives in locals and in the DBAction handed to each method.
 */
public class StaffMemberRoleManager
{
	private static final String versionId = "$Id: StaffMemberRoleManager.java,v 1.45 2014/09/09 07:07:27 developer Exp $";
	
	/**
	 * One log4j Category shared by all instances; methods that guard with isDebugEnabled skip
	 * building the long SQL debug string when debug logging is off.
	 */
	static Category logger = Category.getInstance(StaffMemberRoleManager.class.getName());

	/**
	 * This method returns a current StaffMemberRoleBean with a given
	 * IpEmployee.
	 *
	 * @param action     The DBAction to use.
	 * @param valueBean The partially populated bean used to get these rows.
	 * @return StaffMemberRoleBean with the given IpEmployee.
	 */
	public StaffMemberRoleBean selectStaffMemberRole(DBAction action, StaffMemberRoleBean valueBean)
			throws Exception
	{
		// Declared before the try block so the catch block can still log whatever SQL had been
		// built when the failure happened.
		StringBuffer stmt = new StringBuffer(1024);
		ResultSet results = null;
		// Taken once per call so every date comparison in the statement uses the same instant; it
		// is a java.sql.Date built from the current millisecond count.
		java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());

		logger.debug("Entering method selectStaffMemberRole()");
		try
			{
				stmt.append("SELECT IpAccessOrg, IpEmployer, RoleCode, IpEmployee");
				stmt.append(", StartDate, EndDate");
				stmt.append("  FROM StaffMemberRole");
				stmt.append(" WHERE IpEmployee = ");
				// The employee filter is always applied, so the bean must carry the employee being
				// looked up; the employer and access org filters below are added only when those
				// fields are non-null.
				stmt.append(UtilString.toSQL(valueBean.getIpEmployee()));
				if (valueBean.getIpEmployer() != null)
					{
						stmt.append("   AND IpEmployer = ");
						stmt.append(UtilString.toSQL(valueBean.getIpEmployer()));

					}
				if (valueBean.getIpAccessOrg() != null)
					{
						stmt.append("   AND IpAccessOrg = ");
						stmt.append(UtilString.toSQL(valueBean.getIpAccessOrg()));

					}
				// RoleCode is compared unconditionally, unlike the optional filters above, so the
				// caller's bean must hold the role being looked up.
				stmt.append("   AND RoleCode = ");
				stmt.append(UtilString.toSQL(valueBean.getRoleCode()));
				// Uses >= so a role whose EndDate is today still counts as current here, and no
				// StartDate test is made, so a row starting in the future also matches.
				stmt.append("   AND (EndDate IS NULL OR EndDate >= ");
				stmt.append(UtilString.toSQL(currentDate));
				stmt.append(") ");
				if (logger.isDebugEnabled())
					logger.debug("StaffMemberRole SELECT SQL: \n" + stmt.toString() + "\n");
				action.setStmtString(stmt.toString());
				results = action.doSelect();

				StaffMemberRoleBean returnRow = null;
				// Only the first returned row becomes the result and any further matches are
				// ignored; with no ORDER BY, which row comes first is left to the database.
				// Returns null when nothing matches.
				if (results.next())
					{
						// Columns map to access org, employer, role code, employee, start and end
						// date; the last three constructor arguments are left null here, while the
						// OrgRole-joined readers further down fill them.
						returnRow = new StaffMemberRoleBean(
								ResultSetUtil.getInteger(results.getObject(1)),
								ResultSetUtil.getInteger(results.getObject(2)),
								results.getString(3),
								ResultSetUtil.getInteger(results.getObject(4)),
								results.getDate(5),
								results.getDate(6),
								null,
								null,
								null);
						// Every reader in this class calls this once the bean holds the row's
						// values and before the bean is returned.
						returnRow.resetEBChangeStat();
					}
				logger.debug("Method selectStaffMemberRole() completed successfully");
				return returnRow;
			}
		catch (Exception e)
			{
				logger.error("Errors occured obtaining StaffMemberRoleBean: " + e.getMessage());
				logger.error("SQL Stmt: \n" + stmt.toString());
				throw e;
			}
		finally
			{
				// Runs on success and on failure; results is still null if doSelect never
				// returned, and that null is what gets passed.
				action.closeResultSet(results);
			}
	} //End selectStaffMemberRole()


	/**
	 * This method returns an ArrayList of current StaffMemberRoleBeans with
	 * the given IpEmployer, IpEmployee and IpAccessOrg values.
	 *
	 * @param action     The DBAction to use.
	 * @param ipEmployer
	 * @param ipEmployee
	 * @param ipAccessOrg
	 * @return ArrayList of StaffMemberRoleBeans with the given values.
	 */
	public ArrayList<StaffMemberRoleBean> selectStaffMemberRoles(DBAction action, Integer ipEmployer, Integer ipEmployee, Integer ipAccessOrg)
			throws Exception
	{
		// Watch the argument order: this overload takes employer, employee, access org, whereas
		// the overloads taking a Date take access org first, so swapping the two Integer positions
		// gives a valid call that queries the wrong rows.
		StringBuffer stmt = new StringBuffer(1024);
		ResultSet results = null;
		java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());

		logger.debug("Entering method selectStaffMemberRoles()");

		try
			{
				stmt.append("SELECT IpAccessOrg, IpEmployer, RoleCode, IpEmployee, StartDate, EndDate\n");
				stmt.append("  FROM StaffMemberRole\n");
				// All three identifiers are required filters here; nothing is optional, unlike the
				// bean-based lookup above.
				stmt.append(" WHERE IpEmployee = ");
				stmt.append(UtilString.toSQL(ipEmployee));
				stmt.append("\n");
				stmt.append("   AND IpEmployer = ");
				stmt.append(UtilString.toSQL(ipEmployer));
				stmt.append("\n");
				stmt.append("   AND IpAccessOrg = ");
				stmt.append(UtilString.toSQL(ipAccessOrg));
				stmt.append("\n");
				// Strict > means a role ending today is already treated as finished, and no
				// StartDate test is made, so future-dated rows are returned too.
				stmt.append("   AND (EndDate IS NULL OR EndDate > ");
				stmt.append(UtilString.toSQL(currentDate));
				stmt.append(")\n");
				if (logger.isDebugEnabled())
					logger.debug("StaffMemberRole SELECT SQL: \n" + stmt.toString() + "\n");
				action.setStmtString(stmt.toString());
				results = action.doSelect();

				StaffMemberRoleBean returnRow = null;
				ArrayList<StaffMemberRoleBean> returnRows = new ArrayList<StaffMemberRoleBean>();
				// Collects every matching row in the order the result set delivers them; an empty
				// list, never null, is returned when nothing matches.
				while (results.next())
					{
						returnRow = new StaffMemberRoleBean(
								ResultSetUtil.getInteger(results.getObject(1)),
								ResultSetUtil.getInteger(results.getObject(2)),
								results.getString(3),
								ResultSetUtil.getInteger(results.getObject(4)),
								results.getDate(5),
								results.getDate(6),
								null,
								null,
								null);
						returnRow.resetEBChangeStat();
						returnRows.add(returnRow);
					}
				logger.debug("Method selectStaffMemberRoles() completed successfully");
				return returnRows;
			}
		catch (Exception e)
			{
				logger.error("Errors occured obtaining StaffMemberRoleBeans: " + e.getMessage());
				logger.error("SQL Stmt: \n" + stmt.toString());
				throw e;
			}
		finally
			{
				action.closeResultSet(results);
			}
	} //End selectStaffMemberRoles()


	/**
	 * This method returns an ArrayList of the distinct access orgs
	 * found in StaffMemberRole.
	 *
	 * @param action     The DBAction to use.
	 * @return ArrayList of IpAccessOrg values.
	 */
	public ArrayList<Integer> selectLoginOrgs(DBAction action)
			throws Exception
	{
		StringBuffer stmt = new StringBuffer(1024);
		ResultSet results = null;
		java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());

		logger.debug("Entering method selectLoginOrgs()");

		try
			{
				// DISTINCT over the whole table with no date or role filter, so an access org
				// appears once here even if all its rows have ended.
				stmt.append("SELECT DISTINCT IpAccessOrg \n");
				stmt.append("  FROM StaffMemberRole\n");
				stmt.append("\n");
				if (logger.isDebugEnabled())
					logger.debug("StaffMemberRole SELECT SQL: \n" + stmt.toString() + "\n");
				action.setStmtString(stmt.toString());
				results = action.doSelect();

				Integer ipAccessOrg = null;
				ArrayList<Integer> ipAccessOrgs = new ArrayList<Integer>();
				while (results.next())
					{
						// Each distinct IpAccessOrg value is added in result-set order.
						ipAccessOrg = ResultSetUtil.getInteger(results.getObject(1));
						ipAccessOrgs.add(ipAccessOrg);
					}
				logger.debug("Method selectLoginOrgs() completed successfully");
				return ipAccessOrgs;
			}
		catch (Exception e)
			{
				logger.error("Errors occured obtaining StaffMemberRoleBeans: " + e.getMessage());
				logger.error("SQL Stmt: \n" + stmt.toString());
				throw e;
			}
		finally
			{
				action.closeResultSet(results);
			}
	} //End selectLoginOrgs()


	/**
	 * This method returns an ArrayList of StaffMemberRoleBeans with a given
	 * StaffMemberRoleBean   IpAccessOrg, IpEmployer, Role Code values.
	 *
	 * @param action     The DBAction to use.
	 * @param valueBean
	 * @return ArrayList of StaffMemberRoleBeans with the given values.
	 */
	public ArrayList<StaffMemberRoleBean> selectStaffMemberRoles(DBAction action, StaffMemberRoleBean valueBean)
			throws Exception
	{
		StringBuffer stmt = new StringBuffer(1024);
		ResultSet results = null;
		java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());

		logger.debug("Entering method selectStaffMemberRoles()");

		try
			{
				stmt.append("SELECT IpAccessOrg, IpEmployer, RoleCode, IpEmployee, StartDate, EndDate\n");
				stmt.append("FROM StaffMemberRole\n");
				// RoleCode IS NOT NULL both excludes rows without a role and gives a fixed first
				// condition, so each optional filter below can start with AND without tracking
				// whether it is first.
				stmt.append("WHERE RoleCode IS NOT NULL");
				// Each null field in the bean drops its filter; for example a bean holding only
				// access org 12 returns every current role of every employee in org 12 across all
				// employers.
				if (valueBean.getIpEmployer() != null)
					{
						stmt.append("\nAND IpEmployer = ");
						stmt.append(UtilString.toSQL(valueBean.getIpEmployer()));
					}
				if (valueBean.getIpAccessOrg() != null)
					{
						stmt.append("\nAND IpAccessOrg = ");
						stmt.append(UtilString.toSQL(valueBean.getIpAccessOrg()));

					}
				if (valueBean.getRoleCode() != null)
					{
						stmt.append("\nAND RoleCode = ");
						stmt.append(UtilString.toSQL(valueBean.getRoleCode()));

					}
				// Current means started on or before today and either open-ended or ending after
				// today; a row ending today is excluded.
				stmt.append("\nAND StartDate <= ");
				stmt.append(UtilString.toSQL(currentDate));
				stmt.append("\nAND (EndDate IS NULL OR EndDate > ");
				stmt.append(UtilString.toSQL(currentDate));
				stmt.append(")\n");

				logger.debug("StaffMemberRole SELECT SQL: \n" + stmt.toString() + "\n");
				action.setStmtString(stmt.toString());
				results = action.doSelect();

				StaffMemberRoleBean returnRow = null;
				ArrayList<StaffMemberRoleBean> returnRows = new ArrayList<StaffMemberRoleBean>();
				while (results.next())
					{
						returnRow = new StaffMemberRoleBean(
								ResultSetUtil.getInteger(results.getObject(1)),
								ResultSetUtil.getInteger(results.getObject(2)),
								results.getString(3),
								ResultSetUtil.getInteger(results.getObject(4)),
								results.getDate(5),
								results.getDate(6),
								null,
								null,
								null);
						returnRow.resetEBChangeStat();
						returnRows.add(returnRow);
					}
				logger.debug("Method selectStaffMemberRoles() completed successfully");
				logger.debug(returnRows.size() + " rows returned");
				return returnRows;
			}
		catch (Exception e)
			{
				logger.error("Errors occured obtaining StaffMemberRoleBeans: " + e.getMessage());
				logger.error("SQL Stmt: \n" + stmt.toString());
				throw e;
			}
		finally
			{
				action.closeResultSet(results);
			}
	} //End selectStaffMemberRoles()


	/**
	 * This method returns an ArrayList of current StaffMemberRoleBeans with
	 * a given access org and Role Code, using the access org as ipParent.
	 *
	 * @param action     The DBAction to use.
	 * @param ipAccessOrg
	 * @param roleCode
	 * @return ArrayList of StaffMemberRoleBeans with the given values.
	 */
	public ArrayList<StaffMemberRoleBean> selectCurrentStaffMemberRoles(
			DBAction action, Integer ipAccessOrg, String roleCode)
			throws Exception
	{
		// Uses the access org as the IpParent as well, so only employees with a current IpRltshp
		// row under the access org itself are returned.
		return selectCurrentStaffMemberRoles(action, ipAccessOrg, roleCode, ipAccessOrg);
	} // end selectCurrentStaffMemberRoles()

	/**
	 * This method returns an ArrayList of StaffMemberRoleBeans with a given
	 * associated ipParent and  Role Code values.
	 *
	 * @param action     The DBAction to use.
	 * @return ArrayList of StaffMemberRoleBeans with the given values.
	 */
	public ArrayList<StaffMemberRoleBean> selectCurrentStaffMemberRoles(
			DBAction action, Integer ipAccessOrg, String roleCode, Integer ipParent)
			throws Exception
	{
		StringBuffer stmt = new StringBuffer(1024);
		ResultSet results = null;
		java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());

		logger.debug("Entering method selectCurrentStaffMemberRoles()");

		try
			{
				// DISTINCT is needed because the joins to IpRltshp can multiply rows: an employee
				// with two current STAFFMEMBER relationships matches ir2 twice, yet appears once
				// in the result.
				stmt.append("SELECT DISTINCT smr.IpAccessOrg, smr.IpEmployer, smr.RoleCode, smr.IpEmployee,\n");
				stmt.append("   smr.StartDate, smr.EndDate\n");
				stmt.append("FROM StaffMemberRole smr, IpRltshp ir, IpRltshp ir2\n");
				// Rows with a null or zero IpEmployee are excluded before the joins are
				// considered.
				stmt.append("WHERE smr.IpEmployee IS NOT NULL\n");
				stmt.append("AND smr.IpEmployee != 0\n");
				stmt.append("AND smr.IpAccessOrg = ");
				stmt.append(UtilString.toSQL(ipAccessOrg));
				// The ir join requires a current IpRltshp row whose parent is ipParent and whose
				// child is the employee holding the role.
				stmt.append("\nAND ir.IpParent = ");
				stmt.append(UtilString.toSQL(ipParent));
				stmt.append("\nAND smr.IpEmployee = ir.IpChild\n");
				stmt.append("AND smr.RoleCode = ");
				stmt.append(UtilString.toSQL(roleCode));
				stmt.append("\nAND smr.StartDate <= ");
				stmt.append(UtilString.toSQL(currentDate));
				stmt.append("\nAND (smr.EndDate IS NULL OR smr.EndDate > ");
				stmt.append(UtilString.toSQL(currentDate));
				stmt.append(")\n");
				stmt.append("AND ir.StartDate <= ");
				stmt.append(UtilString.toSQL(currentDate));
				stmt.append("\nAND (ir.EndDate IS NULL OR ir.EndDate > ");
				stmt.append(UtilString.toSQL(currentDate));
				stmt.append(")\n");
				// ir2 requires the employee to be the child of some current STAFFMEMBER
				// relationship, with any parent; it is not tied to ipParent or the access org.
				stmt.append("AND ir2.IpChild = smr.IpEmployee\n");
				stmt.append("AND ir2.RltshpTypeCode = 'STAFFMEMBER'\n");
				stmt.append("AND ir2.StartDate <= ");
				stmt.append(UtilString.toSQL(currentDate));
				stmt.append("\nAND (ir2.EndDate IS NULL OR ir2.EndDate > ");
				stmt.append(UtilString.toSQL(currentDate));
				stmt.append(")\n");

				// Logged at debug level without the isDebugEnabled guard, so the string is
				// concatenated on every call.
				logger.debug("StaffMemberRole SELECT SQL: \n" + stmt.toString() + "\n");
				action.setStmtString(stmt.toString());
				results = action.doSelect();

				StaffMemberRoleBean returnRow = null;
				ArrayList<StaffMemberRoleBean> returnRows = new ArrayList<StaffMemberRoleBean>();
				while (results.next())
					{
						returnRow = new StaffMemberRoleBean(
								ResultSetUtil.getInteger(results.getObject(1)),
								ResultSetUtil.getInteger(results.getObject(2)),
								results.getString(3),
								ResultSetUtil.getInteger(results.getObject(4)),
								results.getDate(5),
								results.getDate(6),
								null,
								null,
								null);
						returnRow.resetEBChangeStat();
						returnRows.add(returnRow);
					}
				logger.debug("Method selectStaffMemberRoles() completed successfully");
				logger.debug(returnRows.size() + " rows returned");
				return returnRows;
			}
		catch (Exception e)
			{
				logger.error("Errors occured obtaining StaffMemberRoleBeans: " + e.getMessage());
				logger.error("SQL Stmt: \n" + stmt.toString());
				throw e;
			}
		finally
			{
				action.closeResultSet(results);
			}
	} // end selectCurrentStaffMemberRoles()

	/**
	 * This method returns an ArrayList of StaffMemberRoleBeans of active users
	 * with a given access org and Role Code, using the access org as ipParent.
	 *
	 * @param action     The DBAction to use.
	 * @return ArrayList of StaffMemberRoleBeans with the given values.
	 */
	public ArrayList<StaffMemberRoleBean> selectActiveCurrentStaffMemberRoles(
			DBAction action, Integer ipAccessOrg, String roleCode)
			throws Exception
	{
		// Passes the access org again as ipParent, mirroring the three-argument
		// selectCurrentStaffMemberRoles.
		return selectActiveCurrentStaffMemberRoles(action, ipAccessOrg, roleCode, ipAccessOrg);
	} // end selectActiveCurrentStaffMemberRoles()

	/**
	 * This method returns an ArrayList of StaffMemberRoleBeans of active users
	 * with a given associated ipParent and  Role Code values.
	 *
	 * @param action     The DBAction to use.
	 * @return ArrayList of StaffMemberRoleBeans with the given values.
	 */
	public ArrayList<StaffMemberRoleBean> selectActiveCurrentStaffMemberRoles(
			DBAction action, Integer ipAccessOrg, String roleCode, Integer ipParent)
			throws Exception
	{
		StringBuffer stmt = new StringBuffer(1024);
		ResultSet results = null;
		java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());

		logger.debug("Entering method selectCurrentStaffMemberRoles()");

		try
			{
				stmt.append("SELECT DISTINCT smr.IpAccessOrg, smr.IpEmployer, smr.RoleCode, smr.IpEmployee,\n");
				stmt.append("   smr.StartDate, smr.EndDate\n");
				// Same joins as selectCurrentStaffMemberRoles plus Person, so only roles whose
				// employee has a Person row with the status filter below are returned.
				stmt.append("FROM StaffMemberRole smr, IpRltshp ir, IpRltshp ir2, Person p\n");
				stmt.append("WHERE smr.IpEmployee IS NOT NULL\n");
				stmt.append("AND smr.IpEmployee != 0\n");
				stmt.append("AND smr.IpAccessOrg = ");
				stmt.append(UtilString.toSQL(ipAccessOrg));
				stmt.append("\nAND ir.IpParent = ");
				stmt.append(UtilString.toSQL(ipParent));
				stmt.append("\nAND smr.IpEmployee = ir.IpChild\n");
				stmt.append("AND smr.RoleCode = ");
				stmt.append(UtilString.toSQL(roleCode));
				stmt.append("\nAND smr.StartDate <= ");
				stmt.append(UtilString.toSQL(currentDate));
				stmt.append("\nAND (smr.EndDate IS NULL OR smr.EndDate > ");
				stmt.append(UtilString.toSQL(currentDate));
				stmt.append(")\n");
				stmt.append("AND ir.StartDate <= ");
				stmt.append(UtilString.toSQL(currentDate));
				stmt.append("\nAND (ir.EndDate IS NULL OR ir.EndDate > ");
				stmt.append(UtilString.toSQL(currentDate));
				stmt.append(")\n");
				stmt.append("AND ir2.IpChild = smr.IpEmployee\n");
				stmt.append("AND ir2.RltshpTypeCode = 'STAFFMEMBER'\n");
				stmt.append("AND ir2.StartDate <= ");
				stmt.append(UtilString.toSQL(currentDate));
				// Sits between the ir2 date conditions, but since every condition is joined by AND
				// its position in the string does not change the result.
				stmt.append("\nAND  smr.IpEmployee = p.IpPerson");
				stmt.append("\nAND (ir2.EndDate IS NULL OR ir2.EndDate > ");
				stmt.append(UtilString.toSQL(currentDate));
				stmt.append(")\n");
				// Keeps only employees whose Person.Status equals the key of the ACTIVE user
				// status; anyone without a matching Person row is dropped by the inner join.
				stmt.append("AND (p.Status = ");
				stmt.append(UtilString.toSQL(PersonBean.USER_STATUS.ACTIVE.getKey()));
				stmt.append(")\n");

				logger.debug("StaffMemberRole SELECT SQL: \n" + stmt.toString() + "\n");
				action.setStmtString(stmt.toString());
				results = action.doSelect();

				StaffMemberRoleBean returnRow = null;
				ArrayList<StaffMemberRoleBean> returnRows = new ArrayList<StaffMemberRoleBean>();
				while (results.next())
					{
						returnRow = new StaffMemberRoleBean(
								ResultSetUtil.getInteger(results.getObject(1)),
								ResultSetUtil.getInteger(results.getObject(2)),
								results.getString(3),
								ResultSetUtil.getInteger(results.getObject(4)),
								results.getDate(5),
								results.getDate(6),
								null,
								null,
								null);
						returnRow.resetEBChangeStat();
						returnRows.add(returnRow);
					}
				logger.debug("Method selectStaffMemberRoles() completed successfully");
				logger.debug(returnRows.size() + " rows returned");
				return returnRows;
			}
		catch (Exception e)
			{
				logger.error("Errors occured obtaining StaffMemberRoleBeans: " + e.getMessage());
				logger.error("SQL Stmt: \n" + stmt.toString());
				throw e;
			}
		finally
			{
				action.closeResultSet(results);
			}
	} // end selectActiveCurrentStaffMemberRoles()

	/**
	 * This method returns an ArrayList of StaffMemberRoleBeans of users that
	 * are inactive with email for a given access org, using the access org
	 * as ipParent.
	 *
	 * @param action     The DBAction to use.
	 * @return ArrayList of StaffMemberRoleBeans with the given values.
	 */
	public ArrayList<StaffMemberRoleBean> selectInactiveWithEmailCurrentStaffMemberRoles(
			DBAction action, Integer ipAccessOrg)
			throws Exception
	{
		// The access org serves as both the role's access org and the IpRltshp parent.
		return selectInactiveWithEmailCurrentStaffMemberRoles(action, ipAccessOrg, ipAccessOrg);
	} // end selectInactiveWithEmailCurrentStaffMemberRoles()

	/**
	 * This method returns an ArrayList of StaffMemberRoleBeans of users that
	 * are inactive with email for a given access org and associated ipParent.
	 *
	 * @param action     The DBAction to use.
	 * @return ArrayList of StaffMemberRoleBeans with the given values.
	 */
	public ArrayList<StaffMemberRoleBean> selectInactiveWithEmailCurrentStaffMemberRoles(
			DBAction action, Integer ipAccessOrg, Integer ipParent)
			throws Exception
	{
		StringBuffer stmt = new StringBuffer(1024);
		ResultSet results = null;
		java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());

		logger.debug("Entering method selectCurrentStaffMemberRoles()");

		try
			{
				stmt.append("SELECT DISTINCT smr.IpAccessOrg, smr.IpEmployer, smr.RoleCode, smr.IpEmployee,\n");
				stmt.append("   smr.StartDate, smr.EndDate\n");
				stmt.append("FROM StaffMemberRole smr, IpRltshp ir, IpRltshp ir2, Person p\n");
				stmt.append("WHERE smr.IpEmployee IS NOT NULL\n");
				stmt.append("AND smr.IpEmployee != 0\n");
				stmt.append("AND smr.IpAccessOrg = ");
				stmt.append(UtilString.toSQL(ipAccessOrg));
				stmt.append("\nAND ir.IpParent = ");
				stmt.append(UtilString.toSQL(ipParent));
				stmt.append("\nAND smr.IpEmployee = ir.IpChild\n");
				// Unlike the active variant, no RoleCode filter is applied, so every current role
				// of each matching employee is returned.
				stmt.append("\nAND smr.StartDate <= ");
				stmt.append(UtilString.toSQL(currentDate));
				stmt.append("\nAND (smr.EndDate IS NULL OR smr.EndDate > ");
				stmt.append(UtilString.toSQL(currentDate));
				stmt.append(")\n");
				stmt.append("AND ir.StartDate <= ");
				stmt.append(UtilString.toSQL(currentDate));
				stmt.append("\nAND (ir.EndDate IS NULL OR ir.EndDate > ");
				stmt.append(UtilString.toSQL(currentDate));
				stmt.append(")\n");
				stmt.append("AND ir2.IpChild = smr.IpEmployee\n");
				stmt.append("AND ir2.RltshpTypeCode = 'STAFFMEMBER'\n");
				stmt.append("AND ir2.StartDate <= ");
				stmt.append(UtilString.toSQL(currentDate));
				stmt.append("\nAND  smr.IpEmployee = p.IpPerson");
				stmt.append("\nAND (ir2.EndDate IS NULL OR ir2.EndDate > ");
				stmt.append(UtilString.toSQL(currentDate));
				stmt.append(")\n");
				// Filters on the INACTIVEWITHEMAIL status key; apart from that and the missing
				// role filter the query matches selectActiveCurrentStaffMemberRoles.
				stmt.append("AND (p.Status = ");
				stmt.append(UtilString.toSQL(PersonBean.USER_STATUS.INACTIVEWITHEMAIL.getKey()));
				stmt.append(")\n");

				logger.debug("StaffMemberRole SELECT SQL: \n" + stmt.toString() + "\n");
				action.setStmtString(stmt.toString());
				results = action.doSelect();

				StaffMemberRoleBean returnRow = null;
				ArrayList<StaffMemberRoleBean> returnRows = new ArrayList<StaffMemberRoleBean>();
				while (results.next())
					{
						returnRow = new StaffMemberRoleBean(
								ResultSetUtil.getInteger(results.getObject(1)),
								ResultSetUtil.getInteger(results.getObject(2)),
								results.getString(3),
								ResultSetUtil.getInteger(results.getObject(4)),
								results.getDate(5),
								results.getDate(6),
								null,
								null,
								null);
						returnRow.resetEBChangeStat();
						returnRows.add(returnRow);
					}
				logger.debug("Method selectStaffMemberRoles() completed successfully");
				logger.debug(returnRows.size() + " rows returned");
				return returnRows;
			}
		catch (Exception e)
			{
				logger.error("Errors occured obtaining StaffMemberRoleBeans: " + e.getMessage());
				logger.error("SQL Stmt: \n" + stmt.toString());
				throw e;
			}
		finally
			{
				action.closeResultSet(results);
			}
	} // end selectInactiveWithEmailCurrentStaffMemberRoles()


	/**
	 * This method returns an ArrayList of StaffMemberRoleBeans with a given
	 * IpAccessOrg and IpEmployee value.
	 *
	 * @param action     The DBAction to use.
	 * @param ipAccessOrg
	 * @param ipEmployee
	 * @param currentDate
	 * @return ArrayList of StaffMemberRoleBeans with the given values.
	 */
	public ArrayList<StaffMemberRoleBean> selectStaffMemberRoles(DBAction action, Integer ipAccessOrg, Integer ipEmployee, Date currentDate)
			throws Exception
	{
		// A null employer means the five-argument overload adds no IpEmployer condition, returning
		// the employee's current roles in the access org under every employer.
		return selectStaffMemberRoles(action, ipAccessOrg, ipEmployee, currentDate, null);
	}

	/**
	 * Same query and result as the five-argument selectStaffMemberRoles, but with the access org,
	 * employee and dates bound as parameters; ipAccessOrg and ipEmployee must be non-null because
	 * setInt unboxes them, and currentDate is used for every date test.
	 */
	public ArrayList<StaffMemberRoleBean> selectStaffMemberRolesPS(DBAction action, Integer ipAccessOrg, Integer ipEmployee, Date currentDate, Integer ipEmployer)
			throws Exception
	{
		StringBuffer stmt = new StringBuffer(1024);
		PreparedStatement queryStmt = null;
		ResultSet results = null;
		com.brinorix.util.OrgCache codeCache = com.brinorix.util.OrgCache.getInstance();

		logger.debug("Entering method selectStaffMemberRoles()");

		try
			{
				stmt.append("SELECT smr.IpEmployer, smr.RoleCode, smr.IpEmployee,\n");
				// COALESCE yields 'OWN' when no current IpRltshp row has the access org as parent
				// and the employer as child, so column 6 is never null even when the left join
				// finds nothing.
				stmt.append("   smr.StartDate, smr.EndDate, COALESCE(ir.RltshpTypeCode, 'OWN'),\n");
				stmt.append("   ip.RltshpTypeCode\n");
				stmt.append("FROM OrgRole r INNER JOIN StaffMemberRole smr\n");
				stmt.append("   ON smr.IpAccessOrg = r.IpOrg\n");
				// Each ? is bound by position below, so adding or reordering placeholders requires
				// renumbering every setInt and setDate call.
				stmt.append("   AND smr.IpAccessOrg = ?\n");
				stmt.append("   AND smr.RoleCode = r.RoleCode\n");
				// The employer is appended as its Integer text rather than bound, so the
				// placeholder count stays at eight whether or not an employer is given.
				if (ipEmployer != null)
					{
						stmt.append("   AND smr.IpEmployer = ");
						stmt.append(ipEmployer);
						stmt.append("\n");
					}
				// Left join so a role is still returned when the access org has no current
				// relationship to the employer; only the column 6 value depends on it.
				stmt.append("LEFT OUTER JOIN IpRltshp ir\n");
				stmt.append("   ON smr.IpAccessOrg = ir.IpParent\n");
				stmt.append("   AND smr.IpEmployer = ir.IpChild\n");
				stmt.append("   AND ir.StartDate <= ?\n");
				stmt.append("   AND (ir.EndDate IS NULL OR ir.EndDate > ?)\n");
				// Left join to the employer-to-employee relationship; column 7 is null when no
				// current row links them.
				stmt.append("LEFT OUTER JOIN IpRltshp ip\n");
				stmt.append("   ON smr.IpEmployer = ip.IpParent\n");
				stmt.append("   AND smr.IpEmployee = ip.IpChild\n");
				stmt.append("   AND ip.StartDate <= ?\n");
				stmt.append("   AND (ip.EndDate IS NULL OR ip.EndDate > ?)\n");
				// Placeholder 6; the three date placeholders before it belong to the join
				// conditions, which is why the employee is not parameter 2.
				stmt.append("WHERE smr.IpEmployee = ?\n");
				stmt.append("AND smr.StartDate <= ?\n");
				stmt.append("AND (smr.EndDate IS NULL OR smr.EndDate > ?)\n");
				logger.debug("StaffMemberRole SELECT SQL: \n" + stmt.toString() + "\n");
				queryStmt = action.prepareStatement(stmt.toString());
				// Holds the statement's monitor while parameters are bound and the query runs, so
				// another thread locking the same statement object cannot rebind it between
				// binding and execution.
				synchronized (queryStmt)
					{
						// Binding order follows the placeholders: 1 access org, 2 and 3 the ir
						// dates, 4 and 5 the ip dates, 6 employee, 7 and 8 the role's own dates.
						queryStmt.setInt(1, ipAccessOrg);
						queryStmt.setDate(2, currentDate);
						queryStmt.setDate(3, currentDate);
						queryStmt.setDate(4, currentDate);
						queryStmt.setDate(5, currentDate);
						queryStmt.setInt(6, ipEmployee);
						queryStmt.setDate(7, currentDate);
						queryStmt.setDate(8, currentDate);
						results = queryStmt.executeQuery();

						StaffMemberRoleBean returnRow = null;
						ArrayList<StaffMemberRoleBean> returnRows = new ArrayList<StaffMemberRoleBean>();
						String roleCode = null;
						String roleDesc = null;
						while (results.next())
							{
								roleCode = results.getString(2);
								// The description and, below, the function list come from OrgCache
								// for each row, keyed by the access org argument and the row's
								// role code.
								roleDesc = codeCache.getOrgRoleDesc(ipAccessOrg, roleCode);

								// The access org comes from the argument rather than a column
								// because the query already restricts every row to it.
								returnRow = new StaffMemberRoleBean(
										ipAccessOrg,
										ResultSetUtil.getInteger(results.getObject(1)),
										roleCode,
										ResultSetUtil.getInteger(results.getObject(3)),
										results.getDate(4),
										results.getDate(5),
										results.getString(6),
										results.getString(7),
										roleDesc);
								returnRow.setFunctions(codeCache.getOrgRoleFunctions(ipAccessOrg, roleCode));
								returnRow.resetEBChangeStat();
								returnRows.add(returnRow);
							}
						logger.debug("Method selectStaffMemberRoles() completed successfully");
						return returnRows;
					}
			}
		catch (Exception e)
			{
				logger.error("Errors occured obtaining StaffMemberRoleBeans: " + e.getMessage());
				logger.error("SQL Stmt: \n" + stmt.toString());
				throw e;
			}
		finally
			{
				action.closeResultSet(results);
			}
	} //End selectStaffMemberRolesPS()


	/**
	 * Literal-SQL form of selectStaffMemberRolesPS with the same joins and column layout; inner
	 * join to OrgRole means a role code the access org does not define in OrgRole is not returned.
	 */
	public ArrayList<StaffMemberRoleBean> selectStaffMemberRoles(DBAction action, Integer ipAccessOrg, Integer ipEmployee, Date currentDate, Integer ipEmployer)
			throws Exception
	{
		StringBuffer stmt = new StringBuffer(1024);
		ResultSet results = null;
		com.brinorix.util.OrgCache codeCache = com.brinorix.util.OrgCache.getInstance();

		logger.debug("Entering method selectStaffMemberRoles()");

		try
			{
				stmt.append("SELECT smr.IpEmployer, smr.RoleCode, smr.IpEmployee,\n");
				stmt.append("   smr.StartDate, smr.EndDate, COALESCE(ir.RltshpTypeCode, 'OWN'),\n");
				stmt.append("   ip.RltshpTypeCode\n");
				stmt.append("FROM OrgRole r INNER JOIN StaffMemberRole smr\n");
				stmt.append("   ON smr.IpAccessOrg = r.IpOrg\n");
				stmt.append("   AND smr.IpAccessOrg = ");
				stmt.append(UtilString.toSQL(ipAccessOrg));
				stmt.append("\n   AND smr.RoleCode = r.RoleCode\n");
				// Null employer leaves the condition out; for example access org 3, employee 40
				// and employer 7 returns only employee 40's current org 3 roles held under
				// employer 7.
				if (ipEmployer != null)
					{
						stmt.append("   AND smr.IpEmployer = ");
						stmt.append(ipEmployer);
						stmt.append("\n");
					}
				stmt.append("LEFT OUTER JOIN IpRltshp ir\n");
				stmt.append("   ON smr.IpAccessOrg = ir.IpParent\n");
				stmt.append("   AND smr.IpEmployer = ir.IpChild\n");
				stmt.append("   AND ir.StartDate <= ");
				stmt.append(UtilString.toSQL(currentDate));
				stmt.append("\n   AND (ir.EndDate IS NULL OR ir.EndDate > ");
				stmt.append(UtilString.toSQL(currentDate));
				stmt.append(")\n");
				stmt.append("LEFT OUTER JOIN IpRltshp ip\n");
				stmt.append("   ON smr.IpEmployer = ip.IpParent\n");
				stmt.append("   AND smr.IpEmployee = ip.IpChild\n");
				stmt.append("   AND ip.StartDate <= ");
				stmt.append(UtilString.toSQL(currentDate));
				stmt.append("\n   AND (ip.EndDate IS NULL OR ip.EndDate > ");
				stmt.append(UtilString.toSQL(currentDate));
				stmt.append(")\n");
				stmt.append("WHERE smr.IpEmployee = ");
				stmt.append(UtilString.toSQL(ipEmployee));
				stmt.append("\nAND smr.StartDate <= ");
				stmt.append(UtilString.toSQL(currentDate));
				stmt.append("\nAND (smr.EndDate IS NULL OR smr.EndDate > ");
				stmt.append(UtilString.toSQL(currentDate));
				stmt.append(")\n");
				logger.debug("StaffMemberRole SELECT SQL: \n" + stmt.toString() + "\n");
				action.setStmtString(stmt.toString());
				results = action.doSelect();

				StaffMemberRoleBean returnRow = null;
				ArrayList<StaffMemberRoleBean> returnRows = new ArrayList<StaffMemberRoleBean>();
				String roleCode = null;
				String roleDesc = null;
				while (results.next())
					{
						roleCode = results.getString(2);
						roleDesc = codeCache.getOrgRoleDesc(ipAccessOrg, roleCode);

						returnRow = new StaffMemberRoleBean(
								ipAccessOrg,
								ResultSetUtil.getInteger(results.getObject(1)),
								roleCode,
								ResultSetUtil.getInteger(results.getObject(3)),
								results.getDate(4),
								results.getDate(5),
								results.getString(6),
								results.getString(7),
								roleDesc);
						returnRow.setFunctions(codeCache.getOrgRoleFunctions(ipAccessOrg, roleCode));
						returnRow.resetEBChangeStat();
						returnRows.add(returnRow);
					}
				logger.debug("Method selectStaffMemberRoles() completed successfully");
				return returnRows;
			}
		catch (Exception e)
			{
				logger.error("Errors occured obtaining StaffMemberRoleBeans: " + e.getMessage());
				logger.error("SQL Stmt: \n" + stmt.toString());
				throw e;
			}
		finally
			{
				action.closeResultSet(results);
			}
	} //End selectStaffMemberRoles()

	/**
	 * This method returns an ArrayList of the distinct role codes that are
	 * not end dated at a given date for a given IpAccessOrg.
	 *
	 * @param action    The DBAction to use.
	 * @param ipAccessOrg
	 * @param currentDate
	 * @return ArrayList of role codes.
	 */
	public ArrayList<String> selectActiveStaffRoles(DBAction action, Integer ipAccessOrg, Date currentDate)
			throws Exception
	{
		StringBuffer stmt = new StringBuffer(1024);
		ResultSet results = null;
		com.brinorix.util.OrgCache codeCache = com.brinorix.util.OrgCache.getInstance();

		logger.debug("Entering method selectActiveStaffRoles()");

		try
			{
				// Returns each role code once, however many employees hold it.
				stmt.append("SELECT distinct(smr.RoleCode)");
				stmt.append("  FROM StaffMemberRole smr");
				stmt.append(" WHERE smr.IpAccessOrg = ");
				stmt.append(UtilString.toSQL(ipAccessOrg));
				// Only the end date is tested against the given date, so a role whose start lies
				// after that date still counts.
				stmt.append("   AND (smr.EndDate IS NULL OR smr.EndDate > ");
				stmt.append(UtilString.toSQL(currentDate));
				stmt.append(")\n");
				if (logger.isDebugEnabled())
					logger.debug("StaffMemberRole SELECT SQL: \n" + stmt.toString() + "\n");
				action.setStmtString(stmt.toString());
				results = action.doSelect();

				ArrayList<String> returnRows = new ArrayList<String>();
				while (results.next())
					{
						returnRows.add(results.getString(1));
					}
				logger.debug("Method selectActiveStaffRoles() completed successfully");
				return returnRows;
			}
		catch (Exception e)
			{
				logger.error("Errors occured obtaining StaffMemberRoleBeans: " + e.getMessage());
				logger.error("SQL Stmt: \n" + stmt.toString());
				throw e;
			}
		finally
			{
				action.closeResultSet(results);
			}
	} //End selectActiveStaffRoles()


	/**
	 * This method inserts a StaffMemberRoleBean.
	 *
	 * @param action     The DBAction to use.
	 * @param valueBean The bean to insert.
	 */
	public void insertStaffMemberRole(DBAction action, StaffMemberRoleBean valueBean)
			throws Exception
	{
		StringBuffer stmt = new StringBuffer(1024);

		logger.debug("Entering method insertStaffMemberRole()");

		try
			{
				// The column list and the VALUES list must stay in the same order; the bean
				// supplies all six values, including start and end date.
				stmt.append("INSERT INTO  StaffMemberRole (");
				stmt.append(
						"  IpAccessOrg, IpEmployer, RoleCode, IpEmployee");
				stmt.append(", StartDate, EndDate ) VALUES (");
				stmt.append(UtilString.toSQL(valueBean.getIpAccessOrg())).append(",");
				stmt.append(UtilString.toSQL(valueBean.getIpEmployer())).append(",");
				stmt.append(UtilString.toSQL(valueBean.getRoleCode())).append(",");
				stmt.append(UtilString.toSQL(valueBean.getIpEmployee())).append(",");
				stmt.append(UtilString.toSQL(valueBean.getStartDate())).append(",");
				stmt.append(UtilString.toSQL(valueBean.getEndDate()));
				stmt.append(")");

				if (logger.isDebugEnabled())
					logger.debug("StaffMemberRole INSERT SQL: \n" + stmt.toString() + "\n");
				action.setStmtString(stmt.toString());
				action.doInsert();
				logger.debug("Method insertStaffMemberRole() completed successfully");
			}
		catch (Exception e)
			{
				logger.error("Errors occured inserting into StaffMemberRole: " + e.getMessage());
				logger.error("SQL Stmt: \n" + stmt.toString());
				throw e;
			}
	} // insertStaffMemberRole()


	/**
	 * This method updates a StaffMemberRoleBean.
	 *
	 * @param action     The DBAction to use.
	 * @param valueBean The bean to update.
	 */
	public int updateStaffMemberRole(DBAction action, StaffMemberRoleBean valueBean, boolean isTransferToNewOrg)
			throws Exception
	{
		StringBuffer stmt = new StringBuffer(1024);

		logger.debug("Entering method updateStaffMemberRole()");

		try
			{
				// Only EndDate changes; the rest of the bean identifies which rows to update.
				stmt.append("UPDATE StaffMemberRole ");
				stmt.append("SET EndDate = ");
				stmt.append(UtilString.toSQL(valueBean.getEndDate()))
						.append(" WHERE IpAccessOrg = ");
				stmt.append(UtilString.toSQL(valueBean.getIpAccessOrg()));
				// With isTransferToNewOrg set the employer condition is dropped, so the employee's
				// rows for this role and access org are updated under every employer; otherwise
				// only the bean's employer matches.
				if (!isTransferToNewOrg)
				{
					stmt.append("   AND IpEmployer = ");
					stmt.append(UtilString.toSQL(valueBean.getIpEmployer()));

				}
				// No StartDate or EndDate condition is added, so earlier, already-ended rows with
				// the same keys receive the new end date too. Returns the updated row count from
				// doUpdate.
				stmt.append("   AND IpEmployee = ");
				stmt.append(UtilString.toSQL(valueBean.getIpEmployee()));
				stmt.append("   AND RoleCode = ");
				stmt.append(UtilString.toSQL(valueBean.getRoleCode()));


				if (logger.isDebugEnabled())
					logger.debug("StaffMemberRole UPDATE SQL: \n" + stmt.toString() + "\n");
				action.setStmtString(stmt.toString());
				int returnValue = action.doUpdate();
				logger.debug("Method updateStaffMemberRole() completed successfully");
				return returnValue;
			}
		catch (Exception e)
			{
				logger.error("Errors occured updating StaffMemberRole: " + e.getMessage());
				logger.error("SQL Stmt: \n" + stmt.toString());
				throw e;
			}
	} // updateStaffMemberRole()


	/**
	 * This method updates a StaffMemberRoleBean.
	 *
	 * @param action     The DBAction to use.
	 * @param valueBean The bean to update.
	 */
	public int endDateStaffMemberRole(DBAction action, StaffMemberRoleBean valueBean, Date endDate)
			throws Exception
	{
		StringBuffer stmt = new StringBuffer(1024);

		logger.debug("Entering method updateStaffMemberRole()");

		try
			{
				stmt.append("UPDATE StaffMemberRole ");
				stmt.append("SET EndDate = ");
				// The end date comes from the argument, not from the bean's own EndDate.
				stmt.append(UtilString.toSQL(endDate))
						.append(" WHERE IpAccessOrg = ");
				stmt.append(UtilString.toSQL(valueBean.getIpAccessOrg()));
				stmt.append("   AND IpEmployer = ");
				stmt.append(UtilString.toSQL(valueBean.getIpEmployer()));
				stmt.append("   AND IpEmployee = ");
				stmt.append(UtilString.toSQL(valueBean.getIpEmployee()));
				stmt.append("   AND RoleCode = ");
				stmt.append(UtilString.toSQL(valueBean.getRoleCode()));
				// Matching StartDate as well as the other four keys narrows the update to the
				// single row that began on that date.
				stmt.append("   AND StartDate = ");
				stmt.append(UtilString.toSQL(valueBean.getStartDate()));

				if (logger.isDebugEnabled())
					logger.debug("StaffMemberRole UPDATE SQL: \n" + stmt.toString() + "\n");
				action.setStmtString(stmt.toString());
				int returnValue = action.doUpdate();
				logger.debug("Method updateStaffMemberRole() completed successfully");
				return returnValue;
			}
		catch (Exception e)
			{
				logger.error("Errors occured updating StaffMemberRole: " + e.getMessage());
				logger.error("SQL Stmt: \n" + stmt.toString());
				throw e;
			}
	} // endDateStaffMemberRole()


	/**
	 * This method end dates a StaffMemberRole with today's date.
	 * For the given IpEmployer and IpEmployee, the given RoleCode (or an
	 * empty one) and, if set, the given IpAccessOrg: when both start and end
	 * date are set only the matching row is updated, otherwise every row
	 * ending after today.
	 *
	 * @param action The DBAction to use.
	 * @param valueBean The bean to update.
	 */
	public int endDateStaffMemberRole(DBAction action, StaffMemberRoleBean valueBean)
			throws Exception
	{
		// Used both as the new end date and, when no exact dates are supplied, as the cut-off for
		// rows still running.
		java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
		StringBuffer stmt = new StringBuffer(1024);

		logger.debug("Entering method endDateStaffMemberRole()");

		try
			{
				stmt.append("UPDATE StaffMemberRole ");
				stmt.append("SET EndDate = ");
				stmt.append(UtilString.toSQL(today))
						.append(" WHERE IpEmployer = ");
				stmt.append(UtilString.toSQL(valueBean.getIpEmployer()));
				stmt.append("   AND IpEmployee = ");
				stmt.append(UtilString.toSQL(valueBean.getIpEmployee()));
				// A null role code cannot be matched with = because comparing with NULL is never
				// true in SQL, so IS NULL is written instead to reach rows without a role.
				stmt.append("   AND RoleCode  ");
				if (valueBean.getRoleCode() != null)
					{
						stmt.append(" = ");
						stmt.append(UtilString.toSQL(valueBean.getRoleCode()));
					}
				else
					stmt.append(" IS NULL ");

				// Without an access org the update covers the employer and employee pairing across
				// all access orgs.
				if (valueBean.getIpAccessOrg() != null)
					{
						stmt.append("   AND IpAccessOrg = ");
						stmt.append(UtilString.toSQL(valueBean.getIpAccessOrg()));

					}
				// Both dates set targets exactly the row with that start and end; if either is
				// missing, every matching row ending after today is cut back to today.
				if ((valueBean.getStartDate() != null) && (valueBean.getEndDate() != null))
					{
						stmt.append("   AND StartDate = ");
						stmt.append(UtilString.toSQL(valueBean.getStartDate()));
						stmt.append("   AND EndDate = ");
						stmt.append(UtilString.toSQL(valueBean.getEndDate()));
					}
				else
					{
						// Rows with a null EndDate fail this comparison and are left unchanged, as
						// are rows already ended on or before today.
						stmt.append("   AND EndDate > ");
						stmt.append(UtilString.toSQL(today));

					}

				if (logger.isDebugEnabled())
					logger.debug("StaffMemberRole UPDATE SQL: \n" + stmt.toString() + "\n");
				action.setStmtString(stmt.toString());
				int returnValue = action.doUpdate();
				logger.debug("Method endDateStaffMemberRole() completed successfully");
				return returnValue;
			}
		catch (Exception e)
			{
				logger.error("Errors occured updating StaffMemberRole: " + e.getMessage());
				logger.error("SQL Stmt: \n" + stmt.toString());
				throw e;
			}
	} // endDateStaffMemberRole()


	/**
	 * This method end dates all current roles for a given role and
	 * access org.
	 *
	 * @param action     The DBAction to use.
	 * @param ipAccessOrg
	 * @param roleCode
	 * @return the number of roles updated.
	 */
	public int endDateRole(DBAction action, Integer ipAccessOrg, String roleCode)
			throws Exception
	{
		// This date is written as the new end date and used as the threshold for which rows are
		// still running.
		Date today = new Date(System.currentTimeMillis());
		StringBuffer stmt = new StringBuffer(1024);

		logger.debug("Entering method endDateRole()");

		try
			{
				stmt.append("UPDATE StaffMemberRole\n");
				stmt.append("SET EndDate = ");
				stmt.append(UtilString.toSQL(today));
				stmt.append("\nWHERE IpAccessOrg = ");
				stmt.append(UtilString.toSQL(ipAccessOrg));
				stmt.append("\nAND RoleCode = ");
				stmt.append(UtilString.toSQL(roleCode));
				// Only rows ending after today are touched, so rows already ended keep their
				// original dates; the returned count is how many rows were cut back.
				stmt.append("\nAND EndDate > ");
				stmt.append(UtilString.toSQL(today));

				logger.debug("StaffMemberRole UPDATE SQL: \n" + stmt.toString() + "\n");
				action.setStmtString(stmt.toString());
				int returnValue = action.doUpdate();
				logger.debug("Method endDateRole() completed successfully");
				logger.debug(returnValue + " rows updated");
				return returnValue;
			}
		catch (Exception e)
			{
				logger.error("Errors occured updating StaffMemberRole: " + e.getMessage());
				logger.error("SQL Stmt: \n" + stmt.toString());
				throw e;
			}
	} // endDateRole()


	/**
	 * This method end dates the StaffMemberRoles of the bean's employee
	 * with a given date.
	 *
	 * @param action     The DBAction to use.
	 * @param bean The bean to update.
	 */
	public int endDateAllStaffMemberRoles(DBAction action, StaffMemberRoleBean bean, Date endDate)
			throws Exception
	{
		// Wraps the bean's single employee in a list so the collection overload does all the work;
		// the bean's employer, access org and dates act as filters there.
		ArrayList<Integer> ipEmployees = new ArrayList<Integer>();
		ipEmployees.add(bean.getIpEmployee());
		return endDateAllStaffMemberRoles(action, ipEmployees, bean, endDate);
	} // endDateAllStaffMemberRoles()


	/**
	 * This method end dates the StaffMemberRoles of the given employees
	 * with a given date (today if none is given).
	 *
	 * @param action     The DBAction to use.
	 * @param bean The bean to update.
	 */
	public int endDateAllStaffMemberRoles(DBAction action, Collection<Integer> ipEmployees, StaffMemberRoleBean bean, Date endDate)
			throws Exception
	{
		// Returns 0 without touching the database for a null or empty collection, since an IN list
		// with no members would match nothing.
		if (ipEmployees == null || ipEmployees.size() == 0)
			return 0;

		StringBuffer inList = new StringBuffer(1024);
		// Starting the list with a literal lets every employee be appended with a leading comma;
		// for employees 5 and 9 the list reads ( -1 , then 5 and 9 each preceded by a comma, then
		// ).
		inList.append("( -1 "); // assume there will not be a -1 in a list.
		for (Integer ipEmployee : ipEmployees)
			{
				inList.append(",");
				inList.append(UtilString.toSQL(ipEmployee));
			}
		inList.append(")");

		StringBuffer stmt = new StringBuffer(1024);
		java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
		// A null end date falls back to today, while today also stays the cut-off used below for
		// deciding which rows are current.
		if (endDate == null)
			endDate = today;

		logger.debug("Entering method endDateAllStaffMemberRoles()");

		try
			{
				stmt.append("UPDATE StaffMemberRole ");
				stmt.append("SET EndDate = ");
				stmt.append(UtilString.toSQL(endDate))
						.append(" WHERE IpEmployee IN ");
				stmt.append(inList);
				if (bean.getIpEmployer() != null)
					{
						stmt.append("   AND IpEmployer = ");
						stmt.append(UtilString.toSQL(bean.getIpEmployer()));

					}
				if (bean.getIpAccessOrg() != null)
					{
						stmt.append("   AND IpAccessOrg = ");
						stmt.append(UtilString.toSQL(bean.getIpAccessOrg()));

					}
				// Both bean dates set means only each listed employee's row with exactly that
				// start and end is changed.
				if ((bean.getStartDate() != null) && (bean.getEndDate() != null))
					{
						stmt.append("   AND StartDate = ");
						stmt.append(UtilString.toSQL(bean.getStartDate()));
						stmt.append("   AND EndDate = ");
						stmt.append(UtilString.toSQL(bean.getEndDate()));
					}
				else
					{
						// Otherwise only rows currently running are cut: started on or before
						// today and ending after it; rows with a null EndDate do not satisfy the >
						// test.
						stmt.append("   AND StartDate <= ");
						stmt.append(UtilString.toSQL(today));
						stmt.append("   AND EndDate > ");
						stmt.append(UtilString.toSQL(today));
					}
				if (logger.isDebugEnabled())
					logger.debug("StaffMemberRole UPDATE SQL: \n" + stmt.toString() + "\n");
				action.setStmtString(stmt.toString());
				int returnValue = action.doUpdate();
				logger.debug(returnValue + " roles end dated");
				logger.debug("Method endDateAllStaffMemberRoles() completed successfully");
				return returnValue;
			}
		catch (Exception e)
			{
				logger.error("Errors occured updating StaffMemberRole: " + e.getMessage());
				logger.error("SQL Stmt: \n" + stmt.toString());
				throw e;
			}

	} // endDateAllStaffMemberRoles()


	/**
	 * This method end dates all current StaffMemberRoles for a given employer,
	 * and the access org relationships of users with only one current role
	 * in the access org.
	 *
	 * @param action     The DBAction to use.
	 * @param ipEmployer
	 * @param ipAccessOrg
	 * @return number of rows updated
	 */
	public int endDateOrgRoles(DBAction action, Integer ipEmployer, Integer ipAccessOrg)
			throws Exception
	{
		StringBuffer stmt = new StringBuffer(1024);
		java.sql.Date today = new java.sql.Date(System.currentTimeMillis());

		logger.debug("Entering method endDateOrgRoles()");

		try
			{
				/* END DATE RELATIONSHIPS FOR USERS WITH ONLY ONE CURRENT ROLE IN THE ACCESS ORG */
				stmt.append("UPDATE IpRltshp\n");
				stmt.append("SET EndDate = ");
				stmt.append(UtilString.toSQL(today));
				// Besides the end date, the relationship's EndReasonCode is set to DELETED.
				stmt.append(",\n    EndReasonCode = 'DELETED'\n");
				stmt.append("WHERE EndDate > ");
				stmt.append(UtilString.toSQL(today));
				stmt.append("\n");
				stmt.append("AND IpParent = ");
				stmt.append(UtilString.toSQL(ipAccessOrg));
				stmt.append("\n");
				// Selects relationships of the access org whose child is an employee of the given
				// employer who also appears in the one-role subquery below.
				stmt.append("AND IpChild in (\n");
				stmt.append("   SELECT IpEmployee\n");
				stmt.append("   FROM StaffMemberRole\n");
				stmt.append("   WHERE IpEmployer = ");
				stmt.append(UtilString.toSQL(ipEmployer));
				stmt.append("\n");
				stmt.append("   AND IpEmployee in (\n");
				stmt.append("      SELECT IpEmployee\n");
				stmt.append("      FROM StaffMemberRole\n");
				stmt.append("      WHERE EndDate > ");
				stmt.append(UtilString.toSQL(today));
				stmt.append("\n      AND IpAccessOrg = ");
				stmt.append(UtilString.toSQL(ipAccessOrg)) ;
				stmt.append("\n      GROUP BY IpEmployee\n");
				// An employee with exactly one StaffMemberRole row ending after today in the
				// access org qualifies; one with two such rows keeps the relationship because a
				// role would remain.
				stmt.append("      HAVING COUNT(IpEmployee) = 1\n");
				stmt.append("   )\n");
				stmt.append(")\n");

				if (logger.isDebugEnabled())
					logger.debug("IpRltshp UPDATE SQL: \n" + stmt.toString() + "\n");
				// send the SQL to the action class.
				action.setStmtString(stmt.toString());
				// use doUpdate method to run sql statement.
				action.doUpdate();
				// Must run after the IpRltshp update: once the employer's roles are end-dated, the
				// subquery above would no longer find them ending after today and no relationship
				// would be ended.
				stmt = new StringBuffer(1024);
				// Ends every role held under the employer that runs past today, in all access
				// orgs, since no IpAccessOrg condition is added.
				stmt.append("UPDATE StaffMemberRole\n");
				stmt.append("SET EndDate =\n");
				stmt.append(UtilString.toSQL(today));
				stmt.append("\n WHERE IpEmployer = ");
				stmt.append(UtilString.toSQL(ipEmployer));
				stmt.append("\n   AND EndDate > ");
				stmt.append(UtilString.toSQL(today));
				if (logger.isDebugEnabled())
					logger.debug("StaffMemberRole UPDATE SQL: \n" + stmt.toString() + "\n");
				// send the SQL to the action class.
				action.setStmtString(stmt.toString());
				// use doUpdate method to run sql statement.
				int updateCount = action.doUpdate();
				logger.debug("Method endDateOrgRoles() completed successfully");
				// Only the StaffMemberRole update count is returned; the number of relationships
				// ended by the first statement is not reported.
				return updateCount;
			}
		catch (Exception e)
			{
				logger.error("Errors occured updating StaffMemberRole: " + e.getMessage());
				logger.error("SQL Stmt: \n" + stmt.toString());
				throw e;
			}
	} // endDateOrgRoles()


	/**
	 * This method returns the organisations, other than the access org,
	 * that a given user currently has roles with, along with the user's
	 * staff hierarchy in each.
	 *
	 * @param action     The DBAction to use.
	 * @return ArrayList of StaffHierarchyBeans .
	 */
	public ArrayList<StaffHierarchyBean> selectRelationshipOrganisations(DBAction action,
			Integer ipEmployee, Integer ipAccessOrg)
			throws Exception
	{
		StringBuffer stmt = new StringBuffer(1024);
		ResultSet results = null;
		com.brinorix.util.OrgCache codeCache = com.brinorix.util.OrgCache.getInstance();

		logger.debug("Entering method selectRelationshipOrganisations()");

		try
			{
				// Each employee role row is joined to Organisation for the employer and,
				// optionally, to the StaffHierarchy row for that employer and employee and to the
				// manager's Person row for the name.
				stmt.append( " SELECT DISTINCT b.IpOrg, c.IpEmployee, c.staffRltshpCode,   c.IpManager, c.StartDate, c.EndDate, d.Fullname  FROM StaffMemberRole a left outer join StaffHierarchy c on " );
				// Uses the database's sysdate rather than a date computed in Java, so currency
				// here follows the database clock; with no current hierarchy row, the employee,
				// code, manager, dates and name columns come back null.
				stmt.append( " ( a.IpEmployer = c.IpOrg AND a.IpEmployee = c.IpEmployee AND c.StartDate <= sysdate AND c.EndDate > sysdate) left outer join Person d  on (d.IpPerson = c.IpManager), Organisation b " );
				// Skips rows where the employer is the access org itself, leaving only the other
				// organisations the employee works with.
				stmt.append( " WHERE a.IpEmployer != a.IpAccessOrg " );
				stmt.append( " AND a.IpEmployee =  " );
				stmt.append(UtilString.toSQL(ipEmployee));
				stmt.append( " AND a.EndDate > sysdate " );
				stmt.append( " AND b.IpOrg = a.IpEmployer " );
				stmt.append( " AND a.IpAccessOrg = " );
				stmt.append(UtilString.toSQL(ipAccessOrg));

				if (logger.isDebugEnabled())
					logger.debug("StaffMemberRole SELECT SQL: \n" + stmt.toString() + "\n");
				action.setStmtString(stmt.toString());
				results = action.doSelect();

				StaffHierarchyBean myBean = null;
				ArrayList<StaffHierarchyBean> returnRows = new ArrayList<StaffHierarchyBean>();
				while (results.next())
					{
						// Column 1 is the organisation id; the rest come from the hierarchy row
						// and may be null as noted above.
						myBean = new StaffHierarchyBean(
								ResultSetUtil.getInteger(results.getObject(1)),
								ResultSetUtil.getInteger(results.getObject(2)),
								results.getString(3),
								ResultSetUtil.getInteger(results.getObject(4)),
								results.getDate(5),
								results.getDate(6)
								);
						// Manager name from Person, null when there is no manager or no hierarchy
						// row.
						myBean.setManagerName(results.getString(7));
						returnRows.add(myBean);
					}
				logger.debug("Results: " + returnRows.size() );
				logger.debug("Method selectRelationshipOrganisations() completed successfully");
				return returnRows;
			}
		catch (Exception e)
			{
				logger.error("Errors occured obtaining OrganisationBeans: " + e.getMessage());
				logger.error("SQL Stmt: \n" + stmt.toString());
				throw e;
			}
		finally
			{
				action.closeResultSet(results);
			}

	} // end selectRelationshipOrganisations()


	/**
	 * This method returns a Map of
	 * "ipEmployee|roleCode"->StaffMemberRoleBeans with a given
	 * employer organisation (or organization).
	 *
	 * @param action     The DBAction to use.
	 * @param ipAccessOrg The access org to search on.
	 * @param ipEmployer The employer to search on.
	 * @return Map of StaffMemberRoleBeans with the given values.
	 */
	public Map<String, StaffMemberRoleBean> selectCurrentOrgRoles(DBAction action, Integer ipAccessOrg, Integer ipEmployer)
			throws Exception
	{
		StringBuffer stmt = new StringBuffer(1024);
		ResultSet results = null;
		java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());

		logger.debug("Entering method selectOrgRoles()");

		try
			{
				stmt.append("SELECT IpAccessOrg, IpEmployer, RoleCode, IpEmployee,\n");
				stmt.append("   StartDate, EndDate\n");
				stmt.append("FROM StaffMemberRole\n");
				stmt.append("WHERE IpEmployer = ");
				stmt.append(UtilString.toSQL(ipEmployer));
				stmt.append("\nAND IpAccessOrg = ");
				stmt.append(UtilString.toSQL(ipAccessOrg));
				stmt.append("\nAND (EndDate IS NULL OR EndDate >= ");
				stmt.append(UtilString.toSQL(currentDate));
				stmt.append(")\n");
				logger.debug("StaffMemberRole SELECT SQL: \n" + stmt.toString() + "\n");
				action.setStmtString(stmt.toString());
				results = action.doSelect();

				// Keys are the employee id and role code joined by a bar; for employee 42 holding
				// role MGR the key is 42|MGR.
				Map<String, StaffMemberRoleBean> returnMap = new HashMap<String, StaffMemberRoleBean>();
				StaffMemberRoleBean smrBean = null;
				String key = null;
				while (results.next())
					{
						smrBean = new StaffMemberRoleBean(
								ResultSetUtil.getInteger(results.getObject(1)),
								ResultSetUtil.getInteger(results.getObject(2)),
								results.getString(3),
								ResultSetUtil.getInteger(results.getObject(4)),
								results.getDate(5),
								results.getDate(6),
								null,
								null,
								null);
						smrBean.resetEBChangeStat();
						// If two current rows share employee and role, for instance with different
						// start dates, the later one returned replaces the earlier in the map.
						key = smrBean.getIpEmployee() + "|" + smrBean.getRoleCode();
						returnMap.put(key, smrBean);
					}
				logger.debug("Method selectStaffMemberRole() completed successfully");
				logger.debug(returnMap.size() + " rows returned");
				return returnMap;
			}
		catch (Exception e)
			{
				logger.error("Errors occured obtaining StaffMemberRoleBean: " + e.getMessage());
				logger.error("SQL Stmt: \n" + stmt.toString());
				throw e;
			}
		finally
			{
				action.closeResultSet(results);
			}
	} // selectCurrentOrgRoles()


	/**
	 * This method returns a Map of role code -> number of current entries
	 * for the users related to a given parent.
	 *
	 * @param action     The DBAction to use.
	 * @param ipParent The parent to search on.
	 * @return Map of role codes with number of current entries.
	 */
	public Map<String, Integer> selectCurrentRoleCountPerClient(DBAction action, Integer ipParent)
			throws Exception
	{
		StringBuffer stmt = new StringBuffer(1024);
		ResultSet results = null;
		java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());

		logger.debug("Entering method selectCurrentRoleCount()");

		try
			{
				// Counts role rows of employees who are current children of ipParent, grouped by
				// role across every access org; an employee linked through two current IpRltshp
				// rows to that parent is counted twice.
				stmt.append("SELECT RoleCode, COUNT(IpEmployee)\n");
				stmt.append("FROM StaffMemberRole s, IpRltshp i\n");
				stmt.append("WHERE s.IpEmployee = i.IpChild and i.IpParent = ");
				stmt.append(UtilString.toSQL(ipParent));
				stmt.append("\nAND (s.EndDate IS NULL OR s.EndDate > ");
				stmt.append(UtilString.toSQL(currentDate));
				stmt.append(")\n");
				stmt.append("AND (i.EndDate IS NULL OR i.EndDate > ");
				stmt.append(UtilString.toSQL(currentDate));
				stmt.append(")\n");
				// Relationships with any EndReasonCode are ignored, even if their EndDate is still
				// in the future.
				stmt.append("AND i.EndReasonCode IS NULL \n");
				stmt.append("GROUP BY RoleCode\n");

				logger.debug("StaffMemberRole per client SELECT SQL: \n" + stmt.toString() + "\n");
				action.setStmtString(stmt.toString());
				results = action.doSelect();

				Map<String, Integer> returnMap = new HashMap<String, Integer>();
				while (results.next())
					{
						// Role code maps to its count; for example three current rows for role
						// ADMIN give ADMIN to 3.
						returnMap.put(results.getString(1), ResultSetUtil.getInteger(results.getObject(2)));
					}
				logger.debug("Method selectCurrentRoleCountPerClient() completed successfully");
				return returnMap;
			}
		catch (Exception e)
			{
				logger.error("Errors occured obtaining StaffMemberRoleBean: " + e.getMessage());
				logger.error("SQL Stmt: \n" + stmt.toString());
				throw e;
			}
		finally
			{
				action.closeResultSet(results);
			}
	} // selectCurrentRoleCountPerClient()

	/**
	 * This method returns a Map of role code -> number of entries current
	 * for the given access org.
	 *
	 * @param action     The DBAction to use.
	 * @param ipAccessOrg The access org to search on.
	 * @return Map of role codes with number of current entries.
	 */
	public Map<String, Integer> selectCurrentRoleCount(DBAction action, Integer ipAccessOrg)
			throws Exception
	{
		StringBuffer stmt = new StringBuffer(1024);
		ResultSet results = null;
		java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());

		logger.debug("Entering method selectCurrentRoleCount()");

		try
			{
				// COUNT(IpEmployee) counts only rows with a non-null employee, grouped per role
				// within the one access org.
				stmt.append("SELECT RoleCode, COUNT(IpEmployee)\n");
				stmt.append("FROM StaffMemberRole\n");
				stmt.append("WHERE IpAccessOrg = ");
				stmt.append(UtilString.toSQL(ipAccessOrg));
				stmt.append("\nAND (EndDate IS NULL OR EndDate > ");
				stmt.append(UtilString.toSQL(currentDate));
				stmt.append(")\n");
				stmt.append("GROUP BY RoleCode\n");

				logger.debug("StaffMemberRole SELECT SQL: \n" + stmt.toString() + "\n");
				action.setStmtString(stmt.toString());
				results = action.doSelect();

				Map<String, Integer> returnMap = new HashMap<String, Integer>();
				while (results.next())
					{
						returnMap.put(results.getString(1), ResultSetUtil.getInteger(results.getObject(2)));
					}
				logger.debug("Method selectCurrentRoleCount() completed successfully");
				return returnMap;
			}
		catch (Exception e)
			{
				logger.error("Errors occured obtaining StaffMemberRoleBean: " + e.getMessage());
				logger.error("SQL Stmt: \n" + stmt.toString());
				throw e;
			}
		finally
			{
				action.closeResultSet(results);
			}
	} // selectCurrentRoleCount()


	/**
	 * Loads roleCode into a fully loaded PersonSearchBeans
	 *
	 * @param action     The DBAction to use.
	 * @param ipAccessOrg The access org to search on.
	 * @param resultBeans Contains the list of beans to load roleCode into
	 */
	public void loadUserRoles(DBAction action, Integer ipAccessOrg, Collection<PersonSearchBean> resultBeans)
			throws Exception
	{
		StringBuffer stmt = new StringBuffer(1024);
		ResultSet results = null;

		logger.debug("Entering method loadUserRoles()");

		// Returning before any SQL is built avoids an empty IN () list for a null or empty
		// collection.
		if (resultBeans == null || resultBeans.size() == 0)
			return;

		java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());

		try
			{
				stmt.append("SELECT IpEmployee, RoleCode\n");
				stmt.append("FROM StaffMemberRole\n");
				stmt.append("WHERE IpAccessOrg = ");
				stmt.append(UtilString.toSQL(ipAccessOrg));
				// The IN list is built from each bean's IpPerson, with a comma written before
				// every entry except the first.
				stmt.append("\nAND IpEmployee IN (");
				Iterator<PersonSearchBean> iter = resultBeans.iterator();
				PersonSearchBean nextBean = null;
				boolean firstTime = true;
				while (iter.hasNext())
					{
						if (!firstTime)
							stmt.append(", ");
						nextBean = iter.next();
						stmt.append(UtilString.toSQL(nextBean.getIpPerson()));
						firstTime = false;
					}
				stmt.append(")\n");
				stmt.append("AND StartDate <= ");
				stmt.append(UtilString.toSQL(currentDate));
				// A null EndDate fails this test, so only roles with an end date after today are
				// loaded.
				stmt.append("\nAND EndDate > ");
				stmt.append(UtilString.toSQL(currentDate));

				logger.debug("StaffMemberRole SELECT SQL: \n" + stmt.toString() + "\n");
				action.setStmtString(stmt.toString());
				results = action.doSelect();

				// Keyed by employee, so an employee with several current roles in the access org
				// keeps just the role code of the last row returned.
				Map<Integer, String> rolesMap = new HashMap<Integer, String>();
				while (results.next())
					{
						rolesMap.put(
								ResultSetUtil.getInteger(results.getObject(1)),
								results.getString(2));
					}

				// Every bean is updated; beans with no current role in the access org get a null
				// role code from the map lookup.
				for (PersonSearchBean psBean : resultBeans)
					{
						psBean.setRoleCode(rolesMap.get(psBean.getIpPerson()));
					}
				logger.debug("Method loadUserRoles() completed successfully");
				return;
			}
		catch (Exception e)
			{
				logger.error("Errors occured: " + e.getMessage());
				logger.error("SQL Stmt: \n" + stmt.toString());
				throw e;
			}
		finally
			{
				action.closeResultSet(results);
			}
	} // loadUserRoles()


	/*
	 * Used to load the current roles for a given user to an access org from 
	 * a given employer. 
	 *
	 */
	public ArrayList<StaffMemberRoleBean> selectCurrentRoles(DBAction action, Integer ipAccessOrg, Integer ipEmployer, Integer ipEmployee)
			throws Exception
	{
		StringBuffer stmt = new StringBuffer(1024);
		ResultSet results = null;

		java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());

		logger.debug("Entering method selectCurrentRoles()");

		try
			{
				// Unlike selectStaffMemberRoles with three Integer arguments, this requires the
				// role to have started and to end today or later.
				stmt.append("SELECT IpAccessOrg, IpEmployer, RoleCode, IpEmployee, StartDate, EndDate\n");
				stmt.append("FROM StaffMemberRole\n");
				stmt.append("WHERE IpAccessOrg = ");
				stmt.append(UtilString.toSQL(ipAccessOrg));
				stmt.append("\nAND IpEmployer = ");
				stmt.append(UtilString.toSQL(ipEmployer));
				stmt.append("\nAND IpEmployee = ");
				stmt.append(UtilString.toSQL(ipEmployee));
				stmt.append("\nAND StartDate <= ");
				stmt.append(UtilString.toSQL(currentDate));
				// Uses >= so a role ending today is still returned.
				stmt.append("\nAND (EndDate IS NULL OR EndDate >= ");
				stmt.append(UtilString.toSQL(currentDate));
				stmt.append(")\n");
				if (logger.isDebugEnabled())
					logger.debug("StaffMemberRole SELECT SQL: \n" + stmt.toString() + "\n");
				action.setStmtString(stmt.toString());
				results = action.doSelect();

				ArrayList<StaffMemberRoleBean> returnRows = new ArrayList<StaffMemberRoleBean>();
				StaffMemberRoleBean smrBean = null;
				while (results.next())
					{
						smrBean = new StaffMemberRoleBean(
								ResultSetUtil.getInteger(results.getObject(1)),
								ResultSetUtil.getInteger(results.getObject(2)),
								results.getString(3),
								ResultSetUtil.getInteger(results.getObject(4)),
								results.getDate(5),
								results.getDate(6),
								null,
								null,
								null);
						smrBean.resetEBChangeStat();
						returnRows.add(smrBean);
					}
				logger.debug("Method selectCurrentRoles() completed successfully");
				return returnRows;
			}
		catch (Exception e)
			{
				logger.error("Errors occured obtaining StaffMemberRoleBean: " + e.getMessage());
				logger.error("SQL Stmt: \n" + stmt.toString());
				throw e;
			}
		finally
			{
				action.closeResultSet(results);
			}
	} // selectCurrentRoles()


	/*
	 * For a given IpEmployee will return the currently active role.
	 * Resulting bean also has the guest flag and role functions 
	 * populated.   
	 *
	 */
	public StaffMemberRoleBean selectCurrentRole(DBAction action, Integer ipEmployee)
			throws Exception
	{
		StringBuffer stmt = new StringBuffer(1024);
		ResultSet results = null;

		java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());

		logger.debug("Entering method selectCurrentRole()");

		try
			{
				// The join to OrgRole on access org and role code supplies GuestFlag, so a role
				// code the access org does not define in OrgRole is not returned.
				stmt.append("SELECT s.IpAccessOrg, s.IpEmployer, s.RoleCode, s.IpEmployee, s.StartDate, s.EndDate, r.GuestFlag\n");
				stmt.append("FROM StaffMemberRole s, OrgRole r\n");
				stmt.append("WHERE s.IpEmployee = ");
				stmt.append(UtilString.toSQL(ipEmployee));
				stmt.append("\nAND s.StartDate <= ");
				stmt.append(UtilString.toSQL(currentDate));
				stmt.append("\nAND (s.EndDate IS NULL OR s.EndDate > ");
				stmt.append(UtilString.toSQL(currentDate));
				stmt.append(")\n");
				stmt.append("AND r.IpOrg = s.IpAccessOrg\n");
				stmt.append("AND r.RoleCode = s.RoleCode\n");

				if (logger.isDebugEnabled())
					logger.debug("StaffMemberRole SELECT SQL: \n" + stmt.toString() + "\n");
				action.setStmtString(stmt.toString());
				results = action.doSelect();

				StaffMemberRoleBean smrBean = null;
				// Only the first row becomes the result; if the employee holds several current
				// roles, which one is returned depends on the database's row order. Null when none
				// is current.
				if (results.next())
					{
						smrBean = new StaffMemberRoleBean(
								ResultSetUtil.getInteger(results.getObject(1)),
								ResultSetUtil.getInteger(results.getObject(2)),
								results.getString(3),
								ResultSetUtil.getInteger(results.getObject(4)),
								results.getDate(5),
								results.getDate(6),
								null,
								null,
								null);
						smrBean.resetEBChangeStat();
						// The guest flag comes from column 7, the OrgRole row for this role in
						// this access org.
						smrBean.setGuest(ResultSetUtil.getBoolean(results.getObject(7)));
						// Function list is taken from OrgCache by the bean's access org and role
						// code, matching what the OrgRole-joined readers above attach.
						smrBean.setFunctions(OrgCache.getInstance().getOrgRoleFunctions(smrBean.getIpAccessOrg(), smrBean.getRoleCode()));
					}
				logger.debug("Method selectCurrentRole() completed successfully");
				return smrBean;
			}
		catch (Exception e)
			{
				logger.error("Errors occured obtaining StaffMemberRoleBean: " + e.getMessage());
				logger.error("SQL Stmt: \n" + stmt.toString());
				throw e;
			}
		finally
			{
				action.closeResultSet(results);
			}
	} // selectCurrentRole()

} // End of StaffMemberRoleManager Class
