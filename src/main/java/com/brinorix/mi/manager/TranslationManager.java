/*
 * Loads and stores translated texts held in the Translation table, one row per translated item and
 * language. selectTranslations reads every row of one language into TranslationBeans.
 * saveTranslation replaces one row by deleting the rows with the bean's key values and then
 * inserting the bean. Both statements of a save bind their key through setKey, whose parameter
 * order follows COLUMNS and KEY_WHERE alike, so the three must change together. Neither method
 * commits, rolls back or closes the DBAction.
 */
package com.brinorix.mi.manager;

import com.brinorix.mi.data.TranslationBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;

import org.apache.log4j.Category;

/**
 * Reads and writes rows of the Translation table. The DBAction comes from the caller; these
 * methods only close the result sets they open.
 */
public class TranslationManager
{
	static Category logger = Category.getInstance(TranslationManager.class.getName());

	/**
	 * The twelve key columns, in the order of parameters 1 to 12 in both KEY_WHERE and the insert;
	 * selectTranslations reads them as result columns 1 to 12, with TranslatedText as 13.
	 */
	private static final String COLUMNS = "ColumnName, EntityUUID, SubEntityUUID, LanguageCode, ReportId, ViewId,"
		+ " FieldTemplateId, FieldId, FilterId, RefCode, RefSubCode, IpOrg";

	/** Matches one item in one language; NULL key values match NULL. */
	private static final String KEY_WHERE = "WHERE ColumnName = ? AND EntityUUID IS NOT DISTINCT FROM CAST(? AS VARCHAR(100))"
		+ " AND SubEntityUUID IS NOT DISTINCT FROM CAST(? AS VARCHAR(100)) AND LanguageCode = ? AND ReportId = ?"
		+ " AND ViewId = ? AND FieldTemplateId = ? AND FieldId = ? AND FilterId = ?"
		+ " AND RefCode IS NOT DISTINCT FROM CAST(? AS VARCHAR(100))"
		+ " AND RefSubCode IS NOT DISTINCT FROM CAST(? AS VARCHAR(100)) AND IpOrg = ?";

	/**
	 * Selects the translations of one language (the language code compared without case).
	 *
	 * @param action - DBAction object
	 * @param languageCode - the language
	 * @return the translations, empty when there are none
	 * @throws Exception
	 */
	public ArrayList<TranslationBean> selectTranslations(DBAction action, String languageCode) throws Exception
	{
		// Both sides are upper-cased, so "en" matches rows stored as "EN" or "En". A null
		// languageCode throws at toUpperCase, and the catch logs that and rethrows it.
		String sql = "SELECT " + COLUMNS + ", TranslatedText\nFROM Translation\nWHERE UPPER(LanguageCode) = ?\n";
		ResultSet rs = null;
		ArrayList<TranslationBean> result = new ArrayList<TranslationBean>();

		logger.debug("Entering method selectTranslations()");
		try
		{
			PreparedStatement prestmt = action.prepareStatement(sql);
			// Binding and executing under the statement's lock stops other code that synchronizes
			// on the same statement object from changing the parameter between setString and
			// executeQuery.
			synchronized (prestmt)
			{
				prestmt.setString(1, languageCode.toUpperCase());
				rs = prestmt.executeQuery();
				while (rs.next())
				{
					// Columns 5 to 9 and 12 are the integer ids, read as objects and turned into
					// Integer by ResultSetUtil; the text columns are read as they are.
					TranslationBean bean = new TranslationBean(rs.getString(1), rs.getString(2), rs.getString(3),
						rs.getString(4), ResultSetUtil.getInteger(rs.getObject(5)), ResultSetUtil.getInteger(rs.getObject(6)),
						ResultSetUtil.getInteger(rs.getObject(7)), ResultSetUtil.getInteger(rs.getObject(8)),
						ResultSetUtil.getInteger(rs.getObject(9)), rs.getString(10), rs.getString(11),
						ResultSetUtil.getInteger(rs.getObject(12)), rs.getString(13));
					bean.resetEBChangeStat();
					result.add(bean);
				}
				// The set is closed here and rs is cleared, so the finally block passes null
				// rather than closing it a second time. On an exception rs is still set, and the
				// finally block closes it.
				action.closeResultSet(rs);
				rs = null;
			}
			return result;
		}
		catch (Exception e)
		{
			logger.error("Errors occured obtaining TranslationBeans: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sql);
			throw e;
		}
		finally
		{
			action.closeResultSet(rs);
		}
	}

	/**
	 * Stores a translation: replaces the text of its item in its language, or inserts it.
	 *
	 * @param action - DBAction object
	 * @param bean - the translation
	 * @throws Exception
	 */
	public void saveTranslation(DBAction action, TranslationBean bean) throws Exception
	{
		logger.debug("Entering method saveTranslation()");
		String delete = "DELETE FROM Translation\n" + KEY_WHERE;
		String insert = "INSERT INTO Translation (" + COLUMNS + ", TranslatedText)\nVALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		// The delete runs before the insert so that one row is left for the key; if no row exists
		// yet, the delete changes nothing.
		PreparedStatement prestmt = action.prepareStatement(delete);
		synchronized (prestmt)
		{
			setKey(prestmt, bean);
			prestmt.executeUpdate();
		}
		prestmt = action.prepareStatement(insert);
		synchronized (prestmt)
		{
			setKey(prestmt, bean);
			prestmt.setString(13, bean.getTranslatedText());
			prestmt.executeUpdate();
		}
	}

	/**
	 * Binds the twelve key values as parameters 1 to 12. In KEY_WHERE only the four text columns
	 * use IS NOT DISTINCT FROM; the integer ids are compared with =.
	 */
	private static void setKey(PreparedStatement prestmt, TranslationBean bean) throws Exception
	{
		prestmt.setString(1, bean.getColumnName());
		prestmt.setString(2, bean.getEntityUUID());
		prestmt.setString(3, bean.getSubEntityUUID());
		prestmt.setString(4, bean.getLanguageCode());
		prestmt.setObject(5, bean.getReportId(), Types.INTEGER);
		prestmt.setObject(6, bean.getViewId(), Types.INTEGER);
		prestmt.setObject(7, bean.getFieldTemplateId(), Types.INTEGER);
		prestmt.setObject(8, bean.getFieldId(), Types.INTEGER);
		prestmt.setObject(9, bean.getFilterId(), Types.INTEGER);
		prestmt.setString(10, bean.getRefCode());
		prestmt.setString(11, bean.getRefSubCode());
		prestmt.setObject(12, bean.getIpOrg(), Types.INTEGER);
	}
}
