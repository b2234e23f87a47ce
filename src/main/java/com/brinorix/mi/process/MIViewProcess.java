/*
 * Builds the ordered list of field groups a view's field picker shows, and tells whether a view's
 * data cache is filled. getFieldCategoriesForView first settles the organisation and the display
 * language, then scans the templates once for their category codes and for OLAP calculated fields
 * and named sets. From those it builds the related categories, then the remaining used categories
 * sorted by name, then the OLAP groups. categoryName and resourceName give each group its label,
 * falling back to English or to a fixed code.
 */
package com.brinorix.mi.process;

import com.brinorix.data.RefCodeUtilBean;
import com.brinorix.mi.data.ReportFieldTemplateBean;
import com.brinorix.mi.data.ReportViewBean;
import com.brinorix.mi.data.ReportViewSourceBean;
import com.brinorix.mi.models.view.FieldsGroupModel;
import com.brinorix.mi.util.ViewCache;
import com.brinorix.util.DBAction;
import com.brinorix.util.LanguageInfo;
import com.brinorix.util.OrgCache;
import com.brinorix.util.UtilString;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Category;

/**
 * How the fields of a view are offered to a user.
 */
public class MIViewProcess
{
	/**
	 * Shared by all the static methods; only getFieldCategoriesForView logs through it, when the
	 * organisation cache cannot be had.
	 */
	private static Category log = Category.getInstance(MIViewProcess.class.getName());

	/**
	 * The groups the fields of a view are shown in. First the field categories (FIELDCATEGORY
	 * codes) that the view's category (VIEWCATEGORY) has PRIMARY relationships to, in their
	 * order; then the other categories the templates are in, by name. On a source that is not
	 * relational, then the calculated fields (OLAPCALCFIELDS: templates of relationship type
	 * CALCFIELD) and the named sets (NAMEDSETS: type NAMEDSET). Names are in the user's language
	 * (the preferred one when the user works in several), else in the organisation's, falling
	 * back to English and then to the code.
	 *
	 * @param source - the view's source
	 * @param view - the view
	 * @param templates - the view's field templates (ReportFieldTemplateBean)
	 * @param languageInfo - the user's languages, or null
	 * @param includeEmpty - true to include the related categories and the OLAP groups that no
	 *        template is in, false to leave them out
	 * @return the groups, empty when there are none
	 */
	public static List<FieldsGroupModel> getFieldCategoriesForView(ReportViewSourceBean source, ReportViewBean view,
			Collection<?> templates, LanguageInfo languageInfo, boolean includeEmpty)
	{
		// The organisation cache supplies the language parameter, the category relationships and
		// the category names, so nothing can be built without it.
		OrgCache orgCache;
		try {
			orgCache = OrgCache.getInstance();
		}
		catch (Exception e) {
			log.error("Organisation cache not available: " + e, e);
			// A failure to get the cache is rethrown unchecked with its cause, so callers need no
			// throws clause.
			throw new IllegalStateException("Organisation cache not available", e);
		}

		// The view's own organisation wins; the source's is used only when the view has none.
		Integer ipOrg = (view.getIpOrg() != null) ? view.getIpOrg() : source.getIpOrg();
		String language = null;
		// A preferred language is taken only from a multi-language user, so a single-language user
		// always gets the organisation's LANGUAGE parameter.
		if (languageInfo != null && languageInfo.isMultiLanguage()) {
			language = languageInfo.getPreferredLanguage();
		}
		if (UtilString.isNullOrEmpty(language)) {
			language = orgCache.getOrgParm(ipOrg, "LANGUAGE");
		}
		if (UtilString.isNullOrEmpty(language)) {
			language = "EN";
		}
		// Upper case matches the codes the name lookups use; the Locale for resource texts lowers
		// it again.
		language = language.toUpperCase();

		// The categories the templates are in, and whether there are OLAP calculated fields and
		// named sets.
		Set<String> usedCodes = new LinkedHashSet<String>();
		// Each flag becomes true when any one template has that relationship type, and no later
		// template clears it.
		boolean calcFields = false;
		boolean namedSets = false;
		for (Object item : templates) {
			// Every item must be a ReportFieldTemplateBean, or the cast throws ClassCastException.
			ReportFieldTemplateBean template = (ReportFieldTemplateBean) item;
			// A template without a group code adds no category, yet still counts toward the two
			// OLAP flags below.
			if (template.getGroupCode() != null) {
				usedCodes.add(template.getGroupCode());
			}
			calcFields |= "CALCFIELD".equals(template.getRefRltshpTypeCode());
			namedSets |= "NAMEDSET".equals(template.getRefRltshpTypeCode());
		}

		// Keyed by category code, so a code related twice is added once, and insertion order keeps
		// the relationship order.
		Map<String, FieldsGroupModel> groups = new LinkedHashMap<String, FieldsGroupModel>();

		if (view.getCategoryCode() != null) {
			List<RefCodeUtilBean> related = orgCache.getOrgRltshpList(ipOrg, "PRIMARY", "VIEWCATEGORY",
					view.getCategoryCode(), "FIELDCATEGORY");
			for (RefCodeUtilBean category : related) {
				// The related field category code is carried in value2 of each relationship row.
				String code = category.getValue2();
				// Example: with includeEmpty false, templates in {A, C} and related codes [B, A],
				// only A is added here; C is left for the sorted remainder.
				if ((includeEmpty || usedCodes.contains(code)) && !groups.containsKey(code)) {
					groups.put(code, new FieldsGroupModel(code, categoryName(orgCache, ipOrg, code, language), "FIELDCATEGORY"));
				}
			}
		}

		// Codes the templates use that no relationship placed; each appears once because usedCodes
		// is a set.
		List<FieldsGroupModel> others = new ArrayList<FieldsGroupModel>();
		for (String code : usedCodes) {
			if (!groups.containsKey(code)) {
				others.add(new FieldsGroupModel(code, categoryName(orgCache, ipOrg, code, language), "FIELDCATEGORY"));
			}
		}
		// Sorts by name ignoring case, and breaks ties by code so the order is stable, e.g. "beta"
		// and "Alpha" give Alpha first.
		Collections.sort(others, new Comparator<FieldsGroupModel>() {
			public int compare(FieldsGroupModel first, FieldsGroupModel second) {
				int result = first.getDescription().compareToIgnoreCase(second.getDescription());
				return (result != 0) ? result : first.getId().compareTo(second.getId());
			}
		});

		// Related categories keep their relationship order and come before the sorted remainder.
		List<FieldsGroupModel> result = new ArrayList<FieldsGroupModel>(groups.values());
		result.addAll(others);

		// The two OLAP groups are always last, and only on a non-relational source.
		if (!source.isRelationalSource()) {
			// The language code is lowered for the Locale, e.g. FR gives the locale fr.
			Locale locale = new Locale(language.toLowerCase());
			if (includeEmpty || calcFields) {
				result.add(new FieldsGroupModel("OLAPCALCFIELDS",
						resourceName(locale, "mi.text.fieldgroup.calcfields", "OLAPCALCFIELDS"), "OLAPCALCFIELDS"));
			}
			if (includeEmpty || namedSets) {
				result.add(new FieldsGroupModel("NAMEDSETS",
						resourceName(locale, "mi.text.fieldgroup.namedsets", "NAMEDSETS"), "NAMEDSETS"));
			}
		}

		return result;
	}

	/**
	 * The name of a field category in the language, else in English, else its code.
	 */
	private static String categoryName(OrgCache orgCache, Integer ipOrg, String code, String language)
	{
		// A blank name in the language falls back to English, and English is not looked up twice.
		String name = orgCache.getOrgRefCodeDesc(ipOrg, "FIELDCATEGORY", code, language);
		if (UtilString.isNullOrEmpty(name) && !"EN".equals(language)) {
			name = orgCache.getOrgRefCodeDesc(ipOrg, "FIELDCATEGORY", code, "EN");
		}
		return UtilString.isNullOrEmpty(name) ? code : name;
	}

	/**
	 * A text of the application resources, or the fallback when there is none.
	 */
	private static String resourceName(Locale locale, String key, String fallback)
	{
		// A missing or blank resource text gives the fixed code as the label.
		String name = UtilString.getResourceString(locale, key);
		return UtilString.isNullOrEmpty(name) ? fallback : name;
	}

	/**
	 * Whether the cache of a view's data holds the data (its CacheStatusCode is POPULATED). With a
	 * null action a connection of its own is used to read the view.
	 */
	public static boolean isCacheViewPopulated(Integer viewId, DBAction action) throws Exception
	{
		// The view comes through ViewCache, so the status may be the cached one rather than a
		// fresh read.
		ReportViewBean view = ViewCache.getInstance().getCachedView(action, viewId);
		// An unknown view counts as not populated.
		return view != null && "POPULATED".equals(view.getCacheStatusCode());
	}
}
