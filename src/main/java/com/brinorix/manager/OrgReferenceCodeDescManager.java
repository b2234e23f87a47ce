/*
 * Builds SELECT, INSERT, UPDATE and DELETE statements on OrgReferenceCodeDesc, each keyed by
 * organisation, type and code with an optional version and language. The public methods only
 * assemble SQL text and a parallel list of parameter values. appendKey adds the key conditions
 * together with their values, select turns rows into beans, update returns the changed-row count,
 * and bind sets the values on the statement. Every statement is prepared through the caller's
 * DBAction and bound and run under that statement's lock. The SQL and the values list must
 * therefore always be built in step.
 */
package com.brinorix.manager;

import com.brinorix.data.OrgReferenceCodeComboBean;
import com.brinorix.data.OrgReferenceCodeDescBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * Reads and writes OrgReferenceCodeDesc rows: the descriptions of the reference codes of each
 * organisation, one row per version and language. The DBAction comes from the caller; these
 * methods never commit.
 */
public class OrgReferenceCodeDescManager
{
	static Category log = Category.getInstance(OrgReferenceCodeDescManager.class.getName());

	/**
	 * Read by position in select: IpOrg is column 1 and ScreenSortOrder column 8, the same order
	 * as the bean constructor's arguments.
	 */
	private static final String COLUMNS = "d.IpOrg, d.RefTypeCode, d.RefVersion, d.LanguageCode, d.RefCode,"
			+ " d.ShortDescription, d.LongDescription, d.ScreenSortOrder";

	/** The language the descriptions of new codes are written in, and the lists show. */
	public static final String DEFAULT_LANGUAGE = "EN";

	/**
	 * Lists the EN descriptions of the codes of a type, in the version OrgVersion marks live for
	 * the organisation, by screen sort order and short description. The list is empty when there
	 * are none.
	 *
	 * @param action - DBAction object
	 * @param ipOrg - the organisation
	 * @param refTypeCode - the type
	 * @return the descriptions
	 * @throws Exception
	 */
	public ArrayList<OrgReferenceCodeDescBean> selectOrgReferenceCodeDescs(DBAction action, Integer ipOrg,
			String refTypeCode) throws Exception
	{
		StringBuilder sql = new StringBuilder(512);
		sql.append("SELECT ").append(COLUMNS).append("\n");
		sql.append("FROM OrgReferenceCodeDesc d, OrgVersion v\n");
		// The three placeholders are bound in the order ipOrg, refTypeCode, DEFAULT_LANGUAGE
		// passed to select below.
		sql.append("WHERE d.IpOrg = ?\n");
		sql.append("AND d.RefTypeCode = ?\n");
		sql.append("AND d.LanguageCode = ?\n");
		// The OrgVersion join keeps only the version whose row for this organisation and type has
		// status 'L'; descriptions of every other version drop out.
		sql.append("AND v.IpOrg = d.IpOrg\n");
		sql.append("AND v.ObjectName = d.RefTypeCode\n");
		sql.append("AND v.ObjectVersion = d.RefVersion\n");
		sql.append("AND v.ObjectStatus = 'L'\n");
		// RefCode breaks ties between codes with the same sort order and short description, so the
		// order is repeatable.
		sql.append("ORDER BY d.ScreenSortOrder, d.ShortDescription, d.RefCode\n");

		log.debug("Entering method selectOrgReferenceCodeDescs()");
		return select(action, sql.toString(), ipOrg, refTypeCode, DEFAULT_LANGUAGE);
	}

	/**
	 * Selects the description matching the key of the bean: IpOrg, RefTypeCode, RefCode, and
	 * RefVersion and LanguageCode where they are set. When the key leaves several rows, the one of
	 * the highest version comes first and is returned.
	 *
	 * @param action - DBAction object
	 * @param key - the key values
	 * @return the description, or null when there is none
	 * @throws Exception
	 */
	public OrgReferenceCodeDescBean selectOrgReferenceCodeDesc(DBAction action, OrgReferenceCodeDescBean key)
			throws Exception
	{
		List<Object> values = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder(512);
		sql.append("SELECT ").append(COLUMNS).append("\n");
		sql.append("FROM OrgReferenceCodeDesc d\n");
		appendKey(sql, values, key.getIpOrg(), key.getRefTypeCode(), key.getRefCode(), key.getRefVersion(),
				key.getLanguageCode());
		// With no version in the key, several versions can match. RefVersion DESC puts the highest
		// by the column's ordering first, and LanguageCode then orders the languages of a version.
		// For example, versions "1" and "2" with only EN rows yield the "2" row.
		sql.append("ORDER BY d.RefVersion DESC, d.LanguageCode\n");

		log.debug("Entering method selectOrgReferenceCodeDesc()");
		ArrayList<OrgReferenceCodeDescBean> found = select(action, sql.toString(), values.toArray());
		// Only the first row is returned; any others are read and dropped.
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * Selects every language of the description of a code of one version.
	 *
	 * @return the descriptions keyed by upper-case language code, in language order
	 * @throws Exception
	 */
	public Map<String, OrgReferenceCodeDescBean> selectOrgReferenceCodeDescsByLanguage(DBAction action,
			Integer ipOrg, String refTypeCode, String refVersion, String refCode) throws Exception
	{
		List<Object> values = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder(512);
		sql.append("SELECT ").append(COLUMNS).append("\n");
		sql.append("FROM OrgReferenceCodeDesc d\n");
		// No language is passed, so appendKey adds no language condition and every language of the
		// code matches. A null refVersion likewise leaves the version condition out.
		appendKey(sql, values, ipOrg, refTypeCode, refCode, refVersion, null);
		sql.append("ORDER BY d.LanguageCode\n");

		log.debug("Entering method selectOrgReferenceCodeDescsByLanguage()");
		Map<String, OrgReferenceCodeDescBean> result = new LinkedHashMap<String, OrgReferenceCodeDescBean>();
		for (OrgReferenceCodeDescBean desc : select(action, sql.toString(), values.toArray()))
		{
			// Upper-casing the key makes rows "en" and "EN" share one entry, and the later row in
			// LanguageCode order replaces the earlier. The LinkedHashMap keeps keys in first-seen
			// order.
			result.put(desc.getLanguageCode().toUpperCase(), desc);
		}
		return result;
	}

	/**
	 * Inserts the bean as a new row.
	 *
	 * @throws Exception
	 */
	public void insertOrgReferenceCodeDesc(DBAction action, OrgReferenceCodeDescBean desc) throws Exception
	{
		String sql = "INSERT INTO OrgReferenceCodeDesc (IpOrg, RefTypeCode, RefVersion, LanguageCode, RefCode,"
				+ " ShortDescription, LongDescription, ScreenSortOrder)\nVALUES (?, ?, ?, ?, ?, ?, ?, ?)";

		log.debug("Entering method insertOrgReferenceCodeDesc()");
		// Values follow the INSERT column list, not the bean's getter order; any null getter value
		// is bound as SQL NULL by bind.
		update(action, sql, desc.getIpOrg(), desc.getRefTypeCode(), desc.getRefVersion(), desc.getLanguageCode(),
				desc.getRefCode(), desc.getShortDescription(), desc.getLongDescription(), desc.getScreenSortOrder());
	}

	/**
	 * Writes the short and long descriptions and the screen sort order of the bean to the rows
	 * matching its key: IpOrg, RefTypeCode, RefCode, and RefVersion and LanguageCode where they are
	 * set (a bean without a language updates every language).
	 *
	 * @return the number of rows updated
	 * @throws Exception
	 */
	public int updateOrgReferenceCodeDesc(DBAction action, OrgReferenceCodeDescBean desc) throws Exception
	{
		List<Object> values = new ArrayList<Object>();
		// The three SET values go into the list first because their placeholders come before the
		// WHERE clause that appendKey adds.
		values.add(desc.getShortDescription());
		values.add(desc.getLongDescription());
		values.add(desc.getScreenSortOrder());
		StringBuilder sql = new StringBuilder(512);
		sql.append("UPDATE OrgReferenceCodeDesc d\n");
		sql.append("SET ShortDescription = ?, LongDescription = ?, ScreenSortOrder = ?\n");
		appendKey(sql, values, desc.getIpOrg(), desc.getRefTypeCode(), desc.getRefCode(), desc.getRefVersion(),
				desc.getLanguageCode());

		log.debug("Entering method updateOrgReferenceCodeDesc()");
		return update(action, sql.toString(), values.toArray());
	}

	/**
	 * Writes the description part of an edit list entry, as updateOrgReferenceCodeDesc does for a
	 * description. The range of the entry belongs to the code row (OrgReferenceCodeManager).
	 *
	 * @return the number of rows updated
	 * @throws Exception
	 */
	public int updateOrgReferenceCodeDesc(DBAction action, OrgReferenceCodeComboBean combo) throws Exception
	{
		// The cast selects the bean overload, so the combo's key and description fields go through
		// the same UPDATE. Its low and high values are not part of that statement.
		return updateOrgReferenceCodeDesc(action, (OrgReferenceCodeDescBean) combo);
	}

	/**
	 * Deletes the rows matching the key of the bean: IpOrg, RefTypeCode, RefCode, and RefVersion
	 * and LanguageCode where they are set.
	 *
	 * @return the number of rows deleted
	 * @throws Exception
	 */
	public int deleteOrgReferenceCodeDesc(DBAction action, OrgReferenceCodeDescBean key) throws Exception
	{
		List<Object> values = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder(512);
		sql.append("DELETE FROM OrgReferenceCodeDesc d\n");
		// With a null version and a null language this deletes every row of the code, as
		// deleteOrgReferenceCodeDescByCode does.
		appendKey(sql, values, key.getIpOrg(), key.getRefTypeCode(), key.getRefCode(), key.getRefVersion(),
				key.getLanguageCode());

		log.debug("Entering method deleteOrgReferenceCodeDesc()");
		return update(action, sql.toString(), values.toArray());
	}

	/**
	 * Deletes every version and language of the description of a code.
	 *
	 * @return the number of rows deleted
	 * @throws Exception
	 */
	public int deleteOrgReferenceCodeDescByCode(DBAction action, Integer ipOrg, String refTypeCode,
			String refCode) throws Exception
	{
		log.debug("Entering method deleteOrgReferenceCodeDescByCode()");
		return update(action, "DELETE FROM OrgReferenceCodeDesc WHERE IpOrg = ? AND RefTypeCode = ? AND RefCode = ?",
				ipOrg, refTypeCode, refCode);
	}

	/**
	 * Deletes the descriptions of every code of a type.
	 *
	 * @return the number of rows deleted
	 * @throws Exception
	 */
	public int deleteOrgReferenceCodeDescs(DBAction action, Integer ipOrg, String refTypeCode) throws Exception
	{
		log.debug("Entering method deleteOrgReferenceCodeDescs()");
		return update(action, "DELETE FROM OrgReferenceCodeDesc WHERE IpOrg = ? AND RefTypeCode = ?",
				ipOrg, refTypeCode);
	}

	/**
	 * Appends the WHERE clause of a description key; a null version or language is left out.
	 */
	private static void appendKey(StringBuilder sql, List<Object> values, Integer ipOrg, String refTypeCode,
			String refCode, String refVersion, String languageCode)
	{
		// IpOrg, RefTypeCode and RefCode are always part of the key; a null one binds as NULL,
		// which matches no row under =.
		sql.append("WHERE d.IpOrg = ?\n");
		sql.append("AND d.RefTypeCode = ?\n");
		sql.append("AND d.RefCode = ?\n");
		values.add(ipOrg);
		values.add(refTypeCode);
		values.add(refCode);
		// Each optional condition adds its value in the same step as its placeholder, so values
		// stay in placeholder order. With version "2" and a null language, the values are ipOrg,
		// refTypeCode, refCode, "2".
		if (refVersion != null)
		{
			sql.append("AND d.RefVersion = ?\n");
			values.add(refVersion);
		}
		if (languageCode != null)
		{
			sql.append("AND d.LanguageCode = ?\n");
			values.add(languageCode);
		}
	}

	/**
	 * Runs a query of the COLUMNS and makes a bean of each row.
	 */
	private static ArrayList<OrgReferenceCodeDescBean> select(DBAction action, String sql, Object... values)
			throws Exception
	{
		ArrayList<OrgReferenceCodeDescBean> result = new ArrayList<OrgReferenceCodeDescBean>();
		ResultSet rs = null;
		try
		{
			PreparedStatement ps = action.prepareStatement(sql);
			// The statement is shared, so the rows are read under the same lock as the binding.
			synchronized (ps)
			{
				bind(ps, values);
				rs = ps.executeQuery();
				while (rs.next())
				{
					OrgReferenceCodeDescBean desc = new OrgReferenceCodeDescBean(
							ResultSetUtil.getInteger(rs.getObject(1)), rs.getString(2), rs.getString(3),
							rs.getString(4), rs.getString(5), rs.getString(6), rs.getString(7),
							ResultSetUtil.getInteger(rs.getObject(8)));
					desc.resetEBChangeStat();
					result.add(desc);
				}
			}
			return result;
		}
		catch (Exception e)
		{
			log.error("Errors occured obtaining OrgReferenceCodeDescs: " + e.getMessage());
			log.error("SQL Stmt: \n" + sql);
			throw e;
		}
		finally
		{
			action.closeResultSet(rs);
		}
	}

	/**
	 * Runs an INSERT, UPDATE or DELETE and returns the number of rows it changed.
	 */
	private static int update(DBAction action, String sql, Object... values) throws Exception
	{
		try
		{
			PreparedStatement ps = action.prepareStatement(sql);
			// Bound and executed under the statement's lock like the queries; an update opens no
			// result set, so there is nothing to close.
			synchronized (ps)
			{
				bind(ps, values);
				return ps.executeUpdate();
			}
		}
		catch (Exception e)
		{
			log.error("Errors occured writing OrgReferenceCodeDesc: " + e.getMessage());
			log.error("SQL Stmt: \n" + sql);
			throw e;
		}
	}

	/**
	 * Sets the parameters of a statement in order; null values are bound as SQL NULL.
	 */
	static void bind(PreparedStatement ps, Object... values) throws SQLException
	{
		// OrgReferenceCodeManager also binds all its statements through this method.
		for (int i = 0; i < values.length; i++)
		{
			// A null carries no type for setObject to use, so nulls go through setNull with
			// Types.NULL instead.
			if (values[i] == null)
			{
				ps.setNull(i + 1, Types.NULL);
			}
			else
			{
				// Value i binds to position i + 1 because JDBC parameters are 1-based.
				ps.setObject(i + 1, values[i]);
			}
		}
	}
}
