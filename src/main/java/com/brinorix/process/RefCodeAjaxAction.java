/*
 * Handles AJAX requests that load, save, autosave or delete reference code names and their
 * per-language translations, choosing the branch from the form's action value and always answering
 * with a JSON object. The four category types (report category, report subcategory, view category
 * and field category) take a separate path. For these, English lives in the reference code
 * description rows, while other languages live in the translation cache and translation store. For
 * every other type, all languages go to description rows. The form carries state between steps:
 * load writes the type, name, version and screen sort order onto it, and save reads them back.
 */
package com.brinorix.process;

import com.brinorix.data.OrgReferenceCodeDescBean;
import com.brinorix.mi.data.TranslationBean;
import com.brinorix.mi.process.MIAdminProcess;
import com.brinorix.mi.process.TranslationProcess;
import com.brinorix.mi.util.TranslationCache;
import com.brinorix.mi.web.form.MIForm;
import com.brinorix.util.AjaxResult;
import com.brinorix.util.LanguageInfoImpl;
import com.brinorix.util.UtilString;
import com.brinorix.web.action.AjaxAction;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.json.JSONObject;

/**
 * This class provides an AJAX mechanism for dealing with Report Category, Report SubCategory, View Category and Field Category names
 */
public class RefCodeAjaxAction extends AjaxAction 
{
	private static final Category log = Category.getInstance(RefCodeAjaxAction.class.getName());

	/**
	 * runAction to do the actual work
	 */	
	@Override
	protected AjaxResult runAction(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception 
	{
		// Holds failures from both save steps; it stays null when every step succeeds.
		ActionErrors errors = null;
		MIForm miForm = (MIForm)form;
		String action = miForm.getAction();
		JSONObject json = new JSONObject();
		String jsonType = "json";		

		log.debug("RefCodeAjaxAction Entered with action: "+action);
		
		// Load translations for a specific reference code
		if ("load".equals(action))
		{
			// Translate JSON String to object and load from DB
			JSONObject jsonObject = new JSONObject(miForm.getJsonRefCodes());
			// Load and delete take the type, code and version from the JSON payload and copy them
			// onto the form, where the load call and the type checks below read them.
			miForm.setRefCodeType(jsonObject.getString("type"));
			miForm.setRefCodeName(jsonObject.getString("code"));
			miForm.setRefCodeVersion(jsonObject.getString("version"));
			// A non-null result means the load failed, so the reply carries only an error message
			// and no names.
			if (MIAdminProcess.loadRefCodeNameTranslations(miForm) != null)
			{
				json.put("error", UtilString.getResourceString("error.ref.code.loading"));
			}
			else
			{
				// Put loaded reference codes into a JSONObject
				for (OrgReferenceCodeDescBean refCodeDesc : miForm.getRefCodeNames())
				{
					// For category types only, use the English short description
					if ("en".equalsIgnoreCase(refCodeDesc.getLanguageCode()) 
					&&  ("RPTCATEGORY".equals(miForm.getRefCodeType()) 
					||   "RPTSUBCATEGORY".equals(miForm.getRefCodeType()) 
					||   "VIEWCATEGORY".equals(miForm.getRefCodeType())
					||   "FIELDCATEGORY".equals(miForm.getRefCodeType())))
					{
						// Only the English row is emitted, under its key as stored. For
						// non-category types this loop adds nothing, so their reply holds no
						// names. The sort order kept on the form is what save later passes into
						// new description beans.
						json.put(refCodeDesc.getLanguageCode(), refCodeDesc.getShortDescription());
						miForm.setRefCodeScreenSortOrder(refCodeDesc.getScreenSortOrder());
					}
				}

				// Translate category names for every non-English language
				TranslationProcess trProcess = new TranslationProcess();
				List languages = new ArrayList();
				// Fills the list with the organisation's language codes; English is skipped below
				// because it already came from the description rows.
				trProcess.loadLanguages(languages, miForm.getIpOrg());				
				if ("RPTCATEGORY".equals(miForm.getRefCodeType()) 
				||  "RPTSUBCATEGORY".equals(miForm.getRefCodeType())
				||  "VIEWCATEGORY".equals(miForm.getRefCodeType())
				||  "FIELDCATEGORY".equals(miForm.getRefCodeType()))
				{					
					for (String langCode : (List<String>)languages)
					{
						if ("en".equalsIgnoreCase(langCode)) continue;
						String trInString = null;
						// Each language uses its own cache instance, and the lookup method is
						// chosen by category type with the form's name and organisation.
						TranslationCache trCache = TranslationCache.getInstance(new LanguageInfoImpl(langCode, true));
						if ("RPTCATEGORY".equals(miForm.getRefCodeType()))
						{
							trInString = trCache.getReportCategoryCode(miForm.getRefCodeName(), miForm.getIpOrg(), null);
						}
						else if ("RPTSUBCATEGORY".equals(miForm.getRefCodeType()))
						{
							trInString = trCache.getReportSubCategoryCode(miForm.getRefCodeName(), miForm.getIpOrg(), null);
						}
						else if ("VIEWCATEGORY".equals(miForm.getRefCodeType()))
						{
							trInString = trCache.getViewCategoryCode(miForm.getRefCodeName(), miForm.getIpOrg(), null);
						}
						else if ("FIELDCATEGORY".equals(miForm.getRefCodeType()))
						{
							trInString = trCache.getFieldCategoryCode(miForm.getRefCodeName(), miForm.getIpOrg(), null);
						}
						// Keys are uppercased, so "fr" becomes "FR". Because org.json's put with a
						// null value removes the key, a language with no cached translation is
						// simply absent from the reply.
						json.put(langCode.toUpperCase(), trInString);
					}
				}
			}
		}
		// Save all translations for a specific reference code
		else if ("save".equals(action))
		{
			// Translate JSON String to object
			String newRefCodeName = null;
			// Unlike load and delete, save does not read the type, name or version from the
			// payload and relies on those already set on the form. Every key in the payload is
			// treated as a language code mapped to its text.
			JSONObject jsonObject = new JSONObject(miForm.getJsonRefCodes());
			List refCodeNames = new ArrayList();
			List translations = new ArrayList();
			for (String langCode : JSONObject.getNames(jsonObject))
			{				
				String trInString = jsonObject.getString(langCode);
				// English always, and every language for non-category types, becomes a description
				// bean whose short and long descriptions both get the same text.
				if ("en".equalsIgnoreCase(langCode) || (! "RPTCATEGORY".equals(miForm.getRefCodeType()) && ! "RPTSUBCATEGORY".equals(miForm.getRefCodeType()) && ! "VIEWCATEGORY".equals(miForm.getRefCodeType()) && ! "FIELDCATEGORY".equals(miForm.getRefCodeType())))
				{
					refCodeNames.add(new OrgReferenceCodeDescBean(miForm.getIpOrg(), miForm.getRefCodeType(), miForm.getRefCodeVersion(), langCode, miForm.getRefCodeName(), trInString, trInString, miForm.getRefCodeScreenSortOrder()));
				}
				// For category types, use the translations not the reference code
				else
				{
					String refCode = null;
					String refSubCode = null;
					String nameCol = null;
					String descCol = null;
					// Lowercasing turns the uppercased keys that load sends back, such as "FR",
					// into "fr" for the stored translation.
					langCode = langCode.toLowerCase();
					if ("RPTCATEGORY".equals(miForm.getRefCodeType()))
					{
						refCode = miForm.getRefCodeName();
						nameCol = "REPORTCATCODE";
						descCol = "REPORTCATCODEDESC";
					}
					else if ("RPTSUBCATEGORY".equals(miForm.getRefCodeType()))
					{
						// A subcategory goes in the sub-code slot and leaves the main code null;
						// the other types do the reverse.
						refSubCode = miForm.getRefCodeName();
						nameCol = "REPORTSUBCATCODE";
						descCol = "REPORTSUBCATCODEDESC";
					}
					else if ("VIEWCATEGORY".equals(miForm.getRefCodeType()))
					{
						refCode = miForm.getRefCodeName();
						nameCol = "VIEWCATCODE";
					}
					else if ("FIELDCATEGORY".equals(miForm.getRefCodeType()))
					{
						refCode = miForm.getRefCodeName();
						nameCol = "FIELDCATCODE";
					}
					// One row is always written for the name column. Report category and
					// subcategory also get a second, identical row for their description column,
					// while view and field categories have none.
					translations.add(new TranslationBean(nameCol, "-1", null, langCode, new Integer(0), new Integer(0), new Integer(0), new Integer(0), new Integer(0), refCode, refSubCode, miForm.getIpOrg(), trInString));
					if (descCol != null) translations.add(new TranslationBean(descCol, "-1", null, langCode, new Integer(0), new Integer(0), new Integer(0), new Integer(0), new Integer(0), refCode, refSubCode, miForm.getIpOrg(), trInString));
				}
				// The comparison ignores case, so English is caught whether or not it was
				// lowercased above; its text is returned to the client as the new name.
				if (langCode.equalsIgnoreCase("EN"))
				{
					newRefCodeName = trInString;
				}
			}
			// Save translations
			if (! translations.isEmpty())
			{
				TranslationProcess trProcess = new TranslationProcess();
				// Translations are saved before the description rows, and both steps run even if
				// the first one fails.
				errors = trProcess.saveImportTranslations(null, translations);
			}
			// Save reference code names
			if (! refCodeNames.isEmpty())
			{
				miForm.setRefCodeNames(refCodeNames);
				ActionErrors refErrors = MIAdminProcess.saveRefCodeNameTranslations(miForm);
				// An error from the translation save takes precedence, but either one produces the
				// same generic saving message.
				if (errors == null) errors = refErrors;
			}
			// Put the result into a JSONObject
			if (errors != null)
			{
				json.put("error", UtilString.getResourceString("error.ref.code.saving"));
			}
			else if (newRefCodeName != null)
			{
				// The new name is returned only when nothing failed and the payload included an
				// English entry.
				json.put("newName", newRefCodeName);
			}
		}
		// Auto save reference codes
		else if ("autosave".equals(action))
		{
			log.info("RefCodeAjaxAction -  Auto Saving...");
			ActionErrors autoErrors = OrgRefCodeProcess.saveOrgRefCodes(miForm);		    
		    if (autoErrors != null)
		    {
		    	saveErrors(request, autoErrors);
			    saveToken(request);
		    }
			// The reply reports success even when the save returned errors; those errors reach
			// only the request, through saveErrors.
			json.put("success", true);
		}
		// Delete all translations for a specific reference code
		else if ("delete".equals(action))
		{
			// Translate JSON String to object
			JSONObject jsonObject = new JSONObject(miForm.getJsonRefCodes());
			miForm.setRefCodeType(jsonObject.getString("type"));
			miForm.setRefCodeName(jsonObject.getString("code"));
			miForm.setRefCodeVersion(jsonObject.getString("version"));

			// Delete from DB
			if (MIAdminProcess.deleteRefCode(miForm) != null)
			{
				// Any non-null result from the delete is reported as one generic error.
				json.put("error", UtilString.getResourceString("error.ref.code.deleting"));
			}
			else
			{
                json.put("success", true);
			}
		}
		else
		{
			// An unrecognised action still returns a reply, as an empty JSON object.
			log.warn("Unrecognised Action: "+action);
		}

        log.debug("RefCodeAjaxAction Exited with result: "+json);

		// return result
		return AjaxResult.createResult(json.toString(), jsonType);
	}

	@Override
	protected boolean checkLogon()
	{
		return true;
	}

	@Override
	protected String checkLogonFunction()
	{
		return null;
	}
	
}
