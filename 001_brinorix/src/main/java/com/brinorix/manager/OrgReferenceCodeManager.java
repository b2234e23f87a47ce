package com.brinorix.manager;

import com.brinorix.data.RefCodeUtilBean;
import com.brinorix.util.Const;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.TreeMap;

import org.apache.log4j.Category;

/**
 * Reads the reference codes of each organisation: tables OrgReferenceCode and
 * OrgReferenceCodeDesc, of the versions OrgVersion marks live. The DBAction comes from the
 * caller; these methods only close the result sets they open.
 */
public class OrgReferenceCodeManager
{
	static Category log = Category.getInstance(OrgReferenceCodeManager.class.getName());

	/**
	 * Loads the live reference codes of every organisation, one entry per description language.
	 * <p>
	 * The key is IpOrg|RefTypeCode|RefCode|LanguageCode, e.g. "1|ROLE|ADMIN|EN". In each bean
	 * Value1 is the type, Value2 the code, Value3 the short description, Value4 the long
	 * description and Value5 the organisation id; the bean also carries the language, the screen
	 * sort order, the colour and the low and high values (null when both are zero).
	 *
	 * @param dbAction	a database action
	 * @return TreeMap	the codes, sorted by key
	 * @throws Exception
	 */
	public TreeMap<String, RefCodeUtilBean> getAllRefCodes(DBAction dbAction) throws Exception
	{
		log.debug("Entering method getAllRefCodes()");
		StringBuffer sqlBuf = new StringBuffer(1024);
		TreeMap<String, RefCodeUtilBean> retVal = new TreeMap<String, RefCodeUtilBean>();
		ResultSet resultSet = null;
		int lCount = 0;

		try
		{
			sqlBuf.append("SELECT c.IpOrg, c.RefTypeCode, c.RefCode, d.LanguageCode,\n");
			sqlBuf.append("   d.ShortDescription, d.LongDescription, c.ScreenSortOrder,\n");
			sqlBuf.append("   c.RefLowValue, c.RefHighValue, c.RefCodeColour\n");
			sqlBuf.append("FROM OrgVersion v, OrgReferenceCode c, OrgReferenceCodeDesc d\n");
			// A code is live when the OrgVersion row of its organisation and type has status 'L'
			// and names the code's version.
			sqlBuf.append("WHERE v.ObjectStatus = 'L'\n");
			sqlBuf.append("AND v.IpOrg = c.IpOrg\n");
			sqlBuf.append("AND v.ObjectName = c.RefTypeCode\n");
			sqlBuf.append("AND v.ObjectVersion = c.RefVersion\n");
			sqlBuf.append("AND d.IpOrg = c.IpOrg\n");
			sqlBuf.append("AND d.RefTypeCode = c.RefTypeCode\n");
			sqlBuf.append("AND d.RefVersion = c.RefVersion\n");
			sqlBuf.append("AND d.RefCode = c.RefCode\n");
			sqlBuf.append("AND d.ShortDescription IS NOT NULL\n");
			sqlBuf.append("ORDER BY 1, 2, 3, 4\n");

			if (log.isDebugEnabled())
			{
				log.debug("OrgReferenceCode SELECT SQL: \n" + sqlBuf.toString() + "\n");
			}

			dbAction.setStmtString(sqlBuf.toString());
			resultSet = dbAction.doSelect();

			while (resultSet.next())
			{
				lCount++;
				Integer ipOrg = ResultSetUtil.getInteger(resultSet.getObject(1));
				String refTypeCode = resultSet.getString(2);
				String refCode = resultSet.getString(3);
				String languageCode = resultSet.getString(4).toUpperCase();
				BigDecimal lowVal = ResultSetUtil.getBigDecimal(resultSet.getObject(8));
				BigDecimal highVal = ResultSetUtil.getBigDecimal(resultSet.getObject(9));
				// a zero (or missing) low and high value means no range is set
				if (isZero(lowVal) && isZero(highVal)) {
					lowVal = null;
					highVal = null;
				}

				RefCodeUtilBean rsltUtil = new RefCodeUtilBean(refTypeCode, refCode,
						resultSet.getString(5), resultSet.getInt(7), lowVal, highVal);
				rsltUtil.setValue4(resultSet.getString(6));
				rsltUtil.setValue5(String.valueOf(ipOrg));
				rsltUtil.setLanguageCode(languageCode);
				rsltUtil.setColour(resultSet.getString(10));

				String key = ipOrg + "|" + refTypeCode + "|" + refCode + "|" + languageCode;
				if (retVal.put(key, rsltUtil) != null && log.isDebugEnabled())
				{
					log.debug("Duplicate loading org ref data -  Key: " + key + " index: " + lCount);
				}
			}
			log.debug("Method getAllRefCodes() completed successfully");
			log.debug(lCount + " rows returned");
		}
		catch (Exception ex)
		{
			log.error("Errors occured obtaining OrgReferenceCodes: " + ex.getMessage());
			log.error("SQL Stmt: \n" + sqlBuf.toString());
			throw ex;
		}
		finally
		{
			dbAction.closeResultSet(resultSet);
		}

		return retVal;
	}

	private static boolean isZero(BigDecimal value)
	{
		return value == null || value.compareTo(Const.BDZERO) == 0;
	}
}
