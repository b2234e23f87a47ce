package com.brinorix.mi.util;

import com.brinorix.mi.data.ReportFieldBean;
import com.brinorix.mi.data.ReportFieldTemplateBean;
import com.brinorix.util.LanguageInfo;

/**
 * Names of report items in a user's language.
 */
public class TranslationCache
{
	private final LanguageInfo languageInfo;

	private TranslationCache(LanguageInfo languageInfo)
	{
		this.languageInfo = languageInfo;
	}

	/**
	 * The names in the languages of a user
	 */
	public static TranslationCache getInstance(LanguageInfo languageInfo)
	{
		return new TranslationCache(languageInfo);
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
}
