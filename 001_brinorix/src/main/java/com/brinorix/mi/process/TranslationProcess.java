package com.brinorix.mi.process;

import com.brinorix.util.OrgCache;

import org.apache.log4j.Category;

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
			return "YES".equals(OrgCache.getInstance().getOrgParm(ipOrg, "MULTILANGUAGE"));
		}
		catch (Exception e)
		{
			log.error("Error reading MULTILANGUAGE of organisation " + ipOrg + ": " + e);
			return false;
		}
	}
}
