/*
 * Reads, inserts, selects, reweights and deletes rows of OrgReferenceCodeRltshp through a DBAction
 * supplied by the caller. getAllRefRltshps reads the whole table and keeps only the rows whose
 * parent and child codes both turn up in the live-code map, using the prefix lookup in hasCode.
 * Every single-row write goes through update, which prepares the statement from the DBAction,
 * binds values in order with OrgReferenceCodeDescManager.bind and runs it under a lock on the
 * statement. Select, reweight and delete share the KEY clause, whose six placeholders keyValues
 * fills in the same order. Failures are logged with their SQL and rethrown unchanged.
 */
package com.brinorix.manager;

import com.brinorix.data.OrgReferenceCodeRltshpBean;
import com.brinorix.data.RefCodeUtilBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.TreeMap;

import org.apache.log4j.Category;

/**
 * Reads and writes the relationships between the reference codes of each organisation: table
 * OrgReferenceCodeRltshp. The DBAction comes from the caller; these methods never commit.
 */
public class OrgReferenceCodeRltshpManager
{
	/**
	 * One logger shared by all instances and by the static helpers below.
	 */
	static Category log = Category.getInstance(OrgReferenceCodeRltshpManager.class.getName());

	/**
	 * Loads the relationships of every organisation whose parent and child codes are both live,
	 * that is, both appear in refCodes (as loaded by OrgReferenceCodeManager.getAllRefCodes) in
	 * some language.
	 * <p>
	 * The key is IpOrg|RltshpTypeCode|ParentRefTypeCode|ParentRefCode|ChildRefTypeCode|ChildRefCode,
	 * e.g. "1|PRIMARY|RPTCATEGORY|SALES|RPTSUBCATEGORY|EAST". In each bean Value1 to Value5 are
	 * the relationship type, parent type, parent code, child type and child code, and the
	 * weighting is set.
	 *
	 * @param dbAction	a database action
	 * @param refCodes	the live codes, keyed IpOrg|RefTypeCode|RefCode|LanguageCode
	 * @return TreeMap	the relationships, sorted by key
	 * @throws Exception
	 */
	public TreeMap<String, RefCodeUtilBean> getAllRefRltshps(DBAction dbAction,
			TreeMap<String, RefCodeUtilBean> refCodes) throws Exception
	{
		log.debug("Entering method getAllRefRltshps()");
		StringBuffer sqlBuf = new StringBuffer(1024);
		TreeMap<String, RefCodeUtilBean> retVal = new TreeMap<String, RefCodeUtilBean>();
		ResultSet resultSet = null;
		// Counts every row read, including those skipped, so the closing debug line can set rows
		// read against rows kept, and so a duplicate can be reported with its row index.
		int lCount = 0;

		try
		{
			sqlBuf.append("SELECT IpOrg, RltshpTypeCode, ParentRefTypeCode, ParentRefCode,\n");
			sqlBuf.append("   ChildRefTypeCode, ChildRefCode, Weighting\n");
			sqlBuf.append("FROM OrgReferenceCodeRltshp\n");

			if (log.isDebugEnabled())
			{
				log.debug("OrgReferenceCodeRltshp SELECT SQL: \n" + sqlBuf.toString() + "\n");
			}

			// The SELECT has no WHERE clause, so every organisation's rows come back and all
			// filtering happens in Java.
			dbAction.setStmtString(sqlBuf.toString());
			resultSet = dbAction.doSelect();

			while (resultSet.next())
			{
				lCount++;
				Integer ipOrg = ResultSetUtil.getInteger(resultSet.getObject(1));
				String rltshpTypeCode = resultSet.getString(2);
				String parentTypeCode = resultSet.getString(3);
				String parentCode = resultSet.getString(4);
				String childTypeCode = resultSet.getString(5);
				String childCode = resultSet.getString(6);

				// Relationships of codes that are not live (or not there at all) are left out.
				if (!hasCode(refCodes, ipOrg + "|" + parentTypeCode + "|" + parentCode + "|")
						|| !hasCode(refCodes, ipOrg + "|" + childTypeCode + "|" + childCode + "|"))
				{
					// The trailing "|" in each prefix stops one code matching a longer one: with
					// the prefix "1|RPTCATEGORY|SALES|" a key for code SALESEAST does not match,
					// while SALES in any language does.
					continue;
				}

				RefCodeUtilBean rsltUtil = new RefCodeUtilBean(rltshpTypeCode, parentTypeCode,
						parentCode, childTypeCode, childCode);
				// The weighting comes from column 7 and is set after construction, because the
				// constructor only takes the five code values.
				rsltUtil.setWeighting(ResultSetUtil.getBigDecimal(resultSet.getObject(7)));

				String key = ipOrg + "|" + rltshpTypeCode + "|" + parentTypeCode + "|" + parentCode
						+ "|" + childTypeCode + "|" + childCode;
				// put returns the bean it replaced, so on a repeated key the later row wins, and
				// this is only logged when debug is on.
				if (retVal.put(key, rsltUtil) != null && log.isDebugEnabled())
				{
					log.debug("Duplicate loading org rltshp data -  Key: " + key + " index: " + lCount);
				}
			}
			log.debug("Method getAllRefRltshps() completed successfully");
			log.debug(lCount + " rows read, " + retVal.size() + " kept");
		}
		catch (Exception ex)
		{
			log.error("Errors occured obtaining OrgReferenceCodeRltshps: " + ex.getMessage());
			log.error("SQL Stmt: \n" + sqlBuf.toString());
			// The same exception is rethrown after logging, so the caller sees the original
			// failure.
			throw ex;
		}
		finally
		{
			// Runs on every path, including the early exit and a failed select, so the result set
			// is always handed back to the DBAction.
			dbAction.closeResultSet(resultSet);
		}

		return retVal;
	}

	/**
	 * Inserts the bean as a new relationship row.
	 *
	 * @throws Exception
	 */
	public void insertOrgReferenceCodeRltshp(DBAction dbAction, OrgReferenceCodeRltshpBean rltshp) throws Exception
	{
		log.debug("Entering method insertOrgReferenceCodeRltshp()");
		// The seven getters are passed in the same order as the column list, because bind fills
		// the placeholders by position.
		update(dbAction, "INSERT INTO OrgReferenceCodeRltshp (IpOrg, RltshpTypeCode, ParentRefTypeCode, ParentRefCode,"
				+ " ChildRefTypeCode, ChildRefCode, Weighting)\nVALUES (?, ?, ?, ?, ?, ?, ?)",
				rltshp.getIpOrg(), rltshp.getRltshpTypeCode(), rltshp.getParentRefTypeCode(), rltshp.getParentRefCode(),
				rltshp.getChildRefTypeCode(), rltshp.getChildRefCode(), rltshp.getWeighting());
	}

	/**
	 * Selects the relationship of the bean's six key values.
	 *
	 * @return the relationship, or null when there is none
	 * @throws Exception
	 */
	public OrgReferenceCodeRltshpBean selectOrgReferenceCodeRltshp(DBAction dbAction, OrgReferenceCodeRltshpBean key)
			throws Exception
	{
		String sql = "SELECT IpOrg, RltshpTypeCode, ParentRefTypeCode, ParentRefCode, ChildRefTypeCode, ChildRefCode,"
				+ " Weighting\nFROM OrgReferenceCodeRltshp\n" + KEY;

		log.debug("Entering method selectOrgReferenceCodeRltshp()");
		ResultSet rs = null;
		try
		{
			PreparedStatement ps = dbAction.prepareStatement(sql);
			// The statement is shared, so the row is read under the same lock as the binding.
			synchronized (ps)
			{
				// Binds the six key values in the order KEY names its columns.
				OrgReferenceCodeDescManager.bind(ps, keyValues(key));
				rs = ps.executeQuery();
				// Only the first matching row is read; no row gives null, and the finally block
				// still closes the result set.
				if (!rs.next())
				{
					return null;
				}
				OrgReferenceCodeRltshpBean rltshp = new OrgReferenceCodeRltshpBean();
				rltshp.setIpOrg(ResultSetUtil.getInteger(rs.getObject(1)));
				rltshp.setRltshpTypeCode(rs.getString(2));
				rltshp.setParentRefTypeCode(rs.getString(3));
				rltshp.setParentRefCode(rs.getString(4));
				rltshp.setChildRefTypeCode(rs.getString(5));
				rltshp.setChildRefCode(rs.getString(6));
				rltshp.setWeighting(ResultSetUtil.getBigDecimal(rs.getObject(7)));
				// Called after every setter, so it comes after all the loaded values.
				rltshp.resetEBChangeStat();
				return rltshp;
			}
		}
		catch (Exception ex)
		{
			log.error("Errors occured obtaining OrgReferenceCodeRltshp: " + ex.getMessage());
			log.error("SQL Stmt: \n" + sql);
			throw ex;
		}
		finally
		{
			dbAction.closeResultSet(rs);
		}
	}

	/**
	 * Writes the weighting of the bean to the relationship of its key.
	 *
	 * @return the number of rows updated
	 * @throws Exception
	 */
	public int updateOrgReferenceCodeRltshpWeighting(DBAction dbAction, OrgReferenceCodeRltshpBean rltshp)
			throws Exception
	{
		Object[] key = keyValues(rltshp);
		Object[] values = new Object[key.length + 1];
		// Weighting goes first because SET Weighting = ? is the first placeholder; the six key
		// values are shifted to indexes 1 to 6 of a seven-slot array.
		values[0] = rltshp.getWeighting();
		System.arraycopy(key, 0, values, 1, key.length);

		log.debug("Entering method updateOrgReferenceCodeRltshpWeighting()");
		// Returns 0 when no row has this key; nothing is inserted.
		return update(dbAction, "UPDATE OrgReferenceCodeRltshp SET Weighting = ?\n" + KEY, values);
	}

	/**
	 * Deletes the relationship of the bean's six key values.
	 *
	 * @return the number of rows deleted
	 * @throws Exception
	 */
	public int deleteOrgReferenceCodeRltshp(DBAction dbAction, OrgReferenceCodeRltshpBean key) throws Exception
	{
		log.debug("Entering method deleteOrgReferenceCodeRltshp()");
		return update(dbAction, "DELETE FROM OrgReferenceCodeRltshp\n" + KEY, keyValues(key));
	}

	/**
	 * Deletes every relationship of a code of an organisation, as parent or as child.
	 *
	 * @return the number of rows deleted
	 * @throws Exception
	 */
	public int deleteOrgRltshps(DBAction dbAction, Integer ipOrg, String refTypeCode, String refCode) throws Exception
	{
		log.debug("Entering method deleteOrgRltshps()");
		// The code is bound twice, once for the parent pair and once for the child pair. A row
		// where the code is on both sides is deleted and counted once.
		return update(dbAction, "DELETE FROM OrgReferenceCodeRltshp WHERE IpOrg = ?"
				+ " AND ((ParentRefTypeCode = ? AND ParentRefCode = ?) OR (ChildRefTypeCode = ? AND ChildRefCode = ?))",
				ipOrg, refTypeCode, refCode, refTypeCode, refCode);
	}

	/** The WHERE clause of the six key columns, bound by keyValues. */
	private static final String KEY = "WHERE IpOrg = ? AND RltshpTypeCode = ? AND ParentRefTypeCode = ?"
			+ " AND ParentRefCode = ? AND ChildRefTypeCode = ? AND ChildRefCode = ?";

	/**
	 * The order here must match the placeholders in KEY; changing one without the other binds
	 * values to the wrong columns.
	 */
	private static Object[] keyValues(OrgReferenceCodeRltshpBean key)
	{
		return new Object[] { key.getIpOrg(), key.getRltshpTypeCode(), key.getParentRefTypeCode(),
				key.getParentRefCode(), key.getChildRefTypeCode(), key.getChildRefCode() };
	}

	/**
	 * Runs an INSERT, UPDATE or DELETE and returns the number of rows it changed.
	 */
	private static int update(DBAction dbAction, String sql, Object... values) throws Exception
	{
		try
		{
			PreparedStatement ps = dbAction.prepareStatement(sql);
			// The lock spans binding and execution, so another thread sharing this statement
			// cannot rebind it in between.
			synchronized (ps)
			{
				OrgReferenceCodeDescManager.bind(ps, values);
				return ps.executeUpdate();
			}
		}
		catch (Exception ex)
		{
			log.error("Errors occured writing OrgReferenceCodeRltshp: " + ex.getMessage());
			log.error("SQL Stmt: \n" + sql);
			throw ex;
		}
	}

	/**
	 * Tells whether any key of refCodes starts with the prefix IpOrg|RefTypeCode|RefCode|.
	 */
	private static boolean hasCode(TreeMap<String, RefCodeUtilBean> refCodes, String prefix)
	{
		// ceilingKey returns the smallest key not below the prefix, and every key that starts with
		// the prefix sorts at or just after it. So only this one key needs checking:
		// "1|RPTCATEGORY|SALES|EN" passes, while "1|RPTCATEGORY|SALESX|EN" or null (prefix above
		// every key) fails.
		String key = refCodes.ceilingKey(prefix);
		return key != null && key.startsWith(prefix);
	}
}
