/*
 * Rejects every licence. isLicenceValid records one reason in issues, logs it and returns false,
 * and leaves features untouched. uploadLicence turns that result into a Struts global error. No
 * path writes anything to the database.
 */
package com.brinorix.process;

import com.brinorix.util.DBAction;
import com.brinorix.web.form.LicenceUploadForm;

import java.util.ArrayList;
import java.util.Properties;

import org.apache.log4j.Category;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * Checks licence files before they are installed. A licence is valid only when its signature is
 * verified with the licence verification key; no such key ships with this application, so no
 * licence passes the check and none is ever installed.
 */
public class LicenceCheckProcess
{
	private static Category log = Category.getInstance(LicenceCheckProcess.class.getName());

	/**
	 * Checks licence data. On success the licence's features (Expiration as yyyy-MM-dd, ...) are
	 * put into features; every reason it fails is added to issues.
	 *
	 * @param data - the licence file's bytes
	 * @param issues - receives the reasons (Strings) the licence is not valid
	 * @param features - receives the features of a valid licence
	 * @return whether the licence is valid; always false, as no verification key is available
	 */
	public static boolean isLicenceValid(byte[] data, ArrayList issues, Properties features)
	{
		// A null array and a zero-length array are told apart from present data only by the reason
		// text; every case returns false.
		if (data == null || data.length == 0) {
			issues.add("No licence data");
		} else {
			issues.add("Licence cannot be verified: no licence verification key is available");
		}
		// Logged at info level with the whole issues list, including any reasons the caller had
		// already put in it.
		log.info("Licence rejected: " + issues);
		return false;
	}

	/**
	 * Installs the licence held by the form, after checking it again: the form's data may not
	 * have passed the upload check.
	 *
	 * @param form - holds the licence data
	 * @param action - DBAction object, or null
	 * @return null when the licence was installed, else the errors
	 */
	public static ActionErrors uploadLicence(LicenceUploadForm form, DBAction action)
	{
		ActionErrors errors = new ActionErrors();
		// The reasons and features go into throwaway collections and only the boolean counts, so
		// the returned errors always hold exactly the error.licence.invalid message.
		if (!isLicenceValid(form.getData(), new ArrayList(), new Properties())) {
			errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionError("error.licence.invalid"));
		}
		// A licence that passed would be installed here; none can pass, so nothing is stored.
		return errors;
	}
}
