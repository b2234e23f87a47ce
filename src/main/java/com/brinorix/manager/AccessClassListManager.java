/*
 * Builds, in one query, a map from each organisation role to the list of functions granted to it,
 * by joining role actions with that organisation's function definitions. The rows arrive sorted by
 * organisation, role and function code and are grouped into lists under a string key as they are
 * read. The result set is closed in finally, and failures are logged with their SQL and rethrown.
 */
package com.brinorix.manager;

import com.brinorix.data.AccessClassListBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Category;

/**
 * Reads the functions granted to the roles of each organisation: the OrgRoleAction rows that
 * name an OrgFunction of the same organisation (ActionTypeCode = FunctionTypeCode and
 * ActionCode = FunctionCode). The DBAction comes from the caller; these methods only close the
 * result sets they open.
 */
public class AccessClassListManager
{
	static Category logger = Category.getInstance(AccessClassListManager.class.getName());

	/**
	 * Loads the function lists of every role of every organisation.
	 *
	 * @param action - DBAction object
	 * @return a HashMap keyed by "IpOrg|RoleCode", each value the role's functions in
	 *         FunctionCode order; roles without functions have no entry
	 * @throws Exception
	 */
	public HashMap<String, ArrayList<AccessClassListBean>> loadAccessClassLists(DBAction action) throws Exception
	{
		StringBuffer sqlStmt = new StringBuffer(1024);
		ResultSet rs = null;

		logger.debug("Entering method loadAccessClassLists()");

		try
		{
			sqlStmt.append("SELECT a.IpOrg, a.RoleCode, f.FunctionTypeCode, f.FunctionCode, f.FunctionName\n");
			sqlStmt.append("FROM OrgRoleAction a, OrgFunction f\n");
			sqlStmt.append("WHERE f.IpOrg = a.IpOrg\n");
			sqlStmt.append("AND f.FunctionTypeCode = a.ActionTypeCode\n");
			sqlStmt.append("AND f.FunctionCode = a.ActionCode\n");
			sqlStmt.append("ORDER BY a.IpOrg, a.RoleCode, f.FunctionCode\n");

			if (logger.isDebugEnabled())
			{
				logger.debug("OrgRoleAction SELECT SQL: \n" + sqlStmt.toString() + "\n");
			}

			// The query binds nothing and runs through setStmtString and doSelect on the DBAction,
			// so no prepared statement or lock is involved.
			action.setStmtString(sqlStmt.toString());
			rs = action.doSelect();

			HashMap<String, ArrayList<AccessClassListBean>> results = new HashMap<String, ArrayList<AccessClassListBean>>();
			ArrayList<AccessClassListBean> functions = null;
			String key = null;

			while (rs.next())
			{
				// The key joins IpOrg and RoleCode with a bar: organisation 5 and role MANAGER
				// give "5|MANAGER". A null IpOrg or RoleCode appears as the text null in the key.
				key = ResultSetUtil.getInteger(rs.getObject(1)) + "|" + rs.getString(2);
				// The first row of a key creates its list. Because rows are sorted by IpOrg,
				// RoleCode and FunctionCode, each list ends up in FunctionCode order.
				functions = results.get(key);
				if (functions == null)
				{
					functions = new ArrayList<AccessClassListBean>();
					results.put(key, functions);
				}
				// Each bean holds the type code, the code and the name of one function, in that
				// constructor order.
				functions.add(new AccessClassListBean(rs.getString(3), rs.getString(4), rs.getString(5)));
			}

			logger.debug("Method loadAccessClassLists() completed successfully");

			return results;
		}
		catch (Exception e)
		{
			logger.error("Errors occured obtaining AccessClassListBeans: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sqlStmt.toString());

			throw e;
		}
		finally
		{
			action.closeResultSet(rs);
		}
	}
}
