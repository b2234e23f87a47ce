/*
 * Builds SQL text for the Person table and its joins with relationship, role, login, contact and
 * access-group tables, runs it on the caller's DBAction, and turns the rows into PersonBean or
 * PersonSearchBean objects or plain maps. Most methods follow one pattern: append clauses to a
 * buffer, log it, call setStmtString and then doSelect, doUpdate or doInsert, read the rows, close
 * the result set in finally, and on failure log the SQL and rethrow. The search methods share
 * three helpers. buildAccessFilter writes the visibility clause (access group, co-workers or
 * self), runPersonSearch runs a five-column search and maps its rows, and attachPhoneNumbers loads
 * phone numbers in batches of 50 once the main result set is closed. The only state kept between
 * calls is the static logger; connections belong to the DBAction passed in, except where a null
 * action makes a method open and disconnect its own.
 */
package com.brinorix.manager;

import com.brinorix.data.IpClassBean;
import com.brinorix.data.PersonBean;
import com.brinorix.data.PersonSearchBean;
import com.brinorix.data.StaffMemberRoleBean;
import com.brinorix.ip.manager.IpContactManager;
import com.brinorix.util.Const;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;
import com.brinorix.util.UtilInteger;
import com.brinorix.util.UtilString;
import com.brinorix.util.YFLogger;
import com.brinorix.util.i4DateTime;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds no per-call state: the methods receive the DBAction to run on as a parameter, so one
 * instance can serve many callers.
 */
public class PersonManager {
	@SuppressWarnings("unused")
	private static final String revisionTag = "$Id: PersonManager.java,v 1.80 2014/05/29 03:35:15 devuser Exp $";

	/**
	 * Shared by all instances. Some methods check isDebugEnabled before building the long SQL log
	 * string, while others build it every time.
	 */
	static YFLogger log = YFLogger.getLogger(PersonManager.class.getName());

	// PersonSearch - start


	public ArrayList<PersonBean> findPerson(DBAction action, PersonBean bean)
			throws Exception {
		// Finds Person rows that match the criteria set on the given bean. LastName is always
		// matched with LIKE, so wildcards in the bean's value such as Sm% work. FirstName and
		// MiddleInitial are added only when they are non-blank after trimming, DateOfBirth only
		// when it is non-null and PrivateURL only when it is non-empty; the last two use exact
		// equality. The method returns an empty list, not null, when nothing matches.
		StringBuffer sqlbuf = new StringBuffer(1024); 
		ResultSet rs = null;
		ArrayList<PersonBean> rslt = null;

		log.debug("Entering method findPerson()");

		try {
			sqlbuf.append("SELECT IpPerson, SalutationCode, FirstName, MiddleInitial,\n");
			sqlbuf.append("   LastName, FullName, PreferredName, Soundex, Gender,\n");
			sqlbuf.append("   DateOfBirth, ExposureLevelCode, PrivacyLevelCode,\n");
			sqlbuf.append("   PreferredContactMethodCode, PrivateKeyId, PrivateURL,\n");
			sqlbuf.append("   PreferredLanguageCode, ResumeLastUpdate, LocalTimeZoneCode,\n");
			sqlbuf.append("   ResumeLastCrunch, ResumeWorkStartDate, ProfileLastUpdate, Status\n");
			sqlbuf.append("FROM Person\n");
			sqlbuf.append("WHERE LastName LIKE ");
			sqlbuf.append(UtilString.toSQL(bean.getLastName()));
			if (bean.getFirstName() != null && !bean.getFirstName().trim().equals("")) {
				sqlbuf.append("\nAND FirstName LIKE ");
				sqlbuf.append(UtilString.toSQL(bean.getFirstName()));
			}
			if(bean.getDateOfBirth() != null){
				sqlbuf.append("\nAND DateOfBirth = ");
				sqlbuf.append(UtilString.toSQL(bean.getDateOfBirth()));
			}
			if (bean.getMiddleInitial() != null && !bean.getMiddleInitial().trim().equals("")) {
				sqlbuf.append("\nAND MiddleInitial LIKE ");
				sqlbuf.append(UtilString.toSQL(bean.getMiddleInitial()));
			}
			
			String privateURL = bean.getPrivateURL();
			if (privateURL != null && !privateURL.isEmpty()) {
				sqlbuf.append("\nAND PrivateURL = ");
				sqlbuf.append(UtilString.toSQL(privateURL));
			}
			
			if (log.isDebugEnabled()) {
				log.debug("findPerson SELECT SQL: \n" + sqlbuf.toString() + "\n");
			}

			action.setStmtString(sqlbuf.toString());
			rs = action.doSelect();
			// Reuses the parameter variable to hold each row. The caller's bean object is not
			// touched after this point.
			bean = null;

			rslt = new ArrayList<PersonBean>();

			while (rs.next()) {
				// The constructor arguments follow the select list, except that the eighteenth
				// argument is null. Column 18 (LocalTimeZoneCode) therefore goes into the
				// nineteenth argument, and the later columns shift by one. selectPersonPS,
				// selectPerson, selectPersons and selectLDAPPersons use the same layout, so a
				// change to the column list must be copied into each of them.
				bean = new PersonBean(ResultSetUtil.getInteger(rs.getObject(1)),
						rs.getString(2), rs.getString(3), rs.getString(4),
						rs.getString(5), rs.getString(6), rs.getString(7),
						rs.getString(8), rs.getString(9), rs.getDate(10),
						rs.getString(11), rs.getString(12), rs.getString(13),
						rs.getString(14), rs.getString(15), rs.getString(16),
						rs.getDate(17), null,rs.getString(18), rs.getDate(19),
						rs.getDate(20),rs.getDate(21), rs.getString(22));
				// reset EBean Status
				bean.resetEBChangeStat();
				rslt.add(bean);
			}

			log.debug("Method findPerson() completed successfully");

			return (rslt);
		} catch (Exception e) {
			log.error("Errors occured obtaining Person List: " + e.getMessage());
			log.error("SQL Stmt: \n" + sqlbuf.toString());
			throw e;
		} finally {
			// Runs on success and on failure alike. If doSelect threw, rs is still null when it
			// reaches here.
			action.closeResultSet(rs);
		}
	}

	public ArrayList<PersonSearchBean> findPersonInOrg(DBAction action, String firstName,
			String lastName, Integer orgId, int searchType, boolean current,
			Integer personId, String roleCode, Integer viewOrgId, int maxRows)
			throws Exception {
		// Lists people linked as children of orgId through IpRltshp, keeping either current or
		// ended links. The list is then limited to people the viewer may see: members of access
		// groups granted to roleCode in viewOrgId, co-workers of personId, or personId itself. At
		// most maxRows rows are requested, and phone numbers are attached after the rows have been
		// read.
		StringBuffer sqlbuf = new StringBuffer(1024);
		ResultSet rs = null;
		PersonSearchBean bean = null;
		ArrayList<PersonSearchBean> rslt = null;
		log.debug("Entering method findPersonInOrg()");
		// Today's date is read once, so every date comparison in the statement uses the same day.
		Date dateNow = i4DateTime.getCurrentDate("GMT");
		try {
			sqlbuf.append("SELECT DISTINCT p.IpPerson, r.IpParent,\n");
			sqlbuf.append("   r.RltshpTypeCode, p.FirstName, p.MiddleInitial, p.LastName\n");
			sqlbuf.append("FROM IpRltshp r, Person p\n");
			sqlbuf.append("WHERE r.IpParent = ");
			sqlbuf.append(UtilString.toSQL(orgId));
			sqlbuf.append("\n");
			sqlbuf.append("AND r.IpChild = p.IpPerson\n");
			// current picks open links (EndDate after today) or ended ones (EndDate on or before
			// today). The same choice is applied again inside the co-worker subquery below.
			if (current) {
				sqlbuf.append("AND r.EndDate > ");
				sqlbuf.append(UtilString.toSQL(dateNow));
			} else {
				sqlbuf.append("AND r.EndDate <= ");
				sqlbuf.append(UtilString.toSQL(dateNow));
			}
			sqlbuf.append("\n");

			// searchType decides how the text is matched. With 0, LastName is matched LIKE the
			// firstName argument, and FirstName LIKE the lastName argument when that is non-null.
			// With 1, Soundex is matched LIKE firstName, and with 2, the link's
			// InternalReferenceId must equal firstName. Any other value adds no name condition.
			if (searchType == 0) {
				sqlbuf.append("AND LastName LIKE ");
				sqlbuf.append(UtilString.toSQL(firstName));
				sqlbuf.append("\n");
				if (lastName != null) {
					sqlbuf.append("AND FirstName LIKE ");
					sqlbuf.append(UtilString.toSQL(lastName));
					sqlbuf.append("\n");
				}
			} else if (searchType == 1) {
				sqlbuf.append("AND Soundex LIKE ");
				sqlbuf.append(UtilString.toSQL(firstName));
				sqlbuf.append("\n");
			} else if (searchType == 2) {
				sqlbuf.append("AND r.InternalReferenceId = ");
				sqlbuf.append(UtilString.toSQL(firstName));
				sqlbuf.append("\n");
			}

			// Opens the visibility clause. A person qualifies through any one of three OR
			// branches, and the closing parenthesis after the last branch keeps the ORs from
			// escaping the AND conditions before them.
			sqlbuf.append("AND (p.IpPerson in (\n");

			sqlbuf.append("   SELECT f.IpPerson\n");
			sqlbuf.append("   FROM AccessGroupFlat f, OrgRoleAction o\n");
			sqlbuf.append("   WHERE o.IpOrg = ");
			sqlbuf.append(UtilString.toSQL(viewOrgId));
			sqlbuf.append("\n   AND o.RoleCode = ");
			sqlbuf.append(UtilString.toSQL(roleCode));
			// The access-group branch admits everyone listed in AccessGroupFlat for any access
			// group that viewOrgId grants to roleCode through an OrgRoleAction row whose action
			// type is SEARCH and action is GROUP.
			sqlbuf.append("\n   AND o.ActionTypeCode = 'SEARCH'\n");
			sqlbuf.append("   AND o.ActionCode = 'GROUP'\n");
			sqlbuf.append("   AND o.AccessId = f.AccessGroupId\n");
			sqlbuf.append("   )\n");

			// Adding col heads for co-works logged in user
			sqlbuf.append("   OR p.IpPerson IN (\n");
			// A co-worker is any ir2.IpChild who shares a STAFFMEMBER parent with personId. Both
			// links must have started by today, and both must be open or both ended, following the
			// current flag. For example, if persons 5 and 8 are both current staff of org 100,
			// person 8 is visible to person 5 even outside the access group.
			sqlbuf.append("   SELECT p.IpPerson\n");
			sqlbuf.append("   FROM Person p, IpRltshp ir1, IpRltshp ir2\n");
			sqlbuf.append("   WHERE ir1.IpChild = ");
			sqlbuf.append(UtilString.toSQL(personId));
			sqlbuf.append("\n   AND ir1.RltshpTypeCode = 'STAFFMEMBER'\n");
			sqlbuf.append("   AND ir1.StartDate <= ");
			sqlbuf.append(UtilString.toSQL(dateNow));
			sqlbuf.append("\n   AND ir2.IpParent = ir1.IpParent\n");
			sqlbuf.append("   AND ir2.RltshpTypeCode = 'STAFFMEMBER'\n");
			sqlbuf.append("   AND ir2.StartDate <= ");
			sqlbuf.append(UtilString.toSQL(dateNow));
			sqlbuf.append("\n   AND p.IpPerson = ir2.IpChild\n");
			if (current) {
				sqlbuf.append("   AND ir1.EndDate > ");
				sqlbuf.append(UtilString.toSQL(dateNow));
				sqlbuf.append("\n   AND ir2.EndDate > ");
				sqlbuf.append(UtilString.toSQL(dateNow));
			} else {
				sqlbuf.append("   AND ir1.EndDate <= ");
				sqlbuf.append(UtilString.toSQL(dateNow));
				sqlbuf.append("\n   AND ir2.EndDate <= ");
				sqlbuf.append(UtilString.toSQL(dateNow));
			}

			sqlbuf.append("\n)\n");

			sqlbuf.append("   OR p.IpPerson = ");
			sqlbuf.append(UtilString.toSQL(personId));
			sqlbuf.append("\n)\n");

			// Sorts by select-list positions 5 then 4, which in this six-column list are
			// MiddleInitial then FirstName. The numbers must be updated if the column order
			// changes.
			sqlbuf.append("ORDER BY 5, 4\n");

			log.debug("find Person SELECT SQL: \n" + sqlbuf.toString()
					+ "\n");

			action.setStmtString(sqlbuf.toString());
			// maxRows is passed to doSelect as the cap on rows.
			rs = action.doSelect(maxRows);
			rslt = new ArrayList<PersonSearchBean>();
			bean = null;
			
			while (rs.next()) {
				bean = new PersonSearchBean(ResultSetUtil.getInteger(rs.getObject(1)), null,
						ResultSetUtil.getInteger(rs.getObject(2)), null,
						// add rltshpTypeCode
						rs.getString(3), rs.getString(4), rs.getString(5),
						rs.getString(6));

				// The full name is built in Java from the three name parts rather than read from
				// the FullName column, so it follows formatFullName's format.
				bean.setFullName(UtilString.formatFullName(bean.getFirstName(),
						bean.getMiddleInitial(), bean.getLastName()));

				rslt.add(bean);
				bean = null;
			}

			// close first result set
			action.closeResultSet(rs);
			// The explicit close frees this result set before attachPhoneNumbers runs more queries
			// on the same DBAction. Setting rs to null keeps the finally block from closing it a
			// second time.
			rs = null;

			// Attaching the phone numbers to it
			attachPhoneNumbers(action, rslt);

			log.debug("Method findPersonInOrg() completed successfully");

			return (rslt);
		} catch (Exception e) {
			log.error("Errors occured obtaining PersonSearchBean: "
					+ e.getMessage());
			log.error("SQL Stmt: \n" + sqlbuf.toString());
			throw e;
		} finally {
			if (rs != null) {
				action.closeResultSet(rs);
			}
		}
	}

	public ArrayList<PersonSearchBean> yfListUsers(DBAction action,
			Integer companyId, Integer userId, int maxRows,
			boolean useCoworkerLogic) throws Exception {
		// Lists the current STAFFMEMBER people of companyId, meaning the link's EndDate is after
		// today; StartDate is not checked. It can narrow the list to userId's co-workers plus
		// userId, and then attaches phone numbers. There is no name filter and no access-group
		// branch.
		StringBuffer sqlbuf = new StringBuffer(1024);
		ResultSet rs = null;
		PersonSearchBean bean = null;
		ArrayList<PersonSearchBean> rslt = null;
		log.debug("Entering method yfListUsers()");
		Date dateNow = new java.sql.Date(System.currentTimeMillis());
		try {
			sqlbuf.append("SELECT DISTINCT p.IpPerson, r.IpParent,\n");
			sqlbuf.append("   r.RltshpTypeCode, p.FirstName, p.MiddleInitial, p.LastName\n");
			sqlbuf.append("FROM IpRltshp r, Person p\n");
			sqlbuf.append("WHERE r.IpParent = ");
			sqlbuf.append(UtilString.toSQL(companyId));
			sqlbuf.append("\n");
			sqlbuf.append("AND r.IpChild = p.IpPerson\n");
			sqlbuf.append("AND r.EndDate > ");
			sqlbuf.append(UtilString.toSQL(dateNow));
			sqlbuf.append("\n");
			
			// Only STAFFMEMBER links count here, whereas findPersonInOrg accepts a link of any
			// type to orgId.
			sqlbuf.append("AND r.RltshpTypeCode = 'STAFFMEMBER'\n");

			// Restrict to co-workers of the user
			if (useCoworkerLogic) {
				sqlbuf.append("AND (p.IpPerson IN (\n");
				sqlbuf.append("   SELECT p.IpPerson\n");
				sqlbuf.append("   FROM Person p, IpRltshp ir1, IpRltshp ir2\n");
				sqlbuf.append("   WHERE ir1.IpChild = ");
				sqlbuf.append(UtilString.toSQL(userId));
				sqlbuf.append("\n   AND ir1.RltshpTypeCode = 'STAFFMEMBER'\n");
				sqlbuf.append("   AND ir1.StartDate <= ");
				sqlbuf.append(UtilString.toSQL(dateNow));
				sqlbuf.append("\n   AND ir2.IpParent = ir1.IpParent\n");
				sqlbuf.append("   AND ir2.RltshpTypeCode = 'STAFFMEMBER'\n");
				sqlbuf.append("   AND ir2.StartDate <= ");
				sqlbuf.append(UtilString.toSQL(dateNow));
				sqlbuf.append("\n   AND p.IpPerson = ir2.IpChild\n");

				sqlbuf.append("   AND ir1.EndDate > ");
				sqlbuf.append(UtilString.toSQL(dateNow));
				sqlbuf.append("\n   AND ir2.EndDate > ");
				sqlbuf.append(UtilString.toSQL(dateNow));

				sqlbuf.append("\n)\n");
				// The self branch keeps userId in the result as long as they pass the outer
				// conditions as a current staff member of companyId, whatever the co-worker
				// subquery finds.
				sqlbuf.append("   OR p.IpPerson = ");
				sqlbuf.append(UtilString.toSQL(userId));
				sqlbuf.append("\n)\n");
			}

			sqlbuf.append("ORDER BY 5, 4\n");

			log.debug("find Person SELECT SQL: \n" + sqlbuf.toString()
					+ "\n");

			action.setStmtString(sqlbuf.toString());
			rs = action.doSelect(maxRows);
			rslt = new ArrayList<PersonSearchBean>();
			bean = null;
			
			while (rs.next()) {
				bean = new PersonSearchBean(ResultSetUtil.getInteger(rs.getObject(1)), null,
						ResultSetUtil.getInteger(rs.getObject(2)), null,
						// add rltshpTypeCode
						rs.getString(3), rs.getString(4), rs.getString(5),
						rs.getString(6));

				bean.setFullName(UtilString.formatFullName(bean.getFirstName(),
						bean.getMiddleInitial(), bean.getLastName()));

				rslt.add(bean);
				bean = null;
			}

			// close first result set
			action.closeResultSet(rs);
			rs = null;

			// Attaching the phone numbers to it
			attachPhoneNumbers(action, rslt);

			log.debug("Method yfListUsers() completed successfully");

			return (rslt);
		} catch (Exception e) {
			log.error("Errors occured obtaining PersonSearchBean: "
					+ e.getMessage());
			log.error("SQL Stmt: \n" + sqlbuf.toString());
			throw e;
		} finally {
			if (rs != null) {
				action.closeResultSet(rs);
			}
		}
	}
	
	public ArrayList<PersonSearchBean> yfListUsersWithLogin(DBAction action,
			Integer companyId, Integer userId, int maxRows,String fullNameSearch,String emailSearch) throws Exception {
		// Convenience overload with both inactive flags true, so no status value is excluded. Only
		// the date, role and login conditions limit the result.
		return yfListUsersWithLogin(action, companyId, userId, maxRows, fullNameSearch, emailSearch, true, true);
	}

	/**
	 * This method lists the users associated with an access org and will only return users who have a login (IpClass)
	 * @param action
	 * @param companyId - the organization that we want the users for
	 * @param userId
	 * @param maxRows
	 * @param fullNameSearch - optional - search on FirstName or LastName
	 * @param emailSearch - optional - search on EmailLeft@EmailRight
	 * @param includeInactive - if false, will only return active users. If true, will return all users regardless of status
	 * @param includeInactiveWithEmail - if false, will not return users with status inactive with email.
	 * @return ArrayList<PersonSearchBean>
	 * @throws Exception
	 */
	public ArrayList<PersonSearchBean> yfListUsersWithLogin(DBAction action,
			Integer companyId, Integer userId, int maxRows, String fullNameSearch, String emailSearch, boolean includeInactive, boolean includeInactiveWithEmail) throws Exception {
		// Joins five tables. rp links companyId to the orgs it covers, and rc links those orgs to
		// their current STAFFMEMBER people. r requires a current role, and c requires a current
		// login row. RoleCode is in the DISTINCT select list, so a person with several matching
		// roles gives one row per role.
		StringBuilder sqlbuf = new StringBuilder(1024);
		ResultSet rs = null;
		PersonSearchBean bean = null;
		log.debug("Entering method yfListUsersWithLogin()");
		Date now = new java.sql.Date(System.currentTimeMillis());
		
		try {
			sqlbuf.append("SELECT DISTINCT p.IpPerson, rc.IpParent,\n");
			sqlbuf.append("   rc.RltshpTypeCode, p.FirstName, p.MiddleInitial, p.LastName, r.RoleCode, p.Status, \n");
			sqlbuf.append("   c.EmailLeft, c.EmailRight\n");
			sqlbuf.append("FROM Person p, IpRltshp rp, IpRltshp rc, StaffMemberRole r, IpClass c\n");
			sqlbuf.append("WHERE rp.IpParent = ").append(UtilString.toSQL(companyId)).append("\n");
			// The org set is companyId itself, through its self-referencing ORGHIRCHY row, plus
			// its CUSTOMER children. For company 10 with customers 20 and 30, rp.IpChild takes the
			// values 10, 20 and 30, and rc then finds the staff of all three.
			sqlbuf.append("AND (\n");
			sqlbuf.append("   (\n");
			sqlbuf.append("      rp.IpParent = rp.IpChild\n");
			sqlbuf.append("      AND rp.RltshpTypeCode = 'ORGHIRCHY'\n");
			sqlbuf.append("   ) OR (\n");
			sqlbuf.append("      rp.IpParent != rp.IpChild\n");
			sqlbuf.append("      AND rp.RltshpTypeCode = 'CUSTOMER'\n");
			sqlbuf.append("   )\n");
			sqlbuf.append(")\n");
			sqlbuf.append("AND rp.StartDate <= ").append(UtilString.toSQL(now)).append("\n");
			sqlbuf.append("AND rp.EndDate > ").append(UtilString.toSQL(now)).append("\n");
			sqlbuf.append("AND rp.IpChild = rc.IpParent\n");
			
			// When userId is given, rc.IpParent, the org the staff member belongs to, must equal
			// that value.
			if(userId != null) {
				sqlbuf.append("AND rc.IpParent = ").append(UtilString.toSQL(userId)).append("\n");
			}
			
			sqlbuf.append("AND rc.IpChild = p.IpPerson\n");
			sqlbuf.append("AND rc.RltshpTypeCode = 'STAFFMEMBER'\n");
			sqlbuf.append("AND rc.StartDate <= ").append(UtilString.toSQL(now)).append("\n");
			sqlbuf.append("AND rc.EndDate > ").append(UtilString.toSQL(now)).append("\n");
			// Both the role's access org and its employer must be companyId itself, not the
			// customer org reached through rp. Staff of a customer org therefore appear only if
			// they hold a role directly with companyId.
			sqlbuf.append("AND r.IpAccessOrg = rp.IpParent\n");
			sqlbuf.append("AND r.IpEmployer = rp.IpParent\n");
			sqlbuf.append("AND r.IpEmployee = p.IpPerson\n");
			sqlbuf.append("AND r.StartDate <= ").append(UtilString.toSQL(now)).append("\n");
			sqlbuf.append("AND r.EndDate > ").append(UtilString.toSQL(now)).append("\n");
			sqlbuf.append("AND c.IpId = p.IpPerson\n");
			sqlbuf.append("AND c.StartDate <= ").append(UtilString.toSQL(now)).append("\n");
			sqlbuf.append("AND c.EndDate > ").append(UtilString.toSQL(now)).append("\n");
			
			// The two status exclusions are separate. With both flags false, INACTIVE and
			// INACTIVEWITHEMAIL users are both dropped; no other status is filtered here.
			if(!includeInactive) {
				sqlbuf.append("AND p.Status != ").append(UtilString.toSQL(PersonBean.USER_STATUS.INACTIVE.getKey())).append("\n");
			}

			
			if(!includeInactiveWithEmail) {
				sqlbuf.append("AND p.Status != ").append(UtilString.toSQL(PersonBean.USER_STATUS.INACTIVEWITHEMAIL.getKey())).append("\n");
			}
			
			// fullNameSearch is wrapped as %text% and tried on both email parts and both name
			// columns, joined with OR. A search of smi becomes LIKE '%smi%' on each of the four
			// columns.
			if(fullNameSearch != null) {
				// allow search on email left part or right part or right and left parts
				String searchStr = "%" + fullNameSearch + "%";

				sqlbuf.append("AND ( c.EmailRight LIKE ");
				sqlbuf.append(UtilString.toSQL(searchStr));
				
				sqlbuf.append(" OR c.EmailLeft LIKE ");
				sqlbuf.append(UtilString.toSQL(searchStr));
				
				sqlbuf.append(" OR p.LastName LIKE ");
				sqlbuf.append(UtilString.toSQL(searchStr));
				
				sqlbuf.append(" OR p.FirstName LIKE ");
				sqlbuf.append(UtilString.toSQL(searchStr));
				sqlbuf.append(")\n");
			}
			
			// emailSearch is matched only against EmailRight, the part after the @ in the username
			// built below. A value such as mail.test finds logins in that domain, but text from
			// the left part finds nothing.
			if (emailSearch != null) {
				String searchStr = "%" + emailSearch + "%";
				sqlbuf.append(" AND c.EmailRight LIKE ");
				sqlbuf.append(UtilString.toSQL(searchStr));
				
				sqlbuf.append("\n");
			}
			
			// In this ten-column list, positions 5 and 4 are MiddleInitial and FirstName.
			sqlbuf.append("ORDER BY 5, 4\n");

			log.debug("find Person SELECT SQL: \n" + sqlbuf.toString() + "\n");

			action.setStmtString(sqlbuf.toString());
			rs = action.doSelect(maxRows);
			ArrayList<PersonSearchBean> rslt = new ArrayList<PersonSearchBean>();
			bean = null;
			
			String emailLeft = null;
			String emailRight = null;
			String username = null;
			while (rs.next()) {
				bean = new PersonSearchBean(ResultSetUtil.getInteger(rs.getObject(1)), null,
						ResultSetUtil.getInteger(rs.getObject(2)), null,
						rs.getString(3), rs.getString(4), rs.getString(5),
						rs.getString(6));
				bean.setRoleCode(rs.getString(7));
				bean.setFullName(UtilString.formatFullName(bean.getFirstName(),
						bean.getMiddleInitial(), bean.getLastName()));
				bean.setUserStatus(rs.getString(8));
				emailLeft = rs.getString(9);
				emailRight = rs.getString(10);
				username = emailLeft;
				if (!UtilString.isNullOrEmpty(emailRight) && emailLeft != null) {
					username = emailLeft + "@" + emailRight;
				}
				bean.setUsername(username);
				rslt.add(bean);
				bean = null;
			}

			// close first result set
			action.closeResultSet(rs);
			rs = null;

			log.debug("Method yfListUsersWithLogin() completed successfully");
			return rslt;
		} catch (Exception e) {
			log.error("Errors occured obtaining PersonSearchBean: " + e.getMessage());
			log.error("SQL Stmt: \n" + sqlbuf.toString());
			throw e;
		} finally {
			if (rs != null) {
				action.closeResultSet(rs);
			}
		}
	}

	/**
	 * Lists the staff members of an org together with whether the given
	 * person may view each one's timeline
	 * 
	 * @param action
	 * @param viewOrgId
	 * @param personId
	 * @return
	 * @throws Exception
	 */
	public List<PersonSearchBean> listUsersWithTimelinePermissions(DBAction action,
			Integer viewOrgId, Integer personId) throws Exception {
		// Returns the current STAFFMEMBER people of viewOrgId, each flagged with whether personId
		// may view their timeline. The privacy setting and the connection come from two LEFT OUTER
		// JOINs, so people with neither still appear, with nulls in columns 7 and 8. No row cap
		// and no ORDER BY are applied.
		StringBuffer sqlbuf = new StringBuffer(1024);
		ResultSet rs = null;
		PersonSearchBean bean = null;
		List<PersonSearchBean> rslt = null;
		log.debug("Entering method listUsersWithTimelinePermissions()");
		Date dateNow = new java.sql.Date(System.currentTimeMillis());
		try {
			sqlbuf.append("SELECT p.IpPerson, r.IpParent,\n");
			sqlbuf.append("   r.RltshpTypeCode, p.FirstName, p.MiddleInitial, p.LastName,\n");
			sqlbuf.append("   pc.ConfigData, pf.StartDate\n");
			sqlbuf.append("FROM IpRltshp r\n");
			sqlbuf.append("INNER JOIN Person p\n");
			sqlbuf.append("ON r.IpParent = ");
			sqlbuf.append(UtilString.toSQL(viewOrgId));
			sqlbuf.append("\nAND r.IpChild = p.IpPerson\n");
			sqlbuf.append("AND r.EndDate > ");
			sqlbuf.append(UtilString.toSQL(dateNow));
			sqlbuf.append("\nAND r.RltshpTypeCode = 'STAFFMEMBER'\n");
			
			// Left join with the privacy preferences
			sqlbuf.append("LEFT OUTER JOIN PersonConfiguration pc\n");
			sqlbuf.append("ON p.IpPerson = pc.IpPerson\n");
			sqlbuf.append("AND pc.ConfigTypeCode = 'USERCONFIG'\n");
			sqlbuf.append("AND pc.ConfigCode = 'USERTIMELINEPRIVACY'\n");
			
			// Include the details of the favourite user to user connection
			// request
			sqlbuf.append("LEFT OUTER JOIN PersonFavourite pf\n");
			sqlbuf.append("ON pf.IpPerson = ");
			sqlbuf.append(UtilString.toSQL(personId));
			sqlbuf.append("\nAND pf.ContentTypeCode = 'PERSON'\n");
			sqlbuf.append("AND pf.ContentId = p.IpPerson\n");
			sqlbuf.append("AND pf.FavouriteTypeCode = 'USERCONNECTION'\n");
			// Pending connection requests are left out in the join. A favourite still waiting for
			// acceptance therefore leaves pf.StartDate null and does not open a REQUIRECONNECTION
			// timeline.
			sqlbuf.append("AND (pf.PortletStatusCode IS NULL OR pf.PortletStatusCode != 'PENDING')\n");
			

			log.debug("Person SELECT SQL: \n" + sqlbuf.toString() + "\n");

			action.setStmtString(sqlbuf.toString());
			rs = action.doSelect();
			rslt = new ArrayList<PersonSearchBean>();
			bean = null;
			
			// Need to make sure there are no duplicates happening
			Map<Integer, Integer> peopleIDs = new HashMap<Integer, Integer>();
			
			// Temporary variables
			String configCode = null;
			Date favouriteStartDate = null;
			
			
			while (rs.next()) {
				
				// Populate a new person
				bean = new PersonSearchBean(ResultSetUtil.getInteger(rs.getObject(1)), null,
						ResultSetUtil.getInteger(rs.getObject(2)), null,
						// add rltshpTypeCode
						rs.getString(3), rs.getString(4), rs.getString(5),
						rs.getString(6));

				bean.setFullName(UtilString.formatFullName(bean.getFirstName(),
						bean.getMiddleInitial(), bean.getLastName()));
				
				// set the search bean as a person
				bean.setSubjectType("PERSON");
				
				// Make sure we do not duplicate
				if (peopleIDs.put(bean.getIpPerson(), bean.getIpPerson()) != null) {
					// put returns the earlier value when IpPerson repeats, so only the first row
					// for each person is kept. Later rows, which appear when the outer joins match
					// more than one setting or favourite row, are dropped before columns 7 and 8
					// are read.
					continue;
				}
				
				// Now populate the search bean
				configCode = rs.getString(7);
				favouriteStartDate = rs.getDate(8); 
								
				// The flag is true for the viewer's own row, for anyone whose setting is missing
				// or is anything other than REQUIRECONNECTION, or when an accepted connection row
				// exists. A staff member with REQUIRECONNECTION and no such row gets false unless
				// they are personId. personId must be non-null because equals is called on it.
				bean.setCanViewTimeline(
								// Self - always return
								personId.equals(bean.getIpPerson())
								// Viewable - 
								|| !"REQUIRECONNECTION".equals(configCode)
								// Requires a connection, but we have one
								|| favouriteStartDate != null    	
						);
			
				
				rslt.add(bean);
				bean = null;
			}

			// close first result set
			action.closeResultSet(rs);
			rs = null;
			
			log.debug("Method listUsersWithTimelinePermissions() completed successfully");

			return rslt;
			
		} catch (Exception e) {
			log.error("Errors occured obtaining PersonSearchBean: "
					+ e.getMessage());
			log.error("SQL Stmt: \n" + sqlbuf.toString());
			throw e;
		} finally {
			if (rs != null) {
				action.closeResultSet(rs);
			}
		}
	}
	

	/**
	 * For an Org get a single users' permission to view timeline by compare the
	 * privacy settings with the existing connection (if any)
	 * 
	 * @param action
	 * @param viewOrgId
	 * @param viewerId
	 * @param personId
	 * @return
	 * @throws Exception
	 */
	public PersonSearchBean selectUsersWithTimelinePermissions(DBAction action,
			Integer viewOrgId, Integer viewerId, Integer personId) throws Exception {
		// Uses the same joins as listUsersWithTimelinePermissions, narrowed to one person. It
		// returns null when personId is not a current STAFFMEMBER of viewOrgId. Only the first row
		// is read, so if the outer joins produce several rows, the flag comes from whichever row
		// the database returns first. viewerId must be non-null because equals is called on it.
		StringBuffer sqlbuf = new StringBuffer(1024);
		ResultSet rs = null;
		PersonSearchBean bean = null;
		log.debug("Entering method selectUsersWithTimelinePermissions()");
		Date dateNow = new java.sql.Date(System.currentTimeMillis());
		
		try {
			
			// Select all users that same as the search method above but filter
			// by the person
			sqlbuf.append("SELECT p.IpPerson, r.IpParent,\n");
			sqlbuf.append("   r.RltshpTypeCode, p.FirstName, p.MiddleInitial, p.LastName,\n");
			sqlbuf.append("   pc.ConfigData, pf.StartDate\n");
			sqlbuf.append("FROM IpRltshp r\n");
			sqlbuf.append("INNER JOIN Person p\n");
			sqlbuf.append("   ON r.IpParent = ");
			sqlbuf.append(UtilString.toSQL(viewOrgId));
			sqlbuf.append("\n   AND r.IpChild = p.IpPerson\n");
			sqlbuf.append("   AND r.EndDate > ");
			sqlbuf.append(UtilString.toSQL(dateNow));
			sqlbuf.append("\n   AND r.RltshpTypeCode = 'STAFFMEMBER'\n");
			
			// Left join with the privacy preferences
			sqlbuf.append("LEFT OUTER JOIN PersonConfiguration pc\n");
			sqlbuf.append("   ON p.IpPerson = pc.IpPerson\n");
			sqlbuf.append("   AND pc.ConfigTypeCode = 'USERCONFIG'\n");
			sqlbuf.append("   AND pc.ConfigCode = 'USERTIMELINEPRIVACY'\n");
			
			// Include the details of the favourite user to user connection
			// request
			sqlbuf.append("LEFT OUTER JOIN PersonFavourite pf\n");
			sqlbuf.append("   ON pf.IpPerson = ");
			sqlbuf.append(UtilString.toSQL(viewerId));
			sqlbuf.append("\n   AND pf.ContentTypeCode = 'PERSON'\n");
			sqlbuf.append("   AND pf.ContentId = p.IpPerson\n");
			sqlbuf.append("   AND pf.FavouriteTypeCode = 'USERCONNECTION'\n");
			sqlbuf.append("   AND (pf.PortletStatusCode IS NULL OR pf.PortletStatusCode != 'PENDING')\n");
			
			// Filter by the person
			sqlbuf.append("WHERE p.IpPerson = ");
			sqlbuf.append(UtilString.toSQL(personId));
			

			log.debug("Person SELECT SQL: \n" + sqlbuf.toString() + "\n");

			action.setStmtString(sqlbuf.toString());
			rs = action.doSelect();
			
			// Temporary variables
			String configCode = null;
			Date favouriteStartDate = null;
						
			if (rs.next()) {
				
				// Populate a new person
				bean = new PersonSearchBean(ResultSetUtil.getInteger(rs.getObject(1)), null,
						ResultSetUtil.getInteger(rs.getObject(2)), null,
						// add rltshpTypeCode
						rs.getString(3), rs.getString(4), rs.getString(5),
						rs.getString(6));

				bean.setFullName(UtilString.formatFullName(bean.getFirstName(),
						bean.getMiddleInitial(), bean.getLastName()));
				
				// Now populate the search bean
				configCode = rs.getString(7);
				favouriteStartDate = rs.getDate(8); 
								
				boolean canViewTimeline = 
								// Self - always return
								viewerId.equals(bean.getIpPerson())
								// Viewable - 
								|| !"REQUIRECONNECTION".equals(configCode)
								// Requires a connection, but we have one
								|| favouriteStartDate != null;
				
				bean.setCanViewTimeline(canViewTimeline);
			}

			// close first result set
			action.closeResultSet(rs);
			rs = null;
			
			log.debug("Method selectUsersWithTimelinePermissions() completed successfully");

			return bean;
			
		} catch (Exception e) {
			log.error("Errors occured obtaining PersonSearchBean: "
					+ e.getMessage());
			log.error("SQL Stmt: \n" + sqlbuf.toString());
			throw e;
		} finally {
			if (rs != null) {
				action.closeResultSet(rs);
			}
		}
	}

	public ArrayList<PersonSearchBean> findPersonInOrganisation(DBAction action, String firstName,
			Integer orgId, int searchType, boolean current,
			Integer personId, String roleCode, Integer viewOrgId, int maxRows, Integer customerOrgId)
			throws Exception {
		
		// Lists current relatives of customerOrgId that pass the visibility clause; the current
		// flag affects only the co-worker subquery. Rows go into a map keyed by person id, so each
		// person appears once, and the returned list follows the map's iteration order rather than
		// the ORDER BY.
		StringBuffer sqlbuf = new StringBuffer(1024);
		ResultSet rs = null;
		PersonSearchBean bean = null;
		ArrayList<PersonSearchBean> rslt = null;
		Date dateNow = i4DateTime.getCurrentDate("GMT");
		
		log.debug("Entering method findPersonInOrg()");
		
		try {
			sqlbuf.append("SELECT DISTINCT p.IpPerson, r.IpParent,\n");
			sqlbuf.append("   p.FirstName, p.MiddleInitial, p.LastName\n");
			sqlbuf.append("FROM IpRltshp r, Person p\n");
			sqlbuf.append("WHERE r.IpParent = ");
			sqlbuf.append(customerOrgId);
			sqlbuf.append("\nAND r.IpChild = p.IpPerson\n");

			sqlbuf.append("AND r.EndDate > ");
			sqlbuf.append(UtilString.toSQL(dateNow));

			sqlbuf.append("\nAND (p.IpPerson in (\n");

			// Same access-group branch as findPersonInOrg, here keyed on viewOrgId and roleCode.
			sqlbuf.append("   SELECT f.IpPerson\n");
			sqlbuf.append("   FROM AccessGroupFlat f, OrgRoleAction o\n");
			sqlbuf.append("   WHERE o.IpOrg = ");
			sqlbuf.append(UtilString.toSQL(viewOrgId));
			sqlbuf.append("\n   AND o.RoleCode = ");
			sqlbuf.append(UtilString.toSQL(roleCode));
			sqlbuf.append("\n   AND o.ActionTypeCode = 'SEARCH'\n");
			sqlbuf.append("   AND o.ActionCode = 'GROUP'\n");
			sqlbuf.append("   AND o.AccessId = f.AccessGroupId\n");
			sqlbuf.append("   )\n");

			// co-workers of the given person
			sqlbuf.append("   OR p.IpPerson IN (\n");
			sqlbuf.append("   SELECT p.IpPerson\n");
			sqlbuf.append("   FROM Person p, IpRltshp ir1, IpRltshp ir2\n");
			sqlbuf.append("   WHERE ir1.IpChild = ");
			sqlbuf.append(UtilString.toSQL(personId));
			sqlbuf.append("\n   AND ir1.RltshpTypeCode = 'STAFFMEMBER'\n");
			sqlbuf.append("   AND ir1.StartDate <= ");
			sqlbuf.append(UtilString.toSQL(dateNow));
			sqlbuf.append("\n   AND ir2.IpParent = ir1.IpParent\n");
			sqlbuf.append("   AND ir2.RltshpTypeCode = 'STAFFMEMBER'\n");
			sqlbuf.append("   AND ir2.StartDate <= ");
			sqlbuf.append(UtilString.toSQL(dateNow));
			sqlbuf.append("\n   AND p.IpPerson = ir2.IpChild\n");
			if (current) {
				sqlbuf.append("   AND ir1.EndDate > ");
				sqlbuf.append(UtilString.toSQL(dateNow));
				sqlbuf.append("\n   AND ir2.EndDate > ");
				sqlbuf.append(UtilString.toSQL(dateNow));
			} else {
				sqlbuf.append("   AND ir1.EndDate <= ");
				sqlbuf.append(UtilString.toSQL(dateNow));
				sqlbuf.append("\n   AND ir2.EndDate <= ");
				sqlbuf.append(UtilString.toSQL(dateNow));
			}

			sqlbuf.append("\n)\n");

			sqlbuf.append("   OR p.IpPerson = ");
			sqlbuf.append(UtilString.toSQL(personId));
			sqlbuf.append("\n)\n");

			sqlbuf.append("ORDER BY 4, 3\n");

			log.debug("find Person SELECT SQL: \n" + sqlbuf.toString() + "\n");

			action.setStmtString(sqlbuf.toString());
			rs = action.doSelect(maxRows);
			Map<Integer, PersonSearchBean> rslts = new HashMap<Integer, PersonSearchBean>();
			bean = null;
			
			while (rs.next()) {
				
				bean = new PersonSearchBean(ResultSetUtil.getInteger(rs.getObject(1)), null,
						ResultSetUtil.getInteger(rs.getObject(2)), null,
						null,
						rs.getString(3), rs.getString(4),
						rs.getString(5));

				bean.setFullName(UtilString.formatFullName(bean.getFirstName(),
						bean.getMiddleInitial(), bean.getLastName()));

				rslts.put(bean.getIpPerson(), bean);
				bean = null;
			}

			// close first result set
			action.closeResultSet(rs);
			rs = null;
		
			// Copying the map values does not keep the SQL ordering, because HashMap iteration
			// order is unspecified.
			rslt = new ArrayList<PersonSearchBean>(rslts.values());
			
			// Attaching the phone numbers to it
			attachPhoneNumbers(action, rslt);

			log.debug("Method findPersonInOrg() completed successfully");

			return (rslt);
		} catch (Exception e) {
			log.error("Errors occured obtaining PersonSearchBean: "
					+ e.getMessage());
			log.error("SQL Stmt: \n" + sqlbuf.toString());
			throw e;
		} finally {
			if (rs != null) {
				action.closeResultSet(rs);
			}
		}
	}

	public ArrayList<PersonSearchBean> findPersonInOrgs(DBAction action, String firstName,
			Integer orgId, int searchType, boolean current,
			Integer personId, String roleCode, Integer viewOrgId, int maxRows)
			throws Exception {
		// Finds people linked to any organisation whose name contains firstName, or to orgId when
		// that is given, with the same visibility clause as findPersonInOrg. firstName must be
		// non-null because its length is read, and an empty string removes the organisation
		// filter. Results are deduplicated by person id through a map, so a person linked to
		// several matching orgs keeps the bean from the last row read.
		StringBuffer sqlbuf = new StringBuffer(1024);
		ResultSet rs = null;
		PersonSearchBean bean = null;
		ArrayList<PersonSearchBean> rslt = null;

		log.debug("Entering method findPersonInOrg()");
		Date dateNow = i4DateTime.getCurrentDate("GMT");

		try {
			sqlbuf.append("SELECT DISTINCT p.IpPerson, r.IpParent,\n");
			sqlbuf.append("   p.FirstName, p.MiddleInitial, p.LastName\n");
			sqlbuf.append("FROM IpRltshp r, Organisation o, Person p\n");
			sqlbuf.append("WHERE r.IpParent = o.IpOrg\n");
			// For firstName acme and orgId 42, the clause is (o.orgname LIKE '%acme%' OR o.IpOrg =
			// 42); without orgId it is only the LIKE. orgId is used only inside this branch, so an
			// empty firstName also drops it.
			if (firstName.length() > 0) {
				sqlbuf.append("AND (o.orgname LIKE ");
				sqlbuf.append(UtilString.toSQL("%" + firstName + "%"));
				if (orgId != null){
					sqlbuf.append("\nOR o.IpOrg = ");
					sqlbuf.append(UtilString.toSQL(orgId));
				}
				sqlbuf.append(")\n");
			}
			sqlbuf.append("AND r.IpChild = p.IpPerson\n");
			if (current) {
				sqlbuf.append("AND r.EndDate > ");
				sqlbuf.append(UtilString.toSQL(dateNow));
			} else {

				sqlbuf.append("AND r.EndDate <= ");
				sqlbuf.append(UtilString.toSQL(dateNow));
			}

			sqlbuf.append("\nAND (p.IpPerson in (\n");

			sqlbuf.append("   SELECT f.IpPerson\n");
			sqlbuf.append("   FROM AccessGroupFlat f, OrgRoleAction o\n");
			sqlbuf.append("   WHERE o.IpOrg = ");
			sqlbuf.append(UtilString.toSQL(viewOrgId));
			sqlbuf.append("\n   AND o.RoleCode = ");
			sqlbuf.append(UtilString.toSQL(roleCode));
			sqlbuf.append("\n   AND o.ActionTypeCode = 'SEARCH'\n");
			sqlbuf.append("   AND o.ActionCode = 'GROUP'\n");
			sqlbuf.append("   AND o.AccessId = f.AccessGroupId\n");
			sqlbuf.append("   )\n");

			// co-workers of the given person
			sqlbuf.append("   OR p.IpPerson IN (\n");
			sqlbuf.append("   SELECT p.IpPerson\n");
			sqlbuf.append("   FROM Person p, IpRltshp ir1, IpRltshp ir2\n");
			sqlbuf.append("   WHERE ir1.IpChild = ");
			sqlbuf.append(UtilString.toSQL(personId));
			sqlbuf.append("\n   AND ir1.RltshpTypeCode = 'STAFFMEMBER'\n");
			sqlbuf.append("   AND ir1.StartDate <= ");
			sqlbuf.append(UtilString.toSQL(dateNow));
			sqlbuf.append("\n   AND ir2.IpParent = ir1.IpParent\n");
			sqlbuf.append("   AND ir2.RltshpTypeCode = 'STAFFMEMBER'\n");
			sqlbuf.append("   AND ir2.StartDate <= ");
			sqlbuf.append(UtilString.toSQL(dateNow));
			sqlbuf.append("\n   AND p.IpPerson = ir2.IpChild\n");
			if (current) {
				sqlbuf.append("   AND ir1.EndDate > ");
				sqlbuf.append(UtilString.toSQL(dateNow));
				sqlbuf.append("\n   AND ir2.EndDate > ");
				sqlbuf.append(UtilString.toSQL(dateNow));
			} else {
				sqlbuf.append("   AND ir1.EndDate <= ");
				sqlbuf.append(UtilString.toSQL(dateNow));
				sqlbuf.append("\n   AND ir2.EndDate <= ");
				sqlbuf.append(UtilString.toSQL(dateNow));
			}

			sqlbuf.append("\n)\n");

			sqlbuf.append("   OR p.IpPerson = ");
			sqlbuf.append(UtilString.toSQL(personId));
			sqlbuf.append("\n)\n");

			// In this five-column list, positions 5 and 4 are LastName and MiddleInitial; the map
			// below does not keep that order.
			sqlbuf.append("ORDER BY 5, 4\n");

			log.debug("find Person SELECT SQL: \n" + sqlbuf.toString() + "\n");

			action.setStmtString(sqlbuf.toString());
			rs = action.doSelect(maxRows);
			Map<Integer, PersonSearchBean> rslts = new HashMap<Integer, PersonSearchBean>();
			bean = null;

			while (rs.next()) {
				bean = new PersonSearchBean(ResultSetUtil.getInteger(rs.getObject(1)), null,
						ResultSetUtil.getInteger(rs.getObject(2)), null,
						null, rs.getString(3), rs.getString(4),
						rs.getString(5));

				bean.setFullName(UtilString.formatFullName(bean.getFirstName(),
						bean.getMiddleInitial(), bean.getLastName()));

				rslts.put(bean.getIpPerson(), bean);
				bean = null;
			}

			// close first result set
			action.closeResultSet(rs);
			rs = null;

			rslt = new ArrayList<PersonSearchBean>(rslts.values());

			// Attaching the phone numbers to it
			attachPhoneNumbers(action, rslt);

			log.debug("Method findPersonInOrg() completed successfully");

			return (rslt);
		} catch (Exception e) {
			log.error("Errors occured obtaining PersonSearchBean: "
					+ e.getMessage());
			log.error("SQL Stmt: \n" + sqlbuf.toString());
			throw e;
		} finally {
			if (rs != null) {
				action.closeResultSet(rs);
			}
		}
	}

	public ArrayList<PersonSearchBean> findPersonByRole(DBAction action, String lastName,
			String firstName, String roleCode, Integer employerId,
			int searchType, Date endDate, boolean accessOrgRole,
			Integer personId, String accessRole, Integer customerOrgId, boolean isStartDate, int maxRows) throws Exception {
		// Finds people who hold roleCode in StaffMemberRole for employerId. employerId is read as
		// the access org when accessOrgRole is true and as the employer otherwise. An optional
		// name or soundex filter applies, plus the visibility clause for customerOrgId and
		// accessRole. The link type column comes from a LEFT OUTER JOIN on IpRltshp, so it is null
		// for a role holder with no matching link row.
		StringBuffer sqlbuf = new StringBuffer(1024);
		ResultSet rs = null;
		PersonSearchBean bean = null;
		ArrayList<PersonSearchBean> rslt = null;

		log.debug("Entering method findPersonByRole()");
		Date dateNow = i4DateTime.getCurrentDate("GMT");

		try {
			sqlbuf.append("SELECT DISTINCT p.IpPerson, smr.IpEmployer,\n");
			sqlbuf.append("   ir.RltshpTypeCode, p.FirstName, p.MiddleInitial, p.LastName\n");
			sqlbuf.append("FROM StaffMemberRole smr INNER JOIN Person p\n");
			sqlbuf.append("   ON (\n");
			if (accessOrgRole)
				sqlbuf.append("      smr.IpAccessOrg = ");
			else
				sqlbuf.append("      smr.IpEmployer = ");
			sqlbuf.append(UtilString.toSQL(employerId));
			sqlbuf.append("\n      AND smr.RoleCode = ");
			sqlbuf.append(UtilString.toSQL(roleCode));
			sqlbuf.append("\n      AND smr.IpEmployee = p.IpPerson\n");
			// endDate and isStartDate choose the role date test. With isStartDate true, roles
			// whose end is after endDate are kept; with it false, roles that ended before endDate.
			// A null end counts as 9999-12-31, so a role with no end passes the first test for any
			// endDate and fails the second. A null endDate adds no date test.
			if (endDate != null && isStartDate) {
				sqlbuf
						.append("      AND COALESCE(smr.EndDate,'9999-12-31') > ");
				sqlbuf.append(UtilString.toSQL(endDate));
				sqlbuf.append("\n");
			}
			if (endDate != null && isStartDate == false) {
				sqlbuf
						.append("      AND COALESCE(smr.EndDate,'9999-12-31') < ");
				sqlbuf.append(UtilString.toSQL(endDate));
				sqlbuf.append("\n");
			}

			sqlbuf.append("   )\n");

			sqlbuf.append("   LEFT OUTER JOIN IpRltshp ir\n");
			sqlbuf.append("   ON (\n");
			sqlbuf.append("      ir.IpChild = p.IpPerson\n");
			if (accessOrgRole)
				sqlbuf.append("      AND ir.IpParent = smr.IpAccessOrg\n");
			else
				sqlbuf.append("      AND ir.IpParent = smr.IpEmployer\n");
			if (endDate != null && isStartDate) {
				sqlbuf
						.append("      AND COALESCE(smr.EndDate,'9999-12-31') > ");
				sqlbuf.append(UtilString.toSQL(endDate));
				sqlbuf.append("\n");
			}
			if (endDate != null && isStartDate == false) {
				sqlbuf
						.append("      AND COALESCE(smr.EndDate,'9999-12-31') < ");
				sqlbuf.append(UtilString.toSQL(endDate));
				sqlbuf.append("\n");
			}
			sqlbuf.append("   )\n");

			// render records whether WHERE has already been written. After a name filter the
			// visibility clause is joined with AND; otherwise it opens the WHERE itself. Only
			// searchType 0 and 1 write a name filter.
			boolean render = false;

			if (searchType == 0) {
				render = true;
				sqlbuf.append("WHERE LastName LIKE ");
				sqlbuf.append(UtilString.toSQL(lastName));
				sqlbuf.append("\n");
				if (firstName != null) {
					sqlbuf.append("AND FirstName LIKE ");
					sqlbuf.append(UtilString.toSQL(firstName));
					sqlbuf.append("\n");
				}
			} else if (searchType == 1) {
				render = true;
				sqlbuf.append("WHERE Soundex LIKE ");
				sqlbuf.append(UtilString.toSQL(lastName));
				sqlbuf.append("\n");
			}

			if (render) {
				sqlbuf.append("AND ");
			} else {
				sqlbuf.append("WHERE ");
			}

			// co-works code follows

			sqlbuf.append("(p.IpPerson in (\n");

			sqlbuf.append("   SELECT f.IpPerson\n");
			sqlbuf.append("   FROM AccessGroupFlat f, OrgRoleAction o\n");
			sqlbuf.append("   WHERE o.IpOrg = ");
			sqlbuf.append(UtilString.toSQL(customerOrgId));
			sqlbuf.append("\n   AND o.RoleCode = ");
			sqlbuf.append(UtilString.toSQL(accessRole));
			sqlbuf.append("\n   AND o.ActionTypeCode = 'SEARCH'\n");
			sqlbuf.append("   AND o.ActionCode = 'GROUP'\n");
			sqlbuf.append("   AND o.AccessId = f.AccessGroupId\n");
			sqlbuf.append("   )\n");

			// The co-worker branch here always requires both staff links to be current, because
			// this method has no current flag.
			sqlbuf.append("   OR p.IpPerson IN (\n");
			sqlbuf.append("   SELECT p.IpPerson\n");
			sqlbuf.append("   FROM Person p, IpRltshp ir1, IpRltshp ir2\n");
			sqlbuf.append("   WHERE ir1.IpChild = ");
			sqlbuf.append(UtilString.toSQL(personId));
			sqlbuf.append("\n   AND ir1.RltshpTypeCode = 'STAFFMEMBER'\n");
			sqlbuf.append("   AND ir1.StartDate <= ");
			sqlbuf.append(UtilString.toSQL(dateNow));
			sqlbuf.append("\n   AND ir1.EndDate > ");
			sqlbuf.append(UtilString.toSQL(dateNow));
			sqlbuf.append("\n   AND ir2.IpParent = ir1.IpParent\n");
			sqlbuf.append("   AND ir2.RltshpTypeCode = 'STAFFMEMBER'\n");
			sqlbuf.append("   AND ir2.StartDate <= ");
			sqlbuf.append(UtilString.toSQL(dateNow));
			sqlbuf.append("\n   AND ir2.EndDate > ");
			sqlbuf.append(UtilString.toSQL(dateNow));
			sqlbuf.append("\n   AND p.IpPerson = ir2.IpChild\n");

			sqlbuf.append(")\n");

			sqlbuf.append("   OR p.IpPerson = ");
			sqlbuf.append(UtilString.toSQL(personId));
			sqlbuf.append("\n)\n");

			// Positions 5 and 4 are MiddleInitial and FirstName.
			sqlbuf.append("ORDER BY 5, 4\n");

			log.debug("find Person SELECT SQL: \n" + sqlbuf.toString()
					+ "\n");

			action.setStmtString(sqlbuf.toString());
			rs = action.doSelect(maxRows);
			rslt = new ArrayList<PersonSearchBean>();
			bean = null;

			while (rs.next()) {
				bean = new PersonSearchBean(ResultSetUtil.getInteger(rs.getObject(1)), null,
						ResultSetUtil.getInteger(rs.getObject(2)), null,
						// add rltshpTypeCode
						rs.getString(3), rs.getString(4), rs.getString(5),
						rs.getString(6));

				bean.setFullName(UtilString.formatFullName(bean.getFirstName(),
						bean.getMiddleInitial(), bean.getLastName()));

				rslt.add(bean);
				bean = null;
			}

			// close first result set
			action.closeResultSet(rs);
			rs = null;

			// Attaching the phone numbers to it
			attachPhoneNumbers(action, rslt);

			log.debug("Method findPersonByRole() completed successfully");

			return (rslt);
		} catch (Exception e) {
			log.error("Errors occured obtaining PersonSearchBean: "
					+ e.getMessage());
			log.error("SQL Stmt: \n" + sqlbuf.toString());
			throw e;
		} finally {
			if (rs != null) {
				action.closeResultSet(rs);
			}
		}
	}

	public ArrayList<PersonSearchBean> findPersonByRole(DBAction action, String lastName,
			String firstName, String roleCode, Integer employerId,
			Integer accessOrgId, int searchType, Date endDate,
			Integer personId, String accessRole, boolean isStartDate, int maxRows) throws Exception {
		// Variant that fixes both the access org and the employer. The role must be held at
		// accessOrgId for employerId, the link type is joined from the employer, and the
		// visibility clause uses accessOrgId with accessRole. Phone numbers are loaded here in the
		// same 50-person batches that attachPhoneNumbers uses.
		StringBuffer sqlbuf = new StringBuffer(1024);
		ResultSet rs = null;
		PersonSearchBean bean = null;
		ArrayList<PersonSearchBean> rslt = null;

		log.debug("Entering method findPersonByRole()");
		Date dateNow = i4DateTime.getCurrentDate("GMT");

		try {
			sqlbuf.append("SELECT DISTINCT p.IpPerson, smr.IpEmployer,\n");
			sqlbuf.append("   ir.RltshpTypeCode, p.FirstName, p.MiddleInitial, p.LastName\n");
			sqlbuf.append("FROM StaffMemberRole smr INNER JOIN Person p\n");
			sqlbuf.append("   ON (\n");

			sqlbuf.append("      smr.IpAccessOrg = ");

			sqlbuf.append(UtilString.toSQL(accessOrgId));
			sqlbuf.append("\n      AND smr.IpEmployer = ");
			sqlbuf.append(UtilString.toSQL(employerId));
			sqlbuf.append("\n      AND smr.RoleCode = ");
			sqlbuf.append(UtilString.toSQL(roleCode));
			sqlbuf.append("\n      AND smr.IpEmployee  = p.IpPerson\n");
			if (endDate != null && isStartDate) {
				sqlbuf
						.append("      AND COALESCE(smr.EndDate,'9999-12-31') > ");
				sqlbuf.append(UtilString.toSQL(endDate));
				sqlbuf.append("\n");
			}
			if (endDate != null && !isStartDate) {
				sqlbuf
						.append("      AND COALESCE(smr.EndDate,'9999-12-31') < ");
				sqlbuf.append(UtilString.toSQL(endDate));
				sqlbuf.append("\n");
			}

			sqlbuf.append("   )\n");

			sqlbuf.append("   LEFT OUTER JOIN IpRltshp ir\n");
			sqlbuf.append("   ON (\n");
			sqlbuf.append("      ir.IpChild = p.IpPerson\n");

			sqlbuf.append("      AND ir.IpParent       = smr.IpEmployer\n");

			if (endDate != null && isStartDate) {
				sqlbuf
						.append("      AND COALESCE(smr.EndDate,'9999-12-31') > ");
				sqlbuf.append(UtilString.toSQL(endDate));
				sqlbuf.append("\n");
			}
			if (endDate != null && !isStartDate) {
				sqlbuf
						.append("      AND COALESCE(smr.EndDate,'9999-12-31') < ");
				sqlbuf.append(UtilString.toSQL(endDate));
				sqlbuf.append("\n");
			}
			sqlbuf.append("   )\n");

			boolean render = false;

			if (searchType == 0) {
				render = true;
				sqlbuf.append("WHERE LastName LIKE ");
				sqlbuf.append(UtilString.toSQL(lastName));
				if (firstName != null) {
					sqlbuf.append("\nAND FirstName LIKE ");
					sqlbuf.append(UtilString.toSQL(firstName));
				}
				sqlbuf.append("\n");
			} else if (searchType == 1) {
				render = true;
				sqlbuf.append("WHERE Soundex LIKE ");
				sqlbuf.append(UtilString.toSQL(lastName));
				sqlbuf.append("\n");
			}

			if (render) {
				sqlbuf.append("AND ");
			} else {
				sqlbuf.append("WHERE ");
			}

			sqlbuf.append("(p.IpPerson in (\n");

			// The access group is looked up at accessOrgId, the same org the role is required at.
			sqlbuf.append("   SELECT f.IpPerson\n");
			sqlbuf.append("   FROM AccessGroupFlat f, OrgRoleAction o\n");
			sqlbuf.append("   WHERE o.IpOrg = ");
			sqlbuf.append(UtilString.toSQL(accessOrgId));
			sqlbuf.append("\n   AND o.RoleCode = ");
			sqlbuf.append(UtilString.toSQL(accessRole));
			sqlbuf.append("\n   AND o.ActionTypeCode = 'SEARCH'\n");
			sqlbuf.append("   AND o.ActionCode = 'GROUP'\n");
			sqlbuf.append("   AND o.AccessId = f.AccessGroupId\n");
			sqlbuf.append("   )\n");

			sqlbuf.append("   OR p.IpPerson IN (\n");
			sqlbuf.append("   SELECT p.IpPerson\n");
			sqlbuf.append("   FROM Person p, IpRltshp ir1, IpRltshp ir2\n");
			sqlbuf.append("   WHERE ir1.IpChild = ");
			sqlbuf.append(UtilString.toSQL(personId));
			sqlbuf.append("\n   AND ir1.RltshpTypeCode = 'STAFFMEMBER'\n");
			sqlbuf.append("   AND ir1.StartDate <= ");
			sqlbuf.append(UtilString.toSQL(dateNow));
			sqlbuf.append("\n   AND ir1.EndDate > ");
			sqlbuf.append(UtilString.toSQL(dateNow));
			sqlbuf.append("\n   AND ir2.IpParent = ir1.IpParent\n");
			sqlbuf.append("   AND ir2.RltshpTypeCode = 'STAFFMEMBER'\n");
			sqlbuf.append("   AND ir2.StartDate <= ");
			sqlbuf.append(UtilString.toSQL(dateNow));
			sqlbuf.append("\n   AND ir2.EndDate > ");
			sqlbuf.append(UtilString.toSQL(dateNow));
			sqlbuf.append("\n   AND p.IpPerson = ir2.IpChild\n");

			sqlbuf.append(")\n");
			sqlbuf.append("   OR p.IpPerson = ");
			sqlbuf.append(UtilString.toSQL(personId));
			sqlbuf.append("\n)\n");
			sqlbuf.append("ORDER BY 5, 4\n");

			if (log.isDebugEnabled()) {
				log.debug("find Person SELECT SQL: \n" + sqlbuf.toString()
						+ "\n");
			}

			action.setStmtString(sqlbuf.toString());
			rs = action.doSelect(maxRows);
			rslt = new ArrayList<PersonSearchBean>();
			bean = null;

			while (rs.next()) {
				bean = new PersonSearchBean(ResultSetUtil.getInteger(rs.getObject(1)), null,
						ResultSetUtil.getInteger(rs.getObject(2)), null,
						rs.getString(3), rs.getString(4), rs.getString(5),
						rs.getString(6));

				bean.setFullName(UtilString.formatFullName(bean.getFirstName(),
						bean.getMiddleInitial(), bean.getLastName()));

				rslt.add(bean);
				bean = null;
			}

			// close first result set
			action.closeResultSet(rs);
			rs = null;

			// Attaching the phone numbers to it
			IpContactManager ipContactManager = new IpContactManager();

			// Each loadPhoneNumbers call gets at most 50 people. For 120 results the batches are
			// positions 0 to 49, 50 to 99 and 100 to 119.
			int searchSize = 50;
			// Batch a call to get 50 people at a time
			List<PersonSearchBean> rsltTmp = null;

			for (int i = 0; i < rslt.size(); i += searchSize) {

				// The last batch is cut to the people that remain, so subList never runs past the
				// end of the list.
				if (i + searchSize <= rslt.size()) {
					rsltTmp = rslt.subList(i,
							i + searchSize);
				} else {
					rsltTmp = rslt.subList(i,
							rslt.size());
				}

				ipContactManager.loadPhoneNumbers(action, rsltTmp);

			}

			log.debug("Method findPersonByRole() completed successfully");

			return (rslt);
		} catch (Exception e) {
			log.error("Errors occured obtaining PersonSearchBean: "
					+ e.getMessage());
			log.error("SQL Stmt: \n" + sqlbuf.toString());
			throw e;
		} finally {
			if (rs != null) {
				action.closeResultSet(rs);
			}
		}
	}

	// PersonSearch - end

	private void attachPhoneNumbers(DBAction action,
			ArrayList<PersonSearchBean> rslt) throws Exception {
		// Attaching the phone numbers to it
		IpContactManager ipContactManager = new IpContactManager();

		// Passes the beans to IpContactManager.loadPhoneNumbers in consecutive slices of up to 50,
		// and makes no call for an empty list. The slices are subList views of rslt, so they hold
		// the same bean objects the caller returns. rslt must not be structurally changed while
		// the loop runs.
		int searchSize = 50;
		// Batch a call to get 50 people at a time
		List<PersonSearchBean> rsltTmp = null;

		for (int i = 0; i < rslt.size(); i += searchSize) {

			// For 50 beans the loop runs once over the full range. For 51 it runs twice, and the
			// second slice holds only the bean at position 50.
			if (i + searchSize <= rslt.size()) {
				rsltTmp = rslt.subList(i, i
						+ searchSize);
			} else {
				rsltTmp = rslt
						.subList(i, rslt.size());
			}

			ipContactManager.loadPhoneNumbers(action, rsltTmp);

		}

	}

	/**
	 * Selects a person using a prepared statement.
	 */
	public PersonBean selectPersonPS(DBAction action, Integer thePersonId)
			throws Exception {
		// Reads one Person row by id with a prepared statement bound through setInt, and returns
		// null when no row exists. setInt unboxes thePersonId, so a null id throws
		// NullPointerException, which the catch logs and rethrows.
		StringBuffer sqlbuf = new StringBuffer(1024);
		PersonBean rslt = null; 
		ResultSet rs = null;

		log.debug("Entering method selectPerson()");

		try {
			sqlbuf.append("SELECT IpPerson, SalutationCode, FirstName, MiddleInitial,\n");
			sqlbuf.append("   LastName, FullName, PreferredName, Soundex, Gender,\n");
			sqlbuf.append("   DateOfBirth, ExposureLevelCode, PrivacyLevelCode,\n");
			sqlbuf.append("   PreferredContactMethodCode, PrivateKeyId, PrivateURL,\n");
			sqlbuf.append("   PreferredLanguageCode, ResumeLastUpdate, LocalTimeZoneCode,\n");
			sqlbuf.append("   ResumeLastCrunch, ResumeWorkStartDate, ProfileLastUpdate, Status\n");
			sqlbuf.append("FROM Person\n");
			sqlbuf.append("WHERE IpPerson = ?\n");

			log.debug("Person SELECT SQL: \n" + sqlbuf.toString() + "\n");

			PreparedStatement pstmt = action.prepareStatement(sqlbuf
					.toString());

			// since the statement here is shared - need to ensure thread
			// isolation
			synchronized (pstmt) {
				// With the statement shared, setInt, executeQuery and the read of the row have to
				// run under the same lock. Otherwise another thread could bind its own id or run
				// the statement again in between, and this thread would read that other person's
				// row or a closed result set.
				pstmt.setInt(1, thePersonId);

				rs = pstmt.executeQuery();

				if (rs.next()) {
					rslt = new PersonBean(ResultSetUtil.getInteger(rs.getObject(1)), rs.getString(2),
							rs.getString(3), rs.getString(4), rs.getString(5),
							rs.getString(6), rs.getString(7), rs.getString(8),
							rs.getString(9), rs.getDate(10), rs.getString(11),
							rs.getString(12), rs.getString(13), rs.getString(14),
							rs.getString(15), rs.getString(16), rs.getDate(17),
							null,rs.getString(18),  rs.getDate(19), rs.getDate(20),
							rs.getDate(21), rs.getString(22));
					// reset EBean Status
					rslt.resetEBChangeStat();
				}
			}

			log.debug("Method selectPerson() completed successfully");

		} catch (Exception e) {
			log.error("Errors occured obtaining PersonBean: " + e.getMessage());
			log.error("SQL Stmt: \n" + sqlbuf.toString());
			throw e;
		} finally {
			action.closeResultSet(rs);
		}

		return rslt;
	}

	/**
	 * Same row and mapping as selectPersonPS, but the id is written into the SQL text through
	 * toSQL and run with doSelect. It returns null when the id is not found. selectPersons calls
	 * this method when only one distinct id is given.
	 */
	public PersonBean selectPerson(DBAction action, Integer thePersonId)
			throws Exception {
		StringBuffer sqlbuf = new StringBuffer(1024); 
		PersonBean rslt = null; 
		ResultSet rs = null; 

		log.debug("Entering method selectPerson()");

		try {
			sqlbuf.append("SELECT IpPerson, SalutationCode, FirstName, MiddleInitial,\n");
			sqlbuf.append("   LastName, FullName, PreferredName, Soundex, Gender,\n");
			sqlbuf.append("   DateOfBirth, ExposureLevelCode, PrivacyLevelCode,\n");
			sqlbuf.append("   PreferredContactMethodCode, PrivateKeyId, PrivateURL,\n");
			sqlbuf.append("   PreferredLanguageCode, ResumeLastUpdate, LocalTimeZoneCode,\n");
			sqlbuf.append("   ResumeLastCrunch, ResumeWorkStartDate, ProfileLastUpdate, Status\n");
			sqlbuf.append("FROM Person\n");
			sqlbuf.append("WHERE IpPerson = ");
			sqlbuf.append(UtilString.toSQL(thePersonId));

			log.debug("Person SELECT SQL: \n" + sqlbuf.toString() + "\n");

			action.setStmtString(sqlbuf.toString());
			rs = action.doSelect();

			if (rs.next()) {
				rslt = new PersonBean(ResultSetUtil.getInteger(rs.getObject(1)), rs.getString(2),
						rs.getString(3), rs.getString(4), rs.getString(5),
						rs.getString(6), rs.getString(7), rs.getString(8),
						rs.getString(9), rs.getDate(10), rs.getString(11),
						rs.getString(12), rs.getString(13), rs.getString(14),
						rs.getString(15), rs.getString(16), rs.getDate(17),
						null,rs.getString(18), rs.getDate(19), rs.getDate(20),
						rs.getDate(21), rs.getString(22));
				// reset EBean Status
				rslt.resetEBChangeStat();
			}

			log.debug("Method selectPerson() completed successfully");

		} catch (Exception e) {
			log.error("Errors occured obtaining PersonBean: " + e.getMessage());
			log.error("SQL Stmt: \n" + sqlbuf.toString());
			throw e;
		} finally {
			action.closeResultSet(rs);
		}

		return (rslt);
	}


	/**
	 * Loads several people in one query and returns them keyed by IpPerson. A null or empty
	 * collection gives an empty map without touching the database. Ids are first reduced to
	 * distinct values. With one distinct id the map holds that id even when the person is missing,
	 * mapped to null; with two or more, missing people are simply absent from the map.
	 */
	public Map<Integer, PersonBean> selectPersons(DBAction action,
			Collection<Integer> personIds) throws Exception {
		StringBuffer sqlbuf = new StringBuffer(1024); 
		ResultSet rs = null;

		if (personIds == null) {
			return new HashMap<Integer, PersonBean>();
		}

		// reduce to unique people
		HashMap<Integer, Integer> unique = new HashMap<Integer, Integer>();
		// For input 7, 7, 9 the map holds keys 7 and 9, so the size check sees two ids and the
		// query becomes IN (7, 9).
		for (Integer personId : personIds) {
			unique.put(personId, personId);
		}
		if (unique.size() == 0) {
			return new HashMap<Integer, PersonBean>();
		} else if (unique.size() == 1) {
			// The single id is taken from the key set and looked up with selectPerson, which skips
			// the IN-list query.
			Integer personId = unique.keySet().iterator().next();
			Map<Integer, PersonBean> single = new HashMap<Integer, PersonBean>();
			single.put(personId, selectPerson(action, personId));
			return single;
		}
		log.debug("Entering method selectPersons()");
		try {
			sqlbuf.append("SELECT IpPerson, SalutationCode, FirstName, MiddleInitial,\n");
			sqlbuf.append("   LastName, FullName, PreferredName, Soundex, Gender,\n");
			sqlbuf.append("   DateOfBirth, ExposureLevelCode, PrivacyLevelCode,\n");
			sqlbuf.append("   PreferredContactMethodCode, PrivateKeyId, PrivateURL,\n");
			sqlbuf.append("   PreferredLanguageCode, ResumeLastUpdate, LocalTimeZoneCode,\n");
			sqlbuf.append("   ResumeLastCrunch, ResumeWorkStartDate, ProfileLastUpdate, Status\n");
			sqlbuf.append("FROM Person\n");
			sqlbuf.append("WHERE IpPerson IN (");
			boolean first = true;
			for (Integer personId : unique.keySet()) {
				if (!first)
					sqlbuf.append(", ");
				first = false;
				sqlbuf.append(UtilString.toSQL(personId));
			}
			sqlbuf.append(")\n");

			log.debug("Person SELECT SQL: \n" + sqlbuf.toString() + "\n");

			action.setStmtString(sqlbuf.toString());
			rs = action.doSelect();
			Map<Integer, PersonBean> result = new HashMap<Integer, PersonBean>();
			PersonBean bean = null;
			
			while (rs.next()) {
				bean = new PersonBean(ResultSetUtil.getInteger(rs.getObject(1)), rs.getString(2),
						rs.getString(3), rs.getString(4), rs.getString(5),
						rs.getString(6), rs.getString(7), rs.getString(8),
						rs.getString(9), rs.getDate(10), rs.getString(11),
						rs.getString(12), rs.getString(13), rs.getString(14),
						rs.getString(15), rs.getString(16), rs.getDate(17),
						null,rs.getString(18), rs.getDate(19), rs.getDate(20),
						rs.getDate(21), rs.getString(22));
				// reset EBean Status
				bean.resetEBChangeStat();
				result.put(bean.getIpPerson(), bean);
			}

			log.debug(result.size() + " Unique People Loaded");
			log.debug("Method selectPersons() completed successfully");
			return result;
		} catch (Exception e) {
			log.error("Errors occured obtaining PersonBeans: " + e.getMessage());
			log.error("SQL Stmt: \n" + sqlbuf.toString());
			throw e;
		} finally {
			action.closeResultSet(rs);
		}
	}
	
	/**
	 * Finds each person whose PrivateKeyId is LDAP and who has a current role with access org
	 * orgId, a current link to that org and a current login. For each, it returns a small map with
	 * the PersonBean under PERSON, the IpClassBean under IPCLASS and the StaffMemberRoleBean under
	 * ROLE. A NULL end date counts as open for the role, the link and the login.
	 */
	public Map<Integer, Map<String,Object>> selectLDAPPersons(DBAction action,
			Integer orgId) throws Exception {
		StringBuffer sqlbuf = new StringBuffer(1024); 
		ResultSet rs = null;
		Date dateNow = i4DateTime.getCurrentDate("GMT");

		log.debug("Entering method selectLDAPPersons()");
		try {
			sqlbuf.append("SELECT p.IpPerson, p.SalutationCode, p.FirstName, p.MiddleInitial,\n");
			sqlbuf.append("   p.LastName, p.FullName, p.PreferredName, p.Soundex, p.Gender,\n");
			sqlbuf.append("   p.DateOfBirth, p.ExposureLevelCode, p.PrivacyLevelCode,\n");
			sqlbuf.append("   p.PreferredContactMethodCode, p.PrivateKeyId, p.PrivateURL,\n");
			sqlbuf.append("   p.PreferredLanguageCode, p.ResumeLastUpdate, p.LocalTimeZoneCode,\n");
			sqlbuf.append("   p.ResumeLastCrunch, p.ResumeWorkStartDate, p.ProfileLastUpdate, p.Status,\n");
			sqlbuf.append("   i.EmailRight, i.EmailLeft, i.IpId, i.Password, \n");
			sqlbuf.append("   i.CRC, i.PasswordExpired, i.StartDate, i.EndDate, i.AccessAttempts, \n");
			sqlbuf.append("   smr.IpAccessOrg, smr.IpEmployer, smr.RoleCode, smr.IpEmployee,\n");
			sqlbuf.append("   smr.StartDate, smr.EndDate\n");
			sqlbuf.append("FROM Person p, IpClass i, StaffMemberRole smr, IpRltshp ir\n");
			sqlbuf.append("WHERE p.PrivateKeyId = 'LDAP' ");
			// Drops role rows whose employee id is zero or negative.
			sqlbuf.append("\nAND smr.IpEmployee > 0 ");
			sqlbuf.append("\nAND smr.IpAccessOrg = ");
			sqlbuf.append(UtilString.toSQL(orgId));
			sqlbuf.append("\nAND smr.IpAccessOrg = ir.IpParent \n");
			sqlbuf.append("AND smr.IpEmployee = ir.IpChild \n");
			sqlbuf.append("AND smr.IpEmployee = p.IpPerson \n");
			sqlbuf.append("AND ir.ipChild = p.IpPerson \n");
			sqlbuf.append("AND ir.ipChild = i.IpId \n");
			sqlbuf.append("AND smr.IpEmployee = i.IpId \n");
			sqlbuf.append("AND p.IpPerson = i.IpId \n");
			sqlbuf.append("\nAND smr.StartDate <= ");
			sqlbuf.append(UtilString.toSQL(dateNow));
			sqlbuf.append("\nAND (smr.EndDate IS NULL OR smr.EndDate > ");
			sqlbuf.append(UtilString.toSQL(dateNow));
			sqlbuf.append(")\n");
			sqlbuf.append("AND ir.StartDate <= ");
			sqlbuf.append(UtilString.toSQL(dateNow));
			sqlbuf.append("\nAND (ir.EndDate IS NULL OR ir.EndDate > ");
			sqlbuf.append(UtilString.toSQL(dateNow));
			sqlbuf.append(")\n");
			sqlbuf.append("AND i.StartDate <= ");
			sqlbuf.append(UtilString.toSQL(dateNow));
			sqlbuf.append("\nAND (i.EndDate IS NULL OR i.EndDate > ");
			sqlbuf.append(UtilString.toSQL(dateNow));
			sqlbuf.append(")\n");
			
			log.debug("Person SELECT SQL: \n" + sqlbuf.toString() + "\n");

			action.setStmtString(sqlbuf.toString());
			rs = action.doSelect();
			Map<Integer, Map<String,Object>> result = new HashMap<Integer, Map<String,Object>>();
			PersonBean pb = null;
			IpClassBean icb = null;
			StaffMemberRoleBean smrb = null;
			
			while (rs.next()) {
				Map<String,Object> bean = new HashMap<String,Object>();
				
				pb = new PersonBean(ResultSetUtil.getInteger(rs.getObject(1)), rs.getString(2),
						rs.getString(3), rs.getString(4), rs.getString(5),
						rs.getString(6), rs.getString(7), rs.getString(8),
						rs.getString(9), rs.getDate(10), rs.getString(11),
						rs.getString(12), rs.getString(13), rs.getString(14),
						rs.getString(15), rs.getString(16), rs.getDate(17),
						null, rs.getString(18), rs.getDate(19), rs.getDate(20),
						rs.getDate(21), rs.getString(22));
				// reset EBean Status
				pb.resetEBChangeStat();
				bean.put("PERSON", pb);
				
				// Columns 23 to 31 are passed in select order: EmailRight, EmailLeft, IpId,
				// Password, CRC, PasswordExpired read as a Boolean, StartDate, EndDate and
				// AccessAttempts.
				icb = new IpClassBean(rs.getString(23),
						rs.getString(24),
						ResultSetUtil.getInteger(rs.getObject(25)),
						rs.getString(26),
						rs.getString(27),
						ResultSetUtil.getBoolean(rs.getObject(28)),
						rs.getDate(29),
						rs.getDate(30),
						ResultSetUtil.getInteger(rs.getObject(31)));
				// reset EBean Status
				icb.resetEBChangeStat();
				bean.put("IPCLASS", icb);
				
				// Only the six role columns are read, and the last three constructor arguments are
				// null.
				smrb = new StaffMemberRoleBean(ResultSetUtil.getInteger(rs.getObject(32)),
						ResultSetUtil.getInteger(rs.getObject(33)),
						rs.getString(34),
						ResultSetUtil.getInteger(rs.getObject(35)),
						rs.getDate(36),
						rs.getDate(37),
						null,
						null,
						null);
				// reset EBean Status
				smrb.resetEBChangeStat();
				bean.put("ROLE", smrb);
				
				// Keyed by person id, so a person with several current roles at orgId keeps only
				// the row read last.
				result.put(pb.getIpPerson(), bean);
			}

			log.debug(result.size() + " Unique People Loaded");
			log.debug("Method selectLDAPPersons() completed successfully");
			return result;
		} catch (Exception e) {
			log.error("Errors occured obtaining PersonBeans: " + e.getMessage());
			log.error("SQL Stmt: \n" + sqlbuf.toString());
			throw e;
		} finally {
			action.closeResultSet(rs);
		}
	}

	public ArrayList<PersonBean> selectManagedPeople(DBAction action,
			Integer employerOrgId, Integer managerId, String staffMemberRltshp)
			throws Exception {
		// Returns the people that managerId manages in employerOrgId according to StaffHierarchy,
		// optionally limited to one StaffRltshpCode; a null staffMemberRltshp allows every code.
		// DISTINCT covers the whole row, StaffRltshpCode included, so a person managed under two
		// codes appears twice.
		StringBuffer sqlbuf = new StringBuffer(1024); 
		ResultSet rs = null; 

		ArrayList<PersonBean> rslt = null;

		log.debug("Entering method selectManagedPeople()");

		try {
			sqlbuf.append("SELECT DISTINCT a.IpPerson, a.SalutationCode, a.FirstName,\n");
			sqlbuf.append("   a.MiddleInitial, a.LastName, a.FullName, a.PreferredName,\n");
			sqlbuf.append("   a.Soundex, a.Gender, a.DateOfBirth, a.ExposureLevelCode,\n");
			sqlbuf.append("   a.PrivacyLevelCode, a.PreferredContactMethodCode, a.PrivateKeyId,\n");
			sqlbuf.append("   a.PrivateURL, a.PreferredLanguageCode, a.ResumeLastUpdate,\n");
			sqlbuf.append("   a.LocalTimeZoneCode, b.StaffRltshpCode, a.ResumeLastCrunch,\n");
			sqlbuf.append("   a.ResumeWorkStartDate, a.ProfileLastUpdate, a.Status\n");
			sqlbuf.append("FROM Person a, StaffHierarchy b\n");
			sqlbuf.append("WHERE b.IpManager = ");
			sqlbuf.append(UtilString.toSQL(managerId));
			sqlbuf.append("\nAND b.IpOrg = ");
			sqlbuf.append(UtilString.toSQL(employerOrgId));
			if (staffMemberRltshp != null) {
				sqlbuf.append("\nAND b.StaffRltshpCode = ");
				sqlbuf.append(UtilString.toSQL(staffMemberRltshp));
			}
			sqlbuf.append("\nAND b.IpEmployee = a.IpPerson ");

			log.debug("Person SELECT SQL: \n" + sqlbuf.toString() + "\n");

			action.setStmtString(sqlbuf.toString());
			rs = action.doSelect();

			rslt = new ArrayList<PersonBean>();

			while (rs.next()) {
				// The select list puts b.StaffRltshpCode at position 19, between LocalTimeZoneCode
				// and ResumeLastCrunch, so the reads here shift by one compared with findPerson.
				// Column 19 fills the eighteenth constructor argument, which the other readers
				// leave null, column 18 goes into the nineteenth, and columns 20 to 23 follow.
				PersonBean row_bean = new PersonBean(ResultSetUtil.getInteger(rs
						.getObject(1)), rs.getString(2), rs.getString(3), rs
						.getString(4), rs.getString(5), rs.getString(6), rs
						.getString(7), rs.getString(8), rs.getString(9), rs
						.getDate(10), rs.getString(11), rs.getString(12), rs
						.getString(13), rs.getString(14), rs.getString(15), rs
						.getString(16), rs.getDate(17), rs.getString(19), rs
						.getString(18), rs.getDate(20), rs.getDate(21), rs
						.getDate(22), rs.getString(23));
				
				row_bean.resetEBChangeStat();
				rslt.add(row_bean);
			}

			log.debug("Method selectManagedPeople() completed successfully");

		} catch (Exception e) {
			log.error("Errors occured obtaining OrganisationBeans: "
					+ e.getMessage());
			log.error("SQL Stmt: \n" + sqlbuf.toString());
			throw e;
		} finally {
			action.closeResultSet(rs);
		}

		return (rslt);
	}

	/**
	 * Writes every Person column from the bean in one INSERT. IpPerson is taken from the bean, not
	 * generated here. Values are listed in the same order as the columns, and each goes through
	 * toSQL.
	 */
	public void insertPerson(DBAction action, PersonBean the_bean)
			throws Exception {
		StringBuffer sqlbuf = new StringBuffer(1024);

		log.debug("Entering method insertPerson()");

		try {
			sqlbuf.append("INSERT INTO Person (\n");
			sqlbuf.append("   IpPerson, SalutationCode, FirstName, MiddleInitial,\n");
			sqlbuf.append("   LastName, FullName, PreferredName, Soundex, Gender,\n");
			sqlbuf.append("   DateOfBirth, ExposureLevelCode, PrivacyLevelCode,\n");
			sqlbuf.append("   PreferredContactMethodCode, PrivateKeyId, PrivateURL,\n");
			sqlbuf.append("   PreferredLanguageCode, ResumeLastUpdate, LocalTimeZoneCode,\n");
			sqlbuf.append("   ResumeLastCrunch, ResumeWorkStartDate, ProfileLastUpdate, Status)\n");
			sqlbuf.append("VALUES (");
			sqlbuf.append(UtilString.toSQL(the_bean.getIpPerson()));
			sqlbuf.append(",");
			sqlbuf.append(UtilString.toSQL(the_bean.getSalutationCode()));
			sqlbuf.append(",");
			sqlbuf.append(UtilString.toSQL(the_bean.getFirstName()));
			sqlbuf.append(",");
			sqlbuf.append(UtilString.toSQL(the_bean.getMiddleInitial()));
			sqlbuf.append(",");
			sqlbuf.append(UtilString.toSQL(the_bean.getLastName()));
			sqlbuf.append(",");
			sqlbuf.append(UtilString.toSQL(the_bean._getFullName()));
			sqlbuf.append(",");
			sqlbuf.append(UtilString.toSQL(the_bean.getPreferredName()));
			sqlbuf.append(",");
			sqlbuf.append(UtilString.toSQL(the_bean.getSoundex()));
			sqlbuf.append(",");
			sqlbuf.append(UtilString.toSQL(the_bean.getGender()));
			sqlbuf.append(",");
			sqlbuf.append(UtilString.toSQL(the_bean.getDateOfBirth()));
			sqlbuf.append(",");
			sqlbuf.append(UtilString.toSQL(the_bean.getExposureLevelCode()));
			sqlbuf.append(",");
			sqlbuf.append(UtilString.toSQL(the_bean.getPrivacyLevelCode()));
			sqlbuf.append(",");
			sqlbuf.append(UtilString.toSQL(the_bean.getPreferredContactMethodCode()));
			sqlbuf.append(",");
			sqlbuf.append(UtilString.toSQL(the_bean.getPrivateKeyId()));
			sqlbuf.append(",");
			sqlbuf.append(UtilString.toSQL(the_bean.getPrivateURL()));
			sqlbuf.append(",");
			sqlbuf.append(UtilString.toSQL(the_bean.getPreferredLanguageCode()));
			sqlbuf.append(",");
			sqlbuf.append(UtilString.toSQL(the_bean.getResumeLastUpdate()));
			sqlbuf.append(",");
			sqlbuf.append(UtilString.toSQL(the_bean.getLocalTimeZoneCode()));
			sqlbuf.append(",");
			sqlbuf.append(UtilString.toSQL(the_bean.getResumeLastCrunch()));
			sqlbuf.append(",");
			sqlbuf.append(UtilString.toSQL(the_bean.getResumeWorkStartDate()));
			sqlbuf.append(",");
			sqlbuf.append(UtilString.toSQL(the_bean.getProfileLastUpdate()));
			sqlbuf.append(",");
			sqlbuf.append(UtilString.toSQL(the_bean.getStatus()));
			sqlbuf.append(")");

			log.debug("Person INSERT SQL: \n" + sqlbuf.toString() + "\n");

			action.setStmtString(sqlbuf.toString());
			action.doInsert();

			log.debug("Method insertPerson() completed successfully");
		} catch (Exception e) {
			log.error("Errors occured inserting into Person: " + e.getMessage());
			log.error("SQL Stmt: \n" + sqlbuf.toString());
			throw e;
		}
	}

	/**
	 * Overwrites every non-key column of the Person row that matches the bean's IpPerson, so
	 * fields left null in the bean are written as toSQL renders null. Returns the count that
	 * doUpdate reports.
	 */
	public int updatePerson(DBAction action, PersonBean the_bean)
			throws Exception {
		StringBuffer sqlbuf = new StringBuffer(1024);
		int update_count = 0;

		log.debug("Entering method updatePerson()");

		try {
			sqlbuf.append("UPDATE Person ");
			sqlbuf.append("SET SalutationCode = ");
			sqlbuf.append(UtilString.toSQL(the_bean.getSalutationCode()));
			sqlbuf.append(", FirstName = ");
			sqlbuf.append(UtilString.toSQL(the_bean.getFirstName()));
			sqlbuf.append(", MiddleInitial = ");
			sqlbuf.append(UtilString.toSQL(the_bean.getMiddleInitial()));
			sqlbuf.append(", LastName = ");
			sqlbuf.append(UtilString.toSQL(the_bean.getLastName()));
			sqlbuf.append(", FullName = ");
			sqlbuf.append(UtilString.toSQL(the_bean._getFullName()));
			sqlbuf.append(", PreferredName = ");
			sqlbuf.append(UtilString.toSQL(the_bean.getPreferredName()));
			sqlbuf.append(", Soundex = ");
			sqlbuf.append(UtilString.toSQL(the_bean.getSoundex()));
			sqlbuf.append(", Gender = ");
			sqlbuf.append(UtilString.toSQL(the_bean.getGender()));
			sqlbuf.append(", DateOfBirth = ");
			sqlbuf.append(UtilString.toSQL(the_bean.getDateOfBirth()));
			sqlbuf.append(", ExposureLevelCode = ");
			sqlbuf.append(UtilString.toSQL(the_bean.getExposureLevelCode()));
			sqlbuf.append(", PrivacyLevelCode = ");
			sqlbuf.append(UtilString.toSQL(the_bean.getPrivacyLevelCode()));
			sqlbuf.append(", PreferredContactMethodCode = ");
			sqlbuf.append(UtilString.toSQL(the_bean.getPreferredContactMethodCode()));
			sqlbuf.append(", PrivateKeyId = ");
			sqlbuf.append(UtilString.toSQL(the_bean.getPrivateKeyId()));
			sqlbuf.append(", PrivateURL = ");
			sqlbuf.append(UtilString.toSQL(the_bean.getPrivateURL()));
			sqlbuf.append(", PreferredLanguageCode = ");
			sqlbuf.append(UtilString.toSQL(the_bean.getPreferredLanguageCode()));
			sqlbuf.append(", ResumeLastUpdate = ");
			sqlbuf.append(UtilString.toSQL(the_bean.getResumeLastUpdate()));
			sqlbuf.append(", LocalTimeZoneCode = ");
			sqlbuf.append(UtilString.toSQL(the_bean.getLocalTimeZoneCode()));
			sqlbuf.append(", ResumeLastCrunch = ");
			sqlbuf.append(UtilString.toSQL(the_bean.getResumeLastCrunch()));
			sqlbuf.append(", ResumeWorkStartDate = ");
			sqlbuf.append(UtilString.toSQL(the_bean.getResumeWorkStartDate()));
			sqlbuf.append(", ProfileLastUpdate = ");
			sqlbuf.append(UtilString.toSQL(the_bean.getProfileLastUpdate()));
			sqlbuf.append(", Status = ");
			sqlbuf.append(UtilString.toSQL(the_bean.getStatus()));
			sqlbuf.append(" WHERE IpPerson = ");
			sqlbuf.append(UtilString.toSQL(the_bean.getIpPerson()));

			log.debug("Person UPDATE SQL: \n" + sqlbuf.toString() + "\n");

			action.setStmtString(sqlbuf.toString());
			update_count = action.doUpdate();

			log.debug("Method updatePerson() completed successfully");
		} catch (Exception e) {
			log.error("Errors occured updating Person: " + e.getMessage());
			log.error("SQL Stmt: \n" + sqlbuf.toString());
			throw e;
		}

		return update_count;
	}

	/**
	 * Sets ResumeLastUpdate to today's date for one person. thePersonId is appended directly, so a
	 * null id puts the text null in the WHERE clause, and the comparison matches no row.
	 */
	public int updatePersonResumeLastUpdate(DBAction action,
			Integer thePersonId) throws Exception {
		StringBuffer sqlbuf = new StringBuffer(1024);
		int rslt = 0;

		log.debug("Entering method updatePersonResumeLastUpdate()");

		Date dateNow = i4DateTime.getCurrentDate("GMT");

		try {
			sqlbuf.append("UPDATE Person\n");
			sqlbuf.append("SET ResumeLastUpdate = ");
			sqlbuf.append(UtilString.toSQL(dateNow));
			sqlbuf.append("\n");
			sqlbuf.append("WHERE IpPerson = ");
			sqlbuf.append(thePersonId);

			if (log.isDebugEnabled()) {
				log.debug("Person UPDATE SQL: \n" + sqlbuf.toString() + "\n");
			}

			action.setStmtString(sqlbuf.toString());
			rslt = action.doUpdate();

			log.debug("Method updatePersonResumeLastUpdate() completed successfully");
		} catch (Exception e) {
			log.error("Errors occured updating Person: " + e.getMessage());
			log.error("SQL Stmt: \n" + sqlbuf.toString());
			throw e;
		}

		return rslt;
	}

	/**
	 * Deletes the Person row for the bean's IpPerson and returns the count from doUpdate. Only the
	 * id is read from the bean.
	 */
	public int deletePerson(DBAction action, PersonBean the_bean)
			throws Exception {
		StringBuffer sqlbuf = new StringBuffer(1024);
		int update_count = 0;

		log.debug("Entering method deletePerson()");

		try {
			sqlbuf.append("DELETE FROM Person ");
			sqlbuf.append(" WHERE IpPerson = ");
			sqlbuf.append(UtilString.toSQL(the_bean.getIpPerson()));

			if (log.isDebugEnabled()) {
				log.debug("Person DELETE SQL: \n" + sqlbuf.toString() + "\n");
			}

			action.setStmtString(sqlbuf.toString());
			update_count = action.doUpdate();

			log.debug("Method deletePerson() completed successfully");
		} catch (Exception e) {
			log.error("Errors occured deleting from Person: " + e.getMessage());
			log.error("SQL Stmt: \n" + sqlbuf.toString());
			throw e;
		}

		return update_count;
	}

	/**
	 * Counts joined Person and IpClass rows for ACTIVE people whose login has not yet ended, so a
	 * person with several such IpClass rows is counted once per row. Returns null if the query
	 * yields no row.
	 */
	@Deprecated
	public Integer statsUniquePerson(DBAction action) throws Exception {
		StringBuffer sqlbuf = new StringBuffer(1024); 
		ResultSet rs = null; 
		Integer count = null; 
		log.debug("Entering method statsUniquePerson()");
		Date dateNow = i4DateTime.getCurrentDate("GMT");
		try {
			sqlbuf.append("SELECT count(*)\n");
			sqlbuf.append("FROM Person a, IpClass b\n");
			sqlbuf.append("WHERE a.IpPerson = b.ipId \n");
			sqlbuf.append("AND a.Status = ").append(UtilString.toSQL(PersonBean.USER_STATUS.ACTIVE.getKey())).append("\n");
			sqlbuf.append("AND b.enddate > ");
			sqlbuf.append(UtilString.toSQL(dateNow));
			if (log.isDebugEnabled()) {
				log.debug("Person SELECT SQL: \n" + sqlbuf.toString() + "\n");
			}

			action.setStmtString(sqlbuf.toString());
			rs = action.doSelect();
			
			if (rs.next()) {
				count = ResultSetUtil.getInteger(rs.getObject(1));
			}

			log.debug("Method statsUniquePerson() completed successfully");
		} catch (Exception e) {
			log.error("Errors occured obtaining Integer: " + e.getMessage());
			log.error("SQL Stmt: \n" + sqlbuf.toString());
			throw e;
		} finally {
			action.closeResultSet(rs);
		}

		return (count);
	}

	/**
	 * Resolves an id that may be a person or an organisation by joining, with UNION, the person's
	 * full name and the organisation's name; Unknown replaces a null name. Only the first row is
	 * read and there is no ORDER BY, so when the id exists in both tables either name may come
	 * back. Null is returned when it exists in neither.
	 */
	public String selectPersonOrgName(DBAction action, Integer theId)
			throws Exception {
		StringBuffer sqlbuf = new StringBuffer(1024); 
		ResultSet rs = null; 
		String rslt = null; 
		log.debug("Entering method selectPersonOrgName()");

		try {
			sqlbuf.append(" SELECT COALESCE(b.fullname, 'Unknown') FROM person b WHERE b.IpPerson = ");
			sqlbuf.append(UtilString.toSQL(theId));
			sqlbuf.append(" UNION SELECT COALESCE(c.orgname, 'Unknown') FROM organisation c WHERE c.IpOrg = ");
			sqlbuf.append(UtilString.toSQL(theId));
			sqlbuf.append("  ");

			if (log.isDebugEnabled()) {
				log.debug("Person SELECT SQL: \n" + sqlbuf.toString() + "\n");
			}

			action.setStmtString(sqlbuf.toString());
			rs = action.doSelect();

			if (rs.next()) {
				rslt = rs.getString(1);
			}

			log.debug("Method selectPersonOrgName() completed successfully");
		} catch (Exception e) {
			log.error("Errors occured obtaining String: " + e.getMessage());
			log.error("SQL Stmt: \n" + sqlbuf.toString());
			throw e;
		} finally {
			action.closeResultSet(rs);
		}

		return rslt;
	}

	/**
	 * Builds formatted full names keyed by id. Null ids are skipped. If none remain (null or empty
	 * input, or only nulls), an empty map is returned before any query runs and the partly built
	 * SQL is dropped. Ids with no Person row are absent from the map.
	 */
	public Map<Integer, String> selectFullNames(DBAction action,
			Collection<Integer> personIds) throws Exception {
		StringBuffer sqlbuf = new StringBuffer(1024); 
		ResultSet rs = null; 
		log.debug("Entering method selectFullNames()");
		try {
			sqlbuf.append("SELECT IpPerson, FirstName, MiddleInitial, LastName\n");
			sqlbuf.append("FROM Person\n");
			sqlbuf.append("WHERE IpPerson IN (");
			boolean render = false;
			if (personIds != null) {
				boolean first = true;
				for (Integer personId : personIds) {
					if (personId == null) {
						continue;
					}
					render = true;
					if (!first)
						sqlbuf.append(",");
					first = false;
					sqlbuf.append(UtilString.toSQL(personId));
				}
			}
			sqlbuf.append(")\n");
			if (render == false) {
				return new HashMap<Integer, String>();
			}
			log.debug("Person SELECT SQL: \n" + sqlbuf.toString() + "\n");

			action.setStmtString(sqlbuf.toString());
			rs = action.doSelect();
			Map<Integer, String> rslt = new HashMap<Integer, String>();
			while (rs.next()) {
				rslt.put(ResultSetUtil.getInteger(rs.getObject(1)), 
						UtilString.formatFullName(rs.getString(2), rs.getString(3), rs.getString(4)));
			}
			log.debug("Method selectFullNames() completed successfully");
			return rslt;
		} catch (Exception e) {
			log.error("Errors occured obtaining PersonBean: " + e.getMessage());
			log.error("SQL Stmt: \n" + sqlbuf.toString());
			throw e;
		} finally {
			action.closeResultSet(rs);
		}
	}

	/**
	 * Returns, for each id, a map of the name parts, the formatted full name, the preferred email
	 * address, the status, the time zone code and the login end date. Because of the inner joins,
	 * a person appears only with an EMAIL contact flagged as preferred and an IpClass row. A
	 * person with several IpClass rows gets one row per login, and the last one read is kept in
	 * the map.
	 */
	public Map<Integer, HashMap<String, String>> selectNamesAndEmails(
			DBAction action, Collection<Integer> personIds) throws Exception {
		StringBuffer sqlbuf = new StringBuffer(1024); 
		ResultSet rs = null; 
		log.debug("Entering method selectFullNames()");
		try {
			sqlbuf.append("SELECT p.IpPerson, p.FirstName, p.MiddleInitial, p.LastName, con.EmailAddress, p.Status, p.LocalTimeZoneCode, cl.EndDate \n");
			sqlbuf.append("FROM Person p \n");
			sqlbuf.append("INNER JOIN IpContact con ON (p.IpPerson = con.IpId AND ContactTypeCode = 'EMAIL') \n");
			sqlbuf.append("INNER JOIN IpClass cl ON (cl.IpId = p.IpPerson)  \n");
			sqlbuf.append("WHERE PreferredContact = ");
			sqlbuf.append(UtilString.toSQL(true));
			sqlbuf.append("\nAND IpPerson IN (");
			boolean render = false;
			if (personIds != null) {
				boolean first = true;
				for (Integer personId : personIds) {
					if (personId == null) {
						continue;
					}
					render = true;
					if (!first)
						sqlbuf.append(",");
					first = false;
					sqlbuf.append(UtilString.toSQL(personId));
				}
			}
			sqlbuf.append(")\n");
			if (render == false) {
				return new HashMap<Integer, HashMap<String, String>>();
			}
			log.debug("Person SELECT SQL: \n" + sqlbuf.toString() + "\n");

			action.setStmtString(sqlbuf.toString());
			rs = action.doSelect();
			Map<Integer, HashMap<String, String>> rslt = new HashMap<Integer, HashMap<String, String>>();
			while (rs.next()) {
				HashMap<String, String> row = new HashMap<String, String>();
				row.put("FIRST",  rs.getString(2));
				row.put("MIDDLE", rs.getString(3));
				row.put("LAST",   rs.getString(4));
				// FULL is formatted from the same three values stored under FIRST, MIDDLE and
				// LAST, so it always agrees with them.
				row.put("FULL",   UtilString.formatFullName(row.get("FIRST"), row.get("MIDDLE"), row.get("LAST")));
				row.put("EMAIL",  rs.getString(5));
				row.put("STATUS", rs.getString(6));
				row.put("TIMEZONE", rs.getString(7));
				// The IpClass end date is stored in java.sql.Date's yyyy-mm-dd text form, or null
				// for a login with no end date.
				row.put("ENDDATE", rs.getDate(8) == null ? null : rs.getDate(8).toString());
				rslt.put(ResultSetUtil.getInteger(rs.getObject(1)), row);
			}
			log.debug("Method selectFullNames() completed successfully");
			return rslt;
		} catch (Exception e) {
			log.error("Errors occured obtaining PersonBean: " + e.getMessage());
			log.error("SQL Stmt: \n" + sqlbuf.toString());
			throw e;
		} finally {
			action.closeResultSet(rs);
		}
	}

	/**
	 * Alias of selectFullNames, with the same null handling.
	 */
	public Map<Integer, String> selectFormattedFullNames(DBAction action,
			Collection<Integer> listPeopleIds) throws Exception {
		return selectFullNames(action, listPeopleIds);
	}

	/**
	 * Alias of loadNames; it fills the names on the given beans in place.
	 */
	public void loadFullNames(DBAction action,
			Collection<PersonSearchBean> people) throws Exception {
		loadNames(action, people);
	}

	/**
	 * Wraps one bean in a list so the single-person case uses the batched query.
	 */
	public void loadName(DBAction action, 
			PersonSearchBean person) throws Exception {
		ArrayList<PersonSearchBean> people = new ArrayList<PersonSearchBean>();
		people.add(person);
		loadNames(action, people);
	}
	
	/**
	 * Builds a temporary PERSON bean for the id, fills it through loadNames and returns its full
	 * name. For a null or zero id, or an id with no Person row, this method sets no name, so the
	 * return is whatever the new bean holds by default.
	 */
	public String loadName(DBAction action, 
		Integer personId) throws Exception {			
		PersonSearchBean people = new PersonSearchBean();
		people.setSubjectType("PERSON");
		people.setIpPerson(personId);
		loadName(action, people);
		return people.getFullName();
	}

	/**
	 * Fills first, middle, last and formatted full name on the given beans from one IN query.
	 * Beans with a null or zero id are skipped, and if none remain no query runs. Beans whose id
	 * has no Person row are left as they were.
	 */
	public void loadNames(DBAction action,
			Collection<PersonSearchBean> people) throws Exception {
		StringBuffer sqlbuf = new StringBuffer(1024);
		ResultSet rs = null; 

		log.debug("Entering method loadNames()");

		if (people == null || people.size() == 0)
			return;

		try {
			sqlbuf.append("SELECT IpPerson, FirstName, MiddleInitial, LastName\n");
			sqlbuf.append("FROM Person\n");
			sqlbuf.append("WHERE IpPerson IN (");
			HashMap<Integer, PersonSearchBean> lookup = new HashMap<Integer, PersonSearchBean>();
			boolean first = true;
			for (PersonSearchBean person : people) {
				if (person.getIpPerson() == null 
						|| Const.ZERO.equals(person.getIpPerson()))
					continue;
				if (!first)
					sqlbuf.append(", ");
				sqlbuf.append(UtilString.toSQL(person.getIpPerson()));
				// When two beans share an id, the lookup keeps the later one, so only that bean is
				// filled. The id is also written twice into the IN list, which does not change the
				// rows returned.
				lookup.put(person.getIpPerson(), person);
				first = false;
			}
			// first is still true only when every bean was skipped. The IN list is then empty, and
			// the method returns before the closing parenthesis is added.
			if (first == true)
				return;

			sqlbuf.append(")\n");

			log.debug("Person SELECT SQL: \n" + sqlbuf.toString() + "\n");

			action.setStmtString(sqlbuf.toString());
			rs = action.doSelect();

			PersonSearchBean person = null;

			while (rs.next()) {
				// Every id the query returns was put into lookup above, so each row finds its
				// bean.
				person = lookup.get(ResultSetUtil.getInteger(rs.getObject(1)));
				person.setFirstName(rs.getString(2));
				person.setMiddleInitial(rs.getString(3));
				person.setLastName(rs.getString(4));
				person.setFullName(UtilString.formatFullName(
						person.getFirstName(), 
						person.getMiddleInitial(), 
						person.getLastName()));
			}

			log.debug("Method loadNames() completed successfully");
		} catch (Exception e) {
			log.error("Errors occured obtaining PersonBean: " + e.getMessage());
			log.error("SQL Stmt: \n" + sqlbuf.toString());
			throw e;
		} finally {
			action.closeResultSet(rs);
		}
	}
	
	/**
	 * Runs a search with no text, so only the visibility or current-link conditions pick people.
	 * With useDirectOrgRlshps, everyone with a current link is listed and the org, user, role and
	 * contributor arguments are not passed on. Otherwise the access filter for theOrgId,
	 * theCustomerOrgId and theUserId applies.
	 */
	public List<PersonSearchBean> searchPeopleBlank(DBAction action, 
			Integer theOrgId, 
			Integer theCustomerOrgId, 
			Integer theUserId,
			String theAccessRoleCode,  
			int maxRecords,
			boolean isCaseSensitive, 
			boolean includeInactive, 
			Set<Integer> listContributors,
			boolean includeInactiveWithEmail,
			boolean useDirectOrgRlshps) throws Exception {

		if (useDirectOrgRlshps) {
			return searchPeopleByNameIdEmailAllOrgs2(
					action, null, maxRecords, isCaseSensitive, includeInactive);
		} else {
			return searchPeopleByNameIdEmailInOrg(
					action, null, theOrgId, theCustomerOrgId, 
					theUserId, theAccessRoleCode, maxRecords, 
					isCaseSensitive, includeInactive, listContributors, includeInactiveWithEmail);
		}
	}

	/* 
	 * Actually searches on name, id, email
	 */
	private ArrayList<PersonSearchBean> searchPeopleByNameIdEmailInOrg(
			DBAction action, 
			String stringSearch, 
			Integer theOrgId,
			Integer theCustomerOrgId, 
			Integer theUserId,
			String theAccessRoleCode, 
			int maxRecords, 
			boolean isCaseSensitive, 
			boolean includeInactive, 
			Set<Integer> listContributors,
			boolean includeInactiveWithEmail) throws Exception {
		// Searches FullName, the login's EmailLeft and contact email addresses for stringSearch,
		// limited by buildAccessFilter. With a null search only the access filter applies, and the
		// IpClass and IpContact joins are left out. Every match gets weighting 100.
		StringBuffer sqlbuf = new StringBuffer(1024); 
		
		// caseSensitive holds the name of the database's upper-case function taken from DBInfo; if
		// none is known, the search falls back to plain case-sensitive LIKE. In case-insensitive
		// mode both the column and the search text are upper-cased, so Smith% and SMITH% match the
		// same rows.
		String caseSensitive = null;
		if (!isCaseSensitive) {
			caseSensitive = action.getDBInfo().toUpper();
			if (caseSensitive == null) {
				isCaseSensitive = true;
			}
		}
		
		log.debug("Entering method searchPeopleByNameIdEmail()");
		Date dateNow = new java.sql.Date(System.currentTimeMillis());
		
		sqlbuf.append("SELECT DISTINCT p.IpPerson, p.FirstName, p.MiddleInitial, p.LastName, p.Status\n");
		sqlbuf.append("FROM Person p");

		if (stringSearch != null) {
			
			sqlbuf.append(", IpClass ipcl, IpContact ipco\n");
			sqlbuf.append("WHERE p.IpPerson = ipcl.IpId\n");
			sqlbuf.append("AND p.IpPerson = ipco.IpId\n");
			sqlbuf.append("AND (\n      ");

			if (!isCaseSensitive) {
				stringSearch = stringSearch.toUpperCase();
				// FullName is tried with the text as given and with a space-prefixed copy, so the
				// text can match the start of the name or the start of any later word. For JO% the
				// patterns are 'JO%' and '% JO%', which match both JOHN SMITH and MARY JONES.
				sqlbuf.append(caseSensitive).append("(p.FullName) LIKE ");
				sqlbuf.append(UtilString.toSQL(stringSearch));
				sqlbuf.append("\n      OR ").append(caseSensitive).append("(p.FullName) LIKE ");
				sqlbuf.append(UtilString.toSQL("% " + stringSearch));
				
				// Left is the username
				sqlbuf.append("\n      OR(\n         (\n            ");				
				sqlbuf.append(caseSensitive).append("(ipcl.EmailLeft) LIKE ");
				sqlbuf.append(UtilString.toSQL(stringSearch));
				sqlbuf.append("\n            OR ").append(caseSensitive).append("(ipcl.EmailLeft) LIKE ");
				sqlbuf.append(UtilString.toSQL("% " + stringSearch));
				sqlbuf.append("\n         )");
				// EmailLeft counts as a username match only when EmailRight is null, meaning a
				// login name with no domain part, and the login row has not ended.
				sqlbuf.append("\n         AND ipcl.EmailRight is null\n");
				sqlbuf.append("\n         AND ipcl.EndDate > ");
				sqlbuf.append(UtilString.toSQL(dateNow));
				sqlbuf.append("\n      )");

				// Include the email address
				sqlbuf.append("\n      OR ").append(caseSensitive).append("(ipco.EmailAddress) LIKE ");
				// The contact email address is matched only with the text as given, without the
				// space-prefixed copy.
				sqlbuf.append(UtilString.toSQL(stringSearch));

			} else {
				sqlbuf.append("p.FullName LIKE ");
				sqlbuf.append(UtilString.toSQL(stringSearch));
				sqlbuf.append("\n      OR p.FullName LIKE ");
				sqlbuf.append(UtilString.toSQL("% " + stringSearch));

				// Left is the username
				sqlbuf.append("\n      OR(\n         (\n");
				sqlbuf.append("            ipcl.EmailLeft LIKE ");
				sqlbuf.append(UtilString.toSQL(stringSearch));
				sqlbuf.append("\n            OR ipcl.EmailLeft LIKE ");
				sqlbuf.append(UtilString.toSQL("% " + stringSearch));
				sqlbuf.append("\n         )");
				sqlbuf.append("\n         AND ipcl.EmailRight is null\n");
				sqlbuf.append("\n         AND ipcl.EndDate > ");
				sqlbuf.append(UtilString.toSQL(dateNow));
				sqlbuf.append("\n      )\n");

				// Include the email address
				sqlbuf.append("      OR ipco.EmailAddress LIKE ");
				sqlbuf.append(UtilString.toSQL(stringSearch));

			}		
			// The closing parenthesis wraps every OR branch, so the access filter after it is
			// ANDed with the whole text condition.
			sqlbuf.append("\n)\nAND ");
		} else {
			sqlbuf.append("\nWHERE ");
		}

		sqlbuf.append(buildAccessFilter(theOrgId, theCustomerOrgId, theUserId, theAccessRoleCode, includeInactive, listContributors, includeInactiveWithEmail));

		log.debug("Person SELECT SQL: \n" + sqlbuf.toString() + "\n");

		return runPersonSearch(action, sqlbuf, maxRecords, 100);
	}
	
	// This one does not restrict by our org
	private List<PersonSearchBean> searchPeopleByNameIdEmailAllOrgs2(
			DBAction action, 
			String stringSearch, 
			int maxRecords, 
			boolean isCaseSensitive, 
			boolean includeInactive) throws Exception {
		// Same text matching as the in-org variant, but in place of the access filter a person
		// only needs a current IpRltshp of any type as child; no org, role or user limits the
		// result. Only INACTIVE can be excluded here. DISTINCT merges a person with several
		// current links into one row.
		StringBuffer sqlbuf = new StringBuffer(1024); 
		
		String caseSensitive = null;
		if (!isCaseSensitive) {
			caseSensitive = action.getDBInfo().toUpper();
			if (caseSensitive == null) {
				isCaseSensitive = true;
			}
		}
		
		log.debug("Entering method searchPeopleByNameIdEmailAllOrgs()");
		Date dateNow = new java.sql.Date(System.currentTimeMillis());
		
		sqlbuf.append("SELECT DISTINCT p.IpPerson, p.FirstName, p.MiddleInitial, p.LastName, p.Status\n");
		sqlbuf.append("FROM Person p, IpRltshp r");

		if (stringSearch == null) {			
			sqlbuf.append("\nWHERE p.IpPerson = r.IpChild\n");
		} else {
			sqlbuf.append(", IpClass ipcl, IpContact ipco\n");
			sqlbuf.append("WHERE p.IpPerson = r.IpChild\n");
			sqlbuf.append("AND p.IpPerson = ipcl.IpId\n");
			sqlbuf.append("AND p.IpPerson = ipco.IpId\n");
		}
		
		sqlbuf.append("AND r.StartDate <= ");
		sqlbuf.append(UtilString.toSQL(dateNow));
		sqlbuf.append("\nAND r.EndDate > ");
		sqlbuf.append(UtilString.toSQL(dateNow));

		if (stringSearch != null) {
			
			sqlbuf.append("\nAND (\n   ");

			if (!isCaseSensitive) {
				stringSearch = stringSearch.toUpperCase();
				sqlbuf.append(caseSensitive).append("(p.FullName) LIKE ");
				sqlbuf.append(UtilString.toSQL(stringSearch));
				sqlbuf.append("\n   OR ").append(caseSensitive).append("(p.FullName) LIKE ");
				sqlbuf.append(UtilString.toSQL("% " + stringSearch));
				
				// Left is the username
				sqlbuf.append("\n   OR(\n      (\n         ");				
				sqlbuf.append(caseSensitive).append("(ipcl.EmailLeft) LIKE ");
				sqlbuf.append(UtilString.toSQL(stringSearch));
				sqlbuf.append("\n         OR ").append(caseSensitive).append("(ipcl.EmailLeft) LIKE ");
				sqlbuf.append(UtilString.toSQL("% " + stringSearch));
				sqlbuf.append("\n      )");
				sqlbuf.append("\n      AND ipcl.EmailRight is null\n");
				sqlbuf.append("\n      AND ipcl.EndDate > ");
				sqlbuf.append(UtilString.toSQL(dateNow));
				sqlbuf.append("\n   )");

				// Include the email address
				sqlbuf.append("\n   OR ").append(caseSensitive).append("(ipco.EmailAddress) LIKE ");
				sqlbuf.append(UtilString.toSQL(stringSearch));

			} else {
				sqlbuf.append("p.FullName LIKE ");
				sqlbuf.append(UtilString.toSQL(stringSearch));
				sqlbuf.append("\n   OR p.FullName LIKE ");
				sqlbuf.append(UtilString.toSQL("% " + stringSearch));

				// Left is the username
				sqlbuf.append("\n   OR(\n      (\n");
				sqlbuf.append("         ipcl.EmailLeft LIKE ");
				sqlbuf.append(UtilString.toSQL(stringSearch));
				sqlbuf.append("\n         OR ipcl.EmailLeft LIKE ");
				sqlbuf.append(UtilString.toSQL("% " + stringSearch));
				sqlbuf.append("\n      )");
				sqlbuf.append("\n      AND ipcl.EmailRight is null\n");
				sqlbuf.append("\n      AND ipcl.EndDate > ");
				sqlbuf.append(UtilString.toSQL(dateNow));
				sqlbuf.append("\n   )\n");

				// Include the email address
				sqlbuf.append("   OR ipco.EmailAddress LIKE ");
				sqlbuf.append(UtilString.toSQL(stringSearch));

			}		
			sqlbuf.append("\n)");
		}

		if (!includeInactive) {
			sqlbuf.append("\nAND p.Status != ").append(UtilString.toSQL(PersonBean.USER_STATUS.INACTIVE.getKey())).append("\n");
		}
		
		log.debug("Person SELECT SQL: \n" + sqlbuf.toString() + "\n");

		return runPersonSearch(action, sqlbuf, maxRecords, 100);
	}

	/**
	 * Runs a search whose select list is IpPerson, FirstName, MiddleInitial, LastName and Status,
	 * in that order. Each row becomes a PERSON bean with the given weighting. The name searches
	 * pass 100 and the soundex searches 0, so the weighting shows which kind of search produced a
	 * bean.
	 */
	private ArrayList<PersonSearchBean> runPersonSearch(DBAction action,
			StringBuffer sqlbuf, int maxRecords, int weighting) throws Exception {
		ResultSet rs = null;
		try {
			action.setStmtString(sqlbuf.toString());
			rs = action.doSelect(maxRecords);
			ArrayList<PersonSearchBean> rslt = new ArrayList<PersonSearchBean>();
			PersonSearchBean row_bean = null;
			while (rs.next()) {
				row_bean = new PersonSearchBean();
				row_bean.setIpPerson(ResultSetUtil.getInteger(rs.getObject(1)));
				row_bean.setFirstName(rs.getString(2));
				row_bean.setMiddleInitial(rs.getString(3));
				row_bean.setLastName(rs.getString(4));
				row_bean.setSubjectType("PERSON");
				row_bean.setFullName(UtilString.formatFullName(row_bean
						.getFirstName(), row_bean.getMiddleInitial(),
						row_bean.getLastName()));
				// This is needed to distinguish between active and inactive
				// users
				row_bean.setUserStatus(rs.getString(5));
				row_bean.setWeighting(weighting);

				rslt.add(row_bean);
				row_bean = null;
			}
			log.debug("Method searchPeople() completed successfully");
			log.debug(rslt.size() + " rows returned");
			return (rslt);
		} catch (Exception e) {
			log.error("Errors occured obtaining PersonSearchBean: "
					+ e.getMessage());
			log.error("SQL Stmt: \n" + sqlbuf.toString());
			throw e;
		} finally {
			if (rs != null) {
				action.closeResultSet(rs);
			}
		}
	}

	/**
	 * Returns a parenthesised condition on alias p. It admits a person who is in an access group
	 * granted SEARCH/GROUP for theAccessRoleCode at theOrgId, who shares a current STAFFMEMBER
	 * parent with theUserId, or who is theUserId. Status exclusions and an optional contributor
	 * list are ANDed after it. The caller must already have written WHERE or AND, and the outer
	 * query must alias Person as p.
	 */
	private String buildAccessFilter(Integer theOrgId, Integer theCustomerOrgId,
			Integer theUserId, String theAccessRoleCode,
			boolean includeInactive, Set<Integer> listContributors, boolean includeInactiveWithEmail) {
		String sqlbuf = ""; 

		Date dateNow = new java.sql.Date(System.currentTimeMillis());
		sqlbuf = sqlbuf.concat("(\n");
		sqlbuf = sqlbuf.concat("   p.IpPerson in (\n");
		sqlbuf = sqlbuf.concat("      SELECT f.IpPerson\n");
		sqlbuf = sqlbuf.concat("      FROM AccessGroupFlat f, OrgRoleAction o\n");
		sqlbuf = sqlbuf.concat("      WHERE o.IpOrg = ");
		sqlbuf = sqlbuf.concat(UtilString.toSQL(theOrgId));
		sqlbuf = sqlbuf.concat("\n      AND o.RoleCode = ");
		sqlbuf = sqlbuf.concat(UtilString.toSQL(theAccessRoleCode));
		sqlbuf = sqlbuf.concat("\n      AND o.ActionTypeCode = 'SEARCH'\n");
		sqlbuf = sqlbuf.concat("      AND o.ActionCode = 'GROUP'\n");
		sqlbuf = sqlbuf.concat("      AND o.AccessId = f.AccessGroupId\n");
		sqlbuf = sqlbuf.concat("   )\n");
		sqlbuf = sqlbuf.concat("   OR p.IpPerson IN (\n");
		sqlbuf = sqlbuf.concat("      SELECT p.IpPerson\n");
		sqlbuf = sqlbuf.concat("      FROM Person p, IpRltshp ir1, IpRltshp ir2\n");
		sqlbuf = sqlbuf.concat("      WHERE ir1.IpChild = ");
		sqlbuf = sqlbuf.concat(UtilString.toSQL(theUserId));
		
		// With theCustomerOrgId set, only theUserId's link to that org is used to find co-workers.
		// If user 5 is on the staff of orgs 100 and 200 and the customer org is 200, people on the
		// staff of 100 but not 200 no longer count as co-workers.
		if(theCustomerOrgId != null) {
			// co-works should only include people in your firm for this customer
			sqlbuf = sqlbuf.concat(" AND ir1.IpParent = ");
			sqlbuf = sqlbuf.concat(UtilString.toSQL(theCustomerOrgId));
		}
		
		sqlbuf = sqlbuf.concat("\n      AND ir1.RltshpTypeCode = 'STAFFMEMBER'");
		sqlbuf = sqlbuf.concat("\n      AND ir1.StartDate <= ");
		sqlbuf = sqlbuf.concat(UtilString.toSQL(dateNow));
		sqlbuf = sqlbuf.concat("\n      AND ir2.IpParent = ir1.IpParent");
		sqlbuf = sqlbuf.concat("\n      AND ir2.RltshpTypeCode = 'STAFFMEMBER'");
		sqlbuf = sqlbuf.concat("\n      AND ir2.StartDate <= ");
		sqlbuf = sqlbuf.concat(UtilString.toSQL(dateNow));
		sqlbuf = sqlbuf.concat("\n      AND p.IpPerson = ir2.IpChild");
		sqlbuf = sqlbuf.concat("\n      AND ir1.EndDate > ");
		sqlbuf = sqlbuf.concat(UtilString.toSQL(dateNow));
		sqlbuf = sqlbuf.concat("\n      AND ir2.EndDate > ");
		sqlbuf = sqlbuf.concat(UtilString.toSQL(dateNow));
		sqlbuf = sqlbuf.concat("\n   )\n");
		sqlbuf = sqlbuf.concat("   OR p.IpPerson = ");
		sqlbuf = sqlbuf.concat(UtilString.toSQL(theUserId));
		sqlbuf = sqlbuf.concat("\n)\n");

		// Filter by status as well
		if (!includeInactive) {
			sqlbuf = sqlbuf.concat("AND p.Status != " + UtilString.toSQL(PersonBean.USER_STATUS.INACTIVE.getKey()) + "\n");
		}
		
		if (!includeInactiveWithEmail) {
			sqlbuf = sqlbuf.concat("AND p.Status != " + UtilString.toSQL(PersonBean.USER_STATUS.INACTIVEWITHEMAIL.getKey()) + "\n");
		}
		
		// Also search on items from here
		if (listContributors != null && !listContributors.isEmpty()) {
			sqlbuf = sqlbuf.concat("AND p.IpPerson IN (\n");
			boolean needsSeparator = false;

			for (Integer contributor : listContributors) {
				if (needsSeparator) {
					sqlbuf = sqlbuf.concat(", ");
				}
				sqlbuf = sqlbuf.concat(UtilString.toSQL(contributor));
				needsSeparator = true;
			}

			sqlbuf = sqlbuf.concat(")\n");
		}

		return sqlbuf;
	}
	

	/**
	 * Matches p.Soundex against every pattern in soundexSearch, joined with AND, so a person is
	 * returned only if their value matches each pattern. The access filter is then applied, and
	 * rows get weighting 0. A null list skips the soundex condition and returns everyone the
	 * access filter admits.
	 */
	private ArrayList<PersonSearchBean> searchSoundexInOrg(DBAction action,
			List<String> soundexSearch, Integer theOrgId, Integer theCustomerOrgId,
			Integer theUserId, String theAccessRoleCode, int maxRecords, boolean isCaseSensitive, boolean includeInactive, Set<Integer> listContributors, boolean includeInactiveWithEmail) throws Exception {
		StringBuffer sqlbuf = new StringBuffer(1024); 
		
		String caseSensitive = null;
		if (!isCaseSensitive) {
			caseSensitive = action.getDBInfo().toUpper();
			if (caseSensitive == null) {
				isCaseSensitive = true;
			}
		}

		log.debug("Entering method searchSoundex()");

		sqlbuf.append("SELECT DISTINCT p.IpPerson, p.FirstName, p.MiddleInitial, p.LastName, p.Status\n");
		sqlbuf.append("FROM Person p");

		if (soundexSearch != null) {
			sqlbuf.append("\nWHERE (\n   ");
			String seperator = "";
			for (String theSoundexString : soundexSearch) {
				if (!isCaseSensitive) {
					theSoundexString = theSoundexString.toUpperCase();
					sqlbuf.append(seperator).append(caseSensitive).append("(p.Soundex) LIKE ");
					sqlbuf.append(UtilString.toSQL(theSoundexString));
				} else {
					sqlbuf.append(seperator).append("p.Soundex LIKE ");
					sqlbuf.append(UtilString.toSQL(theSoundexString));
				}
				// The separator is empty before the first pattern and AND after it, so patterns a
				// and b give p.Soundex LIKE 'a' AND p.Soundex LIKE 'b'. Each pattern goes through
				// toSQL exactly as given.
				seperator = "\n   AND ";
			}
		}
		if (soundexSearch == null)
			sqlbuf.append("\nWHERE ");
		else
			sqlbuf.append("\n)\nAND ");

		sqlbuf.append(buildAccessFilter(theOrgId, theCustomerOrgId, theUserId, theAccessRoleCode, includeInactive, listContributors, includeInactiveWithEmail));

		log.debug("Person SELECT SQL: \n" + sqlbuf.toString() + "\n");

		return runPersonSearch(action, sqlbuf, maxRecords, 0);
	}

	/**
	 * Soundex counterpart of searchPeopleByNameIdEmailAllOrgs2. It requires a current link of any
	 * type, ANDs each pattern against p.Soundex, can exclude INACTIVE and gives weighting 0.
	 */
	private List<PersonSearchBean> searchSoundexAllOrgs2(DBAction action,
			List<String> soundexSearch, int maxRecords, boolean isCaseSensitive, boolean includeInactive) throws Exception {
		StringBuffer sqlbuf = new StringBuffer(1024); 
		
		String caseSensitive = null;
		if (!isCaseSensitive) {
			caseSensitive = action.getDBInfo().toUpper();
			if (caseSensitive == null) {
				isCaseSensitive = true;
			}
		}

		log.debug("Entering method searchSoundexAllOrgs()");
		Date dateNow = new java.sql.Date(System.currentTimeMillis());
		
		sqlbuf.append("SELECT DISTINCT p.IpPerson, p.FirstName, p.MiddleInitial, p.LastName, p.Status\n");
		sqlbuf.append("FROM Person p, IpRltshp r");
		sqlbuf.append("\nWHERE p.IpPerson = r.IpChild\n");
		sqlbuf.append("AND r.StartDate <= ");
		sqlbuf.append(UtilString.toSQL(dateNow));
		sqlbuf.append("\nAND r.EndDate > ");
		sqlbuf.append(UtilString.toSQL(dateNow));
		
		if (soundexSearch != null) {
			sqlbuf.append("\nAND (\n");
			String seperator = "";
			for (String theSoundexString : soundexSearch) {
				if (!isCaseSensitive) {
					theSoundexString = theSoundexString.toUpperCase();
					sqlbuf.append(seperator).append(caseSensitive).append("(p.Soundex) LIKE ");
					sqlbuf.append(UtilString.toSQL(theSoundexString));
				} else {
					sqlbuf.append(seperator).append("p.Soundex LIKE ");
					sqlbuf.append(UtilString.toSQL(theSoundexString));
				}
				seperator = "\n   AND ";
			}
			sqlbuf.append("\n)");
		}
		// only get active people
		if (!includeInactive) {
			sqlbuf.append("\nAND p.Status != ").append(UtilString.toSQL(PersonBean.USER_STATUS.INACTIVE.getKey())).append("\n");
		}
		
		log.debug("Person SELECT SQL: \n" + sqlbuf.toString() + "\n");

		return runPersonSearch(action, sqlbuf, maxRecords, 0);
	}
	
	/* 
	 * Searches on name, id, email within an org 
	 */
	private ArrayList<PersonSearchBean> searchPeopleByNameOrIDInOrg(
			DBAction action, 
			List<String> listNames, 
			Integer theOrgId, 
			Integer theCustomerOrgId, 
			Integer theUserId, 
			String theAccessRoleCode, 
			int maxRecords, 
			boolean isCaseSensitive,
			boolean includeInactive, 
			Set<Integer> listContributors,
			boolean includeInactiveWithEmail) throws Exception {

		// Matches word by word. Each non-empty entry of listNames, trimmed and with % added, must
		// match the start of FullName or of a later word in it, and the entries are joined with
		// AND. Otherwise every entry must match EmailLeft on a login that has no EmailRight and
		// has not ended. Because of the IpClass join, only people with a login row are found when
		// names are given. A null list applies just the access filter.
		StringBuffer sqlbuf = new StringBuffer(1024); 

		String caseSensitive = null;
		if (!isCaseSensitive) {
			caseSensitive = action.getDBInfo().toUpper();
			if (caseSensitive == null) {
				isCaseSensitive = true;
			}
		}

		log.debug("Entering method searchPeopleByNameOrID()");

		sqlbuf.append("SELECT DISTINCT p.IpPerson, p.FirstName, p.MiddleInitial, p.LastName, p.Status\n");
		sqlbuf.append("FROM Person p");

		if (listNames != null) {
			sqlbuf.append(", IpClass ipcl\n");
			sqlbuf.append("WHERE p.IpPerson = ipcl.IpId");
			
			sqlbuf.append("\nAND (\n   (\n      ");

			String separator = "";
			Date dateNow = new java.sql.Date(System.currentTimeMillis());
			// Username (EmailLeft) matches are collected separately and appended after the names
			String emailSQL = "OR (\n      ";
			for (String name : listNames) {
				// The empty check runs before trimming, so an entry of only spaces is kept and
				// becomes the pattern %, which matches any name.
				if (name.isEmpty()) {
					continue;
				}

				String nameSQL = name.trim() + "%";

				// The name and username conditions are built side by side with the same separator.
				// For names john and sm the result reads ((FullName LIKE 'john%' OR FullName LIKE
				// '% john%') AND (FullName LIKE 'sm%' OR FullName LIKE '% sm%')) OR ((EmailLeft
				// LIKE 'john%' OR ...) AND (EmailLeft LIKE 'sm%' OR ...) AND EmailRight is null
				// AND EndDate > today).
				sqlbuf.append(separator).append("(\n         ");
				emailSQL = emailSQL + separator + "(\n         ";

				if (!isCaseSensitive) {
					nameSQL = nameSQL.toUpperCase();
					sqlbuf.append(caseSensitive).append("(p.FullName) LIKE ");
					sqlbuf.append(UtilString.toSQL(nameSQL));
					sqlbuf.append("\n         OR ").append(caseSensitive).append("(p.FullName) LIKE ");
					sqlbuf.append(UtilString.toSQL("% " + nameSQL));

					emailSQL = emailSQL + caseSensitive + "(ipcl.EmailLeft) LIKE " + UtilString.toSQL(nameSQL)
							+ "\n         OR " + caseSensitive + "(ipcl.EmailLeft) LIKE " + UtilString.toSQL("% " + nameSQL)
							+ "\n      )";

				} else {
					sqlbuf.append("p.FullName LIKE ");
					sqlbuf.append(UtilString.toSQL(nameSQL));
					sqlbuf.append("\n         OR ").append("p.FullName LIKE ");
					sqlbuf.append(UtilString.toSQL("% " + nameSQL));

					emailSQL = emailSQL + "ipcl.EmailLeft LIKE " + UtilString.toSQL(nameSQL)
							+ "\n         OR ipcl.EmailLeft LIKE " + UtilString.toSQL("% " + nameSQL)
							+ "\n      )";
				}
				sqlbuf.append("\n      )");
				separator = "\n      AND ";
			}
			sqlbuf.append("\n   )\n   ");

			// Search for usernames
			sqlbuf.append(
					emailSQL
					+ "\n      AND ipcl.EmailRight is null"
					+ "\n      AND ipcl.EndDate > " + UtilString.toSQL(dateNow)
					+ "\n   )");

			// The closing parenthesis groups the name branch with the username branch before the
			// access filter is ANDed on.
			sqlbuf.append("\n)\nAND ");
		} else {
			sqlbuf.append("\nWHERE ");
		}

		sqlbuf.append(buildAccessFilter(theOrgId, theCustomerOrgId, theUserId, theAccessRoleCode, includeInactive, listContributors, includeInactiveWithEmail));

		log.debug("Person SELECT SQL: \n" + sqlbuf.toString() + "\n");

		return runPersonSearch(action, sqlbuf, maxRecords, 100);
	}
	
	// This one does not limit to our org
	private List<PersonSearchBean> searchPeopleByNameOrIDAllOrgs2(
			DBAction action, 
			List<String> listNames, 
			int maxRecords, 
			boolean isCaseSensitive, 
			boolean includeInactive) throws Exception {

		// Word-by-word name and username matching as in searchPeopleByNameOrIDInOrg, limited only
		// by a current link of any type instead of the access filter. The IpClass table and its
		// join condition are added only when names are given.
		StringBuffer sqlbuf = new StringBuffer(1024); 

		String caseSensitive = null;
		if (!isCaseSensitive) {
			caseSensitive = action.getDBInfo().toUpper();
			if (caseSensitive == null) {
				isCaseSensitive = true;
			}
		}

		log.debug("Entering method searchPeopleByNameOrIDAllOrgs()");

		Date dateNow = new java.sql.Date(System.currentTimeMillis());
		
		sqlbuf.append("SELECT DISTINCT p.IpPerson, p.FirstName, p.MiddleInitial, p.LastName, p.Status\n");
		sqlbuf.append("FROM Person p, IpRltshp r");
		
		if (listNames != null) {
			sqlbuf.append(", IpClass ipcl");
		}
		
		sqlbuf.append("\nWHERE p.IpPerson = r.IpChild");
		sqlbuf.append("\nAND r.StartDate <= ");
		sqlbuf.append(UtilString.toSQL(dateNow));
		sqlbuf.append("\nAND r.EndDate > ");
		sqlbuf.append(UtilString.toSQL(dateNow));

		if (listNames != null) {
			sqlbuf.append("\nAND p.IpPerson = ipcl.IpId");
			sqlbuf.append("\nAND (\n   (\n      ");

			String separator = "";
			// Username (EmailLeft) matches are collected separately and appended after the names
			String emailSQL = "OR (\n      ";
			for (String name : listNames) {
				if (name.isEmpty()) {
					continue;
				}

				String nameSQL = name.trim() + "%";

				sqlbuf.append(separator).append("(\n         ");
				emailSQL = emailSQL + separator + "(\n         ";

				if (!isCaseSensitive) {
					nameSQL = nameSQL.toUpperCase();
					sqlbuf.append(caseSensitive).append("(p.FullName) LIKE ");
					sqlbuf.append(UtilString.toSQL(nameSQL));
					sqlbuf.append("\n         OR ").append(caseSensitive).append("(p.FullName) LIKE ");
					sqlbuf.append(UtilString.toSQL("% " + nameSQL));

					emailSQL = emailSQL + caseSensitive + "(ipcl.EmailLeft) LIKE " + UtilString.toSQL(nameSQL)
							+ "\n         OR " + caseSensitive + "(ipcl.EmailLeft) LIKE " + UtilString.toSQL("% " + nameSQL)
							+ "\n      )";

				} else {
					sqlbuf.append("p.FullName LIKE ");
					sqlbuf.append(UtilString.toSQL(nameSQL));
					sqlbuf.append("\n         OR ").append("p.FullName LIKE ");
					sqlbuf.append(UtilString.toSQL("% " + nameSQL));

					emailSQL = emailSQL + "ipcl.EmailLeft LIKE " + UtilString.toSQL(nameSQL)
							+ "\n         OR ipcl.EmailLeft LIKE " + UtilString.toSQL("% " + nameSQL)
							+ "\n      )";
				}
				sqlbuf.append("\n      )");
				separator = "\n      AND ";
			}
			sqlbuf.append("\n   )\n   ");

			// Search for usernames
			sqlbuf.append(
					emailSQL
					+ "\n      AND ipcl.EmailRight is null"
					+ "\n      AND ipcl.EndDate > " + UtilString.toSQL(dateNow)
					+ "\n   )")
					.append("\n)");
		}

		if (!includeInactive) {
			sqlbuf.append("\nAND p.Status != ").append(UtilString.toSQL(PersonBean.USER_STATUS.INACTIVE.getKey())).append("\n");
		}
		
		log.debug("Person SELECT SQL: \n" + sqlbuf.toString() + "\n");

		return runPersonSearch(action, sqlbuf, maxRecords, 100);
	}
	
	/**
	 * Chooses between the all-orgs and in-org name search. On the all-orgs path the org, user,
	 * role, contributor and inactive-with-email arguments are not passed on.
	 */
	public List<PersonSearchBean> searchPeopleByNameOrID(DBAction action,
			List<String> listNames, 
			Integer theOrgId, 
			Integer theCustomerOrgId, 
			Integer theUserId, 
			String theAccessRoleCode, 
			int maxRecords, 
			boolean isCaseSensitive, 
			boolean listInactivePeople, 
			Set<Integer> listContributorIds,
			boolean includeInactiveWithEmail,
			boolean useDirectOrgRlshps) throws Exception {

		if (useDirectOrgRlshps) {
			return searchPeopleByNameOrIDAllOrgs2(
					action, listNames, maxRecords, isCaseSensitive, listInactivePeople);
		} else {
			return searchPeopleByNameOrIDInOrg(
					action, listNames, theOrgId, theCustomerOrgId, 
					theUserId, theAccessRoleCode, maxRecords, 
					isCaseSensitive, listInactivePeople, listContributorIds, includeInactiveWithEmail);
		}
	}
	
	/**
	 * Chooses between the all-orgs and in-org name, username and email search. The all-orgs path
	 * does not receive the access arguments.
	 */
	public List<PersonSearchBean> searchPeopleByNameIdEmail(DBAction action, 
			String search, 
			Integer theOrgId, 
			Integer theCustomerOrgId,
			Integer theUserId, 
			String theAccessRoleCode, 
			int maxRecords, 
			boolean isCaseSensitive, 
			boolean listInactivePeople, 
			Set<Integer> listContributorIds,
			boolean includeInactiveWithEmail,
			boolean useDirectOrgRlshps) throws Exception {
		if (useDirectOrgRlshps) {
			return searchPeopleByNameIdEmailAllOrgs2(
					action, search, maxRecords, isCaseSensitive, listInactivePeople);
		} else {
			return searchPeopleByNameIdEmailInOrg(
					action, search, theOrgId, theCustomerOrgId, 
					theUserId, theAccessRoleCode, maxRecords, 
					isCaseSensitive, listInactivePeople, listContributorIds, includeInactiveWithEmail);
		}
	}
	
	/**
	 * Chooses between the all-orgs and in-org soundex search. The all-orgs path does not receive
	 * the access arguments.
	 */
	public List<PersonSearchBean> searchSoundex(DBAction action, 
			List<String> soundexSearch,
			Integer theOrgId, 
			Integer theCustomerOrgId, 
			Integer theUserId, 
			String theAccessRoleCode,
			int maxRecords, 
			boolean isCaseSensitive,
			boolean listInactivePeople,
			Set<Integer> listContributorIds,
			boolean includeInactiveWithEmail,
			boolean useDirectOrgRlshps) throws Exception {
		if (useDirectOrgRlshps) {
			return searchSoundexAllOrgs2(
					action, soundexSearch, maxRecords, isCaseSensitive, 
					listInactivePeople);
		} else {
			return searchSoundexInOrg(
					action, soundexSearch, theOrgId, theCustomerOrgId, 
					theUserId, theAccessRoleCode, maxRecords, 
					isCaseSensitive, listInactivePeople, listContributorIds, includeInactiveWithEmail);
		}
	}
	
	
	/* 
	 * searches for people for the given name or email
	 */
	public ArrayList<PersonSearchBean> searchPeopleOnNameAndEmail(DBAction action, String searchString)
	throws Exception {
		// Searches across all organisations by passing no customer org.
		return searchPeopleOnNameAndEmail(action, searchString, null);
	}
	
	/**
	 * Wraps a column name in the upper-case expression that UtilString builds for the given
	 * action.
	 */
	private String toUpperSql(DBAction action, String colName) {
		return UtilString.toSqlUpper(action, colName);
	}

	/**
	 * Prefix search over first name, last name, contact email address and, for logins with no
	 * EmailRight, EmailLeft, with both sides upper-cased. It covers current STAFFMEMBERs who are
	 * not INACTIVE and whose login has not ended. When theCustomerOrgId is neither null nor zero,
	 * the staff link must be to that org. searchString must be non-null because it is upper-cased
	 * first.
	 */
	public ArrayList<PersonSearchBean> searchPeopleOnNameAndEmail(DBAction action, String searchString, Integer theCustomerOrgId)
	throws Exception {

		StringBuffer sqlbuf = new StringBuffer(1024); 
		ResultSet rs = null; 
		searchString = searchString.toUpperCase();

		log.debug("Entering method searchPeopleOnNameAndEmail()");

		Date dateNow = new java.sql.Date(System.currentTimeMillis()); 
		boolean isDbActionProvided = null != action ? true : false;
		try {
			if (!isDbActionProvided) {
				action = new DBAction();
			}
			sqlbuf.append("SELECT DISTINCT p.IpPerson,\n");
			sqlbuf.append("   p.FirstName, p.MiddleInitial, p.LastName, i.EmailAddress, ip.EmailLeft, ip.EmailRight, p.PreferredLanguageCode, p.LocalTimezoneCode, p.Status \n");
			sqlbuf.append("FROM Person p, IpRltshp r, IpContact i, IpClass ip\n");
			sqlbuf.append("WHERE p.IpPerson = r.IpChild\n");
			sqlbuf.append("AND p.IpPerson = i.IpId\n");
			sqlbuf.append("AND i.ContactTypeCode = ");
			sqlbuf.append(UtilString.toSQL("EMAIL"));
			sqlbuf.append("\n");
			sqlbuf.append("AND p.IpPerson = ip.IpId\n");
			sqlbuf.append("AND r.RltshpTypeCode = ");
			sqlbuf.append(UtilString.toSQL("STAFFMEMBER"));
			sqlbuf.append("\nAND r.StartDate <= ");
			sqlbuf.append(UtilString.toSQL(dateNow));
			sqlbuf.append("\nAND p.Status != ").append(UtilString.toSQL(PersonBean.USER_STATUS.INACTIVE.getKey())).append("\n");
			sqlbuf.append("\nAND r.EndDate > ");
			sqlbuf.append(UtilString.toSQL(dateNow));
			sqlbuf.append("\nAND ip.EndDate > ");
			sqlbuf.append(UtilString.toSQL(dateNow));
			sqlbuf.append("\nAND (").append(toUpperSql(action, "p.FirstName")).append(" LIKE ");
			// The text gets only a trailing %, so JO finds JOHN and JONES but not MOJO.
			sqlbuf.append(UtilString.toSQL((searchString + "%")));
			sqlbuf.append("\nOR ").append(toUpperSql(action, "p.LastName")).append(" LIKE ");
			sqlbuf.append(UtilString.toSQL((searchString + "%")));
			sqlbuf.append("\nOR ").append(toUpperSql(action, "i.EmailAddress")).append(" LIKE ");
			sqlbuf.append(UtilString.toSQL((searchString + "%")));
			sqlbuf.append("\nOR (").append(toUpperSql(action, "ip.EmailLeft")).append(" LIKE ");
			sqlbuf.append(UtilString.toSQL((searchString + "%")));
			sqlbuf.append("\nAND ip.EmailRight is null\n)\n");
			sqlbuf.append(")");
			
			if (!UtilInteger.isNullOrZero(theCustomerOrgId)) {
				sqlbuf.append("\nAND r.IpParent = ");
				sqlbuf.append(UtilString.toSQL(theCustomerOrgId));
			}

			log.debug("Person SELECT SQL: \n" + sqlbuf.toString() + "\n");

			action.setStmtString(sqlbuf.toString());
			rs = action.doSelect(0);
			ArrayList<PersonSearchBean> rslt = new ArrayList<PersonSearchBean>();
			PersonSearchBean row_bean = null;

			while (rs.next()) {
				row_bean = new PersonSearchBean();
				row_bean.setIpPerson(ResultSetUtil.getInteger(rs.getObject(1)));
				row_bean.setFirstName(rs.getString(2));
				row_bean.setMiddleInitial(rs.getString(3));
				row_bean.setLastName(rs.getString(4));
				row_bean.setEmailAddress(rs.getString(5));
				// build the username from the left and right parts
				String emailLeft = rs.getString(6);
				String emailRight = rs.getString(7);
				// The username is EmailLeft@EmailRight when EmailRight is non-null, otherwise
				// EmailLeft alone. An empty but non-null EmailRight still gets the @.
				String username = emailLeft;
				if(emailRight != null){
					username = emailLeft+"@"+emailRight;
				}
				row_bean.setUsername(username);
				row_bean.setSubjectType("PERSON");
				row_bean.setLanguageCode(rs.getString(8));
				row_bean.setTimezoneCode(rs.getString(9));
				row_bean.setFullName(UtilString.formatFullName(row_bean.getFirstName(), row_bean.getMiddleInitial(), row_bean.getLastName()));
				// setting the status of user in the search bean
				row_bean.setUserStatus(rs.getString(10));
				rslt.add(row_bean);
				row_bean = null;
			}

			log.debug("Method searchPeopleOnNameAndEmail() completed successfully");
			log.debug(rslt.size() + " rows returned");

			return (rslt);
		} catch (Exception e) {
			log.error("Errors occured obtaining PersonSearchBean: "
					+ e.getMessage());
			log.error("SQL Stmt: \n" + sqlbuf.toString());
			throw e;
		} finally {
			if (rs != null) {
				action.closeResultSet(rs);
			}			
			if (!isDbActionProvided && null != action) {
				action.disconnect();
			}
		}
	}

	// Loads the staff members of an org, optionally restricted to a single person
	public ArrayList<PersonSearchBean> loadPersonSearchBeansForOrg(
			DBAction action, Integer theUserId, Integer theCustomerOrgId)
	throws Exception {

		// Lists current STAFFMEMBER people who have an EMAIL contact and a login row and are not
		// INACTIVE. It can be limited to one org (skipped when theCustomerOrgId is null or zero)
		// and to one person. The login's end date is not checked. A person with several email
		// contacts or login rows gives one bean per distinct combination of those columns.
		StringBuffer sqlbuf = new StringBuffer(1024); 
		ResultSet rs = null; 

		log.debug("Entering method loadPersonSearchBeansForOrg()");

		Date dateNow = new java.sql.Date(System.currentTimeMillis()); 
		// isDbActionProvided decides who owns the DBAction: one created here is disconnected in
		// finally, while one passed in is left connected for the caller.
		boolean isDbActionProvided = null != action ? true : false;
		try {
			if (!isDbActionProvided) {
				action = new DBAction();
			}
			sqlbuf.append("SELECT DISTINCT p.IpPerson,\n");
			sqlbuf.append("   p.FirstName, p.MiddleInitial, p.LastName, i.EmailAddress, ip.EmailLeft, ip.EmailRight, p.Status\n");
			sqlbuf.append("FROM Person p, IpRltshp r, IpContact i, IpClass ip\n");
			sqlbuf.append("WHERE p.IpPerson = r.IpChild\n");
			sqlbuf.append("AND p.IpPerson = i.IpId\n");
			sqlbuf.append("AND i.ContactTypeCode = ");
			sqlbuf.append(UtilString.toSQL("EMAIL"));
			sqlbuf.append("\n");
			sqlbuf.append("AND p.IpPerson = ip.IpId\n");
			sqlbuf.append("AND r.RltshpTypeCode = ");
			sqlbuf.append(UtilString.toSQL("STAFFMEMBER"));
			sqlbuf.append("\nAND r.StartDate <= ");
			sqlbuf.append(UtilString.toSQL(dateNow));
			sqlbuf.append("\nAND r.EndDate > ");
			sqlbuf.append(UtilString.toSQL(dateNow));
			if (null != theCustomerOrgId 
					&& !Const.ZERO.equals(theCustomerOrgId)) {
				sqlbuf.append("\nAND r.IpParent = ");
				sqlbuf.append(UtilString.toSQL(theCustomerOrgId));
			}
			if (theUserId != null) {
				sqlbuf.append("\nAND p.IpPerson = ");
				sqlbuf.append(UtilString.toSQL(theUserId));
			}
			sqlbuf.append("\n AND p.Status != ").append(UtilString.toSQL(PersonBean.USER_STATUS.INACTIVE.getKey())).append("\n");

			log.debug("Person SELECT SQL: \n" + sqlbuf.toString() + "\n");

			action.setStmtString(sqlbuf.toString());
			rs = action.doSelect(0);
			ArrayList<PersonSearchBean> rslt = new ArrayList<PersonSearchBean>();
			PersonSearchBean row_bean = null;

			while (rs.next()) {
				row_bean = new PersonSearchBean();
				row_bean.setIpPerson(ResultSetUtil.getInteger(rs.getObject(1)));
				row_bean.setFirstName(rs.getString(2));
				row_bean.setMiddleInitial(rs.getString(3));
				row_bean.setLastName(rs.getString(4));
				row_bean.setEmailAddress(rs.getString(5));
				row_bean.setFullName(UtilString.formatFullName(row_bean
						.getFirstName(), row_bean.getMiddleInitial(),
						row_bean.getLastName()));
				// build the username from the left and right parts
				String emailLeft = rs.getString(6);
				String emailRight = rs.getString(7);
				// This is needed to display only active users.
				row_bean.setUserStatus(rs.getString(8));
				// An empty EmailRight is treated like null, so the username is EmailLeft alone.
				if(emailRight != null && !emailRight.isEmpty()){
					row_bean.setUsername(emailLeft+"@"+emailRight);
				}else{
				row_bean.setUsername(emailLeft);
				}
				row_bean.setSubjectType("PERSON");
				rslt.add(row_bean);
				row_bean = null;
			}

			log.debug("Method loadPersonSearchBeansForOrg() completed successfully");
			log.debug(rslt.size() + " rows returned");

			return (rslt);
		} catch (Exception e) {
			log.error("Errors occured obtaining PersonSearchBean: "
					+ e.getMessage());
			log.error("SQL Stmt: \n" + sqlbuf.toString());
			throw e;
		} finally {
			if (rs != null) {
				action.closeResultSet(rs);
			}
			if (!isDbActionProvided && null != action) {
				action.disconnect();
			}
		}
	}

}
