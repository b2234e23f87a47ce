/*
 * Loads all translations of a language once and keeps them in a static map, keyed by upper-case
 * language code and shared by all instances; each instance is a light handle that looks texts up
 * in it. There are two key forms: column|ipOrg|code for category codes, and column|entityUUID for
 * report names and descriptions. getInstance and refresh are both synchronized on the class, so a
 * load and a clear never overlap. refresh only drops the maps, and the next getInstance reads them
 * again.
 */
package com.brinorix.mi.util;

import com.brinorix.mi.data.ReportFieldBean;
import com.brinorix.mi.data.ReportFieldTemplateBean;
import com.brinorix.mi.data.TranslationBean;
import com.brinorix.mi.manager.TranslationManager;
import com.brinorix.util.ActionErrorsException;
import com.brinorix.util.ApplicationError;
import com.brinorix.util.DBAction;
import com.brinorix.util.LanguageInfo;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Category;
import org.apache.struts.action.ActionErrors;

/**
 * The translations of one language, read from the Translation table when first asked for. A
 * lookup gives the translated text, or the default passed when there is none, or when the
 * language settings are not multi-language.
 */
public class TranslationCache
{
	private static Category log = Category.getInstance(TranslationCache.class.getName());

	/** Texts by "column|ipOrg|code", and by "column|entityUUID" too, per upper-case language code. */
	private static final Map<String, Map<String, String>> languages = new HashMap<String, Map<String, String>>();

	/**
	 * Either the map shared through languages or a private empty one; it is only read after
	 * construction.
	 */
	private final Map<String, String> texts;

	private TranslationCache(Map<String, String> texts)
	{
		this.texts = texts;
	}

	/**
	 * The translations of the preferred language of the settings; none when the settings are not
	 * multi-language or have no preferred language.
	 *
	 * @throws ActionErrorsException when the translations cannot be read
	 */
	public static synchronized TranslationCache getInstance(LanguageInfo languageInfo) throws ActionErrorsException
	{
		// Settings that are not multi-language get an empty cache and nothing is read, so every
		// lookup returns its default text.
		if (languageInfo == null || !languageInfo.isMultiLanguage() || languageInfo.getPreferredLanguage() == null) {
			return new TranslationCache(new HashMap<String, String>());
		}
		// Upper-casing makes "fr" and "FR" share one loaded map.
		String language = languageInfo.getPreferredLanguage().toUpperCase();
		Map<String, String> texts = languages.get(language);
		// The load runs under the class lock, so concurrent first requests for one language read
		// the table once.
		if (texts == null) {
			texts = new HashMap<String, String>();
			DBAction action = null;
			try {
				action = new DBAction("TranslationCache loading " + language);
				for (TranslationBean bean : new TranslationManager().selectTranslations(action, language)) {
					// Subcategory rows are keyed by RefSubCode and all others by RefCode, so
					// getReportSubCategoryCode must be passed the subcategory code.
					String code = "REPORTSUBCATCODE".equals(bean.getColumnName()) ? bean.getRefSubCode() : bean.getRefCode();
					texts.put(key(bean.getColumnName(), bean.getIpOrg(), code), bean.getTranslatedText());
					// Rows with an EntityUUID are also stored under column|UUID, the form that
					// getReportName and getReportDescription look up.
					if (bean.getEntityUUID() != null) texts.put(bean.getColumnName() + "|" + bean.getEntityUUID(), bean.getTranslatedText());
				}
			} catch (Exception e) {
				log.error("Translations of " + language + " not read: " + e, e);
				// A failed read leaves this language out of languages, so the next call tries
				// again.
				throw new ActionErrorsException(ActionErrors.GLOBAL_MESSAGE, new ApplicationError("error.process"), e);
			} finally {
				// Disconnect runs on both paths; a failure to disconnect is only logged, so it
				// does not hide how the load went.
				try { if (action != null) action.disconnect(); } catch (Exception e) { log.error(e, e); }
			}
			// The map is stored only after the whole read, so a half-read map is never cached.
			languages.put(language, texts);
			log.debug(texts.size() + " translations loaded for " + language);
		}
		return new TranslationCache(texts);
	}

	/** Drops every loaded language, so translations are read again when next asked for. */
	public static synchronized void refresh()
	{
		// Instances already handed out keep the map they were given.
		languages.clear();
	}

	public String getReportCategoryCode(String code, Integer ipOrg, String defaultText)
	{
		return get("REPORTCATCODE", code, ipOrg, defaultText);
	}

	public String getReportSubCategoryCode(String code, Integer ipOrg, String defaultText)
	{
		return get("REPORTSUBCATCODE", code, ipOrg, defaultText);
	}

	public String getViewCategoryCode(String code, Integer ipOrg, String defaultText)
	{
		return get("VIEWCATCODE", code, ipOrg, defaultText);
	}

	public String getFieldCategoryCode(String code, Integer ipOrg, String defaultText)
	{
		return get("FIELDCATCODE", code, ipOrg, defaultText);
	}

	/**
	 * The name of a report field: its template's description. No translations of report fields
	 * are kept, so the name is the same in every language.
	 *
	 * @param reportPublishUUID - the report's identity, which translations would be kept under
	 * @param field - the field
	 * @param template - its template
	 * @param viewPublishUUID - the view's identity
	 */
	public String getReportFieldName(String reportPublishUUID, ReportFieldBean field, ReportFieldTemplateBean template, String viewPublishUUID)
	{
		return (template == null) ? null : template.getShortDescription();
	}

	private String get(String column, String code, Integer ipOrg, String defaultText)
	{
		// With a null ipOrg the key holds the text "null" (REPORTCATCODE|null|X); both sides build
		// the key the same way, so it matches rows loaded with a null IpOrg.
		String text = texts.get(key(column, ipOrg, code));
		return (text == null) ? defaultText : text;
	}

	private static String key(String column, Integer ipOrg, String code)
	{
		// The loader and get both build keys with this method, so the key format changes in one
		// place for both.
		return column + "|" + ipOrg + "|" + code;
	}

	/** The name of a report (REPORTNAME, kept under the report's PublishUUID) */
	public String getReportName(String reportPublishUUID, String defaultText)
	{
		// A null UUID looks up REPORTNAME|null, which no loaded row can match because only
		// non-null UUIDs are stored, so the default text comes back.
		String text = texts.get("REPORTNAME|" + reportPublishUUID);
		return (text == null) ? defaultText : text;
	}

	/** The description of a report (REPORTDESCRIPTION, kept under the report's PublishUUID) */
	public String getReportDescription(String reportPublishUUID, String defaultText)
	{
		String text = texts.get("REPORTDESCRIPTION|" + reportPublishUUID);
		return (text == null) ? defaultText : text;
	}
}
