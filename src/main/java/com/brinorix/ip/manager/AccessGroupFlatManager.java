/*
 * Runs two statements on AccessGroupFlat through the caller's DBAction: a delete of every row and
 * a single-row insert. A full rebuild is one deleteAccessGroupFlats followed by one
 * insertAccessGroupFlat per group and person, all within the caller's transaction. Neither method
 * commits. Errors are logged with the SQL and rethrown.
 */
package com.brinorix.ip.manager;

import com.brinorix.util.DBAction;

import java.sql.PreparedStatement;
import java.sql.Types;

import org.apache.log4j.Category;

/**
 * Writes the AccessGroupFlat table: one row for each person an access group holds, directly or
 * through nested groups. The DBAction comes from the caller, who commits.
 */
public class AccessGroupFlatManager
{
	static Category logger = Category.getInstance(AccessGroupFlatManager.class.getName());

	/**
	 * Deletes the flattened membership of every group.
	 *
	 * @param action - DBAction object
	 * @return the number of rows deleted
	 * @throws Exception
	 */
	public int deleteAccessGroupFlats(DBAction action) throws Exception
	{
		// No WHERE clause, so the rows of every group go.
		String sql = "DELETE FROM AccessGroupFlat\n";

		logger.debug("Entering method deleteAccessGroupFlats()");

		try
		{
			PreparedStatement ps = action.prepareStatement(sql);
			// Holding the statement's monitor keeps the setting of parameters and the execution
			// together against other code that locks the same statement.
			synchronized (ps)
			{
				int count = ps.executeUpdate();
				logger.debug("Method deleteAccessGroupFlats() completed successfully");
				// The count is what executeUpdate reports as deleted; returning inside the block
				// releases the lock.
				return count;
			}
		}
		catch (Exception e)
		{
			logger.error("Errors occured deleting AccessGroupFlat: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql);
			// Rethrown unchanged, so the caller sees the failure before it commits.
			throw e;
		}
	}

	/**
	 * Inserts one person of a group.
	 *
	 * @param action - DBAction object
	 * @param accessGroupId - the group
	 * @param ipPerson - the person
	 * @throws Exception
	 */
	public void insertAccessGroupFlat(DBAction action, Integer accessGroupId, Integer ipPerson) throws Exception
	{
		String sql = "INSERT INTO AccessGroupFlat (AccessGroupId, IpPerson)\nVALUES (?, ?)\n";

		logger.debug("Entering method insertAccessGroupFlat()");

		try
		{
			PreparedStatement ps = action.prepareStatement(sql);
			synchronized (ps)
			{
				// setObject with Types.INTEGER sends a null id as an SQL NULL of integer type.
				ps.setObject(1, accessGroupId, Types.INTEGER);
				ps.setObject(2, ipPerson, Types.INTEGER);
				ps.executeUpdate();
			}
			logger.debug("Method insertAccessGroupFlat() completed successfully");
		}
		catch (Exception e)
		{
			logger.error("Errors occured inserting into AccessGroupFlat: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql);
			throw e;
		}
	}
}
