/*
 * Reads which languages an organisation keeps its texts in, and stores imported translations.
 * getMultiLanguage reads the organisation parameter, and loadLanguages uses it to choose between
 * all installed languages and the default one. saveImportTranslations writes the translations,
 * committing only a connection it opened itself, then refreshes the translation cache.
 */
package com.brinorix.mi.process;

import com.brinorix.mi.data.TranslationBean;
import com.brinorix.mi.manager.TranslationManager;
import com.brinorix.mi.util.TranslationCache;
import com.brinorix.util.ApplicationError;
import com.brinorix.util.ApplicationErrors;
import com.brinorix.util.DBAction;
import com.brinorix.util.OrgCache;
import com.brinorix.util.RefCodeList;

import java.util.List;

import org.apache.log4j.Category;
import org.apache.struts.action.ActionErrors;

/**
 * Translations of the texts an organisation defines (reference code names and the like) into the
 * languages it uses.
 */
public class TranslationProcess
{
	private static Category log = Category.getInstance(TranslationProcess.class.getName());

	/**
	 * Tells whether an organisation keeps its texts in more than one language: its MULTILANGUAGE
	 * parameter is YES. Without the parameter, or when the organisation cache is not loaded, it
	 * does not.
	 *
	 * @param ipOrg - the organisation
	 * @return true when the organisation is multi-language
	 */
	public static boolean getMultiLanguage(Integer ipOrg)
	{
		try
		{
			// Only the exact value YES counts; yes or Y do not.
			return "YES".equals(OrgCache.getInstance().getOrgParm(ipOrg, "MULTILANGUAGE"));
		}
		catch (Exception e)
		{
			// Any failure to read the parameter is logged and treated as single-language.
			log.error("Error reading MULTILANGUAGE of organisation " + ipOrg + ": " + e);
			return false;
		}
	}

	/**
	 * Adds the languages an organisation keeps its texts in: every installed language when it is
	 * multi-language, else only the default language.
	 *
	 * @param languages - receives the upper-case language codes
	 * @param ipOrg - the organisation
	 */
	public void loadLanguages(List languages, Integer ipOrg) throws Exception
	{
		RefCodeList refCodeList = RefCodeList.getInstance();
		if (getMultiLanguage(ipOrg))
		{
			// Languages are appended to the caller's list; nothing is cleared first.
			languages.addAll(refCodeList.getAvailableLanguages());
		}
		else
		{
			languages.add(refCodeList.getDefaultLanguage());
		}
	}

	/**
	 * Stores translations, each replacing the text of its item in its language, and makes the
	 * translation cache read them again.
	 *
	 * @param action - DBAction object, or null to use (and commit) a connection of its own
	 * @param translations - the TranslationBeans
	 * @return null when stored, else the errors
	 */
	public ActionErrors saveImportTranslations(DBAction action, List translations)
	{
		// Remembers whether the connection is this method's own, so only an own connection is
		// committed and disconnected.
		boolean ownAction = (action == null);
		try
		{
			if (ownAction)
			{
				action = new DBAction("TranslationProcess saving translations");
			}
			TranslationManager manager = new TranslationManager();
			// Every item must be a TranslationBean, or the cast throws and the catch below turns
			// it into a save error.
			for (Object translation : translations)
			{
				manager.saveTranslation(action, (TranslationBean) translation);
			}
			if (ownAction)
			{
				// A caller's connection is not committed here, so the cache is refreshed before
				// the caller commits.
				action.commit();
			}
			// Refreshed only when every save succeeded.
			TranslationCache.refresh();
			return null;
		}
		catch (Exception e)
		{
			log.error("Error saving translations: " + e, e);
			ApplicationErrors errors = new ApplicationErrors();
			// Any failure gives one general save error for the caller to show.
			errors.add(ActionErrors.GLOBAL_MESSAGE, new ApplicationError("error.process.save"));
			return errors;
		}
		finally
		{
			try
			{
				// Runs on success and on failure alike; a failed disconnect is only logged.
				if (ownAction && action != null) action.disconnect();
			}
			catch (Exception e)
			{
				log.error(e, e);
			}
		}
	}
}
