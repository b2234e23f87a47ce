/*
 * Reads and writes OrgReferenceCode rows, joined where needed with their descriptions and with the
 * OrgVersion rows that mark a version live. getAllRefCodes loads every live code in every language
 * into one sorted map. The other methods build SQL from shared column lists and the live-version
 * join and its ordering, add a key through appendCodeKey and read rows through readCode. All
 * parameterised statements are bound through OrgReferenceCodeDescManager.bind and run under the
 * prepared statement's lock. The description methods at the end create an
 * OrgReferenceCodeDescManager per call and hand the work to it.
 */
package com.brinorix.manager;

import com.brinorix.data.OrgReferenceCodeBean;
import com.brinorix.data.OrgReferenceCodeComboBean;
import com.brinorix.data.OrgReferenceCodeDescBean;
import com.brinorix.data.OrgReferenceCodeUpdateBean;
import com.brinorix.data.RefCodeUtilBean;
import com.brinorix.util.Const;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.log4j.Category;

/**
 * Reads and writes the reference codes of each organisation: tables OrgReferenceCode and
 * OrgReferenceCodeDesc, whose live versions OrgVersion marks. The DBAction comes from the
 * caller; these methods never commit.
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
		// Counts every row read, including those whose key repeats; it appears in the duplicate
		// message and in the final row count.
		int lCount = 0;

		try
		{
			sqlBuf.append("SELECT c.IpOrg, c.RefTypeCode, c.RefCode, d.LanguageCode,\n");
			sqlBuf.append("   d.ShortDescription, d.LongDescription, c.ScreenSortOrder,\n");
			sqlBuf.append("   c.RefLowValue, c.RefHighValue, c.RefCodeColour\n");
			// A three-way inner join. A code appears only when its version is live and it has a
			// description, and then once per description language.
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
			// Descriptions without a short description are skipped, so a code whose descriptions
			// all lack one does not appear at all.
			sqlBuf.append("AND d.ShortDescription IS NOT NULL\n");
			// Orders by IpOrg, RefTypeCode, RefCode and LanguageCode by position; the TreeMap then
			// orders by its own string key.
			sqlBuf.append("ORDER BY 1, 2, 3, 4\n");

			if (log.isDebugEnabled())
			{
				log.debug("OrgReferenceCode SELECT SQL: \n" + sqlBuf.toString() + "\n");
			}

			// The query has no parameters, so it runs through setStmtString and doSelect without
			// taking a statement lock.
			dbAction.setStmtString(sqlBuf.toString());
			resultSet = dbAction.doSelect();

			while (resultSet.next())
			{
				lCount++;
				Integer ipOrg = ResultSetUtil.getInteger(resultSet.getObject(1));
				String refTypeCode = resultSet.getString(2);
				String refCode = resultSet.getString(3);
				// Upper-casing makes "en" and "EN" the same key, so the later of two such rows
				// replaces the earlier.
				String languageCode = resultSet.getString(4).toUpperCase();
				BigDecimal lowVal = ResultSetUtil.getBigDecimal(resultSet.getObject(8));
				BigDecimal highVal = ResultSetUtil.getBigDecimal(resultSet.getObject(9));
				// a zero (or missing) low and high value means no range is set
				if (isZero(lowVal) && isZero(highVal)) {
					// Example: low 0 and high 0.00 both count as zero, so both become null; low 0
					// with high 5 keeps both values.
					lowVal = null;
					highVal = null;
				}

				// Column 7 is read with getInt, which by JDBC returns 0 for a NULL sort order.
				// Columns 5 and 6 are the short and long descriptions.
				RefCodeUtilBean rsltUtil = new RefCodeUtilBean(refTypeCode, refCode,
						resultSet.getString(5), resultSet.getInt(7), lowVal, highVal);
				rsltUtil.setValue4(resultSet.getString(6));
				// String.valueOf turns a null IpOrg into the text null.
				rsltUtil.setValue5(String.valueOf(ipOrg));
				rsltUtil.setLanguageCode(languageCode);
				rsltUtil.setColour(resultSet.getString(10));

				// The key is plain text, so the TreeMap compares it as a string: organisation 10
				// sorts before organisation 2.
				String key = ipOrg + "|" + refTypeCode + "|" + refCode + "|" + languageCode;
				// put returns the value it replaced, so a repeated key keeps the later row. The
				// repeat is only reported when debug logging is on.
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
			// The result set is closed whether the loop finishes or throws; the map is returned
			// only after a full read.
			dbAction.closeResultSet(resultSet);
		}

		return retVal;
	}

	/** The columns of a code row, alias c, in the order readCode reads them. */
	private static final String CODE_COLUMNS = "c.IpOrg, c.RefTypeCode, c.RefVersion, c.RefCode, c.RefLowValue,"
			+ " c.RefHighValue, c.ScreenSortOrder, c.RefCodeColour, c.RefCodeImage, c.TrimValues, c.ReportTaskId";

	/**
	 * The join of a code row c with the OrgVersion row v that marks its version live, if any.
	 * Ordering by LIVE_FIRST puts the live version first, then the others from the highest down.
	 */
	private static final String LIVE_JOIN = "LEFT OUTER JOIN OrgVersion v ON (v.IpOrg = c.IpOrg"
			+ " AND v.ObjectName = c.RefTypeCode AND v.ObjectVersion = c.RefVersion AND v.ObjectStatus = 'L')\n";
	/**
	 * A row with a matching live OrgVersion row sorts as 0 and one without as 1, so the live row
	 * comes first and the rest follow in descending RefVersion. Versions "1" (live) and "2" order
	 * as "1", "2"; with neither live they order "2", "1".
	 */
	private static final String LIVE_FIRST = "CASE WHEN v.IpOrg IS NULL THEN 1 ELSE 0 END, c.RefVersion DESC";

	/**
	 * Inserts the bean as a new code row.
	 *
	 * @throws Exception
	 */
	public void insertOrgReferenceCode(DBAction dbAction, OrgReferenceCodeBean code) throws Exception
	{
		log.debug("Entering method insertOrgReferenceCode()");
		// Values follow the INSERT column list. getTrimValues is boxed with Boolean.valueOf before
		// binding, and readCode reads a null TrimValues back as false.
		update(dbAction, "INSERT INTO OrgReferenceCode (IpOrg, RefTypeCode, RefVersion, RefCode, RefLowValue,"
				+ " RefHighValue, ScreenSortOrder, RefCodeColour, RefCodeImage, TrimValues, ReportTaskId)\n"
				+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				code.getIpOrg(), code.getRefTypeCode(), code.getRefVersion(), code.getRefCode(),
				code.getRefLowValue(), code.getRefHighValue(), code.getScreenSortOrder(), code.getRefCodeColour(),
				code.getRefCodeImage(), Boolean.valueOf(code.getTrimValues()), code.getReportTaskId());
	}

	/**
	 * Writes the range, sort order, colour, image, trim flag and task of the bean to the code row
	 * of its key (IpOrg, RefTypeCode, RefVersion, RefCode).
	 *
	 * @return the number of rows updated
	 * @throws Exception
	 */
	public int updateOrgReferenceCode(DBAction dbAction, OrgReferenceCodeBean code) throws Exception
	{
		log.debug("Entering method updateOrgReferenceCode()");
		// The seven SET values come first and the four key values after, matching placeholder
		// order; the key columns themselves are never changed.
		return update(dbAction, "UPDATE OrgReferenceCode SET RefLowValue = ?, RefHighValue = ?, ScreenSortOrder = ?,"
				+ " RefCodeColour = ?, RefCodeImage = ?, TrimValues = ?, ReportTaskId = ?\n"
				+ "WHERE IpOrg = ? AND RefTypeCode = ? AND RefVersion = ? AND RefCode = ?",
				code.getRefLowValue(), code.getRefHighValue(), code.getScreenSortOrder(), code.getRefCodeColour(),
				code.getRefCodeImage(), Boolean.valueOf(code.getTrimValues()), code.getReportTaskId(),
				code.getIpOrg(), code.getRefTypeCode(), code.getRefVersion(), code.getRefCode());
	}

	/**
	 * Selects the code row of the key's IpOrg, RefTypeCode and RefCode, in the key's RefVersion when
	 * it is set. Without a version the live version is taken, else the highest one.
	 *
	 * @return the code, or null when there is none
	 * @throws Exception
	 */
	public OrgReferenceCodeBean selectOrgReferenceCode(DBAction dbAction, OrgReferenceCodeBean key) throws Exception
	{
		List<Object> values = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder(512);
		sql.append("SELECT ").append(CODE_COLUMNS).append("\n");
		// The outer join keeps rows whose version is not live; v is used only to order them.
		sql.append("FROM OrgReferenceCode c\n").append(LIVE_JOIN);
		// With a version in the key, only rows of that version match; without one, every version
		// of the code matches and the ORDER BY decides.
		appendCodeKey(sql, values, key.getIpOrg(), key.getRefTypeCode(), key.getRefVersion(), key.getRefCode());
		sql.append("ORDER BY ").append(LIVE_FIRST);

		log.debug("Entering method selectOrgReferenceCode()");
		ResultSet rs = null;
		try
		{
			PreparedStatement ps = dbAction.prepareStatement(sql.toString());
			// The statement is shared, so the row is read under the same lock as the binding.
			synchronized (ps)
			{
				OrgReferenceCodeDescManager.bind(ps, values.toArray());
				rs = ps.executeQuery();
				// Only the first row is used: the live version, or else the highest.
				if (!rs.next())
				{
					return null;
				}
				OrgReferenceCodeBean code = new OrgReferenceCodeBean();
				readCode(rs, code);
				code.resetEBChangeStat();
				return code;
			}
		}
		catch (Exception ex)
		{
			log.error("Errors occured obtaining OrgReferenceCode: " + ex.getMessage());
			log.error("SQL Stmt: \n" + sql.toString());
			throw ex;
		}
		finally
		{
			dbAction.closeResultSet(rs);
		}
	}

	/**
	 * Selects a code (live version first, as selectOrgReferenceCode) with its description in a
	 * language, EN when languageCode is null. A code without a description in that language comes
	 * back with a null language and null descriptions.
	 *
	 * @return the code, or null when there is none
	 * @throws Exception
	 */
	public OrgReferenceCodeUpdateBean selectOrgReferenceCode(DBAction dbAction, Integer ipOrg, String refCode,
			String refTypeCode, String languageCode) throws Exception
	{
		List<Object> values = new ArrayList<Object>();
		// The language value goes first because its placeholder sits in the description join's ON
		// clause, before the WHERE placeholders that appendCodeKey adds.
		values.add(languageCode == null ? OrgReferenceCodeDescManager.DEFAULT_LANGUAGE : languageCode);
		StringBuilder sql = new StringBuilder(1024);
		sql.append("SELECT ").append(CODE_COLUMNS).append(", d.LanguageCode, d.ShortDescription, d.LongDescription\n");
		sql.append("FROM OrgReferenceCode c\n");
		// A left join, so a code without a description in that language still comes back, with
		// columns 12 to 14 null.
		sql.append("LEFT OUTER JOIN OrgReferenceCodeDesc d ON (d.IpOrg = c.IpOrg AND d.RefTypeCode = c.RefTypeCode");
		sql.append(" AND d.RefVersion = c.RefVersion AND d.RefCode = c.RefCode AND d.LanguageCode = ?)\n");
		sql.append(LIVE_JOIN);
		// The version is passed as null, so every version of the code matches and LIVE_FIRST puts
		// the live one, or else the highest, first.
		appendCodeKey(sql, values, ipOrg, refTypeCode, null, refCode);
		sql.append("ORDER BY ").append(LIVE_FIRST);

		log.debug("Entering method selectOrgReferenceCode()");
		ResultSet rs = null;
		try
		{
			PreparedStatement ps = dbAction.prepareStatement(sql.toString());
			synchronized (ps)
			{
				OrgReferenceCodeDescManager.bind(ps, values.toArray());
				rs = ps.executeQuery();
				if (!rs.next())
				{
					return null;
				}
				OrgReferenceCodeUpdateBean code = new OrgReferenceCodeUpdateBean();
				readCode(rs, code);
				// Columns 12 to 14 follow the eleven CODE_COLUMNS that readCode has just read.
				code.setLanguageCode(rs.getString(12));
				code.setShortDescription(rs.getString(13));
				code.setLongDescription(rs.getString(14));
				code.resetEBChangeStat();
				return code;
			}
		}
		catch (Exception ex)
		{
			log.error("Errors occured obtaining OrgReferenceCode: " + ex.getMessage());
			log.error("SQL Stmt: \n" + sql.toString());
			throw ex;
		}
		finally
		{
			dbAction.closeResultSet(rs);
		}
	}

	/**
	 * Lists codes of a type with their descriptions, one entry per code and description language,
	 * by screen sort order and short description. Codes without a description of the language
	 * asked for are left out.
	 *
	 * @param refCode - the code, or null for every code of the type
	 * @param refVersion - the version, or null for any
	 * @param liveOnly - true for the version OrgVersion marks live only
	 * @param languageCode - the language, or null for EN
	 * @return the entries, empty when there are none
	 * @throws Exception
	 */
	public List<OrgReferenceCodeComboBean> selectOrgReferenceCodeCombo(DBAction dbAction, Integer ipOrg,
			String refCode, String refTypeCode, String refVersion, boolean liveOnly, String languageCode)
			throws Exception
	{
		List<Object> values = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder(1024);
		sql.append("SELECT d.IpOrg, d.RefTypeCode, d.RefVersion, d.LanguageCode, d.RefCode, d.ShortDescription,");
		sql.append(" d.LongDescription, c.ScreenSortOrder, c.RefLowValue, c.RefHighValue\n");
		sql.append("FROM OrgReferenceCode c\n");
		// An inner join, so codes without a description in the chosen language are dropped.
		sql.append("INNER JOIN OrgReferenceCodeDesc d ON (d.IpOrg = c.IpOrg AND d.RefTypeCode = c.RefTypeCode");
		sql.append(" AND d.RefVersion = c.RefVersion AND d.RefCode = c.RefCode)\n");
		// With liveOnly, the OrgVersion join limits rows to the live version. Without it, every
		// version matching the other conditions is listed, so a code can appear once per version.
		if (liveOnly)
		{
			sql.append("INNER JOIN OrgVersion v ON (v.IpOrg = c.IpOrg AND v.ObjectName = c.RefTypeCode");
			sql.append(" AND v.ObjectVersion = c.RefVersion AND v.ObjectStatus = 'L')\n");
		}
		sql.append("WHERE c.IpOrg = ?\n");
		sql.append("AND c.RefTypeCode = ?\n");
		sql.append("AND d.LanguageCode = ?\n");
		// Each value is added right after its placeholder, so both stay in order. With refCode
		// "ADMIN" and a null refVersion, the values are ipOrg, refTypeCode, the language, "ADMIN".
		values.add(ipOrg);
		values.add(refTypeCode);
		values.add(languageCode == null ? OrgReferenceCodeDescManager.DEFAULT_LANGUAGE : languageCode);
		if (refCode != null)
		{
			sql.append("AND c.RefCode = ?\n");
			values.add(refCode);
		}
		if (refVersion != null)
		{
			sql.append("AND c.RefVersion = ?\n");
			values.add(refVersion);
		}
		sql.append("ORDER BY c.ScreenSortOrder, d.ShortDescription, c.RefCode");

		log.debug("Entering method selectOrgReferenceCodeCombo()");
		List<OrgReferenceCodeComboBean> result = new ArrayList<OrgReferenceCodeComboBean>();
		ResultSet rs = null;
		try
		{
			PreparedStatement ps = dbAction.prepareStatement(sql.toString());
			synchronized (ps)
			{
				OrgReferenceCodeDescManager.bind(ps, values.toArray());
				rs = ps.executeQuery();
				while (rs.next())
				{
					// Column positions follow the SELECT list: the description fields 1 to 7, then
					// the code's sort order and its low and high values.
					OrgReferenceCodeComboBean combo = new OrgReferenceCodeComboBean(
							ResultSetUtil.getInteger(rs.getObject(1)), rs.getString(2), rs.getString(3),
							rs.getString(4), rs.getString(5), rs.getString(6), rs.getString(7),
							ResultSetUtil.getInteger(rs.getObject(8)), ResultSetUtil.getBigDecimal(rs.getObject(9)),
							ResultSetUtil.getBigDecimal(rs.getObject(10)));
					combo.resetEBChangeStat();
					result.add(combo);
				}
			}
			return result;
		}
		catch (Exception ex)
		{
			log.error("Errors occured obtaining OrgReferenceCodes: " + ex.getMessage());
			log.error("SQL Stmt: \n" + sql.toString());
			throw ex;
		}
		finally
		{
			dbAction.closeResultSet(rs);
		}
	}

	/**
	 * Deletes the code row of the key's IpOrg, RefTypeCode, RefCode and, when set, RefVersion.
	 *
	 * @return the number of rows deleted
	 * @throws Exception
	 */
	public int deleteOrgReferenceCode(DBAction dbAction, OrgReferenceCodeBean key) throws Exception
	{
		List<Object> values = new ArrayList<Object>();
		// The alias c matches the c-qualified conditions that appendCodeKey writes; a null version
		// in the key deletes every version of the code.
		StringBuilder sql = new StringBuilder("DELETE FROM OrgReferenceCode c\n");
		appendCodeKey(sql, values, key.getIpOrg(), key.getRefTypeCode(), key.getRefVersion(), key.getRefCode());

		log.debug("Entering method deleteOrgReferenceCode()");
		return update(dbAction, sql.toString(), values.toArray());
	}

	/**
	 * Deletes every version of a code.
	 *
	 * @return the number of rows deleted
	 * @throws Exception
	 */
	public int deleteOrgReferenceCodebyCode(DBAction dbAction, Integer ipOrg, String refTypeCode, String refCode)
			throws Exception
	{
		log.debug("Entering method deleteOrgReferenceCodebyCode()");
		// No version condition is ever added, so every version of the code is deleted; the
		// description rows are not touched here.
		return update(dbAction, "DELETE FROM OrgReferenceCode WHERE IpOrg = ? AND RefTypeCode = ? AND RefCode = ?",
				ipOrg, refTypeCode, refCode);
	}

	/**
	 * Deletes every code of a type.
	 *
	 * @return the number of rows deleted
	 * @throws Exception
	 */
	public int deleteOrgReferenceCodes(DBAction dbAction, Integer ipOrg, String refTypeCode) throws Exception
	{
		log.debug("Entering method deleteOrgReferenceCodes()");
		return update(dbAction, "DELETE FROM OrgReferenceCode WHERE IpOrg = ? AND RefTypeCode = ?", ipOrg, refTypeCode);
	}

	/**
	 * Selects a description by its full key (see OrgReferenceCodeDescManager).
	 *
	 * @return the description, or null when there is none
	 * @throws Exception
	 */
	public OrgReferenceCodeDescBean selectOrgRefCodeDesc(DBAction dbAction, Integer ipOrg, String refCode,
			String refTypeCode, String refVersion, String languageCode) throws Exception
	{
		// The parameters take refCode before refTypeCode, but the bean constructor takes IpOrg,
		// RefTypeCode, RefVersion, LanguageCode, RefCode, so they are reordered here. A null
		// version or language leaves that condition out of the lookup.
		OrgReferenceCodeDescBean key = new OrgReferenceCodeDescBean(ipOrg, refTypeCode, refVersion, languageCode,
				refCode, null, null, null);
		// A new OrgReferenceCodeDescManager is made per call; it has only static fields, so no
		// state carries between calls.
		return new OrgReferenceCodeDescManager().selectOrgReferenceCodeDesc(dbAction, key);
	}

	/**
	 * Inserts a description row (see OrgReferenceCodeDescManager).
	 *
	 * @throws Exception
	 */
	public void insertReferenceCodeDesc(DBAction dbAction, OrgReferenceCodeDescBean desc) throws Exception
	{
		new OrgReferenceCodeDescManager().insertOrgReferenceCodeDesc(dbAction, desc);
	}

	/**
	 * Updates the description rows of the bean's key (see OrgReferenceCodeDescManager).
	 *
	 * @return the number of rows updated
	 * @throws Exception
	 */
	public int updateReferenceCodeDesc(DBAction dbAction, OrgReferenceCodeDescBean desc) throws Exception
	{
		return new OrgReferenceCodeDescManager().updateOrgReferenceCodeDesc(dbAction, desc);
	}

	/**
	 * Deletes the description rows of the bean's key; a null version or language matches every
	 * version or language (see OrgReferenceCodeDescManager).
	 *
	 * @return the number of rows deleted
	 * @throws Exception
	 */
	public int deleteOrgReferenceCodeDesc(DBAction dbAction, OrgReferenceCodeDescBean key) throws Exception
	{
		return new OrgReferenceCodeDescManager().deleteOrgReferenceCodeDesc(dbAction, key);
	}

	/**
	 * Appends the WHERE clause of a code key, alias c; a null version is left out.
	 */
	private static void appendCodeKey(StringBuilder sql, List<Object> values, Integer ipOrg, String refTypeCode,
			String refVersion, String refCode)
	{
		// Key values go into the list in placeholder order: IpOrg, RefTypeCode and RefCode, then
		// RefVersion only when it is set.
		sql.append("WHERE c.IpOrg = ?\n");
		sql.append("AND c.RefTypeCode = ?\n");
		sql.append("AND c.RefCode = ?\n");
		values.add(ipOrg);
		values.add(refTypeCode);
		values.add(refCode);
		if (refVersion != null)
		{
			sql.append("AND c.RefVersion = ?\n");
			values.add(refVersion);
		}
	}

	/**
	 * Reads the CODE_COLUMNS of the current row into the bean.
	 */
	private static void readCode(ResultSet rs, OrgReferenceCodeBean code) throws Exception
	{
		// Reads by position, so the order here must stay in step with CODE_COLUMNS.
		code.setIpOrg(ResultSetUtil.getInteger(rs.getObject(1)));
		code.setRefTypeCode(rs.getString(2));
		code.setRefVersion(rs.getString(3));
		code.setRefCode(rs.getString(4));
		code.setRefLowValue(ResultSetUtil.getBigDecimal(rs.getObject(5)));
		code.setRefHighValue(ResultSetUtil.getBigDecimal(rs.getObject(6)));
		code.setScreenSortOrder(ResultSetUtil.getInteger(rs.getObject(7)));
		code.setRefCodeColour(rs.getString(8));
		code.setRefCodeImage(ResultSetUtil.getInteger(rs.getObject(9)));
		// A null TrimValues reads as false.
		code.setTrimValues(Boolean.TRUE.equals(ResultSetUtil.getBoolean(rs.getObject(10))));
		code.setReportTaskId(ResultSetUtil.getInteger(rs.getObject(11)));
	}

	/**
	 * Runs an INSERT, UPDATE or DELETE and returns the number of rows it changed.
	 */
	private static int update(DBAction dbAction, String sql, Object... values) throws Exception
	{
		try
		{
			PreparedStatement ps = dbAction.prepareStatement(sql);
			// Bound and executed under the statement's lock, as the queries are; an update has no
			// result set to close.
			synchronized (ps)
			{
				OrgReferenceCodeDescManager.bind(ps, values);
				return ps.executeUpdate();
			}
		}
		catch (Exception ex)
		{
			log.error("Errors occured writing OrgReferenceCode: " + ex.getMessage());
			log.error("SQL Stmt: \n" + sql);
			throw ex;
		}
	}

	private static boolean isZero(BigDecimal value)
	{
		// True for null and for any value that compareTo finds equal to Const.BDZERO. compareTo
		// ignores scale, so values differing only in scale, such as 0 and 0.00, compare the same.
		return value == null || value.compareTo(Const.BDZERO) == 0;
	}
}
