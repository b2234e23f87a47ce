/*
 * Static administration steps that read data sources and change reference codes. One step builds a
 * source's connection metadata from its database type and stored parameters. The others change a
 * view category's field categories, or a reference code's names or the code itself. The write
 * methods share one pattern: work in one DBAction, commit, refresh the REFCODE cache so later
 * reads see the change, and turn any exception into a single global message. Their finally blocks
 * always release the connection. They return null on success, so callers test for null rather than
 * for an empty error list.
 */
package com.brinorix.mi.process;

import com.brinorix.data.OrgReferenceCodeDescBean;
import com.brinorix.data.RefCodeUtilBean;
import com.brinorix.manager.OrgReferenceCodeDescManager;
import com.brinorix.mi.data.ReportViewSourceBean;
import com.brinorix.mi.data.ReportViewSourceParameterBean;
import com.brinorix.mi.manager.ReportViewSourceManager;
import com.brinorix.mi.manager.ReportViewSourceParameterManager;
import com.brinorix.mi.web.form.MIForm;
import com.brinorix.pool.DBConnectionManager;
import com.brinorix.pool.DBType;
import com.brinorix.pool.JDBCMetaData;
import com.brinorix.process.OrgRefCodeProcess;
import com.brinorix.util.ApplicationError;
import com.brinorix.util.ApplicationErrors;
import com.brinorix.util.DBAction;
import com.brinorix.util.OrgCache;
import com.brinorix.util.OrgCache.CacheType;
import com.brinorix.web.form.RefCodeForm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Category;
import org.apache.struts.action.ActionErrors;

/**
 * Administration of data sources, views and the organisation's reference codes: the connection
 * metadata of a source, the field categories of a view category, and the names of a code in
 * every language.
 */
public class MIAdminProcess
{
	private static Category log = Category.getInstance(MIAdminProcess.class.getName());

	/**
	 * Builds the connection metadata of a source: the metadata of its database type, with the
	 * source's stored parameters set over the defaults (a JDBC-LOAD source uses the parameters of
	 * its production source, as its pool does).
	 *
	 * @param action - DBAction object
	 * @param sourceId - the source's SourceId
	 * @return the metadata, or null when the source does not exist or its database type has no
	 *         connection metadata
	 * @throws Exception
	 */
	public static JDBCMetaData initialiseMetaDataForSource(DBAction action, Integer sourceId) throws Exception
	{
		// A missing source ends the method with null after a warning, before any database type is
		// looked up.
		ReportViewSourceBean sourceBean = DBConnectionManager.loadReportViewSource(action, sourceId, false);
		if (sourceBean == null) {
			log.warn("No ReportViewSource found for source " + sourceId);
			return null;
		}

		// A null here means the database type has no connection metadata, and the method returns
		// null rather than metadata without parameters.
		JDBCMetaData jdbcMetaData = DBType.getMetaDataClassForCode(sourceBean.getDatabaseTypeCode());
		if (jdbcMetaData == null) {
			return null;
		}

		Integer parameterSourceId = sourceBean.getSourceId();
		// For a JDBC-LOAD source the parameters are read from its production source, so a load
		// source whose ProductionSourceId is 7 connects with the values stored under source 7.
		// Every other connection method uses the source's own SourceId.
		if ("JDBC-LOAD".equals(sourceBean.getConnectionMethodCode())) {
			parameterSourceId = sourceBean.getProductionSourceId();
		}
		// Stored values are applied in the order the manager returns them and override the type's
		// defaults; a key stored twice ends with the later value.
		for (ReportViewSourceParameterBean parameter : new ReportViewSourceParameterManager()
				.selectReportViewSourceParameters(action, parameterSourceId)) {
			jdbcMetaData.setParameterValue(parameter.getParameterKey(), parameter.getParameterValue());
		}
		return jdbcMetaData;
	}

	/**
	 * Reads a source and its parameters afresh from the database.
	 *
	 * @param action - DBAction object
	 * @param sourceId - the source's SourceId
	 * @return the source with its parameter list, null when there is no such source
	 * @throws Exception
	 */
	public static ReportViewSourceBean getReportViewSourceAndParameters(DBAction action, Integer sourceId) throws Exception
	{
		ReportViewSourceBean sourceBean = new ReportViewSourceManager().selectReportViewSource(action, sourceId);
		if (sourceBean != null) {
			// The caller's action is passed on, so with a non-null action the parameters are read
			// on the same connection and no second one is opened.
			MIReportProcess.loadSourceParameterList(action, sourceBean);
		}
		return sourceBean;
	}

	/**
	 * Makes the field categories of a view category (PRIMARY relationships from the VIEWCATEGORY
	 * code to FIELDCATEGORY codes) those of the form's in list: relationships to codes added to
	 * the list are created, those to codes taken off it are removed.
	 *
	 * @param rf - the form: its organisation and its in list (RefCodeUtilBeans by code)
	 * @param viewCategoryCode - the VIEWCATEGORY code
	 * @return null when saved, else the errors
	 */
	public static ActionErrors saveFieldCategories(RefCodeForm rf, String viewCategoryCode)
	{
		DBAction action = null;
		try
		{
			// The codes currently related are taken from the cache, with value2 holding the
			// FIELDCATEGORY code, so the difference worked out below is only as current as the
			// cache.
			Set<String> current = new HashSet<String>();
			for (RefCodeUtilBean rcub : OrgCache.getInstance().getOrgRltshpList(rf.getIpOrg(), "PRIMARY", "VIEWCATEGORY",
					viewCategoryCode, "FIELDCATEGORY"))
			{
				current.add(rcub.getValue2());
			}
			Set<String> wanted = new HashSet<String>();
			// Only the values of the in list are used, and each is cast to RefCodeUtilBean, so any
			// other kind of entry ends in the catch with a save error.
			for (Object value : rf.getColumnListIn().values())
			{
				wanted.add(((RefCodeUtilBean) value).getValue2());
			}

			// The connection is opened only after both sets are built, so an error while reading
			// the cache or the form leaves action null, which disconnect ignores.
			action = new DBAction("MIAdminProcess saving field categories");
			// Set difference: with current {A, B} and wanted {B, C}, C is created, A removed and B
			// left alone. An empty in list removes every field category of the view category.
			for (String code : wanted)
			{
				if (!current.contains(code))
				{
					OrgRefCodeProcess.createOrgRltshp(action, rf.getIpOrg(), "PRIMARY", "VIEWCATEGORY", viewCategoryCode, "FIELDCATEGORY", code);
				}
			}
			for (String code : current)
			{
				if (!wanted.contains(code))
				{
					OrgRefCodeProcess.removeOrgRltshp(action, rf.getIpOrg(), "PRIMARY", "VIEWCATEGORY", viewCategoryCode, "FIELDCATEGORY", code);
				}
			}
			// All creations and removals are committed together; an exception before this point
			// skips both the commit and the cache refresh.
			action.commit();
			// The refresh comes after the commit, so the next getOrgRltshpList call sees the new
			// relationships.
			OrgCache.getInstance().refreshCache(null, CacheType.REFCODE);
			return null;
		}
		catch (Exception e)
		{
			log.error("Error saving the field categories of " + viewCategoryCode + ": " + e, e);
			return errors("error.process.save");
		}
		finally
		{
			disconnect(action);
		}
	}

	/**
	 * Loads the names of the form's code (refCodeType, refCodeName, refCodeVersion of organisation
	 * ipOrg) in every language into the form's refCodeNames.
	 *
	 * @return null when loaded, else the errors
	 */
	public static ActionErrors loadRefCodeNameTranslations(MIForm miForm)
	{
		DBAction action = null;
		try
		{
			action = new DBAction("MIAdminProcess loading reference code names");
			// The manager returns the names keyed by language, and only the values are kept, so
			// the form's list follows the map's iteration order.
			miForm.setRefCodeNames(new ArrayList<OrgReferenceCodeDescBean>(new OrgReferenceCodeDescManager()
				.selectOrgReferenceCodeDescsByLanguage(action, miForm.getIpOrg(), miForm.getRefCodeType(),
					miForm.getRefCodeVersion(), miForm.getRefCodeName()).values()));
			return null;
		}
		catch (Exception e)
		{
			log.error("Error loading the names of " + miForm.getRefCodeType() + " " + miForm.getRefCodeName() + ": " + e, e);
			return errors("error.process.load");
		}
		finally
		{
			disconnect(action);
		}
	}

	/**
	 * Saves the names of the form's refCodeNames: each replaces the name of its code in its
	 * language, or is added for a language the code has no name in yet.
	 *
	 * @return null when saved, else the errors
	 */
	public static ActionErrors saveRefCodeNameTranslations(MIForm miForm)
	{
		DBAction action = null;
		try
		{
			action = new DBAction("MIAdminProcess saving reference code names");
			OrgReferenceCodeDescManager manager = new OrgReferenceCodeDescManager();
			for (OrgReferenceCodeDescBean name : miForm.getRefCodeNames())
			{
				// The bean itself is changed, so a name entered under en is saved under EN and the
				// form shows EN afterwards. A null language code throws here and gives the save
				// error.
				name.setLanguageCode(name.getLanguageCode().toUpperCase());
				// An update that touches no row means the code has no name in that language yet,
				// so the name is inserted instead.
				if (manager.updateOrgReferenceCodeDesc(action, name) == 0)
				{
					manager.insertOrgReferenceCodeDesc(action, name);
				}
			}
			action.commit();
			OrgCache.getInstance().refreshCache(null, CacheType.REFCODE);
			return null;
		}
		catch (Exception e)
		{
			log.error("Error saving the names of " + miForm.getRefCodeType() + " " + miForm.getRefCodeName() + ": " + e, e);
			return errors("error.process.save");
		}
		finally
		{
			disconnect(action);
		}
	}

	/**
	 * Deletes the form's code (refCodeType, refCodeName of organisation ipOrg) with its names and
	 * relationships.
	 *
	 * @return null when deleted, else the errors
	 */
	public static ActionErrors deleteRefCode(MIForm miForm)
	{
		DBAction action = null;
		try
		{
			action = new DBAction("MIAdminProcess deleting a reference code");
			// The form's refCodeVersion is not passed, so the code is chosen by organisation, type
			// and name only.
			OrgRefCodeProcess.deleteOrgRefCode(action, miForm.getIpOrg(), miForm.getRefCodeType(), miForm.getRefCodeName());
			action.commit();
			OrgCache.getInstance().refreshCache(null, CacheType.REFCODE);
			return null;
		}
		catch (Exception e)
		{
			log.error("Error deleting " + miForm.getRefCodeType() + " " + miForm.getRefCodeName() + ": " + e, e);
			return errors("error.process.delete");
		}
		finally
		{
			disconnect(action);
		}
	}

	/**
	 * Wraps one message key as a single global error; ApplicationErrors is returned where the
	 * signatures promise ActionErrors.
	 */
	private static ActionErrors errors(String key)
	{
		ApplicationErrors errors = new ApplicationErrors();
		errors.add(ActionErrors.GLOBAL_MESSAGE, new ApplicationError(key));
		return errors;
	}

	/**
	 * A failure to disconnect is only logged, so it never replaces the result or the exception of
	 * the calling method.
	 */
	private static void disconnect(DBAction action)
	{
		try
		{
			if (action != null) action.disconnect();
		}
		catch (Exception e)
		{
			log.error(e, e);
		}
	}
}
