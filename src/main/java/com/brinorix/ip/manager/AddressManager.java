/*
 * Loads Address rows into AddressBeans in two ways. One path reads the addresses of a single party
 * through a shared prepared statement. The other reads the addresses of every organisation through
 * the DBAction's own select and groups them into lists by IpId. Both read columns by position in
 * the order of their SELECT lists and call resetEBChangeStat on each finished bean. Both close the
 * result set in finally and log the SQL before rethrowing any failure.
 */
package com.brinorix.ip.manager;

import com.brinorix.ip.data.AddressBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * Reads rows of the Address table. The DBAction comes from the caller; these methods only close
 * the result sets they open.
 */
public class AddressManager
{
	static Category logger = Category.getInstance(AddressManager.class.getName());

	/**
	 * Selects the addresses of one party (a person or an organisation).
	 *
	 * @param action - DBAction object
	 * @param ipId - the party
	 * @return the addresses in AddressId order, each with its AddrDesc; empty when there are none
	 * @throws Exception
	 */
	public ArrayList<AddressBean> selectAddresses(DBAction action, Integer ipId) throws Exception
	{
		String sql = "SELECT AddressId, IpId, PreferredContact, LocationCode,\n"
				+ "   AddressLine1, AddressLine2, AddressLine3, Suburb, PostCode,\n"
				+ "   StateCode, CountryCode, AddrDesc\n"
				+ "FROM Address\n"
				+ "WHERE IpId = ?\n"
				+ "ORDER BY AddressId\n";
		ResultSet rs = null;

		logger.debug("Entering method selectAddresses()");

		try
		{
			ArrayList<AddressBean> results = new ArrayList<AddressBean>();
			PreparedStatement ps = action.prepareStatement(sql);

			// The statement is shared, so the rows are read under the same lock as the binding.
			synchronized (ps)
			{
				// A null ipId binds as an INTEGER-typed null, and since IpId = NULL is never true
				// in SQL, the result is an empty list.
				ps.setObject(1, ipId, Types.INTEGER);
				rs = ps.executeQuery();
				while (rs.next())
				{
					// The constructor takes the first eleven columns, and AddrDesc (column 12) is
					// set afterwards through setAddrDesc. Both happen before resetEBChangeStat is
					// called on the bean.
					AddressBean address = new AddressBean(
							ResultSetUtil.getInteger(rs.getObject(1)),
							ResultSetUtil.getInteger(rs.getObject(2)),
							ResultSetUtil.getBoolean(rs.getObject(3)),
							rs.getString(4),
							rs.getString(5),
							rs.getString(6),
							rs.getString(7),
							rs.getString(8),
							rs.getString(9),
							rs.getString(10),
							rs.getString(11));
					address.setAddrDesc(rs.getString(12));
					address.resetEBChangeStat();
					results.add(address);
				}
			}

			logger.debug("Method selectAddresses() completed successfully");
			return results;
		}
		catch (Exception e)
		{
			logger.error("Errors occured obtaining AddressBeans: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql);
			throw e;
		}
		finally
		{
			action.closeResultSet(rs);
		}
	}

	/**
	 * Selects the addresses of every organisation.
	 *
	 * @param action - DBAction object
	 * @return a Map keyed by the organisation's IpOrg, each value the organisation's addresses with
	 *         the preferred contact address first, then in AddressId order; organisations without
	 *         an address have no entry
	 * @throws Exception
	 */
	public Map<Integer, ArrayList<AddressBean>> selectAllOrgAddresses(DBAction action) throws Exception
	{
		// Declared before the try so the catch block can log the statement text.
		StringBuffer sqlStmt = new StringBuffer(1024);
		ResultSet rs = null;

		logger.debug("Entering method selectAllOrgAddresses()");

		try
		{
			sqlStmt.append("SELECT a.AddressId, a.IpId, a.PreferredContact, a.LocationCode,\n");
			sqlStmt.append("   a.AddressLine1, a.AddressLine2, a.AddressLine3, a.Suburb, a.PostCode,\n");
			sqlStmt.append("   a.StateCode, a.CountryCode\n");
			// The join keeps only addresses whose IpId is some organisation's IpOrg, so addresses
			// whose IpId names no Organisation row are left out. AddrDesc is not selected, so
			// these beans never have it set.
			sqlStmt.append("FROM Address a, Organisation o\n");
			sqlStmt.append("WHERE a.IpId = o.IpOrg\n");
			// The preferred address of each organisation comes first in its list.
			sqlStmt.append("ORDER BY a.IpId, CASE WHEN a.PreferredContact = 1 THEN 0 ELSE 1 END, a.AddressId\n");

			if (logger.isDebugEnabled())
			{
				logger.debug("Address SELECT SQL: \n" + sqlStmt.toString() + "\n");
			}

			// This query binds nothing and runs through setStmtString and doSelect rather than a
			// prepared statement, so no statement lock is taken here.
			action.setStmtString(sqlStmt.toString());
			rs = action.doSelect();

			Map<Integer, ArrayList<AddressBean>> results = new HashMap<Integer, ArrayList<AddressBean>>();
			AddressBean address = null;
			ArrayList<AddressBean> orgAddresses = null;

			// Example of the ordering: organisation 7 with address 12 (not preferred) and address
			// 15 (preferred) gets the list [15, 12].
			while (rs.next())
			{
				address = new AddressBean(
						ResultSetUtil.getInteger(rs.getObject(1)),
						ResultSetUtil.getInteger(rs.getObject(2)),
						ResultSetUtil.getBoolean(rs.getObject(3)),
						rs.getString(4),
						rs.getString(5),
						rs.getString(6),
						rs.getString(7),
						rs.getString(8),
						rs.getString(9),
						rs.getString(10),
						rs.getString(11));
				address.resetEBChangeStat();

				// The first row of an IpId creates its list and later rows append to it. Each list
				// therefore keeps the SQL order even though the HashMap itself has no order.
				orgAddresses = results.get(address.getIpId());
				if (orgAddresses == null)
				{
					orgAddresses = new ArrayList<AddressBean>();
					results.put(address.getIpId(), orgAddresses);
				}
				orgAddresses.add(address);
			}

			logger.debug("Method selectAllOrgAddresses() completed successfully");

			return results;
		}
		catch (Exception e)
		{
			logger.error("Errors occured obtaining AddressBeans: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sqlStmt.toString());

			throw e;
		}
		finally
		{
			action.closeResultSet(rs);
		}
	}
}
