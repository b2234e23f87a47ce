/*
 * Looks up one AccessGroup row by its id and turns it into an AccessGroupBean, or returns null
 * when no row matches. The query is prepared through the caller's DBAction, and the id is bound
 * and the row read while holding the statement's lock. The result set is closed in the finally
 * block whether the read succeeds or fails, and any failure is logged with its SQL and rethrown
 * unchanged.
 */
package com.brinorix.ip.manager;

import com.brinorix.ip.data.AccessGroupBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;

import org.apache.log4j.Category;

/**
 * Reads rows of the AccessGroup table. The DBAction comes from the caller.
 */
public class AccessGroupManager
{
	static Category logger = Category.getInstance(AccessGroupManager.class.getName());

	/**
	 * Selects one group by its id.
	 *
	 * @param action - DBAction object
	 * @param accessGroupId - the group
	 * @return the group, or null when there is no group with this id
	 * @throws Exception
	 */
	public AccessGroupBean selectAccessGroup(DBAction action, Integer accessGroupId) throws Exception
	{
		String sql = "SELECT AccessGroupId, GroupTypeCode, IpManager, IpOrg, ShortDescription,\n"
				+ "   LongDescription, PublicGroupFlag, StatusCode, SubscribeFlag\n"
				+ "FROM AccessGroup\n"
				+ "WHERE AccessGroupId = ?\n";
		// Declared before the try so the finally block can reach it; it is still null if the
		// failure comes before executeQuery.
		ResultSet rs = null;

		logger.debug("Entering method selectAccessGroup()");

		try
		{
			AccessGroupBean group = null;
			PreparedStatement ps = action.prepareStatement(sql);

			// The statement is shared, so the row is read under the same lock as the binding.
			synchronized (ps)
			{
				// The INTEGER type is given explicitly so a null id still binds. Because
				// AccessGroupId = NULL is never true in SQL, a null id finds no row and the method
				// returns null.
				ps.setObject(1, accessGroupId, Types.INTEGER);
				rs = ps.executeQuery();
				// Only the first row is read. The positions passed to the constructor follow the
				// SELECT list: id 1, type 2, IpManager 3, IpOrg 4, through SubscribeFlag 9.
				if (rs.next())
				{
					group = new AccessGroupBean(
							ResultSetUtil.getInteger(rs.getObject(1)),
							rs.getString(2),
							ResultSetUtil.getInteger(rs.getObject(3)),
							ResultSetUtil.getInteger(rs.getObject(4)),
							rs.getString(5),
							rs.getString(6),
							ResultSetUtil.getBoolean(rs.getObject(7)),
							rs.getString(8),
							ResultSetUtil.getBoolean(rs.getObject(9)));
					group.resetEBChangeStat();
				}
			}

			logger.debug("Method selectAccessGroup() completed successfully");
			return group;
		}
		catch (Exception e)
		{
			logger.error("Errors occured obtaining AccessGroupBean: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql);
			throw e;
		}
		finally
		{
			action.closeResultSet(rs);
		}
	}
}
