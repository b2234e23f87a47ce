/*
 * Builds unique reference codes and inserts new reference code rows. generateRefCode turns a
 * description into an uppercase code of at most 80 characters and adds a numeric suffix until
 * RefCodeList reports no existing description for that type. createRefCode looks up the live
 * version for the type and generates a code when none is given. It then inserts the code row and
 * its English description row through the caller's DBAction, under one version and sort order.
 */
package com.brinorix.process;

import com.brinorix.data.ReferenceCodeBean;
import com.brinorix.data.ReferenceCodeDescBean;
import com.brinorix.data.VersionBean;
import com.brinorix.manager.ReferenceCodeManager;
import com.brinorix.manager.VersionManager;
import com.brinorix.util.DBAction;
import com.brinorix.util.RefCodeList;
import com.brinorix.util.UtilString;

import java.math.BigDecimal;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.apache.log4j.Category;

public class RefCodeProcess 
{
	private static final String versionIdTag = "$Id: RefCodeProcess.java,v 1.2 2005/02/14 02:26:44 devuser Exp $";
	private static Category log = Category.getInstance(RefCodeProcess.class.getName());

	public RefCodeProcess()
	{}

	/* generateRefCode - generate a reference code given a base string & rootName */
	public static String generateRefCode(String baseString, String rootName)
	{
		try {
		// The description goes through parseText with the pattern \W and an empty replacement,
		// then is uppercased to form the base of the code.
		String baseCleanString = UtilString.parseText(baseString,"\\W","").toUpperCase();
		// Max length of Ref Code is 80 chars - ensure this.
		if (baseCleanString.length() > 80)
		{
			baseCleanString = baseCleanString.substring(0,80);
		}
		// Now try and get a unique reference code
		String suggestedRefCode = baseCleanString;
		RefCodeList system = RefCodeList.getInstance();
		boolean match = true;
		boolean found = true;
		int count = 0;
		while (match)
		{
			// An empty description means no code of this type uses the candidate, so it is free;
			// any text means it is taken.
			String desc = system.getRefCodeDesc(rootName,suggestedRefCode);
			if (desc.length() != 0)
			{
				// bummer we found a match !
				count++;
				// The candidates tried are the bare base, then the base with suffixes 1 to 100; if
				// all of them are taken, the method returns null.
				if (count > 100)
				{
					found = false;
					break;
				}
				suggestedRefCode = baseCleanString+String.valueOf(count);
				if (suggestedRefCode.length() > 80)
				{
					// The base is cut so that the suffix still fits in 80 characters. With an
					// 80-character base, count 7 keeps the first 79 characters plus "7", and count
					// 12 keeps the first 78 plus "12".
					suggestedRefCode = baseCleanString.substring(0,80-String.valueOf(count).length())+String.valueOf(count);
				}
			}
			else
			{
				// YAY no matches !
				match = false;
			}
		}
		if (! found)
		{
			log.warn("Couldn't find a suitable Ref Code!\n");
			return(null);
		}
		return(suggestedRefCode);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			log.error("Error generating a new RefCode: "+e);
		}
		// Any exception is logged and yields null, the same result as running out of suffixes.
		return(null);
	}
	
	public static String createRefCode(DBAction db, String refCode, String refType, String shortDesc, String longDesc) throws Exception
	{
		return createRefCode(db, refCode, refType, shortDesc, longDesc, null, null, null);
	}
	
	/**
	 * @param refCode - if not known, use null
	 * @param refType
	 */
	public static String createRefCode(DBAction db, String refCode, String refType, String shortDesc, String longDesc, BigDecimal lowValue, BigDecimal highValue, Integer screenSortOrder) throws Exception
	{
		VersionManager vm = new VersionManager();
		ReferenceCodeManager rcm = new ReferenceCodeManager();
		
		GregorianCalendar now = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		VersionBean vb = new VersionBean();
		vb.setObjectName(refType);
		vb.setObjectStatus("L");
		// Finds the version entry whose object name is the reference type and whose status is "L";
		// without one, no rows are inserted.
		vb = vm.selectVersion(db, vb);
		if (vb == null)
		{
			throw new Exception("Unable to find Version entry for " + refType);
		}
		if (refCode == null)
		{
			// A missing code is generated from the short description, so an exhausted or failed
			// generation stops the insert by throwing.
			refCode = RefCodeProcess.generateRefCode(shortDesc, refType);
			if (refCode == null)
			{
				throw new Exception("Unable to generate refCode for " + refType+", "+refCode);
			}
		}
		ReferenceCodeBean rcb = new ReferenceCodeBean();
		rcb.setRefTypeCode(refType);
		rcb.setRefCode(refCode);
		rcb.setRefVersion(vb.getObjectVersion());
		rcb.setRefLowValue(lowValue);
		rcb.setRefHighValue(highValue);
		rcb.setScreenSortOrder(screenSortOrder);
		// The code row is inserted before its description, and both rows share the type, code,
		// version and sort order.
		rcm.insertReferenceCode(db, rcb);

		ReferenceCodeDescBean rcdb = new ReferenceCodeDescBean();
		rcdb.setRefTypeCode(refType);
		rcdb.setRefCode(refCode);
		rcdb.setRefVersion(vb.getObjectVersion());
		rcdb.setShortDescription(shortDesc);
		rcdb.setLongDescription(longDesc);
		rcdb.setScreenSortOrder(screenSortOrder);
		// Only an English description is created here, with the short and long texts as passed.
		rcdb.setLanguageCode("EN");
		rcm.insertReferenceCodeDesc(db, rcdb);
		return refCode;
	}
}
