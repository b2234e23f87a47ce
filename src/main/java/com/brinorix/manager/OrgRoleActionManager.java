/*
 * Reads and writes rows of the OrgRoleAction table, which links an organisation and role code to
 * an action type, action code and access id. Each method writes its SQL as text, with values from
 * UtilString.toSQL, logs it and passes it to the caller's DBAction through setStmtString before
 * calling doSelect, doInsert or doUpdate. Select methods turn each row into an OrgRoleActionBean,
 * a ContentManagementBean or an Integer, and then close the result set. Apart from the shared
 * logger the class holds no state, so its calls can run in any order. Every method logs a failure
 * together with its SQL and rethrows it.
 */
package com.brinorix.manager;

import com.brinorix.content.data.ContentManagementBean;
import com.brinorix.data.OrgRoleActionBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;
import com.brinorix.util.UtilString;
import com.brinorix.util.i4DateTime;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.TreeMap;

import org.apache.log4j.Category;

/**
 * Stateless data-access class: the caller supplies the connection through DBAction on each call,
 * and every method builds its own statement.
 */
public class OrgRoleActionManager {

	private static final String revisionTag = "$Id: OrgRoleActionManager.java,v 1.13 2014/07/02 05:16:08 devuser Exp $";

	/**
	 * Static, so all instances log under this class's name.
	 */
	static Category logger = Category.getInstance(OrgRoleActionManager.class
			.getName());

	/**
	 * Has nothing to set up, since no method keeps anything between calls.
	 */
	public OrgRoleActionManager() {
		
	}

	/**
	 * Matches on all five columns, so a returned bean holds the same values as inThis. The result
	 * mainly shows whether that exact row exists: the method returns null when no row matches.
	 */
	public OrgRoleActionBean selectOrgRoleAction(DBAction dbAction,
			OrgRoleActionBean inThis) throws Exception {

		// build the sql statement
		StringBuffer sqlWhereStmt = new StringBuffer(1024);
		// Declared outside the try so the finally block can reach it; it is still null if building
		// the SQL or doSelect fails.
		ResultSet rsData = null;

		logger.debug("Entering method selectOrgRoleAction()");
		try {

			sqlWhereStmt.append("SELECT IpOrg, RoleCode, ActionTypeCode, ActionCode");
			sqlWhereStmt.append(", AccessId");
			sqlWhereStmt.append("  FROM OrgRoleAction");
			sqlWhereStmt.append(" WHERE IpOrg = ");
			sqlWhereStmt.append(UtilString.toSQL(inThis.getIpOrg()));
			sqlWhereStmt.append("   AND RoleCode = ");
			sqlWhereStmt.append(UtilString.toSQL(inThis.getRoleCode()));
			sqlWhereStmt.append("   AND ActionTypeCode = ");
			sqlWhereStmt.append(UtilString.toSQL(inThis.getActionTypeCode()));
			sqlWhereStmt.append("   AND ActionCode = ");
			sqlWhereStmt.append(UtilString.toSQL(inThis.getActionCode()));
			sqlWhereStmt.append("   AND AccessId = ");
			sqlWhereStmt.append(UtilString.toSQL(inThis.getAccessId()));

			// The guard skips building the concatenated log string when debug logging is off.
			if (logger.isDebugEnabled()) {
				logger.debug("OrgRoleAction SELECT SQL: \n"
						+ sqlWhereStmt.toString() + "\n");
			}

			dbAction.setStmtString(sqlWhereStmt.toString());
			rsData = dbAction.doSelect();

			OrgRoleActionBean outThis = null;

			// Reads only the first row; any further matching rows are left unread.
			if (rsData.next()) {

				outThis = new OrgRoleActionBean(
						ResultSetUtil.getInteger(rsData.getObject(1)), 
						rsData.getString(2), 
						rsData.getString(3), 
						rsData.getString(4), 
						ResultSetUtil.getInteger(rsData.getObject(5)) 
				);

				// Resets the bean's change status right after it is filled from the database, so
				// change tracking starts from the stored values.
				outThis.resetEBChangeStat();

			}

			logger.debug("Method selectOrgRoleAction() completed successfully");
			return outThis;
		}

		catch (Exception e) {
			logger.error("Errors occured obtaining OrgRoleActionBean: "
					+ e.getMessage());
			logger.error("SQL Stmt: \n" + sqlWhereStmt.toString());
			// Rethrows the original exception so the caller sees the failure; the finally block
			// closes the result set on both the success and the failure path.
			throw e;
		} finally {
			dbAction.closeResultSet(rsData);
		}
	}

	/**
	 * Uses the same five-column WHERE clause as selectOrgRoleAction but collects every matching
	 * row. When nothing matches it returns an empty list, not null.
	 */
	public ArrayList<OrgRoleActionBean> selectOrgRoleActions(DBAction dbAction,
			OrgRoleActionBean inThis) throws Exception {

		// build the sql statement
		StringBuffer sqlWhereStmt = new StringBuffer(1024);
		ResultSet rsData = null;

		logger.debug("Entering method selectOrgRoleActions()");
		try {

			sqlWhereStmt.append("SELECT IpOrg, RoleCode, ActionTypeCode, ActionCode");
			sqlWhereStmt.append(", AccessId");
			sqlWhereStmt.append("  FROM OrgRoleAction");
			sqlWhereStmt.append(" WHERE IpOrg = ");
			sqlWhereStmt.append(UtilString.toSQL(inThis.getIpOrg()));
			sqlWhereStmt.append("   AND RoleCode = ");
			sqlWhereStmt.append(UtilString.toSQL(inThis.getRoleCode()));
			sqlWhereStmt.append("   AND ActionTypeCode = ");
			sqlWhereStmt.append(UtilString.toSQL(inThis.getActionTypeCode()));
			sqlWhereStmt.append("   AND ActionCode = ");
			sqlWhereStmt.append(UtilString.toSQL(inThis.getActionCode()));
			sqlWhereStmt.append("   AND AccessId = ");
			sqlWhereStmt.append(UtilString.toSQL(inThis.getAccessId()));

			if (logger.isDebugEnabled()) {
				logger.debug("OrgRoleAction SELECT SQL: \n"
						+ sqlWhereStmt.toString() + "\n");
			}

			dbAction.setStmtString(sqlWhereStmt.toString());
			rsData = dbAction.doSelect();

			ArrayList<OrgRoleActionBean> outThis = new ArrayList<OrgRoleActionBean>();
			OrgRoleActionBean outItem = null;

			// Builds a new bean for each row, so no entry in the list is shared with another.
			while (rsData.next()) {

				outItem = new OrgRoleActionBean(
						ResultSetUtil.getInteger(rsData.getObject(1)), 
						rsData.getString(2), 
						rsData.getString(3), 
						rsData.getString(4), 
						ResultSetUtil.getInteger(rsData.getObject(5)) 
				);

				outItem.resetEBChangeStat();

				outThis.add(outItem);

			}

			logger.debug("Method selectOrgRoleActions() completed successfully");
			return outThis;
		}

		catch (Exception e) {
			logger.error("Errors occured obtaining OrgRoleActionBeans: "
					+ e.getMessage());
			logger.error("SQL Stmt: \n" + sqlWhereStmt.toString());
			throw e;
		} finally {
			dbAction.closeResultSet(rsData);
		}
	}

	/**
	 * This method will return an OrgRoleActionBean list.
	 * The list will only contain filtered items.
	 * 
	 * @param dbAction
	 *            Provides JDBC connection
	 * @param ipOrg
	 *            organisation to filter on
	 * @param roleCode
	 *            role to filter on, ignored when null
	 * @param actionType
	 *            action type to filter on, ignored when null
	 * @return OrgRoleActionBean list of matching rows
	 */
	public ArrayList<OrgRoleActionBean> selectOrgRoleActions(DBAction dbAction, Integer ipOrg, String roleCode, String actionType) throws Exception {

		// build the sql statement
		StringBuffer sqlWhereStmt = new StringBuffer(1024);
		// Held outside the try so the finally block can close it.
		ResultSet rsData = null;

		logger.debug("Entering method selectOrgRoleActions()");
		try {

			sqlWhereStmt.append("SELECT IpOrg, RoleCode, ActionTypeCode, ActionCode, AccessId\n");
			sqlWhereStmt.append("FROM OrgRoleAction\n");
			// IpOrg is always part of the filter; only the role and action type are optional.
			sqlWhereStmt.append("WHERE IpOrg = ");
			sqlWhereStmt.append(UtilString.toSQL(ipOrg));
			// A null roleCode leaves out its clause. For example, ipOrg 7, roleCode null and
			// actionType "EDIT" gives WHERE IpOrg = 7 AND ActionTypeCode = 'EDIT', which returns
			// every role's EDIT rows for org 7.
			if (roleCode != null){
				sqlWhereStmt.append("\nAND RoleCode = ");
				sqlWhereStmt.append(UtilString.toSQL(roleCode));
			}
			// A null actionType leaves out this clause; with both filters null, every row of the
			// organisation is returned.
			if (actionType != null){
				sqlWhereStmt.append("\nAND ActionTypeCode = ");
				sqlWhereStmt.append(UtilString.toSQL(actionType));
			}


				logger.debug("OrgRoleAction SELECT SQL: \n"
						+ sqlWhereStmt.toString() + "\n");

			dbAction.setStmtString(sqlWhereStmt.toString());
			rsData = dbAction.doSelect();

			ArrayList<OrgRoleActionBean> outThis = new ArrayList<OrgRoleActionBean>();
			OrgRoleActionBean outItem = null;

			while (rsData.next()) {

				outItem = new OrgRoleActionBean(
						ResultSetUtil.getInteger(rsData.getObject(1)), 
						rsData.getString(2), 
						rsData.getString(3), 
						rsData.getString(4), 
						ResultSetUtil.getInteger(rsData.getObject(5)) 
				);

				outItem.resetEBChangeStat();

				outThis.add(outItem);

			}

			logger.debug("Method selectOrgRoleActions() completed successfully");
			return outThis;
		}

		catch (Exception e) {
			logger.error("Errors occured obtaining OrgRoleActionBeans: "
					+ e.getMessage());
			logger.error("SQL Stmt: \n" + sqlWhereStmt.toString());
			throw e;
		} finally {
			dbAction.closeResultSet(rsData);
		}
	}

	/**
	 * Writes all five bean columns as one new row and returns nothing. A database error, such as a
	 * rejected duplicate, reaches the caller through the rethrow.
	 */
	public void insertOrgRoleAction(DBAction dbAction, OrgRoleActionBean inThis)
			throws Exception {

		// build the sql statement
		StringBuffer sqlStmt = new StringBuffer(1024);

		logger.debug("Entering method insertOrgRoleAction()");
		try {

			sqlStmt.append("INSERT INTO  OrgRoleAction (");
			sqlStmt.append("  IpOrg, RoleCode, ActionTypeCode, ActionCode");
			sqlStmt.append(", AccessId ) VALUES (");
			sqlStmt.append(UtilString.toSQL(inThis.getIpOrg()));
			sqlStmt.append(",");
			sqlStmt.append(UtilString.toSQL(inThis.getRoleCode()));
			sqlStmt.append(",");
			sqlStmt.append(UtilString.toSQL(inThis.getActionTypeCode()));
			sqlStmt.append(",");
			sqlStmt.append(UtilString.toSQL(inThis.getActionCode()));
			sqlStmt.append(",");
			sqlStmt.append(UtilString.toSQL(inThis.getAccessId()));
			sqlStmt.append(")");

			if (logger.isDebugEnabled()) {
				logger.debug("OrgRoleAction INSERT SQL: \n"
						+ sqlStmt.toString() + "\n");
			}

			dbAction.setStmtString(sqlStmt.toString());
			// Runs the statement text set just before it.
			dbAction.doInsert();

			logger.debug("Method insertOrgRoleAction() completed successfully");

		} catch (Exception e) {
			logger.error("Errors occured inserting into OrgRoleAction: "
					+ e.getMessage());
			logger.error("SQL Stmt: \n" + sqlStmt.toString());
			throw e;
		}
	}

	/**
	 * Deletes only the row matching all five bean values. It uses doUpdate because the statement
	 * returns a row count rather than rows; the count is 0 when nothing matched.
	 */
	public int deleteOrgRoleAction(DBAction dbAction, OrgRoleActionBean inThis)
			throws Exception {

		// build the sql statement
		StringBuffer sqlStmt = new StringBuffer(1024);

		logger.debug("Entering method deleteOrgRoleAction()");
		try {

			sqlStmt.append("DELETE FROM OrgRoleAction ");
			sqlStmt.append(" WHERE IpOrg = ");
			sqlStmt.append(UtilString.toSQL(inThis.getIpOrg()));
			sqlStmt.append("   AND RoleCode = ");
			sqlStmt.append(UtilString.toSQL(inThis.getRoleCode()));
			sqlStmt.append("   AND ActionTypeCode = ");
			sqlStmt.append(UtilString.toSQL(inThis.getActionTypeCode()));
			sqlStmt.append("   AND ActionCode = ");
			sqlStmt.append(UtilString.toSQL(inThis.getActionCode()));
			sqlStmt.append("   AND AccessId = ");
			sqlStmt.append(UtilString.toSQL(inThis.getAccessId()));

			if (logger.isDebugEnabled()) {
				logger.debug("OrgRoleAction DELETE SQL: \n"
						+ sqlStmt.toString() + "\n");
			}

			dbAction.setStmtString(sqlStmt.toString());
			int recsAffected = dbAction.doUpdate();

			logger.debug("Method deleteOrgRoleAction() completed successfully");
			return recsAffected;

		} catch (Exception e) {
			logger.error("Errors occured deleting from OrgRoleAction: "
					+ e.getMessage());
			logger.error("SQL Stmt: \n" + sqlStmt.toString());
			throw e;
		}
	}

	/**
	 * This method will delete multiple rows. The delete will only be performed
	 * on records that meet the filter criteria.
	 * 
	 * @param dbAction
	 *            Provides JDBC connection
	 * @param ipOrg
	 *            organisation to filter on
	 * @param roleCode
	 *            role to filter on
	 * @param actionType
	 *            action type to filter on, ignored when null
	 * @return int number of rows affected
	 */
	public int deleteOrgRoleActions(DBAction dbAction,Integer ipOrg, String roleCode, String actionType) throws Exception {

		// build the sql statement
		StringBuffer sqlStmt = new StringBuffer(1024);

		logger.debug("Entering method deleteOrgRoleActions()");
		try {

			sqlStmt.append("DELETE FROM OrgRoleAction\n");
			sqlStmt.append("WHERE IpOrg = ");
			sqlStmt.append(UtilString.toSQL(ipOrg));
			// Unlike the filtered select, roleCode is always applied here, so a delete can never
			// cover every role of an organisation at once.
			sqlStmt.append("\nAND RoleCode = ");
			sqlStmt.append(UtilString.toSQL(roleCode));
			// A null actionType widens the delete. For example, ipOrg 3, roleCode "MGR" and
			// actionType null remove every action row for role MGR in org 3.
			if (actionType != null) {
				sqlStmt.append("\nAND ActionTypeCode = ");
				sqlStmt.append(UtilString.toSQL(actionType));
			}

				logger.debug("OrgRoleAction DELETE SQL: \n"
						+ sqlStmt.toString() + "\n");
			

			dbAction.setStmtString(sqlStmt.toString());
			int recsAffected = dbAction.doUpdate();

			logger.debug("Method deleteOrgRoleActions() completed successfully");
			// The logged count is the value returned to the caller.
			logger.debug(recsAffected + " records deleted");
			return recsAffected;

		} catch (Exception e) {
			logger.error("Errors occured deleting from OrgRoleAction: "
					+ e.getMessage());
			logger.error("SQL Stmt: \n" + sqlStmt.toString());
			throw e;
		}
	}
	/**
	 * Finds ContentManagement records that a role can reach through the given action codes. A
	 * subquery picks the role's OrgRoleAction rows for those codes, and AccessId is joined to
	 * ContentManagementId. Results are keyed by content entity, type, code and action code.
	 */
	public TreeMap<String,ContentManagementBean> selectOrgRoleHelp(DBAction dbAction, Integer ipOrg, String roleCode,ArrayList<String> actionCode) throws Exception {

		// build the sql statement
		StringBuffer sqlWhereStmt = new StringBuffer(1024);
		ResultSet rsData = null;

		logger.debug("Entering method selectOrgRoleHelp()");
		
		// Returns early with an empty map for a null or empty list, which also keeps the SQL from
		// ending up with an empty IN ().
		if ((actionCode == null) || (actionCode.size() == 0)){
			return new TreeMap<String,ContentManagementBean>();
			
		}

		
		try {
			sqlWhereStmt.append("SELECT ");
				sqlWhereStmt.append("   ContentManagementId, ContentEntityCode, ContentTypeCode,\n");
				sqlWhereStmt.append("   ContentCode, IpOrg, LoginAccessCode, VersionHistoryRequiredFlag,\n");
				sqlWhereStmt.append("   AcknowledgeChangeFlag, ReviewPeriodUnitCode, ReviewPeriodUnit,\n");
				sqlWhereStmt.append("   DeletePeriodUnitCode, DeletePeriodUnit, ArchivePeriodUnitCode,\n");
				sqlWhereStmt.append("   ArchivePeriodUnit, ExpertTypeCode, ExpertId, ApprovalFlag,\n");
				sqlWhereStmt.append("   SortOrderCode, MaxDisplayCount, StatusCode, MaxSize, ContentUUID, \n");
				// The action code is selected as column 23, after the 22 bean columns, so that it
				// can go into the map key.
				sqlWhereStmt.append("   b.ActionCode ");
				sqlWhereStmt.append("FROM ContentManagement a, ( ");
			
			
			
			// This inner query, aliased b below, narrows OrgRoleAction to one organisation and
			// role before the join.
			sqlWhereStmt.append("SELECT ActionCode as ActionCode, AccessId as AccessId\n");
			sqlWhereStmt.append("FROM OrgRoleAction\n");
			sqlWhereStmt.append("WHERE IpOrg = ");
			sqlWhereStmt.append(UtilString.toSQL(ipOrg));
			sqlWhereStmt.append("\nAND RoleCode = ");
			sqlWhereStmt.append(UtilString.toSQL(roleCode));

			sqlWhereStmt.append("\n AND ActionCode IN (");
			// Puts a separator before every value except the first. For example, ["VIEW","EDIT"]
			// becomes IN ('VIEW' , 'EDIT').
			for (int i= 0; i < actionCode.size(); i++ ){
				if (i!=0){
					sqlWhereStmt.append(" , ");
				}
				sqlWhereStmt.append(UtilString.toSQL(actionCode.get(i)));
			}
			// The first parenthesis closes the IN list and the second closes the subquery, which
			// is then named b.
			sqlWhereStmt.append(")) b ");
			// Each content record appears once for every granting action row, which is why the key
			// includes the action code.
			sqlWhereStmt.append(" WHERE a.ContentManagementId = b.AccessId ");


				logger.debug("OrgRoleAction SELECT SQL: \n"
						+ sqlWhereStmt.toString() + "\n");

			dbAction.setStmtString(sqlWhereStmt.toString());
			rsData = dbAction.doSelect();

			TreeMap<String,ContentManagementBean> outThis = new TreeMap<String,ContentManagementBean>();
			ContentManagementBean outItem = null;

			while (rsData.next()) {

				// Columns 1 to 22 map in order onto the ContentManagementBean constructor, so any
				// change to the SELECT list has to keep the same order.
				outItem = new ContentManagementBean(
						ResultSetUtil.getInteger(rsData.getObject(1)), 
						rsData.getString(2),
						rsData.getString(3),
						rsData.getString(4),
						ResultSetUtil.getInteger(rsData.getObject(5)),
						rsData.getString(6),
						ResultSetUtil.getBoolean(rsData.getObject(7)),
						ResultSetUtil.getBoolean(rsData.getObject(8)),
						rsData.getString(9),
						ResultSetUtil.getInteger(rsData.getObject(10)),
						rsData.getString(11),
						ResultSetUtil.getInteger(rsData.getObject(12)),
						rsData.getString(13),
						ResultSetUtil.getInteger(rsData.getObject(14)),
						rsData.getString(15),
						ResultSetUtil.getInteger(rsData.getObject(16)),
						ResultSetUtil.getBoolean(rsData.getObject(17)), 
						rsData.getString(18),
						ResultSetUtil.getInteger(rsData.getObject(19)),
						rsData.getString(20),
						ResultSetUtil.getInteger(rsData.getObject(21)),
						rsData.getString(22)
				);

				outItem.resetEBChangeStat();
				// For example, entity "HELP", type "PAGE", code "P1" and action "VIEW" give the
				// key "HELP|PAGE|P1|VIEW". If two rows produce the same key, the later row
				// replaces the earlier one.
				String key = outItem.getContentEntityCode()+"|"+outItem.getContentTypeCode()+"|"+outItem.getContentCode()+
						"|"+rsData.getString(23);
				logger.debug("Key: " + key);
				// TreeMap keeps the entries in sorted key order, so callers iterate by entity,
				// then type, code and action.
				outThis.put(key, outItem);

			}

			logger.debug("Results: " + outThis.size());
			logger.debug("Method selectOrgRoleHelp() completed successfully");
			return outThis;
		}

		catch (Exception e) {
			logger.error("Errors occured obtaining OrgRoleActionBeans: "
					+ e.getMessage());
			logger.error("SQL Stmt: \n" + sqlWhereStmt.toString());
			throw e;
		} finally {
			dbAction.closeResultSet(rsData);
		}
	}
	/**
	 * Returns the access ids of SEARCH/GROUP actions for every role the employee holds in the
	 * organisation today, with each id listed only once.
	 */
	public ArrayList<Integer> selectUserSearchGroups(DBAction dbAction,Integer orgId, Integer empId) throws Exception{

		// build the sql statement
		StringBuffer sqlWhereStmt = new StringBuffer(1024);
		ResultSet rsData = null;
		// Today is taken from a GMT calendar, so the day changes at GMT midnight, not at the
		// server's local midnight.
		java.sql.Date today = i4DateTime.getAsSQLDate(new GregorianCalendar(TimeZone.getTimeZone("GMT")));

		logger.debug("Entering method selectUserSearchGroups()");
		try {
			
			// DISTINCT removes repeats when several of the employee's roles grant the same access
			// id.
			sqlWhereStmt.append("SELECT DISTINCT ora.AccessId\n");
			sqlWhereStmt.append("FROM StaffMemberRole smr, OrgRoleAction ora\n");
			sqlWhereStmt.append("WHERE smr.IpEmployee = ");
			sqlWhereStmt.append(UtilString.toSQL(empId));
			// The start date is inclusive and the end date exclusive: a role that starts today
			// counts, while one whose EndDate is today does not.
			sqlWhereStmt.append("\nAND smr.StartDate <= ");
			sqlWhereStmt.append(UtilString.toSQL(today));
			sqlWhereStmt.append("\nAND smr.EndDate > ");
			sqlWhereStmt.append(UtilString.toSQL(today));
			sqlWhereStmt.append("\nAND smr.IpAccessOrg = ");
			sqlWhereStmt.append(UtilString.toSQL(orgId));
			// Joins on both role and organisation, so only actions defined for the organisation
			// the role was granted in qualify.
			sqlWhereStmt.append("\nAND smr.RoleCode = ora.RoleCode\n");
			sqlWhereStmt.append("AND smr.IpAccessOrg = ora.IpOrg\n");
			// The action type and code are fixed text, so this method only ever returns
			// group-search access ids.
			sqlWhereStmt.append("AND ora.ActionTypeCode = 'SEARCH'\n");
			sqlWhereStmt.append("AND ora.ActionCode = 'GROUP'\n");

		
				logger.debug("OrgRoleAction SELECT SQL: \n" + sqlWhereStmt.toString() + "\n");
		

			dbAction.setStmtString(sqlWhereStmt.toString());
			rsData = dbAction.doSelect();

			ArrayList<Integer> outThis = new ArrayList<Integer>();

			while (rsData.next()) {
				// Each id goes through ResultSetUtil.getInteger before it is added, so the list
				// holds only Integer values.
				outThis.add(ResultSetUtil.getInteger(rsData.getObject(1)));
			}

			logger.debug("Method selectUserSearchGroups() completed successfully");
			logger.debug(outThis.size() + " rows returned");
			return outThis;

		}catch (Exception e) {
			logger.error("Errors occured obtaining OrgRoleActionBeans: "
					+ e.getMessage());
			logger.error("SQL Stmt: \n" + sqlWhereStmt.toString());
			throw e;
		} finally {
			dbAction.closeResultSet(rsData);
		}
	}
}
