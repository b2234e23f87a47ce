package com.brinorix.manager;

import com.brinorix.data.RefCodeUtilBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;

import java.sql.ResultSet;
import java.util.TreeMap;

import org.apache.log4j.Category;

/**
 * Reads the relationships between the reference codes of each organisation: table
 * OrgReferenceCodeRltshp. The DBAction comes from the caller; these methods only close the result
 * sets they open.
 */
public class OrgReferenceCodeRltshpManager
{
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
					continue;
				}

				RefCodeUtilBean rsltUtil = new RefCodeUtilBean(rltshpTypeCode, parentTypeCode,
						parentCode, childTypeCode, childCode);
				rsltUtil.setWeighting(ResultSetUtil.getBigDecimal(resultSet.getObject(7)));

				String key = ipOrg + "|" + rltshpTypeCode + "|" + parentTypeCode + "|" + parentCode
						+ "|" + childTypeCode + "|" + childCode;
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
			throw ex;
		}
		finally
		{
			dbAction.closeResultSet(resultSet);
		}

		return retVal;
	}

	/**
	 * Tells whether any key of refCodes starts with the prefix IpOrg|RefTypeCode|RefCode|.
	 */
	private static boolean hasCode(TreeMap<String, RefCodeUtilBean> refCodes, String prefix)
	{
		String key = refCodes.ceilingKey(prefix);
		return key != null && key.startsWith(prefix);
	}
}
