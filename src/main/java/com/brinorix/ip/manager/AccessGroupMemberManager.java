/*
 * Reads every AccessGroupMember row in one query and returns one AccessGroupMemberBean per row in
 * a flat list. The list is ordered by group, then member type, then member id, so all members of
 * one group sit next to each other. The statement is run and read under its own lock, and the
 * result set is always closed in finally. Failures are logged with the SQL and rethrown.
 */
package com.brinorix.ip.manager;

import com.brinorix.ip.data.AccessGroupMemberBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.apache.log4j.Category;

/**
 * Reads rows of the AccessGroupMember table (the people and nested groups of each access group).
 * The DBAction comes from the caller.
 */
public class AccessGroupMemberManager
{
	static Category logger = Category.getInstance(AccessGroupMemberManager.class.getName());

	/**
	 * Selects the members of every group.
	 *
	 * @param action - DBAction object
	 * @return the members, by group
	 * @throws Exception
	 */
	public ArrayList<AccessGroupMemberBean> selectAccessGroupMembers(DBAction action) throws Exception
	{
		String sql = "SELECT AccessGroupId, MemberTypeCode, MemberId\n"
				+ "FROM AccessGroupMember\n"
				+ "ORDER BY AccessGroupId, MemberTypeCode, MemberId\n";
		ResultSet rs = null;

		logger.debug("Entering method selectAccessGroupMembers()");

		try
		{
			ArrayList<AccessGroupMemberBean> members = new ArrayList<AccessGroupMemberBean>();
			PreparedStatement ps = action.prepareStatement(sql);

			// The statement is shared, so running and reading stay under its lock.
			synchronized (ps)
			{
				rs = ps.executeQuery();
				// Each row becomes one bean in SQL order; the list comes back empty, not null,
				// when the table has no rows.
				while (rs.next())
				{
					AccessGroupMemberBean member = new AccessGroupMemberBean(
							ResultSetUtil.getInteger(rs.getObject(1)),
							rs.getString(2),
							ResultSetUtil.getInteger(rs.getObject(3)));
					member.resetEBChangeStat();
					members.add(member);
				}
			}

			logger.debug("Method selectAccessGroupMembers() completed successfully");
			return members;
		}
		catch (Exception e)
		{
			logger.error("Errors occured obtaining AccessGroupMemberBeans: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql);
			throw e;
		}
		finally
		{
			action.closeResultSet(rs);
		}
	}
}
