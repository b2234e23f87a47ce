package com.brinorix.process;

import com.brinorix.data.EntityBean;
import com.brinorix.data.OrgReferenceCodeBean;
import com.brinorix.data.OrgReferenceCodeComboBean;
import com.brinorix.data.OrgReferenceCodeDescBean;
import com.brinorix.data.OrgReferenceCodeRltshpBean;
import com.brinorix.data.OrgReferenceCodeUpdateBean;
import com.brinorix.data.OrgVersionBean;
import com.brinorix.data.RefCodeUtilBean;
import com.brinorix.data.SessionBean;
import com.brinorix.data.TaskScheduleBean;
import com.brinorix.data.TextEntityBean;
import com.brinorix.data.VersionBean;
import com.brinorix.manager.OrgReferenceCodeDescManager;
import com.brinorix.manager.OrgReferenceCodeManager;
import com.brinorix.manager.OrgReferenceCodeRltshpManager;
import com.brinorix.manager.OrgVersionManager;
import com.brinorix.manager.RltshpVersionManager;
import com.brinorix.manager.SeqManager;
import com.brinorix.manager.TaskScheduleManager;
import com.brinorix.manager.VersionManager;
import com.brinorix.mi.custom.format.NumericFormatter;
import com.brinorix.mi.data.ReportFieldBean;
import com.brinorix.mi.data.ReportFieldParameterBean;
import com.brinorix.mi.data.ReportFieldTemplateBean;
import com.brinorix.mi.data.ReportFilterBean;
import com.brinorix.mi.data.ReportFormatBean;
import com.brinorix.mi.data.ReportTaskBean;
import com.brinorix.mi.data.ReportViewBean;
import com.brinorix.mi.data.ReportViewSourceBean;
import com.brinorix.mi.interfaces.CustomFormatter;
import com.brinorix.mi.manager.ReportFieldManager;
import com.brinorix.mi.manager.ReportFieldParameterManager;
import com.brinorix.mi.manager.ReportFieldTemplateManager;
import com.brinorix.mi.manager.ReportFilterManager;
import com.brinorix.mi.manager.ReportFormatManager;
import com.brinorix.mi.manager.ReportTaskManager;
import com.brinorix.mi.manager.ReportViewSourceManager;
import com.brinorix.mi.models.OrgRefCodeModel;
import com.brinorix.mi.models.OrgRefCodeModelImpl;
import com.brinorix.mi.models.OrgRefCodeValueModel;
import com.brinorix.mi.models.OrgRefCodeValueModelImpl;
import com.brinorix.mi.models.report.CustomValue;
import com.brinorix.mi.models.view.FieldsGroupModel;
import com.brinorix.mi.process.MIViewProcess;
import com.brinorix.mi.process.ReportBroadcastProcess;
import com.brinorix.mi.process.TranslationProcess;
import com.brinorix.mi.util.CustomFormatterList;
import com.brinorix.mi.util.ReportDefinitionCache;
import com.brinorix.mi.util.ViewCache;
import com.brinorix.mi.web.form.MIForm;
import com.brinorix.util.ActionErrorsException;
import com.brinorix.util.ApplicationError;
import com.brinorix.util.ApplicationErrors;
import com.brinorix.util.CSVTokeniser;
import com.brinorix.util.Const;
import com.brinorix.util.DBAction;
import com.brinorix.util.LanguageInfo;
import com.brinorix.util.OrgCache;
import com.brinorix.util.OrgCache.CacheType;
import com.brinorix.util.UtilInteger;
import com.brinorix.util.UtilString;
import com.brinorix.util.YFLogger;
import com.brinorix.util.i4DateTime;
import com.brinorix.web.form.RefCodeForm;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for org reference codes, their per-language descriptions, relationships between
 * codes, and the OrgVersion rows that give each ref type its version. Where a method tests its
 * DBAction for null, a supplied action stays owned by the caller, who commits and disconnects it.
 * With null, the method opens its own action, commits it on success and always disconnects it.
 * Methods that never test the action use it as given and never commit.
 */
public class OrgRefCodeProcess 
	{// class OrgRefCodeProcess

	
// ===============================================
/** Revision Tag. */
	
	private static final String	revisionTag = "$Id: OrgRefCodeProcess.java,v 1.51 2014/10/20 04:27:55 devuser Exp $";

//===============================================
/** YFLogger class. */
	
	static YFLogger log = YFLogger.getLogger ( OrgRefCodeProcess.class.getName () );
	
// ===============================================
// ===============================================
/**
 * generates am Org ref code
 * 
 * @param excludeRefCodes
 * @param description
 * @param refTypeCode
 * @param ipOrg
 * @param maxLen
 * @return
 */

	public static String generateRefCode ( Set<String> excludeRefCodes, String description, String refTypeCode, Integer ipOrg, int maxLen )
		{// generateRefCode()
		// The single reserved value FILTER keeps generated codes from taking that name. Callers
		// needing a different reserved list use the six-argument overload, which accepts null for
		// none.
		ArrayList <String> reservedCodes = new ArrayList <String> ();
		
		reservedCodes.add ( "FILTER" );
		
		return generateRefCode ( excludeRefCodes, description, refTypeCode, ipOrg, maxLen, reservedCodes );
		}// generateRefCode()

// ===============================================
/**
 *  generates an org ref code 
 * 
 * @param excludeRefCodes
 * @param description
 * @param refTypeCode
 * @param ipOrg
 * @param maxLen
 * @param reservedCodes
 * @return
 */
	
	public static String generateRefCode ( Set<String> excludeRefCodes, String description, String refTypeCode, Integer ipOrg, int maxLen, Collection<String> reservedCodes )
		{// generateRefCode()
		// Builds a candidate from the description and adds a numeric suffix until it clashes with
		// nothing. Returns null when 100000 suffixes are all taken or when anything throws, so
		// callers must handle null. The result is checked only against OrgCache, the reserved list
		// and excludeRefCodes. It is not added to excludeRefCodes, so a caller producing several
		// codes before the cache is refreshed has to add each result itself to keep them distinct.
		try
			{// create unique ref_code

			if ( excludeRefCodes == null )
				{
				excludeRefCodes = new HashSet <String> ();
				}
		
			// A maxLen of zero, a negative value or anything over 80 means 80, so callers pass 0
			// for the default.
			if ( maxLen <= 0 || maxLen > 80 )
				{
				maxLen = 80;
				}
			
			String refNameClean = UtilString.parseText( description, "\\W",  "" );
			
			// When cleaning leaves nothing, the base becomes STUB plus the ref type code. With ref
			// type REPORTREFTYPE that is STUBREPORTREFTYPE, still subject to the upper-casing and
			// maxLen cut that follow.
			if ( refNameClean.length() == 0 )
				{
				refNameClean = "STUB" + refTypeCode;
				}
			String refNameCleanUpper = refNameClean.toUpperCase();

			// The base is cut to maxLen before any suffix is added, so every later candidate
			// starts from at most maxLen characters.
			if ( refNameCleanUpper.length() > maxLen )
				{
				refNameCleanUpper = refNameCleanUpper.substring ( 0, maxLen );
				}
				
			String refCodeTry = refNameCleanUpper;
		
			OrgCache orgCache = OrgCache.getInstance ();
			int autoTry = 0;
			int i;
			boolean ipOrgUnique = true;
			
			if ( reservedCodes == null )
				{
				reservedCodes = new ArrayList <String> ();
				}
			
			// A candidate is taken only if it has no description for this ref type in the
			// Const.UNO org or in ipOrg, is not reserved and is not in excludeRefCodes. The first
			// candidate tried is the bare base with no suffix.
			while ( (
					// UZERO
					orgCache.getOrgRefCodeDesc ( Const.UNO, refTypeCode, refCodeTry).length() != 0 
					
					// IPORG
					|| orgCache.getOrgRefCodeDesc ( ipOrg, refTypeCode, refCodeTry).length() != 0
					
					// RESERVED
					|| reservedCodes.contains ( refCodeTry )
					
					// TEMP Exclusion
					|| excludeRefCodes.contains ( refCodeTry )
					) 
					&& ipOrgUnique ) 
				{// while - record exists

				autoTry++;
				// After 100000 rejected candidates the flag ends the loop without trying a new
				// value, and the method returns null.
				if ( autoTry > 100000 ) 
					{// check it's not a runaway loop
					ipOrgUnique = false;
					}// check it's not a runaway loop
				else
					{// add another digit
					
					// Suffixes count up from 1: base SALES tries SALES, then SALES1, SALES2 and so
					// on.
					refCodeTry = refNameCleanUpper + String.valueOf ( autoTry );
	
					// When base plus suffix is too long, the base is cut to make room so the
					// length stays at maxLen. With maxLen 8, base REGIONAL and suffix 12,
					// REGIONAL12 has 10 characters and becomes REGION12.
					if ( refCodeTry.length () > maxLen )
						{
						i = maxLen - String.valueOf ( autoTry ).length ();
						
						refCodeTry = refNameCleanUpper.substring ( 0, i ) + autoTry;
						}// refCodeTry + l too long
					}// add another digit
				}// while - record exists
			
			if ( ipOrgUnique == false )
				{// failed to create a new code
				log.warn ( "Couldn't find a suitable Ref Code!\n" );
				return null;
				}// failed to create a new code
			
			return refCodeTry;
		
			}// create unique ref_code
		catch ( Exception e )
			{// error
			e.printStackTrace();
			log.error ( "Error generating a new RefCode: " + e );
			return null;
			}// error
		}// generateRefCode()

// ===============================================
/**
 * Check if this orgRefCode exists, if it does return it
 * 
 * @param desc
 * @param refTypeCode
 * @param ipOrg
 * @param maxLen
 * @return
 */
	
	public static String orgRefCodeExists ( String desc, String refTypeCode, Integer ipOrg, int maxLen )
		{// orgRefCodeExists()
		// Applies the same cleaning, upper-casing and maxLen cut as generateRefCode, but without
		// the STUB fallback or suffixes. Returns the cleaned code only if ipOrg already has a
		// description for it. Only ipOrg is checked, not the Const.UNO org. Any exception gives
		// null, the same as not found.
		try
			{// look up ref_code
                
			if (  maxLen <= 0 || maxLen > 80 )
				{
				maxLen = 80;
				}
			
			String refNameClean = UtilString.parseText( desc, "\\W",  "" );
			String refNameCleanUpper = refNameClean.toUpperCase();

			if ( refNameCleanUpper.length() > maxLen )
				{
				refNameCleanUpper = refNameCleanUpper.substring ( 0, maxLen );
				}
				
			String refCodeTry = refNameCleanUpper;
		
			OrgCache orgCache = OrgCache.getInstance ();
			
			if (  orgCache.getOrgRefCodeDesc ( ipOrg, refTypeCode, refCodeTry).length() == 0 )
				{// failed to find a ref code
				return null;
				}// failed to find a ref code
			
			return refCodeTry;
		
			}// look up ref_code
		catch ( Exception e )
			{// error
			e.printStackTrace();
			log.error ( "Error generating a new RefCode: " + e );
			return null;
			}// error
		}// orgRefCodeExists()

// ===============================================
// ===============================================
/**
 * Delete an Org Ref Code.
 *
 * @param action - Database action
 * @param ipOrg - Organization primary key
 * @param refTypeCode
 * @param refCode
 */
	
	public static void deleteOrgRefCode ( DBAction action,  Integer ipOrg, String refTypeCode, String refCode ) throws Exception 
		{// delete
		// Removes the code row, every description row and every relationship of the code in one
		// action. With a caller's action nothing is committed here. With null, a private action is
		// committed only if all three deletes succeed and is always disconnected. Exceptions are
		// not caught and reach the caller.
		boolean outerTransaction = (action != null);
		
		try 
			{// try
			if (! outerTransaction )
		          {// if
		          action = new DBAction ();
		          }// if
			
 			OrgReferenceCodeManager 		varMgr = new OrgReferenceCodeManager ();
 			OrgReferenceCodeDescManager 	varDescMgr = new OrgReferenceCodeDescManager ();
 			OrgReferenceCodeRltshpManager 	rltshpMgr = new OrgReferenceCodeRltshpManager ();
			
			varMgr.deleteOrgReferenceCodebyCode ( action, ipOrg,  refTypeCode, refCode );
			
			// Delete ref code descs
			varDescMgr.deleteOrgReferenceCodeDescByCode ( action, ipOrg, refTypeCode, refCode );
			
 			rltshpMgr.deleteOrgRltshps ( action, ipOrg, refTypeCode, refCode );
 			
 			
			if (! outerTransaction) 
				{// action belongs to this process so commit.
				action.commit();
				}// action belongs to this process so commit.
			}// try
		finally 
			{// finally - disconnect
			try 
				{// try
				if (! outerTransaction && action != null) 
					{// commit
					action.disconnect();
					}// commit
				}// try
			catch( Exception e ) 
				{// catch
				log.error( e, e);
				}// catch
			}// finally - disconnect
		}// delete

// ===============================================
/** Delete an Org Rltshp.
 * 
 * @param ipOrg
 * @param rltshpTypeCode
 * @param parentRefTypeCode
 * @param childRefTypeCode
 * @param parentRefCode
 * @param childRefCode
 */
	
	public static ApplicationErrors deleteOrgRefCodeRltshp ( Integer ipOrg, String rltshpTypeCode, String parentRefTypeCode, String childRefTypeCode, String parentRefCode, String childRefCode )
		{// deleteOrgRefCodeRltshp()
		try
			{// try 
			// This overload takes parent type, child type, parent code, child code. The overload
			// it calls takes parent type, parent code, child type, child code, so the arguments
			// are reordered here. A null result means success; failures come back as the errors
			// carried by the ActionErrorsException.
			deleteOrgRefCodeRltshp ( null, ipOrg, rltshpTypeCode, parentRefTypeCode, parentRefCode, childRefTypeCode, childRefCode );
			
			return null;
			}// try
		catch ( ActionErrorsException aee )
			{
			return aee.getErrors ();
			}
		}

// ===============================================
/** Delete an Org Rltshp.
 * 
 * @param ipOrg
 * @param rltshpTypeCode
 * @param parentRefTypeCode
 * @param parentRefCode
 * @param childRefTypeCode
 * @param childRefCode
 */
	
	public static void deleteOrgRefCodeRltshp ( DBAction action, Integer ipOrg, String rltshpTypeCode, String parentRefTypeCode, String parentRefCode, String childRefTypeCode, String childRefCode ) 
		throws ActionErrorsException
		{// deleteOrgRefCodeRltshp()
		// Every failure, including a failed commit, is logged and rethrown as
		// ActionErrorsException with the error.process.load message. A caller's action is left for
		// the caller to commit or drop.
		boolean outerTransaction = ( action != null );
		
		try
			{// 
			if ( ! outerTransaction )
				{
				action = new DBAction ();
				}
			
			OrgReferenceCodeRltshpBean rltshp = new OrgReferenceCodeRltshpBean ();
			
			rltshp.setIpOrg( ipOrg );
			rltshp.setRltshpTypeCode( rltshpTypeCode );
			rltshp.setParentRefTypeCode( parentRefTypeCode );
			rltshp.setChildRefTypeCode( childRefTypeCode );
			rltshp.setParentRefCode( parentRefCode );
			rltshp.setChildRefCode( childRefCode );
			
			OrgReferenceCodeRltshpManager rltshpMgr = new OrgReferenceCodeRltshpManager ();
			
			rltshpMgr.deleteOrgReferenceCodeRltshp( action, rltshp );

			if ( ! outerTransaction )
				{
				action.commit ();
				}
			}// 
		catch ( Exception e )
			{// exception
			// Log the error
			log.error( "Error: " + e, e );
			
			// Throw a new action exception
			throw new ActionErrorsException( "org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError( "error.process.load" ), e );
			}// exception
		finally
			{// finally
			try
				{
				if ( ! outerTransaction && action != null )
					{
					action.disconnect ();
					}
				}
			catch ( Exception e )
				{
				log.error( "Error: " + e, e );
				}
			}// finally
		}// deleteOrgRefCodeRltshp()

// ===============================================
// ===============================================
/**
 * Creates an Org Reference Code.
 *
 * @param action - Database action
 * @param ipOrg - Organization primary key
 * @param ref_type - Organisation Type
 * @param short_desc - Value from the form.
 * @param long_desc - Value from the form.
 * @return The ref code that has been created
 * @throws Exception 
 */
	
	public static String createOrgRefCode ( DBAction action, Integer ipOrg, Set<String> usedCodes,  String refCode, String refTypeCode, String desc, String longDesc ) 
		throws Exception 
		{// try
		// Delegates with no numeric range, sort order, colour or exclusion text, imageId 0, and
		// maxLen 0, which the generator turns into 80. usedCodes is passed on so generated codes
		// avoid those values.
		return createOrgRefCode ( action, ipOrg, usedCodes, refCode, refTypeCode, desc, longDesc, null, null, null, 0, null, null, 0 );
		}// try

// ===============================================
/**
 * Creates an Org Reference Code.
 *
 * @param action - Database action
 * @param ipOrg - Organization primary key
 * @param ref_type - Organisation Type
 * @param short_desc - Value from the form.
 * @param long_desc - Value from the form.
 * @return The ref code that has been created
 * @throws Exception 
 */
	
	public static String createOrgRefCode ( DBAction action, Integer ipOrg, String refCode, String refTypeCode, String desc, String longDesc ) 
		throws Exception 
    {// try
    // Same as the overload above but with no usedCodes.
    return createOrgRefCode ( action, ipOrg, null, refCode, refTypeCode, desc, longDesc, null, null, null, 0, null, null, 0 );
    }// try

// ===============================================
/**
* Creates an Org Reference Code.
*
* @param ipOrg - Organization primary key
* @param refTypeCode - Organisation Type
* @param shortDesc - Value from the form.
* @param longDesc - Value from the form.
* @param maxLen 
* @param excludeText 
* @return The ref code that has been created
* @throws Exception 
*/

	public static String createOrgRefCode ( Integer ipOrg, String refCode, String refTypeCode, String desc, String longDesc, BigDecimal lowerNum, BigDecimal upperNum, Integer sortOrder, int maxLen, String excludeText ) 
		throws Exception 
	    {// try

	    // Runs the create in a private action and commits it. Any failure, including the commit,
	    // becomes an ActionErrorsException with the generic error.process.load message, so the
	    // original cause appears only in the log. The action is disconnected in every case.
	    DBAction dbAction = null;

	    try
	        {// try
	        dbAction = new DBAction ();

	        // Create the ref code.
	        String actualRefCode = createOrgRefCode ( dbAction, ipOrg, refCode, refTypeCode, desc, longDesc, lowerNum, upperNum, sortOrder, maxLen, excludeText );

	        // Commit process.
	        dbAction.commit();
	        
	        return actualRefCode;
	        }// try
	    catch ( Exception e )
	        {// Exception
	        log.error( "Error: " + e);
	        
	        e.printStackTrace();
	        
	        // Create the errors object.
	        ApplicationErrors errors = new ApplicationErrors ();

	        // Add an action error to the errors object.
	        errors.add( "org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError( "error.process.load" ) );

	        // Throw an action errors exception.
	        throw new ActionErrorsException ( errors );
	        }// Exception
	    finally
	        {// Finally.
	        try
	            {// Try
	            if ( dbAction != null )
	                {// Disconnect.
	                dbAction.disconnect();
	                }// Disconnect.
	            }// Try
	        catch ( Exception e )
	            {// Exception
	            log.error( e );
	            }// Exception
	        }// Finally.
	    }// try

// ===============================================
/**
 * Creates an Org Reference Code.
 *
 * @param action - Database action
 * @param ipOrg - Organization primary key
 * @param ref_type - Organisation Type
 * @param short_desc - Value from the form.
 * @param long_desc - Value from the form.
 * @return The ref code that has been created
 * @throws Exception 
 */
	
	public static String createOrgRefCode ( DBAction action, Integer ipOrg, String refCode, String refTypeCode, String desc, String longDesc, BigDecimal lowerNum, BigDecimal upperNum, Integer sortOrder ) 
		throws Exception 
		{// try
		// maxLen 0 becomes the generator default of 80. Colour stays null and imageId 0.
		return createOrgRefCode ( action, ipOrg, null, refCode, refTypeCode, desc, longDesc, lowerNum, upperNum, sortOrder, 0, null, null, 0 );
		}// try

// ===============================================
/**
 *
 * @param ipOrg - Organization primary key
 * @param ref_type - Organisation Type
 * @param short_desc - Value from the form.
 * @param long_desc - Value from the form.
 * @return The ref code that has been created
 * @throws Exception 
 */
	
	public static String createOrgRefCode ( DBAction action, Integer ipOrg, String refCode, String refTypeCode, String desc, String longDesc, BigDecimal lowerNum, BigDecimal upperNum, Integer sortOrder, int maxLen, String excludeText ) 
		throws Exception 
		{// try
		// maxLen and excludeText are forwarded; colour stays null and imageId 0.
		return createOrgRefCode ( action, ipOrg, null, refCode, refTypeCode, desc, longDesc, lowerNum, upperNum, sortOrder, maxLen, excludeText, null, 0 );
		}// try

// ===============================================
/**
 * Creates an Org Reference Code.
 *
 * @param action - Database action
 * @param ipOrg - Organization primary key
 * @param ref_type - Organisation Type
 * @param short_desc - Value from the form.
 * @param long_desc - Value from the form.
 * @return The ref code that has been created
 * @throws Exception 
 */
	
	public static String createOrgRefCode ( DBAction action, Integer ipOrg, String refCode, String refTypeCode, String desc, String longDesc, Integer sortOrder ) 
		throws Exception 
		{// createOrgRefCode()
		// Passes no numeric range, maxLen 0 and no exclusion text.
		return createOrgRefCode ( action, ipOrg, refCode, refTypeCode, desc, longDesc, null, null, sortOrder, 0, null );
		}// createOrgRefCode()
	
// ===============================================
/** Create an Report Ref Type Code.
 * 
 * @param action
 * @param ipOrg
 * @param text
 * @return
 */

	public static String createReportRefTypeCode ( DBAction action, Integer ipOrg, String text )
		{// createReportRefTypeCode ()
		// Finds a free ref type name from text and registers it as a REPORTREFTYPE code in the
		// caller's action; nothing is committed here. text becomes both the short and the long
		// description, and createOrgRefCode also creates the REPORTREFTYPE OrgVersion for ipOrg if
		// it is missing. Returns null after 100 taken candidates or on any exception, including
		// one from the insert.
		try
			{// create unique ref_code
			OrgVersionManager		 	orgVersionMgr = new OrgVersionManager ();

			// Ref type names are limited to 40 characters, against 80 for generated codes.
			int maxLen = 40;
				
			String clean = UtilString.parseText( text, "\\W",  "" );
			
			if ( clean.length() == 0 )
				{
				clean = "STUBREFTYPE";
				}
			String tryCode = clean.toUpperCase();

			if ( tryCode.length() > maxLen )
				{
				tryCode = tryCode.substring ( 0, maxLen );
				}
				
			String refCodeTry = tryCode;
		
			OrgCache orgCache = OrgCache.getInstance ();
			int autoTry = 0;
			
			// New Reference Type Rules:
			//    - Must not already have values of the same type
			//    - Must not already exist as a REPORTREFTYPE code
			//    - Must not already be used in OrgVersion
			
			boolean refCodeExists = false;
			int i;
			
			// A candidate is taken only if it has no values as a ref type, is not already a
			// REPORTREFTYPE code and has no OrgVersion row with status L under that name. The
			// checks stop at the first hit, so the OrgVersion query runs only when both cache
			// checks pass. autoTry is raised only for a taken candidate, so at most 100 names are
			// tried: the bare base, then base1 to base99. When base99 is also taken, ++autoTry
			// reaches 100 and the method returns null.
			while ( true )
				{// loop until we have a unique refCodeTry
				refCodeExists = false;
				
				// 1. Check the org ref code
				if ( orgCache.getOrgRefCodes(ipOrg, refCodeTry).size() > 0 )
					{
					refCodeExists = true;
					}
				
				// 2. Check the REPORTREFTYPE ref code
				else if ( orgCache.getOrgRefCode(ipOrg, "REPORTREFTYPE", refCodeTry) != null )
					{
					refCodeExists = true;
					}
					
				// 3. Check the refTypeCode is not already used in OrgVersion
				else
					{
					// Check the orgVersion scenario
					OrgVersionBean ovb = new OrgVersionBean ();
					
					ovb.setIpOrg(ipOrg);
					ovb.setObjectName(refCodeTry);
					ovb.setObjectStatus("L");
					
					if ( orgVersionMgr.selectOrgVersion(action, ovb) != null )
						{// ref type is already used!
						refCodeExists = true;
						}// ref type is already used!
					}
				
				// Stop once the code is free or after 100 attempts
				if ( !refCodeExists || ++autoTry >= 100 )
					{
					if ( refCodeExists )
						{// failed to create a new code
						log.warn ( "Couldn't find a suitable Ref Type Code!\n" );
						return null;
						}// failed to create a new code
					
					// Refcode is available === Create the new REFCODEREFTYPE
					createOrgRefCode ( action, ipOrg, refCodeTry, "REPORTREFTYPE", text, text );
					
					return refCodeTry;
					}
				
				// ref code try is not unique
				refCodeTry = tryCode + String.valueOf ( autoTry );

				// Same cut as in generateRefCode: a 40-character base with suffix 7 keeps its
				// first 39 characters and ends in 7.
				if ( refCodeTry.length () > maxLen )
					{// shorten refCode
					i = maxLen - String.valueOf ( autoTry ).length ();
					
					refCodeTry = tryCode.substring ( 0, i ) + autoTry;
					}// shorten refCode
				}// loop until we have a unique refCodeTry
		
			}// create unique ref_code
		catch ( Exception e )
			{// error
			e.printStackTrace();
			log.error ( "Error generating a new RefType: " + e );
			return null;
			}// error
		
		}// createReportRefTypeCode ()
	
	
// ===============================================
/** Create a Dynamic Filter Ref Type Code.
 * 
 * @param action
 * @param ipOrg
 * @param text
 * @return
 */

	public static String createDynamicRefTypeCode ( DBAction action, Integer ipOrg, String text )
		{// createDynamicRefTypeCode ()
		// Mirrors createReportRefTypeCode with DYNAMICFILTER in place of REPORTREFTYPE. It uses
		// the same 40-character limit, the same three checks, the same 100 candidates and the same
		// null on failure. The new code is inserted in the caller's action and not committed.
		try
			{// create unique ref_code
			OrgVersionManager		 	orgVersionMgr = new OrgVersionManager ();

			int maxLen = 40;
				
			String clean = UtilString.parseText( text, "\\W",  "" );
			
			if ( clean.length() == 0 )
				{
				clean = "STUBREFTYPE";
				}
			String tryCode = clean.toUpperCase();

			if ( tryCode.length() > maxLen )
				{
				tryCode = tryCode.substring ( 0, maxLen );
				}
				
			String refCodeTry = tryCode;
		
			OrgCache orgCache = OrgCache.getInstance ();
			int autoTry = 0;
			
			// New Reference Type Rules:
			//    - Must not already have values of the same type
			//    - Must not already exist as a DYNAMICFILTER code
			//    - Must not already be used in OrgVersion
			
			boolean refCodeExists = false;
			int i;
			
			while ( true )
				{// loop until we have a unique refCodeTry
				refCodeExists = false;
				
				// 1. Check the org ref code
				if ( orgCache.getOrgRefCodes(ipOrg, refCodeTry).size() > 0 )
					{
					refCodeExists = true;
					}
				
				// 2. Check the DYNAMICFILTER ref code
				else if ( orgCache.getOrgRefCode(ipOrg, "DYNAMICFILTER", refCodeTry) != null )
					{
					refCodeExists = true;
					}
					
				// 3. Check the refTypeCode is not already used in OrgVersion
				else
					{
					// Check the orgVersion scenario
					OrgVersionBean ovb = new OrgVersionBean ();
					
					ovb.setIpOrg(ipOrg);
					ovb.setObjectName(refCodeTry);
					ovb.setObjectStatus("L");
					
					if ( orgVersionMgr.selectOrgVersion(action, ovb) != null )
						{// ref type is already used!
						refCodeExists = true;
						}// ref type is already used!
					}
				
				// Stop once the code is free or after 100 attempts
				if ( !refCodeExists || ++autoTry >= 100 )
					{
					if ( refCodeExists )
						{// failed to create a new code
						log.warn ( "Couldn't find a suitable Ref Type Code!\n" );
						return null;
						}// failed to create a new code
					
					// Refcode is available === Create the new DYNAMICFILTER code
					createOrgRefCode ( action, ipOrg, refCodeTry, "DYNAMICFILTER", text, text );
					
					return refCodeTry;
					}
				
				// ref code try is not unique
				refCodeTry = tryCode + String.valueOf ( autoTry );

				if ( refCodeTry.length () > maxLen )
					{// shorten refCode
					i = maxLen - String.valueOf ( autoTry ).length ();
					
					refCodeTry = tryCode.substring ( 0, i ) + autoTry;
					}// shorten refCode
				}// loop until we have a unique refCodeTry
		
			}// create unique ref_code
		catch ( Exception e )
			{// error
			e.printStackTrace();
			log.error ( "Error generating a new RefType: " + e );
			return null;
			}// error
		
		}// createDynamicRefTypeCode ()
	
	// ===============================================
	// ===============================================
	/**
	 * Creates an Org Reference Code.
	 *
	 * @param action - Database action
	 * @param ipOrg - Organization primary key
	 * @param ref_type - Organisation Type
	 * @param short_desc - Value from the form.
	 * @param long_desc - Value from the form.
	 * @return The ref code that has been created
	 * @throws Exception 
	 */
		
		public static String createOrgRefCode ( DBAction action, Integer ipOrg,  Set<String> usedCodes, String refCode, String refTypeCode, String desc, String longDesc, BigDecimal lowerNum, BigDecimal upperNum, Integer sortOrder, int maxLen, String excludeText,  String colour, int imageId ) 
			throws Exception 
			{// createOrgRefCode
			// Needs a live action from the caller and never commits. Order matters. The OrgVersion
			// for refTypeCode in ipOrg is fetched or created first, because both new rows take its
			// version. Next, a null refCode is generated. Only then are the code row and its
			// description inserted. A refCode given by the caller is inserted as is, with no
			// uniqueness check.
			OrgVersionManager 		orgVersionMgr = new OrgVersionManager ();
			VersionManager 			versionMgr = new VersionManager ();
 			OrgReferenceCodeManager varMgr = new OrgReferenceCodeManager ();
 			OrgReferenceCodeDescManager varDescMgr = new OrgReferenceCodeDescManager ();
			
 			GregorianCalendar now = new GregorianCalendar ( TimeZone.getTimeZone( "GMT" ) );
			
			OrgVersionBean orgVersion = getOrCreateOrgVersion ( action, ipOrg, refTypeCode, true );

			// Create refCode from RefTypeCode details (if required)
			String refTmpCode = null;
			// A null refCode is generated from desc with usedCodes as exclusions. If generation
			// fails, an exception is thrown before any code or description row is written.
			if ( refCode == null )
				{// auto generate refCode
				refCode = generateRefCode ( 
						usedCodes, 
						desc, 
						refTypeCode, 
						ipOrg,
						maxLen 
						);
				
				if ( refCode == null )
					{// failed to create new RefCode
					throw new Exception ( "Unable to generate refCode for " + refTypeCode + ", " + refCode );
					}// failed to create new RefCode
				}// auto generate refCode
				
			// Create the Reference Code Bean
			OrgReferenceCodeBean orcb = null;
 			orcb = new OrgReferenceCodeBean ();
 			
 			// The description is always written under language EN, whatever the org's LANGUAGE
 			// setting.
 			String lang = "EN";

 			orcb.setIpOrg ( ipOrg );
 			orcb.setRefTypeCode ( refTypeCode );
 			orcb.setRefCode ( refCode );
 			orcb.setRefVersion ( orgVersion.getObjectVersion () );
 			
 			orcb.setRefLowValue( lowerNum );
 			orcb.setRefHighValue( upperNum );
			
 			// The same sort order is stored on the code row and on its description.
 			orcb.setScreenSortOrder( sortOrder );
 			orcb.setRefCodeColour ( colour );
 			orcb.setRefCodeImage ( imageId );
 			
			// Create the OrgReferenceCode
 			varMgr.insertOrgReferenceCode ( action, orcb );
 			
 			OrgReferenceCodeDescBean orcdb = new OrgReferenceCodeDescBean ();
 			
 			orcdb.setIpOrg ( ipOrg );
 			orcdb.setRefTypeCode ( refTypeCode );
 			orcdb.setRefCode ( refCode );
 			orcdb.setRefVersion ( orgVersion.getObjectVersion() );
 			orcdb.setShortDescription ( desc );
 			orcdb.setLongDescription ( longDesc );
 			orcdb.setLanguageCode ( lang );
 			orcdb.setScreenSortOrder( sortOrder );
 			
			// Now create a new Description for the english model code
 			varDescMgr.insertOrgReferenceCodeDesc ( action, orcdb );
 			
			return refCode;
			}// createOrgRefCode

		// ===============================================
		// ===============================================
		/**
		 * Creates an Org Reference Code Desc for a language.
		 *
		 * @param action - Database action
		 * @param ipOrg - Organization primary key
		 * @param refCode
		 * @param refTypeCode
		 * @param desc
		 * @param longDesc
		 * @param languageCode
		 * @throws Exception 
		 */
			
		public static void createOrgRefCodeDesc ( DBAction action, Integer ipOrg, String refCode, String refTypeCode, String desc, String longDesc, BigDecimal lowerNum, BigDecimal upperNum, Integer sortOrder, int maxLen, String languageCode ) 
			throws Exception 
	    	{// createOrgRefCodeDesc
			// Adds one description row in languageCode for an existing code; no code row is
			// created. The version comes from the ref type's OrgVersion, created if missing, the
			// same source createOrgRefCode uses. Needs the caller's live action and never commits.
			OrgVersionManager 			orgVersionMgr = new OrgVersionManager ();
			VersionManager 				versionMgr = new VersionManager ();
 			OrgReferenceCodeManager 	varMgr = new OrgReferenceCodeManager ();
 			OrgReferenceCodeDescManager varDescMgr = new OrgReferenceCodeDescManager ();
			
 			GregorianCalendar now = new GregorianCalendar ( TimeZone.getTimeZone( "GMT" ) );
			
			OrgVersionBean orgVersion = getOrCreateOrgVersion ( action, ipOrg, refTypeCode, true );
			
 			OrgReferenceCodeDescBean orcdb = new OrgReferenceCodeDescBean ();
 			
 			orcdb.setIpOrg ( ipOrg );
 			orcdb.setRefTypeCode ( refTypeCode );
 			orcdb.setRefCode ( refCode );
 			orcdb.setRefVersion ( orgVersion.getObjectVersion() );
 			orcdb.setShortDescription ( desc );
 			orcdb.setLongDescription ( longDesc );
 			orcdb.setLanguageCode ( languageCode );
 			orcdb.setScreenSortOrder( sortOrder );
 			
			// Create the new OrgReferenceCodeDesc
 			varDescMgr.insertOrgReferenceCodeDesc ( action, orcdb );
	    	}// createOrgRefCodeDesc
			
// ===============================================
/**
 * Create an Org RefCode Rltshp
 * 
 * @param ipOrg
 * @param rltshpTypeCode
 * @param parentRefTypeCode
 * @param parentRefCode
 * @param childRefType
 * @param childRefCode
 * @throws Exception 
 */
		
	public static void createOrgRltshp ( DBAction action, Integer ipOrg, String rltshpTypeCode, String parentRefTypeCode, String parentRefCode, String childRefTypeCode, String childRefCode ) 
		throws Exception 
		{// createOrgRltshp()
		// Creates the relationship with no weighting.
		createOrgRltshp( action,  ipOrg,  rltshpTypeCode,  parentRefTypeCode,  parentRefCode,  childRefTypeCode,  childRefCode, null );
		}// createOrgRltshp()

// ===============================================
/**
 * Create an Org RefCode Rltshp
 * 
 * @param ipOrg
 * @param rltshpTypeCode
 * @param parentRefTypeCode
 * @param parentRefCode
 * @param childRefType
 * @param childRefCode
 * @param weighting
 * @throws Exception 
 */
	
	public static void createOrgRltshp ( DBAction action, Integer ipOrg, String rltshpTypeCode, String parentRefTypeCode, String parentRefCode, String childRefTypeCode, String childRefCode, BigDecimal weighting ) 
		throws Exception 
		{// createOrgRltshp()
		// Looks up or creates the OrgVersion of both the parent and the child ref type for ipOrg,
		// requires the two versions to be equal, then inserts the relationship. With null action,
		// a private one is committed only if every step succeeds and is always disconnected. With
		// a caller's action nothing is committed here. Exceptions are not caught.
		boolean outerTransaction = ( action != null );
		
		try
			{// try
			if ( ! outerTransaction )
				{// create action
				action = new DBAction ();
				}// create action
			
			OrgVersionManager 			orgVersionMgr = new OrgVersionManager ();
 			VersionManager 				versionMgr = new VersionManager ();
 			RltshpVersionManager 		rltshpVersionMgr =  new RltshpVersionManager ();
 			
 			OrgReferenceCodeRltshpManager 	orgRltshpMgr = new OrgReferenceCodeRltshpManager ();
 			
 			GregorianCalendar now = new GregorianCalendar ( TimeZone.getTimeZone( "GMT" ) );
			
 			// Create Parent Version if required
 			// Create the new object_version for the refType Bean Using the ORG Specific OrgVersion (if it exists)
 			OrgVersionBean orvb = new OrgVersionBean ();
			
			orvb.setIpOrg( ipOrg );
			orvb.setObjectName( parentRefTypeCode );
			orvb.setObjectStatus( "L" );
			
			// 2. Check the OrgVersion to see if ipOrg is specific
			OrgVersionBean parentOVB = orgVersionMgr.selectOrgVersion ( action, orvb );
			// Lookup order for each side: the ipOrg row, then the Const.UNO row copied under
			// ipOrg, then the Version master copied under ipOrg. Unlike getOrCreateOrgVersion,
			// there is no fallback to version 001_000; a type missing from the master raises an
			// exception.
			if ( parentOVB == null )
				{// check the uzero
				// GET OrgVersion  
				orvb.setIpOrg( Const.UNO );
				orvb.setObjectName( parentRefTypeCode );
				orvb.setObjectStatus( "L" );
				
				parentOVB = orgVersionMgr.selectOrgVersion ( action, orvb ); 
				if ( parentOVB == null )
					{// parentOVB not found == Create one off global objectVersion Master
					// get version
					VersionBean pvb = new VersionBean ();
					pvb.setObjectName( parentRefTypeCode );
					pvb.setObjectStatus( "L" );
					
					VersionBean vb = versionMgr.selectVersion( action, pvb ); 
					
					if ( vb == null )
						{
						throw new Exception ( "Unable to find Version entry for " + parentRefTypeCode );
						}
					
					// Add the record
					parentOVB = new OrgVersionBean ();
						
					// Set OrgVersionBean Details
					parentOVB.setIpOrg( ipOrg );
					parentOVB.setObjectName( parentRefTypeCode );
					parentOVB.setObjectStatus( "L" );
					parentOVB.setObjectVersion( vb.getObjectVersion() );
					parentOVB.setObjectDate( i4DateTime.getAsSQLDate ( now ) );
					parentOVB.setObjectTime( i4DateTime.getTimeInSeconds ( now ) );
					   
					orgVersionMgr.insertOrgVersion( action, parentOVB );			
					}// vb == null
				else
					{// update version
					// Add the record under a new IPORG
					parentOVB.setIpOrg( ipOrg );
					// The ipOrg set just above turns the fetched Const.UNO bean into a new ipOrg
					// row. It is stamped with the current GMT date and time and inserted, keeping
					// the Const.UNO object version.
					parentOVB.setObjectDate( i4DateTime.getAsSQLDate ( now ) );
					parentOVB.setObjectTime( i4DateTime.getTimeInSeconds ( now ) );
					   
					orgVersionMgr.insertOrgVersion( action, parentOVB );
					}// update version
				}
			
 			// Create Child Version if required
 			// Create the new object_version for the refType Bean Using the ORG Specific OrgVersion (if it exists)
			orvb = new OrgVersionBean ();
			
			orvb.setIpOrg( ipOrg );
			orvb.setObjectName( childRefTypeCode );
			orvb.setObjectStatus( "L" );
			
			// 2. Check the OrgVersion to see if ipOrg is specific
			OrgVersionBean childOVB = orgVersionMgr.selectOrgVersion ( action, orvb );
			if ( childOVB == null )
				{// check the uzero
				// GET OrgVersion  
				orvb.setIpOrg( Const.UNO );
				orvb.setObjectName( childRefTypeCode );
				orvb.setObjectStatus( "L" );
				
				childOVB = orgVersionMgr.selectOrgVersion ( action, orvb ); 
				if ( childOVB == null )
					{// childOVB not found == Create one off global objectVersion Master
					// get version
					VersionBean pvb = new VersionBean ();
					pvb.setObjectName( childRefTypeCode );
					pvb.setObjectStatus( "L" );
					
					VersionBean vb = versionMgr.selectVersion( action, pvb ); 
					
					if ( vb == null )
						{
						throw new Exception ( "Unable to find Version entry for " + childRefTypeCode );
						}
					
					// Add the record
					childOVB = new OrgVersionBean ();
						
					// Set OrgVersionBean Details
					childOVB.setIpOrg( ipOrg );
					childOVB.setObjectName( childRefTypeCode );
					childOVB.setObjectStatus( "L" );
					childOVB.setObjectVersion( vb.getObjectVersion() );
					childOVB.setObjectDate( i4DateTime.getAsSQLDate ( now ) );
					childOVB.setObjectTime( i4DateTime.getTimeInSeconds ( now ) );
					   
					orgVersionMgr.insertOrgVersion( action, childOVB );			
					}// vb == null
				else
					{// update version
					
					// Add the record under a new IPORG
					childOVB.setIpOrg( ipOrg );
					childOVB.setObjectDate( i4DateTime.getAsSQLDate ( now ) );
					childOVB.setObjectTime( i4DateTime.getTimeInSeconds ( now ) );
					
					orgVersionMgr.insertOrgVersion( action, childOVB );
					}// update version
				}
			
			// Parent and child must be on the same object version. A mismatch throws before the
			// relationship is inserted.
			if ( ! childOVB.getObjectVersion().equals( parentOVB.getObjectVersion() ) )
				{// error - both should be on same version
				throw new Exception ( "Versions don't match for " + parentRefTypeCode + " and " + childRefTypeCode );
				}// error - both should be on same version
			
 			// Create the relationship
 			OrgReferenceCodeRltshpBean orcrb = new OrgReferenceCodeRltshpBean ();
			
 			orcrb.setIpOrg( ipOrg );
 			orcrb.setRltshpTypeCode( rltshpTypeCode );
 			orcrb.setParentRefTypeCode( parentRefTypeCode );
 			orcrb.setParentRefCode( parentRefCode );
 			orcrb.setChildRefTypeCode( childRefTypeCode );
 			orcrb.setChildRefCode( childRefCode );
 			orcrb.setWeighting( weighting );
 			
			// Insert the new relationship
 			orgRltshpMgr.insertOrgReferenceCodeRltshp ( action, orcrb );

			if ( ! outerTransaction )
				{// commit action
				action.commit ();
				}// commit action
			}// try
		finally
			{// 
			try
				{// disconnect
				if ( ! outerTransaction && action != null )
					{// disconnect
					action.disconnect ();
					}
				}
			catch ( Exception e )
				{
				// Log the error
				log.error( "Error: " + e, e );
				}
			}// 
		}// createOrgRltshp()

// ===============================================
// ===============================================
/**
 * Remove an Organisation Reference Code Relationship.
 * 
 * @param ipOrg
 * @param rltshpTypeCode
 * @param parentRefTypeCode
 * @param parentRefCode
 * @param childRefType
 * @param childRefCode
 * @throws Exception 
 */
	
	public static void removeOrgRltshp ( DBAction action, Integer ipOrg, String rltshpTypeCode, String parentRefTypeCode, String parentRefCode, String childRefTypeCode, String childRefCode ) 
		throws Exception 
		{// removeOrgRltshp()
			// Runs in the caller's action and never commits. Both ref types must already have an
			// OrgVersion row for ipOrg itself, since this lookup neither creates a row nor falls
			// back to another org. A missing parent row, or any difference between the two
			// versions, throws before anything is deleted.
			OrgReferenceCodeRltshpManager 	orgRltshpMgr = new OrgReferenceCodeRltshpManager ();
 			
			// 1. Check the parent code & child version
			String parentStatus = getOrgVersion ( action, ipOrg, parentRefTypeCode );
			String childStatus = getOrgVersion ( action, ipOrg, childRefTypeCode );
			
			if (parentStatus == null || !parentStatus.equals( childStatus ))
				{// version mismatch
				throw new Exception ( "OrgVersion mismatch for " + parentRefTypeCode + " and " + childRefTypeCode );
				}// version mismatch
			
 			GregorianCalendar now = new GregorianCalendar ( TimeZone.getTimeZone( "GMT" ) );
			
 			
 			// Identify the relationship to remove
 			OrgReferenceCodeRltshpBean orcrb = new OrgReferenceCodeRltshpBean ();
			
 			orcrb.setIpOrg( ipOrg );
 			orcrb.setRltshpTypeCode( rltshpTypeCode );
 			orcrb.setParentRefTypeCode( parentRefTypeCode );
 			orcrb.setParentRefCode( parentRefCode );
 			orcrb.setChildRefTypeCode( childRefTypeCode );
 			orcrb.setChildRefCode( childRefCode );
 			
			// Delete the relationship
 			orgRltshpMgr.deleteOrgReferenceCodeRltshp ( action, orcrb );
		}// removeOrgRltshp()

// ===============================================
// ===============================================
/**
 * Get an existing Org Ref Code Version or Create a new one (if required)
 * 
 * @param action
 * @param ipOrg
 * @param refTypeCode
 * @param create
 * @return
 * @throws Exception 
 */
	
	private static OrgVersionBean getOrCreateOrgVersion ( DBAction action, Integer ipOrg, String refTypeCode, boolean create ) 
		throws Exception 
		{// getOrCreateOrgVersion()
		// With create false, only the ipOrg row with status L is looked up, and null means none.
		// With create true, a missing row is made in this order: copy the row of org 1 (skipped
		// when ipOrg is 1), else copy the Version master, else insert version 001_000. Each
		// inserted bean has its change status reset. With create true the result is never null.
		OrgVersionManager 		orgVersionMgr = new OrgVersionManager ();
		VersionManager 			versionMgr = new VersionManager ();
		
		OrgVersionBean result = null;
		
		// 2. Check the OrgVersion to see if ipOrg is specific
		OrgVersionBean orvb = new OrgVersionBean ();
		
		orvb.setIpOrg( ipOrg );
		orvb.setObjectName( refTypeCode );
		orvb.setObjectStatus( "L" );
		
		result = orgVersionMgr.selectOrgVersion ( action, orvb );
		
		if ( result == null && create )
			{// create it if it doesn't exist
				
			// ipOrg must not be null from here on, since intValue is called on it.
			GregorianCalendar now =  new GregorianCalendar ( TimeZone.getTimeZone( "GMT" ) );
			
			// Create the new object_version for the refType Bean Using the ORG Specific OrgVersion (if it exists)
				
			if ( ipOrg.intValue() != 1 )
				{// check the uzero first
				
				// 1. Check the uno ipOrg
				orvb.setIpOrg( Const.UNO );
				orvb.setObjectName( refTypeCode );
				orvb.setObjectStatus( "L" );
				
				OrgVersionBean primaryOrgVersion = orgVersionMgr.selectOrgVersion ( action, orvb );
				
				if ( primaryOrgVersion != null )
					{// ipOrg exists; make a copy it
					// Set OrgVersionBean Details
					primaryOrgVersion.setIpOrg( ipOrg );
					primaryOrgVersion.setObjectDate( i4DateTime.getAsSQLDate ( now ) );
					primaryOrgVersion.setObjectTime( i4DateTime.getTimeInSeconds ( now ) );
					   
					orgVersionMgr.insertOrgVersion ( action, primaryOrgVersion );
					
					primaryOrgVersion.resetEBChangeStat();
					}// ipOrg exists; make a copy it
				
				result = primaryOrgVersion;
				}// check the uzero first
			
			if ( result == null )
				{// check version master
				// get version
				VersionBean pvb = new VersionBean ();
				pvb.setObjectName( refTypeCode );
				pvb.setObjectStatus( "L" );
				
				VersionBean vb = versionMgr.selectVersion( action, pvb ); 
				
				if ( vb != null )
					{
					// Add the record
					result = new OrgVersionBean ( 
							ipOrg, 
							vb.getObjectName(), 
							vb.getObjectStatus(), 
							vb.getObjectVersion(), 
							i4DateTime.getAsSQLDate ( now ), 
							i4DateTime.getTimeInSeconds ( now ) 
							);
						
					orgVersionMgr.insertOrgVersion ( action, result );
					
					result.resetEBChangeStat();
					}// vb != null
				
				}// check version master
			
			if ( result == null )
				{// version not found on the Master == add new one
				// Last resort for a type with no org 1 row and no master entry.
				result = new OrgVersionBean ( 
						ipOrg, 
						refTypeCode, 
						"L", 
						"001_000", 
						i4DateTime.getAsSQLDate ( now ), 
						i4DateTime.getTimeInSeconds ( now ) 
						); 
				
				orgVersionMgr.insertOrgVersion ( action, result );
				
				result.resetEBChangeStat();
				}// version not found on the Master == add new one
			}// create it if it doesnt exist
		
		return result;
		}// getOrCreateOrgVersion()

// ===============================================
/**
 * - Get the current version for a specific Org & Object
 * NOTE: If ipOrg specific objectVersion exists then we will use that one
 * @param orgCode
 * @param objectName
 * @return
 * @throws Exception 
 */
	
	public static String getOrgVersion ( DBAction action, Integer ipOrg, String objectName )
		throws Exception
		{// getOrgVersion()
		// Lookup only; never creates. Returns null when ipOrg has no status L row for objectName,
		// with no fallback to org 1 or the master.
		OrgVersionBean result = getOrCreateOrgVersion ( action, ipOrg, objectName, false );
		
		return (result == null ? null : result.getObjectVersion () );
		}// getOrgVersion()
	
// ===============================================
/**
 * get Org Version or create new one (if required)
 *  
 * @param orgCode
 * @param objectName
 * @return String version
 * @throws Exception 
 */
	
	public static String getOrgVersion ( DBAction action, Integer ipOrg, String objectName, boolean create )
		throws Exception
		{// getOrgVersion()
		// With create true, the full fallback chain of getOrCreateOrgVersion applies and the
		// result is never null.
		OrgVersionBean result = getOrCreateOrgVersion ( action, ipOrg, objectName, create );
		
		return (result == null ? null : result.getObjectVersion () );
		}// getOrgVersion()

// ===============================================
// ===============================================
//LOAD LOAD LOAD LOAD LOAD LOAD LOAD LOAD LOAD LOAD LOAD LOAD LOAD LOAD LOAD LOAD LOAD LOAD
//LOAD LOAD LOAD LOAD LOAD LOAD LOAD LOAD LOAD LOAD LOAD LOAD LOAD LOAD LOAD LOAD LOAD LOAD
//LOAD LOAD LOAD LOAD LOAD LOAD LOAD LOAD LOAD LOAD LOAD LOAD LOAD LOAD LOAD LOAD LOAD LOAD

	public static ApplicationErrors loadOrgRefCodes ( Integer ipOrg, String refTypeCode, ArrayList <OrgReferenceCodeComboBean> refList ) 
		{// loadOrgRefCodes
		DBAction action = null;
		
		log.debug( "Entering loadOrgRefCodes()" );
		
		try
			{// Try
			action = new DBAction ();

			OrgReferenceCodeManager varMgr = new OrgReferenceCodeManager ();

			// refList is emptied first, so after an error part-way through the loop it holds a
			// partial list while the errors are returned.
			refList.clear();
			
			List <OrgReferenceCodeComboBean> tmpAl = varMgr.selectOrgReferenceCodeCombo ( action, ipOrg, null, refTypeCode, null, true, null );
			
			for ( OrgReferenceCodeComboBean aBean : tmpAl ) 
				{// for
				// For REPORTREFTYPE each entry is itself a ref type name. Entries whose ref type
				// has no OrgVersion row for ipOrg are left out, and the lookup never creates one.
				if ( "REPORTREFTYPE".equals( refTypeCode ) )
					{// check if Custom Filter
					String reportFilterVersion = OrgRefCodeProcess.getOrgVersion ( action, ipOrg, aBean.getRefCode(), false );
					
					if ( reportFilterVersion == null )
						{// skip ref types without a version
						continue;
						}
					}// check if Custom Filter
				
				refList.add ( aBean );
				}// for

			}// Try
		catch ( Exception e )
			{// exception
			log.error( "Error: " + e);
			
			e.printStackTrace();
			
			// Create the errors object.
			ApplicationErrors errors = new ApplicationErrors ();

			// Add an action error to the errors object.
			errors.add( "org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError( "error.process.load" ) );
			
			// Return the errors.
			return errors;
			}// exception
		finally
			{// finally - disconnect
			try 
				{// disconnect()
				if ( action != null ) 
					{// disconnect()
					// Disconnect the database action.
					action.disconnect();
					}// disconnect()
				}// disconnect() 
			catch ( Exception e ) 
				{// exception
				log.error( e );
				}// exception
			}// finally - disconnect
		// Return null meaning then everything has been done successfully.
		log.debug( "loadOrgRefCodes() completed successfully" );
		return null;
		}// loadOrgRefCodes

// ===============================================
/**
 * 
 * @param rForm
 * @return
 */
	public static ApplicationErrors loadRefCodes ( RefCodeForm rForm ) 
		{// loadRefCodes
		DBAction action = null;
		
		log.debug( "Entering loadRefCodes()" );
		
		try
			{// Try
			action = new DBAction();
			
			// Get the list of ref code descriptions.
			OrgReferenceCodeDescManager varMgr = new OrgReferenceCodeDescManager();
			
			// Replaces the form's list with the descriptions for the form's org and ref type. On
			// error the list is left as it was and errors are returned.
			rForm.setRefList ( varMgr.selectOrgReferenceCodeDescs ( action, rForm.getIpOrg(), rForm.getRefType() ) );
			}// Try
		catch ( Exception e )
			{// exception
			log.error( "Error: " + e);
			
			e.printStackTrace();
			
			// Create the errors object.
			ApplicationErrors errors = new ApplicationErrors();

			// Add an action error to the errors object.
			errors.add( "org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError( "error.process.load" ) );
			
			// Return the errors.
			return errors;
			}// exception
		finally
			{// finally - disconnect
			try 
				{// disconnect()
				if ( action != null )
					{// disconnect()
					// Disconnect the database action.
					action.disconnect();
					}// disconnect()
				}// disconnect() 
			catch ( Exception e ) 
				{// exception
				log.error( e );
				}// exception
			}// finally - disconnect
		// Return null meaning then everything has been done successfully.
		log.debug( "loadRefCodes() completed successfully" );
		return null;
		}// loadRefCodes

// ===============================================
	// ===============================================
	// SAVE SAVE SAVE SAVE SAVE SAVE SAVE SAVE SAVE SAVE  
	// ===============================================

	/**
	 * Delete Parent Type ref codes
	 * 
	 * @param miForm Form holding the codes to delete.
	 * @return Null if successfully, ApplicationErrors object if errors occur.
	 */
	public static ApplicationErrors delParentRefCode ( MIForm miForm ) 
		{// delParentRefCode
		DBAction action = null;
		
		log.debug( "Entering delParentRefCode()" );
		
		try
			{// Try 
			// All deletes share one action and are committed together. Any failure returns
			// error.process.delete before the commit is reached.
			action = new DBAction();
			
			// Delete the orcub
			if ( miForm.getOrcub() != null )
				{// delete orcub
				OrgReferenceCodeComboBean orcstDel =  miForm.getOrcub();
				
				OrgRefCodeProcess.deleteOrgRefCode( action, orcstDel.getIpOrg(), orcstDel.getRefTypeCode(), orcstDel.getRefCode() );
				
				// Reset the orcub now its been deleted from the DB
				miForm.setOrcub( null );
				}// delete orcub
			
			// Delete the codes
			if ( miForm.getCodes() != null )
				{// delete codes
				OrgReferenceCodeComboBean orcstDel = null;
				
				for ( int i = 0; i < miForm.getCodes().size(); i++ )
					{// for
					orcstDel = miForm.getCodes().get ( i );
					
					// Delete the orcub
					OrgRefCodeProcess.deleteOrgRefCode( action, orcstDel.getIpOrg(), orcstDel.getRefTypeCode(), orcstDel.getRefCode() );
					}// for
				
				// Reset the list of orcubs now its been deleted from the DB
				miForm.setCodes( null );
				}// delete codes
			
			// Delete the mlcodes
			if ( miForm.getMlCodes() != null )
				{// delete mlcodes
				OrgReferenceCodeComboBean orcstDel = null;
				
				for ( int i = 0; i < miForm.getMlCodes().size(); i++ )
					{// for
					orcstDel = miForm.getMlCodes().get ( i );
					
					// Delete the orcub
					OrgRefCodeProcess.deleteOrgRefCode( action, orcstDel.getIpOrg(), orcstDel.getRefTypeCode(), orcstDel.getRefCode() );
					}// for
				
				// Reset the list of orcubs now its been deleted from the DB
				miForm.setMlCodes( null );
				}// delete mlcodes
			
			// Commit the process
			action.commit();

			// Disconnect
			action.disconnect();
			// Nulling the action after the explicit disconnect keeps the finally block from
			// disconnecting it a second time; the same pattern recurs in the methods below.
			action = null;
			}
		catch ( Exception e )
			{// Exception
			log.error( "Error: " + e );
			
			e.printStackTrace();
			
			// Create the application errors object.
			ApplicationErrors errors = new ApplicationErrors();

			// Add the application error to the errors object.
			errors.add( "org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError( "error.process.delete" ) );
			
			// Return the action errors.
			return errors;
			}// Exception
		finally
			{// Finally - Disconnect
			try 
				{// Try - Disconnect
				if ( action != null )
					{// Disconnect 
					action.disconnect();
					}// Disconnect 
				}// Try - Disconnect 
			catch ( Exception e ) 
				{// Exception
				log.error( e );
				}// Exception             
			}// Finally - Disconnect
		
		// Return null meaning then everything has been done successfully.
		return null;
		}// delParentRefCode

// ===============================================
	
	/**
	 * Delete Child Type ref codes
	 * 
	 * @param miForm
	 * @param orcobDel Code to delete.
	 * @param smallTypeDeletion Delete only the language description.
	 * @return Null if successfully, ApplicationErrors object if errors occur.
	 */
	
	public static ApplicationErrors deleteOrgRefCode ( MIForm miForm, OrgReferenceCodeComboBean orcobDel, boolean smallTypeDeletion ) 
		{// deleteOrgRefCode
		DBAction action = null;
		
		log.debug( "Entering deleteOrgRefCodeDesc()" );
		
		try
			{// Try 
			action = new DBAction();
			
			 // smallTypeDeletion false removes the code, all its descriptions and its
			 // relationships. True removes only the description row matching the bean's org, type,
			 // code, version and language. The ref code cache is refreshed only after the commit.
			 OrgReferenceCodeDescManager	orcdMgr = new OrgReferenceCodeDescManager ();
			// Delete the orcub
			
			if ( !smallTypeDeletion )
				{// delete the whole OrgRefCode
				OrgRefCodeProcess.deleteOrgRefCode ( action, orcobDel.getIpOrg(), orcobDel.getRefTypeCode(), orcobDel.getRefCode() );
				}// delete the whole OrgRefCode
			else
				{// delete just the languageCode Desc Entry
				OrgReferenceCodeDescBean orcdBean = new OrgReferenceCodeDescBean ();
				
				orcdBean.setIpOrg ( orcobDel.getIpOrg() );
				orcdBean.setRefTypeCode ( orcobDel.getRefTypeCode () );
				orcdBean.setRefCode ( orcobDel.getRefCode () );
				orcdBean.setRefVersion ( orcobDel.getRefVersion () );
				orcdBean.setLanguageCode ( orcobDel.getLanguageCode () );
				
				orcdMgr.deleteOrgReferenceCodeDesc ( action, orcdBean );
				}// delete just the languageCode Desc Entry
			
			// Commit the process
			action.commit ();

			// Disconnect
			action.disconnect ();
			action = null;
			
			// Refresh the OrgCache -> For RefCodes
			OrgCache.getInstance().refreshCache( null, CacheType.REFCODE );
			}
		catch ( Exception e )
			{// Exception
			log.error( "Error: " + e);
			
			e.printStackTrace ();
			
			// Create the application errors object.
			ApplicationErrors errors = new ApplicationErrors();

			// Add the application error to the errors object.
			errors.add( "org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError( "error.process.delete" ) );
			
			// Return the action errors.
			return errors;
			}// Exception
		finally
			{// Finally - Disconnect
			try 
				{// Try - Disconnect
				if ( action != null )
					{// Disconnect 
					action.disconnect();
					}// Disconnect 
				}// Try - Disconnect 
			catch ( Exception e ) 
				{// Exception
				log.error( e );
				}// Exception             
			}// Finally - Disconnect
		
		// Return null meaning then everything has been done successfully.
		log.debug ( "deleteOrgRefCodeDesc() completed successfully" );
		return null;
		}// deleteOrgRefCode

// ===============================================
/**
 * Updater the org ref code desc 
 * 
 * @param action
 * @param ipOrg
 * @param refTypeCode
 * @param refCode
 * @param languageCode
 * @param shortDesc
 * @param longDesc
 */

	public static ApplicationErrors updateOrgRefCodeDesc ( DBAction action, Integer ipOrg, String refTypeCode, String refCode, String languageCode, String shortDesc, String longDesc, boolean refreshCaches )
		{// updateOrgRefCodeDesc ()
		// Passes sortOrder -1 so the stored sort order is kept, but colour null and imageId 0. A
		// call through this overload therefore clears the code's colour and image.
		return updateOrgRefCodeDesc( action, ipOrg, refTypeCode, refCode, languageCode, shortDesc, longDesc, -1, null, 0, refreshCaches );
		}
	
	/**
	 * A missing description row is not created, yet the code row is still updated. Returns null on
	 * success and errors on failure; no exception escapes.
	 */
	public static ApplicationErrors updateOrgRefCodeDesc ( DBAction action, Integer ipOrg, String refTypeCode, String refCode, String languageCode, String shortDesc, String longDesc, int sortOrder, String colour, int imageId, boolean refreshCaches )
		{// updateOrgRefCodeDesc ()
		boolean outerTransaction = ( action != null );
		
		ApplicationErrors errors = null;
		
		try
			{// 
			if ( ! outerTransaction )
				{// create action as not provided
				action = new DBAction ();
				}// create action as not provided
			
			OrgReferenceCodeDescManager orcdMgr = new OrgReferenceCodeDescManager ();
			OrgReferenceCodeManager		orcMgr = new OrgReferenceCodeManager ();
			
			OrgReferenceCodeDescBean refBean = new OrgReferenceCodeDescBean ();

			refBean.setIpOrg ( ipOrg );
			refBean.setRefTypeCode ( refTypeCode );
			refBean.setRefCode ( refCode );
			refBean.setLanguageCode ( languageCode );

			refBean = orcdMgr.selectOrgReferenceCodeDesc ( action, refBean );
			
			if ( refBean != null )
				{
				refBean.setShortDescription( shortDesc );
				refBean.setLongDescription( longDesc );
				
				orcdMgr.updateOrgReferenceCodeDesc ( action, refBean );
				}
			
			// Update the sort order, colour and image on the ref code itself
			OrgReferenceCodeBean refBeanMaster = new OrgReferenceCodeBean ();
			
			refBeanMaster.setIpOrg ( ipOrg );
			refBeanMaster.setRefTypeCode ( refTypeCode );
			refBeanMaster.setRefCode ( refCode );
			
			refBeanMaster = orcMgr.selectOrgReferenceCode ( action, refBeanMaster );
			
			if ( refBeanMaster != null )
				{// found the refCode master - Update the refBeanMaster
				// -1 is the keep value for sort order. Colour and image below are always
				// overwritten.
				if ( sortOrder != -1 )
					{
					refBeanMaster.setScreenSortOrder( sortOrder );
					}
				
				refBeanMaster.setRefCodeColour( colour );
				refBeanMaster.setRefCodeImage( imageId );
				
				// Update the VAR record from form bean and database
				orcMgr.updateOrgReferenceCode ( action, refBeanMaster );
				}// found the refCode master - Update the refBeanMaster
			
			if ( ! outerTransaction )
				{// commit action
				action.commit ();
				}// commit action
			
			// Refresh caches if required
			if ( refreshCaches )
				{// RefCode
				// With a caller's action, this refresh runs before that caller commits.
				OrgCache.getInstance().refreshCache( action, CacheType.REFCODE );
				}// RefCode
			}// 
		catch ( Exception e )
			{// 
			log.error ( "Error updating OrgRefCodeDesc: " + e, e);
			e.printStackTrace();
			// Create the errors object.
			errors = new ApplicationErrors ();

			// Add an action error to the errors object.
			errors.add( "org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError( "error.process.save" ) );
			
			return errors;
			}// 
		finally
			{// 
			try
				{
				if ( ! outerTransaction && action != null )
					{
					action.disconnect ();
					}
				}
			catch ( Exception e )
				{
				log.error ( e, e );
				}
			}// 

		return null;
		}// updateOrgRefCodeDesc ()
	
	// ===============================================
	/**
	 * Saves the org ref code descriptions. 
	 * 
	 * @param miForm Form holding the codes to save.
	 * @param multiLanguage Save the multi-language codes.
	 * @return Null if successfully, ApplicationErrors object if errors occur.
	 */
	
	public static ApplicationErrors saveOrgRefCodeDesc ( MIForm miForm, boolean multiLanguage ) 
		{// saveOrgRefCodeDesc
		DBAction action = null;
		
		log.debug( "Entering saveOrgRefCodeDesc()" );
		
		try
			{// Try
			// In every list here, change status 1 takes the update path and 2 the add path for the
			// temporary code; beans with other statuses are left alone. Everything is committed in
			// one action, and the ref code cache is refreshed after the disconnect.
			action = new DBAction ();
			
			OrgReferenceCodeManager	orcMgr = new OrgReferenceCodeManager ();

			OrgReferenceCodeDescManager orcdMgr = new OrgReferenceCodeDescManager ();
			
			OrgReferenceCodeComboBean codeBean = null;
			
			OrgReferenceCodeUpdateBean updateBean = null;
			
			// REFCODES REFCODES REFCODES REFCODES REFCODES REFCODES REFCODES REFCODES REFCODES 
			// SYSTEM RefCodes
			if (!multiLanguage)
				{// Not Translatable
				// Each updated description is followed by an update of its code row, copying sort
				// order and low and high values from the form bean.
				for ( int i = 0; i < miForm.getCodes().size(); i++ )
					{// for
					codeBean = miForm.getCodes().get ( i );
					
					switch ( codeBean.getEBChangeStat() ) 
						{// UPDATE
						case EntityBean.EB_UPDATE :
							{// 1
							// Update the details
							orcdMgr.updateOrgReferenceCodeDesc ( action, codeBean );
							
							// Copy the updated details into the refCodeBean
							OrgReferenceCodeBean refCodeForm = new OrgReferenceCodeBean ();
							
							refCodeForm.setIpOrg( codeBean.getIpOrg() );
							refCodeForm.setRefTypeCode( codeBean.getRefTypeCode() );
							refCodeForm.setRefCode( codeBean.getRefCode() );
							refCodeForm.setRefVersion( codeBean.getRefVersion() );
							
							OrgReferenceCodeBean refCode = orcMgr.selectOrgReferenceCode( action, refCodeForm );
							
							refCode.setScreenSortOrder( codeBean.getScreenSortOrder() );
							refCode.setRefLowValue( codeBean.getRefLowValue() );
							refCode.setRefHighValue( codeBean.getRefHighValue() );
							
							orcMgr.updateOrgReferenceCode( action, refCode );
							}// 1
							break;
						}// UPDATE
					}// for
				
				if ( miForm.getOrcub() != null )
					{// Save the shortDescription
					codeBean = miForm.getOrcub();
									
					switch ( codeBean.getEBChangeStat() ) 
						{// UPDATE
						case EntityBean.EB_UPDATE :
							{// 1
							// Update the details
							orcdMgr.updateOrgReferenceCodeDesc (  action, codeBean  );
							
							// Copy the updated details into the refCodeBean
							OrgReferenceCodeBean refCodeForm = new OrgReferenceCodeBean ();
							
							refCodeForm.setIpOrg( codeBean.getIpOrg() );
							refCodeForm.setRefTypeCode( codeBean.getRefTypeCode() );
							refCodeForm.setRefCode( codeBean.getRefCode() );
							refCodeForm.setRefVersion( codeBean.getRefVersion() );
							
							OrgReferenceCodeBean refCode = orcMgr.selectOrgReferenceCode( action, refCodeForm );
							
							refCode.setScreenSortOrder( codeBean.getScreenSortOrder() );
							refCode.setRefLowValue( codeBean.getRefLowValue() );
							refCode.setRefHighValue( codeBean.getRefHighValue() );
							
							orcMgr.updateOrgReferenceCode( action, refCode );
							}// 1
							break;
						}// UPDATE
					}
				
				if ( miForm.getTempOrcub() != null )
					{// SAVE the orcub value - it has now been set
					switch ( miForm.getTempOrcub().getEBChangeStat() ) 
						{// EBAction
						case EntityBean.EB_INSERT : 
							{// ADD
							// Generate the REFCODE for new RefCode
			                    
			                    String refCode = miForm.getTempOrcub().getRefCode();
			                    // A blank or whitespace-only code typed in the form counts as
			                    // none, so one is generated from the short description. A
			                    // non-blank code is used untrimmed. The resulting code is written
			                    // back to the temporary bean.
			                    if ( refCode != null && refCode.trim ().length () == 0 )
			                        {
			                        refCode = null;
			                        }
			                    
								String newRefCode = OrgRefCodeProcess.createOrgRefCode ( 
										action, 
										miForm.getIpOrg(), // ipOrg (security)
										refCode, // refCode (if we auto generating this - use null)
										miForm.getEditRefCode(), // refTypeCode
										miForm.getTempOrcub().getShortDescription(), // refName 
										miForm.getTempOrcub().getShortDescription(), // refLongName
										miForm.getTempOrcub().getRefLowValue(), // refLowValue
										miForm.getTempOrcub().getRefHighValue(), // refHighValue 
										miForm.getTempOrcub().getScreenSortOrder(), // sortorder
										0, 
										null
										);
								
								miForm.getTempOrcub().setRefCode ( newRefCode );
								
								miForm.setTempOrcub(miForm.getTempOrcub());
	                        	}// ADD
							break;
						}// EBAction
					}// SAVE the orcub value - it has now been set
				}// Not Translatable
			else
				{// Translatable
				// The full multi-language list is only read here, no changes are saved from it
				for ( int i = 0; i < miForm.getAllMlCodes().size(); i++ )
					{// for
					switch ( miForm.getAllMlCodes().get ( i ).getEBChangeStat() )
						{
						default :
							break;
						}
					}// for
				
				for ( int i = 0; i < miForm.getMlCodes().size(); i++ )
					{// for
					codeBean = miForm.getMlCodes().get ( i );
					
					switch ( codeBean.getEBChangeStat() ) 
						{// UPDATE
						case EntityBean.EB_UPDATE :
							{// 1
		                    // The form's current language replaces the bean's language before the
		                    // update, so the edit lands on the language being edited.
		                    codeBean.setLanguageCode( miForm.getLanguage () );
		                    
		                    // Update the details
		                    orcdMgr.updateOrgReferenceCodeDesc ( action, codeBean );
		                    
							// Copy the updated details into the refCodeBean
							OrgReferenceCodeBean refCodeForm = new OrgReferenceCodeBean ();
							
							refCodeForm.setIpOrg( codeBean.getIpOrg() );
							refCodeForm.setRefTypeCode( codeBean.getRefTypeCode() );
							refCodeForm.setRefCode( codeBean.getRefCode() );
							refCodeForm.setRefVersion( codeBean.getRefVersion() );
							
							OrgReferenceCodeBean refCode = orcMgr.selectOrgReferenceCode( action, refCodeForm );
							
							refCode.setScreenSortOrder( codeBean.getScreenSortOrder() );
							refCode.setRefLowValue( codeBean.getRefLowValue() );
							refCode.setRefHighValue( codeBean.getRefHighValue() );
							
							orcMgr.updateOrgReferenceCode( action, refCode );
							}// 1
							break;
						}// UPDATE
					}// for
				
				// Ad hoc entries are inserted as new description rows under the form's edit ref
				// type, never updated.
				for ( int i = 0; i < miForm.getAdhocMlCodes().size(); i++ )
					{// for
					codeBean = miForm.getAdhocMlCodes().get ( i );
					
					switch ( codeBean.getEBChangeStat() ) 
						{// UPDATE
						case EntityBean.EB_UPDATE :
							{// 1
		                    // Create the new Description for the language
		                    createOrgRefCodeDesc ( 
		                            action, 
		                            miForm.getIpOrg(), 
		                            codeBean.getRefCode(), 
		                            miForm.getEditRefCode(), 
		                            codeBean.getShortDescription(), 
		                            codeBean.getShortDescription(), 
		                            codeBean.getRefLowValue(), 
		                            codeBean.getRefHighValue(), 
		                            codeBean.getScreenSortOrder(), 
		                            0, 
		                            miForm.getLanguage() 
		                            );
							}// 1
							break;
						}// UPDATE
					}// for
				}// translatable
			// END REFCODES END REFCODES END REFCODES END REFCODES END REFCODES END REFCODES END 
			
			// Commit Change
			action.commit();

			// Disconnect
			action.disconnect();
			action = null;
			
			// Refresh the OrgCache -> For RefCodes
			OrgCache.getInstance().refreshCache( null, CacheType.REFCODE );
			
			}// Try
		catch ( Exception e )
			{// Exception
			log.error( "Error: " + e );
			
			e.printStackTrace();
			
			// Create the errors object.
			ApplicationErrors errors = new ApplicationErrors();

			// Add an action error to the errors object.
			errors.add( "org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError( "error.process.save" ) );
			
			// Return the errors.
			return errors;
			}// Exception
		finally
			{// Finally - Disconnect
			try 
				{// Try - Disconnect
				if ( action != null ) 
					{// Disconnect
					// Disconnect the action.
					action.disconnect();
					}// Disconnect
				}// Try - Disconnect 
			catch ( Exception e ) 
				{// Exception 
				log.error( e );
				}// Exception
			}// Finally - Disconnect
		// Return null meaning then everything has been done successfully.
		log.debug( "saveOrgRefCodeDesc() completed successfully" );
		return null;
		}// saveOrgRefCodeDesc

//===============================================
//SAVE SAVE SAVE SAVE SAVE SAVE SAVE SAVE SAVE SAVE SAVE SAVE SAVE SAVE SAVE SAVE SAVE SAVE
//SAVE SAVE SAVE SAVE SAVE SAVE SAVE SAVE SAVE SAVE SAVE SAVE SAVE SAVE SAVE SAVE SAVE SAVE
//SAVE SAVE SAVE SAVE SAVE SAVE SAVE SAVE SAVE SAVE SAVE SAVE SAVE SAVE SAVE SAVE SAVE SAVE

	/**
	 * Saves the ref codes of a ref code form. 
	 * 
	 * @param rForm Form holding the ref codes.
	 * @return Null if successfully, ApplicationErrors object if errors occur.
	 */
	
	public static ApplicationErrors saveRefCodes ( RefCodeForm rForm ) 
		{// saveRefCodes
		DBAction action = null;
		
		log.debug( "Entering saveRefCodes()" );
		
		try
			{// Try
			action = new DBAction ();
			
			OrgReferenceCodeManager varMgr = new OrgReferenceCodeManager ();
			OrgReferenceCodeDescManager orcdMgr = new OrgReferenceCodeDescManager ();
			
			OrgReferenceCodeDescBean varBean = null;
			
			for ( int i = 0; i < rForm.getRefList().size(); i++ )
				{// for
				varBean = ((OrgReferenceCodeDescBean)rForm.getRefList().get ( i ));
				
				// Status 1 updates the description and copies only the sort order to the code row.
				// Status 2 creates the code, generating one when the bean's code is null, and
				// writes it back to the bean. Status 3 deletes the code together with its
				// descriptions and relationships.
				switch ( varBean.getEBChangeStat() ) 
					{// UPDATE
					case EntityBean.EB_UPDATE : 
						{// 1
						orcdMgr.updateOrgReferenceCodeDesc ( action, varBean );
						
						// Copy the updated details into the refCodeBean
						OrgReferenceCodeBean refCodeForm = new OrgReferenceCodeBean ();
						
						refCodeForm.setIpOrg( varBean.getIpOrg() );
						refCodeForm.setRefTypeCode( varBean.getRefTypeCode() );
						refCodeForm.setRefCode( varBean.getRefCode() );
						refCodeForm.setRefVersion( varBean.getRefVersion() );
						
						OrgReferenceCodeBean refCode = varMgr.selectOrgReferenceCode( action, refCodeForm );
						
						refCode.setScreenSortOrder( varBean.getScreenSortOrder() );
						
						varMgr.updateOrgReferenceCode( action, refCode );
						}// 1
						break;
					case EntityBean.EB_INSERT :
						{// Add to database
						// Generate the REFCODE for new RefCode
                        String refCode = OrgRefCodeProcess.createOrgRefCode ( 
                                action, 
                                rForm.getIpOrg (), // ipOrg (security)
                                varBean.getRefCode(), // refCode (if we auto generating this - use null)
                                rForm.getRefType (), // refTypeCode
                                varBean.getShortDescription(), // refName 
                                varBean.getShortDescription(), // refLongName 
                                null, 
                                null, 
                                varBean.getScreenSortOrder(), // sortorder
                                0, 
                                null 
                                );
                        
                        // Update the actual refcode of the bean
                        varBean.setRefCode ( refCode );
						}// Add to database
						break;
					case EntityBean.EB_DELETE :
						{// delete from database
						// Only rows with a non-null ipOrg other than Const.ZERO are deleted. The
						// continue also bypasses the status reset at the end of the loop.
						if ( varBean.getIpOrg() != null && !Const.ZERO.equals(varBean.getIpOrg()) ) 
							{// don't delete records that are not for our org
							OrgRefCodeProcess.deleteOrgRefCode ( action, varBean.getIpOrg(), varBean.getRefTypeCode(), varBean.getRefCode() );
							}// don't delete records that are not for our org
						else
							{// records of other orgs keep their status
							continue;
							}
						}// delete from database
						break;
					}// UPDATE
				
				// Reset status to unchanged
				varBean.resetEBChangeStat ();
				}
			
			// Commit Change
			action.commit();

			// Disconnect
			action.disconnect();
			action = null;
			
			// Refresh the OrgCache -> For RefCodes
			OrgCache.getInstance().refreshCache( null, CacheType.REFCODE );
			
			}// Try
		catch ( Exception e )
			{// Exception
			log.error( "Error: " + e );
			
			e.printStackTrace();
			
			// Create the errors object.
			ApplicationErrors errors = new ApplicationErrors();

			// Add an action error to the errors object.
			errors.add( "org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError( "error.process.save" ) );
			
			// Return the errors.
			return errors;
			}// Exception
		finally
			{// Finally - Disconnect
			try 
				{// Try - Disconnect
				if ( action != null )
					{// Disconnect
					// Disconnect the action.
					action.disconnect();
					}// Disconnect
				}// Try - Disconnect 
			catch ( Exception e ) 
				{// Exception 
				log.error( e );
				}// Exception
			}// Finally - Disconnect
		// Return null meaning then everything has been done successfully.
		log.debug( "saveRefCodes() completed successfully" );
		return null;
		}// saveRefCodes

// ===============================================
// ===============================================
/**
 * Create a new Org Ref Code for the given ref type
 * 
 * @param rForm
 * @return
 */

	public static ApplicationErrors saveViewCat( RefCodeForm rForm, Integer ipOrg, String shortDesc, String longDesc, String refTypeCode )
		{// save
		DBAction action = null;
		
		log.debug( "Entering saveRefCodes()" );
		
		try
			{// Try
			// The new code is generated from shortDesc and stored as the form's ref code key. It
			// is committed here, then the ref code cache is refreshed.
			action = new DBAction ();
			
			// Create the Reference Code
	        rForm.setRefCodeKey(OrgRefCodeProcess.createOrgRefCode ( 
	                action, 
	                ipOrg, // ipOrg (security)
	                null, // refCode (if we auto generating this - use null)
	                refTypeCode, // refTypeCode
	                shortDesc, // refName 
	                longDesc
	                ));
			
			// Commit Change
			action.commit();

			// Disconnect
			action.disconnect();
			action = null;
			
			// Refresh the OrgCache -> For RefCodes
			OrgCache.getInstance().refreshCache( null, CacheType.REFCODE );
			
			}// Try
		catch ( Exception e )
			{// Exception
			log.error( "Error: " + e );
			
			e.printStackTrace();
			
			// Create the errors object.
			ApplicationErrors errors = new ApplicationErrors();

			// Add an action error to the errors object.
			errors.add( "org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError( "error.process.save" ) );
			
			// Return the errors.
			return errors;
			}// Exception
		finally
			{// Finally - Disconnect
			try 
				{// Try - Disconnect
				if ( action != null )
					{// Disconnect
					// Disconnect the action.
					action.disconnect();
					}// Disconnect
				}// Try - Disconnect 
			catch ( Exception e ) 
				{// Exception 
				log.error( e );
				}// Exception
			}// Finally - Disconnect
		return null;
		}// save

// ===============================================
// ===============================================
/**
 * Creates the OrgRltshp for Report Field Category/Templates
 * @param ipOrg
 * @param viewCategoryCode
 * @param fieldCategoryCode
 * @return
 */

	public static ApplicationErrors addRltshp ( Integer ipOrg, String viewCategoryCode, String fieldCategoryCode )
		{// save
		DBAction action = null;
		
		log.debug( "Entering addRltshp()" );
		
		try
			{// Try
			action = new DBAction ();
			
			// Links a view category as parent to a field category as child under relationship type
			// PRIMARY. The action is passed in, so createOrgRltshp leaves the commit to this
			// method.
			createOrgRltshp ( action, ipOrg, "PRIMARY", "VIEWCATEGORY", viewCategoryCode, "FIELDCATEGORY", fieldCategoryCode );
			
			// Commit Change
			action.commit();

			// Disconnect
			action.disconnect();
			action = null;
			
			// Refresh the OrgCache -> For RefCodes
			OrgCache.getInstance().refreshCache( null, CacheType.REFCODE );
			
			}// Try
		catch ( Exception e )
			{// Exception
			log.error( "Error: " + e );
			
			e.printStackTrace();
			
			// Create the errors object.
			ApplicationErrors errors = new ApplicationErrors();

			// Add an action error to the errors object.
			errors.add( "org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError( "error.process.save" ) );
			
			// Return the errors.
			return errors;
			}// Exception
		finally
			{// Finally - Disconnect
			try 
				{// Try - Disconnect
				if ( action != null )
					{// Disconnect
					// Disconnect the action.
					action.disconnect();
					}// Disconnect
				}// Try - Disconnect 
			catch ( Exception e ) 
				{// Exception 
				log.error( e );
				}// Exception
			}// Finally - Disconnect
		return null;
		}// save

// ===============================================
// ===============================================
/**
 * Update Description for a ParentRefTypeCode
 *  
 * @param rForm
 * @return
 */

	public static ApplicationErrors modifyRefTypeCodeDescription ( RefCodeForm rForm )
		{// modifyRefTypeCodeDescription
		DBAction action = null;
		
		log.debug( "Entering modifyRefTypeCodeDescription()" );
		
		try
			{// Try
			action = new DBAction ();
			
			OrgReferenceCodeDescManager orcdMgr = new OrgReferenceCodeDescManager ();
			
			OrgReferenceCodeDescBean orcdBean = new OrgReferenceCodeDescBean ();
			
			// The ref type being edited is itself a code under the form's parent ref type, so the
			// form's refType goes in as the ref code. The version is fixed at 001_000 and no
			// language is set on the key. The short description is written to both description
			// fields.
			orcdBean.setRefTypeCode ( rForm.getParentRefTypeCode () );
			orcdBean.setRefCode ( rForm.getRefType () );
			orcdBean.setRefVersion ( "001_000" );
			orcdBean.setIpOrg ( rForm.getIpOrg () );
			orcdBean.setShortDescription ( rForm.getRefShortDesc () );
			orcdBean.setLongDescription ( rForm.getRefShortDesc () );
			
			orcdMgr.updateOrgReferenceCodeDesc ( action, orcdBean );
			
			// Commit Change
			action.commit();

			// Disconnect
			action.disconnect();
			action = null;
			
			// Refresh the OrgCache -> For RefCodes
			OrgCache.getInstance().refreshCache( null, CacheType.REFCODE );
			
			}// Try
		catch ( Exception e )
			{// Exception
			log.error( "Error: " + e );
			
			e.printStackTrace();
			
			// Create the errors object.
			ApplicationErrors errors = new ApplicationErrors();

			// Add an action error to the errors object.
			errors.add( "org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError( "error.process.save" ) );
			
			// Return the errors.
			return errors;
			}// Exception
		finally
			{// Finally - Disconnect
			try 
				{// Try - Disconnect
				if ( action != null )
					{// Disconnect
					// Disconnect the action.
					action.disconnect();
					}// Disconnect
				}// Try - Disconnect 
			catch ( Exception e ) 
				{// Exception 
				log.error( e );
				}// Exception
			}// Finally - Disconnect
		// Return null meaning then everything has been done successfully.
		log.debug ( "modifyRefTypeCodeDescription() completed successfully" );
		return null;
		}// modifyRefTypeCodeDescription

// ===============================================
// ===============================================
/**
 * Save the org ref codes 
 * 
 * @param miForm
 * @return
 */

	public static ApplicationErrors saveOrgRefCodes ( MIForm miForm )
		{// saveOrgRefCodes ()
		ApplicationErrors errors = null;
		
		DBAction action = null;
		
		log.debug( "Entering saveOrgRefCodes()" );
		
		try
			{// Try
			action = new DBAction ();
			
			
			OrgReferenceCodeManager orcMgr = new OrgReferenceCodeManager ();
			
			// Expected JSON is an object with two keys. names maps language codes to the ref
			// type's own description. codes maps each value code to an object with optional
			// colour, sort, imageId and lang, or to a non-object to delete it. A missing names or
			// codes key throws JSONException, and the method returns the save error.
			JSONObject jcodes = new JSONObject ( miForm.getJsonRefCodes () );
			
			JSONObject jOrgRefCodes = null;
			
			String lang = null;

			JSONObject jOrgRefDescCodes = jcodes.getJSONObject ( "names" );
			
			
			// The first row found supplies type, version and sort order for the ref type's own
			// descriptions. With no rows, list.get(0) throws and the method returns the save
			// error.
			List<OrgReferenceCodeComboBean> list = orcMgr.selectOrgReferenceCodeCombo ( action, miForm.getIpOrg(), miForm.getRefCodeName(), miForm.getRefCodeType(), null, true, null );
			
			// Save the lang
			OrgReferenceCodeDescBean orcdb = new OrgReferenceCodeDescBean ( 
					miForm.getIpOrg(), 
					list.get ( 0 ).getRefTypeCode(), 
					list.get ( 0 ).getRefVersion(), 
					list.get ( 0 ).getLanguageCode (), 
					list.get ( 0 ).getRefCode(), 
					list.get ( 0 ).getShortDescription(), 
					list.get ( 0 ).getLongDescription(), 
					list.get ( 0 ).getScreenSortOrder() 
					);
	
			
			for ( String jOrgRefKeys : OrgRefCodeProcess.getJsonKeys ( jOrgRefDescCodes ) )
				{// save the lang
				lang = jOrgRefDescCodes.getString ( jOrgRefKeys );
				
				// A language that already has a description is updated even when the new text is
				// blank. A missing one is inserted only when the text is not blank.
				List<OrgReferenceCodeComboBean> noList = orcMgr.selectOrgReferenceCodeCombo ( action, miForm.getIpOrg(), miForm.getRefCodeName(), orcdb.getRefTypeCode() , orcdb.getRefVersion(), false, jOrgRefKeys );
				
				orcdb.setLanguageCode ( jOrgRefKeys );
				orcdb.setShortDescription( lang );
				orcdb.setLongDescription( lang );
				
				// Save the long and short - sortOrder is good through out
				if ( noList != null && noList.size() != 0 )
					{// update
					// update the details
					orcMgr.updateReferenceCodeDesc ( action, orcdb );
					}// update
				else
					{// insert
					
					if ( !UtilString.isNullOrEmpty(lang) )
						{// Not Blank so add to the DB
						orcMgr.insertReferenceCodeDesc ( action, orcdb );
						}// Not Blank so add to the DB
					
					}// insert
				}// save the lang
			
			jOrgRefCodes = jcodes.getJSONObject ( "codes" );
			
			JSONObject jRefCodeDesc = null;
			// In this method refCode holds the form's ref code name and is used as the ref type of
			// every value, while jOrgRef is the value's own code; the bean constructors below
			// follow that order.
			String refCode = miForm.getRefCodeName();
			String refVersion = miForm.getRefCodeVersion();
			OrgReferenceCodeUpdateBean orcubReal = null;
			OrgReferenceCodeBean orcub = null;
			OrgReferenceCodeDescBean orcdbBean = null;
			String newName = null;
			Integer sortNew = null;
			String refColor = null;
			Integer imageId = null; 
			JSONObject jLang = null;
			
			// Save the rest of the langs
			for ( String jOrgRef : OrgRefCodeProcess.getJsonKeys ( jOrgRefCodes ) )
				{// save rest of langs
				// optJSONObject also returns null for a JSON null or any other non-object value,
				// so such codes are deleted too.
				jRefCodeDesc = jOrgRefCodes.optJSONObject ( jOrgRef );

				// A missing details object means this code is deleted
				if ( jRefCodeDesc != null )
					{// check if we are needing to delete this entry
					
					refColor = jRefCodeDesc.has( "colour" ) ? jRefCodeDesc.getString ( "colour" ) : null;
					// A sort that is present is parsed with Const.ZERO as the fallback. An absent
					// sort becomes null and is stored as null.
					sortNew = jRefCodeDesc.has( "sort" ) ? UtilInteger.TryParse( jRefCodeDesc.getString ( "sort" ), Const.ZERO ) : null;
					jLang = jRefCodeDesc.has( "lang" ) ? jRefCodeDesc.getJSONObject( "lang" ) : new JSONObject ();
					// optInt gives 0 when imageId is absent, and 0 is turned into null below. A
					// missing image therefore clears the stored one on update.
					imageId = jRefCodeDesc.optInt ( "imageId" );
					
					if ( UtilString.isNullOrEmpty ( refColor ) )
						{
						refColor = null;
						}
					
					if ( UtilInteger.isNullOrZero ( imageId ) )
						{
						imageId = null;
						}
							
					// Attempt base value from Org
					orcubReal = orcMgr.selectOrgReferenceCode ( action, miForm.getIpOrg(), jOrgRef, refCode, null );
					
		            // An update keeps the stored low and high values, trim flag and report task,
		            // but overwrites sort, colour and image, possibly with null.
		            if ( orcubReal != null )
		                {// base code exists
		                // Update the base value
		                orcMgr.updateOrgReferenceCode ( action, new OrgReferenceCodeBean ( 
		                        orcubReal.getIpOrg (),
		                        refCode, 
		                        refVersion, 
		                        orcubReal.getRefCode (), 
		                        orcubReal.getRefLowValue (), 
		                        orcubReal.getRefHighValue (), 
		                        sortNew,
		                        refColor,
		                        imageId,
		                        orcubReal.getTrimValues (),
		                        orcubReal.getReportTaskId ()
		                        ) );
		                }// base code exists
		            else
		                {// insert value
		            	// New values start with low and high 0, no trimming and no report task.
		            	orcMgr.insertOrgReferenceCode ( action, new OrgReferenceCodeBean ( 
		                        miForm.getIpOrg(), 
		                        refCode, 
		                        refVersion, 
		                        jOrgRef, 
		                        new BigDecimal ( 0 ), 
		                        new BigDecimal ( 0 ),
		                        sortNew,
		                        refColor,
		                        imageId,
		                        false,
		                        null
		                        ) );
		                }// insert value
				
					// Update the ref codes Desc Entries           
					for ( String jOrgRefDesc : OrgRefCodeProcess.getJsonKeys ( jLang ) )
						{// all for
						newName = jLang.getString ( jOrgRefDesc );
						
						orcdbBean = orcMgr.selectOrgRefCodeDesc ( action, miForm.getIpOrg(), jOrgRef, refCode, refVersion, jOrgRefDesc );
						
						// Blank names are skipped, leaving any existing description in place. An
						// update changes the short description and sort order but keeps the long
						// description.
						if ( !UtilString.isNullOrEmpty(newName) )
							{// Add/UPDATE
							if (orcdbBean == null)
								{// add 1st desc
								orcMgr.insertReferenceCodeDesc ( action, new OrgReferenceCodeDescBean ( 
		                                miForm.getIpOrg(), 
		                                refCode, 
		                                refVersion, 
		                                jOrgRefDesc, 
		                                jOrgRef, 
		                                newName,
		                                newName,
		                                sortNew
		                                ) );
								}// add 1st desc
							else
								{// changed desc
								orcdbBean.setShortDescription( newName );
								orcdbBean.setScreenSortOrder( sortNew );
								orcMgr.updateReferenceCodeDesc ( action, orcdbBean );
								}// changed desc
							}// Add/UPDATE
					
						}// all langs
					}// check if we are needing to delete this entry
				else
					{// DELETE
					// Delete the REFVALUECODE
					int noDel = orcMgr.deleteOrgReferenceCode ( action, new OrgReferenceCodeBean ( miForm.getIpOrg(), miForm.getRefCodeName(), miForm.getRefCodeVersion(), jOrgRef, null, null, null, null, null, null, null ) );
					noDel += orcMgr.deleteOrgReferenceCodeDesc ( action, new OrgReferenceCodeDescBean ( miForm.getIpOrg(), miForm.getRefCodeName(), refVersion, null, jOrgRef, null, null, null ) );
					
					}// DELETE
				}// save rest of langs
			
			
			action.commit ();
			
			OrgCache.getInstance().refreshRefCodeCaches ( action );
			}// Try
		catch ( JSONException e )
			{// JSONEXCEPTION
			log.error ( e, e );
			
			// Create the errors object.
			errors = new ApplicationErrors ();

			// Add an action error to the errors object.
			errors.add( "org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError( "error.process.save" ) );
			
			return errors;
			}// JSONEXCEPTION
		catch ( Exception e )
			{// Exception
			log.error ( e, e);
			
			// Create the errors object.
			errors = new ApplicationErrors ();

			// Add an action error to the errors object.
			errors.add( "org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError( "error.process.save" ) );
			
			return errors;
			}// Exception
		finally
			{// finally - disconnect
			try
				{
				if (action != null)
					{// action exists == disconnect it
					action.disconnect ();
					}// action exists == disconnect it
				}
			catch ( Exception e )
				{
				log.error ( e, e );
				}
			}// finally - disconnect
		
		// Return null meaning then everything has been done successfully.
		log.debug( "saveOrgRefCodes() completed successfully" );
		return errors;
		}// saveOrgRefCodes ()
	
//===============================================
/**
* Returns the keys of a JSONObject.
* <p>
* @param jOrgRefLangs The JSONObject that contains the keys.
* @return The array of JSONObject keys, empty if there are none.
*/

	private static String[] getJsonKeys ( JSONObject jOrgRefLangs )
	    {
	    // Get keys.
	    String[] keys = JSONObject.getNames ( jOrgRefLangs );
	
	    // Check for null.
	    if ( keys == null )
	    	{
	        // org.json getNames returns null for an object with no keys; the empty array lets
	        // callers loop without a null check.
	        keys = new String[0];
	    	}
	
	    return keys;
	    }

//===============================================
/**
 * Given the ref codes - Update the weighting
 * @param action
 * @param ipOrg
 * @param rltshpTypeCode
 * @param parentRefTypeCode
 * @param parentRefCode
 * @param childRefTypeCode
 * @param childRefCode
 * @param weighting
 * @throws ActionErrorsException
 */
	
	public static void updateOrgRltshpWeighting ( DBAction action, Integer ipOrg, String rltshpTypeCode, String parentRefTypeCode, String parentRefCode, String childRefTypeCode, String childRefCode, BigDecimal weighting ) 
		throws ActionErrorsException
		{// updateOrgRltshpWeighting
		boolean outerTransaction = ( action != null );
		
		try
			{// 
			if ( ! outerTransaction )
				{
				action = new DBAction ();
				}
			
			OrgReferenceCodeRltshpManager 		orcRltshpMgr = new OrgReferenceCodeRltshpManager();
			
			OrgReferenceCodeRltshpBean refCodeRltshpKey = new OrgReferenceCodeRltshpBean();
			
			refCodeRltshpKey.setIpOrg(ipOrg);
			refCodeRltshpKey.setRltshpTypeCode(rltshpTypeCode);
			refCodeRltshpKey.setParentRefTypeCode(parentRefTypeCode);
			refCodeRltshpKey.setParentRefCode(parentRefCode);
			refCodeRltshpKey.setChildRefTypeCode(childRefTypeCode);
			refCodeRltshpKey.setChildRefCode(childRefCode);

			// When no such relationship exists, nothing is updated, nothing is committed and no
			// error is raised.
			OrgReferenceCodeRltshpBean refCodeRltshp = orcRltshpMgr.selectOrgReferenceCodeRltshp(action, refCodeRltshpKey);
			
			if (refCodeRltshp != null)
				{
				// Set the weighting in the field bean from the form.
				refCodeRltshp.setWeighting(weighting);
				
				// Update the field in the database.
				orcRltshpMgr.updateOrgReferenceCodeRltshpWeighting( action, refCodeRltshp );
				
				if ( ! outerTransaction )
					{
					action.commit ();
					}
				}
			}// 
		catch ( Exception e )
			{// catch
			log.error( "Error: " + e, e );
			
			// Throw a new action errors exception.
			throw new ActionErrorsException( "org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError( "error.process.save" ), e );
			}// catch
		finally
			{// finally
			try
				{// disconnect
				if ( ! outerTransaction && action != null )
					{// Disconnect.
					action.disconnect();
					}// Disconnect.
				}// Try
			catch ( Exception e )
				{// Catch
				log.error( "Error: " + e, e );
				}// Catch
			}// Finally.
		}// updateOrgRltshpWeighting

//===============================================
/** Get the Ref Code Model 
 * 
 * @param action
 * @param refCode
 * @param ipOrg
 * @param modelId
 * @return
 */
	
	public static OrgRefCodeModel loadRefCodeModel ( DBAction action, String refCode, Integer ipOrg, Integer modelId )
		{// loadRefCodeModel()
		boolean outerTransaction = ( action != null );
		
		try
			{// 
			if ( ! outerTransaction )
				{
				action = new DBAction ();
				}
			
			OrgReferenceCodeManager 		orcMgr = new OrgReferenceCodeManager ();
			ReportTaskManager		 		reportTaskMgr = new ReportTaskManager ();
			TaskScheduleManager 			taskScheduleMgr = new TaskScheduleManager();
			
			OrgReferenceCodeUpdateBean refCodeOrgBean = null;
			
			// A null or empty refCode skips the lookup and yields a blank model for ipOrg and
			// modelId. The lookup reads the REPORTREFTYPE entry with its description in the org's
			// LANGUAGE setting.
			if ( ! UtilString.isNullOrEmpty( refCode ) )
				{
				refCodeOrgBean = orcMgr.selectOrgReferenceCode ( action, ipOrg, refCode, "REPORTREFTYPE", OrgCache.getInstance ().getOrgParm ( ipOrg, "LANGUAGE" ) );
				}
			
			if ( refCodeOrgBean == null )
				{// New Ref Code
				return new OrgRefCodeModelImpl ( ipOrg, modelId ) ;
				}// New Ref Code
			else
				{// Get ReportTask
				ReportTaskBean rt = null;
				TaskScheduleBean ts = null;
				
				// A task id of null or Const.ZERO means no refresh task. Only the first
				// REFCODEREFRESH schedule of the task is used.
				if ( refCodeOrgBean.getReportTaskId () != null && !Const.ZERO.equals ( refCodeOrgBean.getReportTaskId () ) )
					{
					rt = reportTaskMgr.selectReportTask ( action, refCodeOrgBean.getReportTaskId () );
					
					if ( rt != null )
						{
						List<TaskScheduleBean> scheduleList = taskScheduleMgr.selectTaskSchedules( action, "REFCODEREFRESH", "REPORTTASKID", rt.getTaskId() );
						if (scheduleList.isEmpty())
							{
							ts = null;
							}
						else
							{
							ts = scheduleList.get( 0 );
							}
						}
					}
				
				return new OrgRefCodeModelImpl( refCodeOrgBean, rt, ts, modelId ) ;
				}// Get ReportTask
			}// 
		catch ( Exception e )
			{// catch
			log.error( "Error: " + e, e );
			
			// Any failure is logged and gives null, not an empty model.
			return null;
			}// catch
		finally
			{// finally
			try
				{// disconnect
				if ( ! outerTransaction && action != null )
					{// Disconnect.
					action.disconnect();
					}// Disconnect.
				}// Try
			catch ( Exception e )
				{// Catch
				log.error( "Error: " + e, e );
				}// Catch
			}// Finally.
		}// loadRefCodeModel ()

//===============================================
/** Get the values associated with a refTypeCode
 * 
 * @param refTypeCode
 * @param ipOrg
 * @return
 */
	
	public static List<OrgRefCodeValueModel> loadRefCodeValues ( String refTypeCode, Integer ipOrg )
		{// loadRefCodeValues ()
		
		try
			{// fetch the cached ref codes
			OrgCache cache = OrgCache.getInstance ();
			
			List<OrgRefCodeValueModel> result = new ArrayList<> ();
			
			// Reads from OrgCache, so values saved but not yet refreshed into the cache are not
			// returned. Any failure gives null.
			for ( RefCodeUtilBean refCode : ( List<RefCodeUtilBean> )cache.getOrgRefCodes ( ipOrg, refTypeCode ) )
				{// create a new model
				OrgRefCodeValueModel model = new OrgRefCodeValueModelImpl ( refCode );
				
				result.add( model );
				}// create a new model

			return result;
			}// fetch the cached ref codes
		catch ( Exception e )
			{// exception
			log.error( "Error: " + e, e );
			
			return null;
			}// exception
		}// loadRefCodeValues ()

//===============================================
/** Parse the csv content
 * 
 * @param in
 * @param ipOrg
 * @return
 * @throws ActionErrorsException 
 */
	
	public static List<OrgRefCodeValueModel> parseRefCodeCSV ( InputStream in, Integer ipOrg ) 
		throws ActionErrorsException
		{
		
		// Columns are code, description and sort order; extra columns are ignored. Any read
		// failure becomes an ActionErrorsException with error.translation.parse.
		List<OrgRefCodeValueModel> result = new ArrayList<OrgRefCodeValueModel> ();
		
		// Create the CSV Tokeniser
		try
			{// fetch and parse the csv rows
			CSVTokeniser tokens = new CSVTokeniser ( in, "UTF-8" );
			
			boolean header = true;
			
			while ( tokens.hasNext () )
				{// for == parse row data
				String[] tokenRow = tokens.next ();
				
				String code = null;
				String desc = null;
				int sort = 0;
			
				// fetch string tokens
				if ( tokenRow.length > 0 )
					{
					code = tokenRow[0];
					}
				
				// check the code isn't empty
				if ( UtilString.isNullOrEmpty ( code ) )
					{// skip empty code
					// Rows with an empty first column are skipped before the header test. The
					// header flag is therefore spent on the first row that has a code, even after
					// blank lines.
					continue;
					}// skip empty code
				
				if ( tokenRow.length > 1 )
					{
					desc = tokenRow[1];
					}
				
				// A row with only a code gets an empty description.
				if ( desc == null )
					{
					desc = "";
					}
				
				// A blank or non-numeric sort gives 0. The cell is trimmed first, so " 5 " gives
				// 5.
				if ( tokenRow.length > 2 )
					{
					if ( !UtilString.isNullOrEmpty ( tokenRow[2].trim () ) )
						{
						try
							{
							sort = Integer.parseInt ( tokenRow[2].trim () );
							}
						catch ( Exception e )
							{
							sort = 0;
							}
						}
					}
				
				// 1st line could be header row - so check for header
				if ( header )
					{
					// The first row with a code is dropped only when its first two cells are Code
					// and Description, in any case; any other first row is data. The code itself
					// is never trimmed.
					header = false;
					if ( "Code".equalsIgnoreCase ( code ) && "Description".equalsIgnoreCase ( desc ) )
						{
						continue;
						}
					}
				
				// create working bean
				RefCodeUtilBean refCode = new RefCodeUtilBean (
					null,
					code,
					desc,
					null,
					ipOrg.toString (),
					sort,
					null,
					null,
					null
				);
					
				result.add ( new OrgRefCodeValueModelImpl ( refCode ) );
				}// for == parse row data

			return result;
			}// fetch and parse the csv rows
		catch ( Exception e )
			{// exception
			throw new ActionErrorsException( "org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError( "error.translation.parse" ), e );
			}// exception
		}

//===============================================
/** Build the data sources, their views and the view fields as JSON
 * 
 * @param miForm
 * @param languageInfo
 * @return the sources sorted by name
 */
	
	public static List<JSONObject> getOrgRefViewFields ( MIForm miForm, LanguageInfo languageInfo )
		{// getOrgRefViewFields ()
		ViewCache viewCache = ViewCache.getInstance ();
		
		// Orders by name without regard to case; used for both the views and the sources.
		Comparator<JSONObject> nameComparator = new Comparator<JSONObject> ()
			{
			@Override
			public int compare ( JSONObject first, JSONObject second )
				{
				if ( !first.has ( "name" ) )
					{
					OrgRefCodeProcess.log.debug ( first );
					OrgRefCodeProcess.log.error ( "no name" );
					}
				
				return first.getString ( "name" ).compareToIgnoreCase ( second.getString ( "name" ) );
				}
			};
		
		List<JSONObject> result = new ArrayList<> ();
		
		// Views are matched to sources by source id, so a view whose source is not in the source
		// list is left out.
		for ( ReportViewSourceBean source : ( Collection<ReportViewSourceBean> ) ( Collection ) miForm.getDataSourceList ().values () )
			{// for each source
			JSONObject jSource = new JSONObject ();
			
			jSource.put ( "sourceId", source.getSourceId () );
			jSource.put ( "name", source.getSourceName () );
			jSource.put ( "relational", source.isRelationalSource () );
			jSource.put ( "timeZone", source.getLocalTimezoneCode () );
			
			List<JSONObject> views = new ArrayList<> ();
			
			for ( ReportViewBean view : ( List<ReportViewBean> ) ( List ) miForm.getReportViewList () )
				{// for each view
				if ( !view.getSourceId ().equals ( source.getSourceId () ) )
					{// view belongs to another source
					continue;
					}
				
				JSONObject jView = new JSONObject ();
				
				jView.put ( "viewId", view.getViewId () );
				jView.put ( "name", view.getViewDescription () );
				
				Map templates = viewCache.getReportFieldTemplates ( null, view.getViewId (), null, true );
				
				List<FieldsGroupModel> fieldGroups = ( List<FieldsGroupModel> ) ( List ) MIViewProcess.getFieldCategoriesForView ( source, view, templates.values (), languageInfo, false );
				
				List<CustomValue> fields = new ArrayList<> ();
				
				for ( FieldsGroupModel group : fieldGroups )
					{// for each field group
					// Each group starts with a separator entry that has an empty value and a label
					// framed by dashes: group Sales gives " - Sales - ".
					fields.add ( new CustomValue ( "", " - " + group.getDescription () + " - ", true ) );
					
					List<ReportFieldTemplateBean> groupTemplates = new ArrayList<> ();
					
					for ( ReportFieldTemplateBean template : ( Collection<ReportFieldTemplateBean> ) templates.values () )
						{
						boolean inGroup;
						
						// OLAPCALCFIELDS and NAMEDSETS groups collect templates by relationship
						// type, CALCFIELD and NAMEDSET. Other groups collect templates whose group
						// code equals the group id.
						if ( "OLAPCALCFIELDS".equals ( group.getGroupType () ) )
							{
							inGroup = "CALCFIELD".equals ( template.getRefRltshpTypeCode () );
							}
						else if ( "NAMEDSETS".equals ( group.getGroupType () ) )
							{
							inGroup = "NAMEDSET".equals ( template.getRefRltshpTypeCode () );
							}
						else
							{
							inGroup = group.getId ().equals ( template.getGroupCode () );
							}
						
						if ( inGroup )
							{
							groupTemplates.add ( template );
							}
						}
					
					sortFieldTemplates ( groupTemplates );
					
					for ( ReportFieldTemplateBean template : groupTemplates )
						{
						fields.add ( new CustomValue ( template.getFieldTemplateId ().toString (), template.getShortDescription () ) );
						}
					}// for each field group
				
				// Fields come in group order, with each group's templates ordered by
				// sortFieldTemplates.
				jView.put ( "fields", new JSONArray ( fields ) );
				
				views.add ( jView );
				}// for each view
			
			Collections.sort ( views, nameComparator );
			
			jSource.put ( "views", new JSONArray ( views ) );
			
			result.add ( jSource );
			}// for each source
		
		Collections.sort ( result, nameComparator );
		
		return result;
		}// getOrgRefViewFields ()

//===============================================
/** Orders the templates so that each top level template, sorted by sort order and
 *  description, is followed by its chain of child templates
 * 
 * @param templates
 */
	
	private static void sortFieldTemplates ( List<ReportFieldTemplateBean> templates )
		{// sortFieldTemplates ()
		// Every template's child id is collected, null included. A template counts as a root only
		// when no template in the list names it as child.
		Set<Object> childIds = new HashSet<> ();
		Map<Object, ReportFieldTemplateBean> templatesById = new HashMap<> ();
		
		for ( ReportFieldTemplateBean template : templates )
			{
			childIds.add ( template.getChildFieldTemplateId () );
			templatesById.put ( template.getFieldTemplateId (), template );
			}
		
		List<ReportFieldTemplateBean> roots = new ArrayList<> ();
		
		for ( ReportFieldTemplateBean template : templates )
			{
			if ( !childIds.contains ( template.getFieldTemplateId () ) )
				{// not a child of another template
				roots.add ( template );
				}
			}
		
		// Roots are ordered by sort order, with ties broken by description without regard to case.
		// Children are not sorted themselves but follow their parent.
		Collections.sort ( roots, new Comparator<ReportFieldTemplateBean> ()
			{
			@Override
			public int compare ( ReportFieldTemplateBean first, ReportFieldTemplateBean second )
				{
				int compareTo = first.getSortOrder ().compareTo ( second.getSortOrder () );
				
				if ( compareTo == 0 )
					{
					compareTo = first.getShortDescription ().compareToIgnoreCase ( second.getShortDescription () );
					}
				
				return compareTo;
				}
			} );
		
		List<ReportFieldTemplateBean> ordered = new ArrayList<> ();
		
		for ( ReportFieldTemplateBean root : roots )
			{
			// A chain ends when a child id is not among these templates. Templates A with child B,
			// B with child C, and D give A, B, C, D when A sorts before D.
			for ( ReportFieldTemplateBean template = root; template != null; template = templatesById.get ( template.getChildFieldTemplateId () ) )
				{
				ordered.add ( template );
				}
			}
		
		// The list passed in is reordered in place.
		templates.clear ();
		templates.addAll ( ordered );
		}// sortFieldTemplates ()

//===============================================
/** Get the field templates and reports that use a ref type
 * 
 * @param ipOrg
 * @param refTypeCode
 * @return
 */
	
	public static JSONArray getRefCodeUsage ( Integer ipOrg, String refTypeCode )
		{// getRefCodeUsage ()
		DBAction action = null;
		
		try
			{// 
			action = new DBAction ();
			
			ReportFieldTemplateManager 		templateMgr = new ReportFieldTemplateManager ();
			ReportFieldManager 				fieldMgr = new ReportFieldManager ();
			
			// Both queries return rows as maps keyed by column name; fieldUsage rows carry
			// FieldTemplateId and ReportId.
			List templateUsage = templateMgr.selectFieldTemplateRefCodeUsage ( action, ipOrg, refTypeCode );
			List fieldUsage = fieldMgr.selectFieldRefCodeUsage ( action, ipOrg, refTypeCode );
			
			// reports using each field template
			Map<Integer, Set<Integer>> reportIds = new HashMap<> ();
			
			// Counts distinct reports per template: rows for template 5 with reports 10, 10 and 11
			// give a count of 2.
			for ( Map<String, Object> row : ( List<Map<String, Object>> ) fieldUsage )
				{
				Integer fieldTemplateId = ( Integer ) row.get ( "FieldTemplateId" );
				
				Set<Integer> ids = reportIds.get ( fieldTemplateId );
				
				if ( ids == null )
					{
					ids = new HashSet<> ();
					reportIds.put ( fieldTemplateId, ids );
					}
				
				ids.add ( ( Integer ) row.get ( "ReportId" ) );
				}
			
			Map<Integer, Map<String, Object>> usage = new HashMap<> ();
			
			for ( Map<String, Object> row : ( List<Map<String, Object>> ) templateUsage )
				{
				Integer fieldTemplateId = ( Integer ) row.get ( "FieldTemplateId" );
				
				// Templates with no report use keep ReportCount 0. The rows of templateUsage are
				// changed in place.
				row.put ( "ReportCount", 0 );
				
				usage.put ( fieldTemplateId, row );
				}
			
			for ( Map<String, Object> row : ( List<Map<String, Object>> ) fieldUsage )
				{
				Integer fieldTemplateId = ( Integer ) row.get ( "FieldTemplateId" );
				
				Map<String, Object> entry = usage.get ( fieldTemplateId );
				
				// A field row whose template was not in templateUsage becomes the entry itself.
				if ( entry == null )
					{
					entry = row;
					usage.put ( fieldTemplateId, row );
					}
				
				// The set is never null here, because the first loop added every template id found
				// in fieldUsage.
				entry.put ( "ReportCount", reportIds.get ( fieldTemplateId ).size () );
				}
			
			OrgCache orgCache = OrgCache.getInstance ();
			
			JSONArray result = new JSONArray ();
			
			// Entries come out in HashMap order, not sorted. FieldCatDesc is looked up from each
			// entry's GroupCode under FIELDCATEGORY.
			for ( Map<String, Object> entry : usage.values () )
				{
				JSONObject jEntry = new JSONObject ( entry );
				
				jEntry.put ( "FieldCatDesc", orgCache.getOrgRefCodeDesc ( ipOrg, "FIELDCATEGORY", ( String ) entry.get ( "GroupCode" ) ) );
				
				result.put ( jEntry );
				}
			
			return result;
			}// 
		catch ( Exception e )
			{// catch
			log.error( "Error: " + e, e );
			
			// Any failure gives null, not an empty array.
			return null;
			}// catch
		finally
			{// finally
			try
				{// disconnect
				if ( action != null )
					{// Disconnect.
					action.disconnect();
					}// Disconnect.
				}// Try
			catch ( Exception e )
				{// Catch
				log.error( "Error: " + e, e );
				}// Catch
			}// Finally.
		}// getRefCodeUsage ()

//===============================================
/** Delete a report ref type, resetting the fields and filters that use it
 * 
 * @param ipOrg
 * @param refTypeCode
 * @throws ActionErrorsException 
 */
	
	public static void deleteReportRefCodeType ( Integer ipOrg, String refTypeCode )
		throws ActionErrorsException
		{// deleteReportRefCodeType ()
		DBAction action = null;
		
		try
			{// 
			// Order: reset field templates, reset report fields, switch filters to direct entry,
			// then delete the values, descriptions, OrgVersion and REPORTREFTYPE entry, all in one
			// action. Caches are cleared only after the commit, so reloads see the committed rows.
			action = new DBAction ();
			
			ReportFieldTemplateManager 		templateMgr = new ReportFieldTemplateManager ();
			ReportFieldParameterManager 	parameterMgr = new ReportFieldParameterManager ();
			ReportFieldManager 				fieldMgr = new ReportFieldManager ();
			ReportFilterManager 			filterMgr = new ReportFilterManager ();
			ReportFormatManager 			formatMgr = new ReportFormatManager ();
			OrgReferenceCodeManager 		orcMgr = new OrgReferenceCodeManager ();
			OrgReferenceCodeDescManager 	orcdMgr = new OrgReferenceCodeDescManager ();
			OrgVersionManager 				orgVersionMgr = new OrgVersionManager ();
			
			List templateUsage = templateMgr.selectRefCodeUsage ( action, ipOrg, refTypeCode );
			List fieldUsage = fieldMgr.selectRefCodeUsage ( action, ipOrg, refTypeCode );
			List filterUsage = filterMgr.selectRefCodeUsage ( action, ipOrg, refTypeCode );
			
			ViewCache viewCache = ViewCache.getInstance ();
			
			Set<Integer> viewIds = new HashSet<> ();
			
			// reset the field templates to their default formatter
			for ( Map row : ( List<Map> ) templateUsage )
				{
				Integer fieldTemplateId = ( Integer ) row.get ( "FieldTemplateId" );
				
				ReportFieldTemplateBean template = templateMgr.selectReportFieldTemplate ( action, fieldTemplateId );
				
				// Parameters are deleted under the template's current formatter name, so this must
				// run before that name is replaced below; afterwards the old name is gone.
				parameterMgr.deleteReportFieldParameters ( action, template.getViewId (), null, "REPORTFIELDTEMPLATE", fieldTemplateId, template.getCustomDataType () );
				
				String defaultFormatterName = CustomFormatterList.getDefaultFormatterName ( CustomFormatter.getNativeType ( template.getConvertedDataType () ) );
				
				template.setCustomDataType ( defaultFormatterName );
				
				templateMgr.updateReportFieldTemplate ( action, template );
				
				// A numeric template falling back to NumericFormatter needs DECIMALPLACES. INTEGER
				// gives 0, a decimal count of 0 or more is used as is (3 gives "3"), and anything
				// else gives 2.
				if ( "NUMERIC".equals ( template.getConvertedDataType () ) && NumericFormatter.class.getName ().equals ( defaultFormatterName ) )
					{// numeric formatter needs the decimal places
					ReportFieldParameterBean parameter = new ReportFieldParameterBean ();
					
					parameter.setViewId ( template.getViewId () );
					parameter.setEntityTypeCode ( "REPORTFIELDTEMPLATE" );
					parameter.setEntityId ( fieldTemplateId );
					parameter.setUserVisible ( Boolean.TRUE );
					parameter.setParameterKey ( "DECIMALPLACES" );
					
					if ( "INTEGER".equals ( template.getDataTypeCode () ) )
						{
						parameter.setParameterValue ( "0" );
						}
					else if ( template.getDecimalCount () != null && template.getDecimalCount ().intValue () >= 0 )
						{
						parameter.setParameterValue ( template.getDecimalCount ().toString () );
						}
					else
						{
						parameter.setParameterValue ( "2" );
						}
					
					parameterMgr.insertReportFieldParameter ( action, parameter );
					}
				
				viewIds.add ( template.getViewId () );
				}
			
			ReportDefinitionCache reportCache = ReportDefinitionCache.getInstance ();
			
			Set<Integer> reportIds = new HashSet<> ();
			
			// reset the report fields to their default formatter
			for ( ReportFieldBean field : ( List<ReportFieldBean> ) fieldUsage )
				{
				// As with templates, parameters are deleted under the field's old formatter name
				// before it is replaced. The view id comes from the cached report definition of
				// the field's report.
				parameterMgr.deleteReportFieldParameters ( action, reportCache.getReportDefinition ( action, field.getReportId () ).getReportHeader ().getViewId (), field.getReportId (), "REPORTFIELD", field.getFieldId (), field.getCustomDataType () );
				
				field.setCustomDataType ( CustomFormatterList.getDefaultFormatterName ( CustomFormatter.getNativeType ( field.getConvertedDataType () ) ) );
				
				fieldMgr.updateReportField ( action, field );
				
				reportIds.add ( field.getReportId () );
				}
			
			// switch the filters to direct entry
			for ( ReportFilterBean filter : ( List<ReportFilterBean> ) filterUsage )
				{
				ReportFormatBean valuesFormat = new ReportFormatBean ();
				
				valuesFormat.setReportId ( filter.getReportId () );
				valuesFormat.setEntityCode ( "FILTER" );
				valuesFormat.setEntityId ( filter.getFilterId () );
				valuesFormat.setFormatTypeCode ( "FILTERVALUES" );
				
				// Removing FILTERVALUES drops the stored value list, and the FILTERPROMPT row is
				// replaced by one with format code DIRECT.
				formatMgr.deleteReportFormat ( action, valuesFormat );
				
				ReportFormatBean promptFormat = new ReportFormatBean ();
				
				promptFormat.setReportId ( filter.getReportId () );
				promptFormat.setEntityCode ( "FILTER" );
				promptFormat.setEntityId ( filter.getFilterId () );
				promptFormat.setFormatTypeCode ( "FILTERPROMPT" );
				
				formatMgr.deleteReportFormat ( action, promptFormat );
				
				// The key bean used for the delete is reused for the insert, now carrying format
				// code DIRECT.
				promptFormat.setFormatCode ( "DIRECT" );
				
				formatMgr.insertReportFormat ( action, promptFormat );
				
				reportIds.add ( filter.getReportId () );
				}
			
			// remove the ref type values and the ref type itself
			orcMgr.deleteOrgReferenceCodes ( action, ipOrg, refTypeCode );
			// Values and their descriptions go first, then the ref type's OrgVersion, then its own
			// REPORTREFTYPE entry and description.
			orcdMgr.deleteOrgReferenceCodeDescs ( action, ipOrg, refTypeCode );
			orgVersionMgr.deleteOrgVersion ( action, ipOrg, refTypeCode );
			orcMgr.deleteOrgReferenceCodebyCode ( action, ipOrg, "REPORTREFTYPE", refTypeCode );
			orcdMgr.deleteOrgReferenceCodeDescByCode ( action, ipOrg, "REPORTREFTYPE", refTypeCode );
			
			action.commit ();
			
			for ( Integer viewId : viewIds )
				{
				// Views and reports touched above are evicted from their caches once the changes
				// are committed.
				viewCache.removeView ( action, viewId );
				}
			
			for ( Integer reportId : reportIds )
				{
				reportCache.removeReportDefinition ( action, reportId );
				}
			
			OrgCache.getInstance ().refreshRefCodeCaches ( action );
			}// 
		catch ( ActionErrorsException e )
			{// caught upstream
			// ActionErrorsException passes through unchanged so its own errors reach the caller;
			// other failures become error.process.save. After a failure the commit is not reached.
			throw e;
			}
		catch ( Exception e )
			{
			log.error ( "Error: " + e, e );
			throw new ActionErrorsException( "org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError( "error.process.save" ), e );
			}
		finally
			{// finally
			try
				{// 
				if ( action != null  )
					{
					action.disconnect ();
					}
				}
			catch ( Exception e )
				{// 
				log.error ( "Error: " + e, e );
				}// 
			}
		}// deleteReportRefCodeType ()

//===============================================
/** Save a report ref type and its values
 * 
 * @param model
 * @param clean The values to save
 * @param sb
 * @return the reloaded model
 * @throws ActionErrorsException 
 */

	public static OrgRefCodeModel saveOrgRefCode ( OrgRefCodeModel model, JSONArray clean, SessionBean sb )
		throws ActionErrorsException
		{// saveOrgRefCode ()
		DBAction action = null;
		
		try
			{// 
			action = new DBAction ();
			
			OrgReferenceCodeManager 		orcMgr = new OrgReferenceCodeManager ();
			OrgReferenceCodeDescManager 	orcdMgr = new OrgReferenceCodeDescManager ();
			ReportTaskManager 				taskMgr = new ReportTaskManager ();
			TaskScheduleManager 			taskScheduleMgr = new TaskScheduleManager();
			ReportViewSourceManager 		rvsMgr = new ReportViewSourceManager ();
			TextProcess						textProcess = new TextProcess ();
			
			// A model without refCode creates a new REPORTREFTYPE entry. Otherwise the entry and
			// its default-language description must exist, or an exception is thrown.
			boolean newFilter = ( model.getRefCode () == null );
			
			OrgReferenceCodeBean orcr;
			OrgReferenceCodeDescBean orcrd;
			
			Integer ipOrg = model.getIpOrg ();
			
			OrgCache orgCache = OrgCache.getInstance ();
			
			String defaultLanguage = orgCache.getOrgParm ( ipOrg, "LANGUAGE" );
			
			// The REPORTREFTYPE OrgVersion is created if missing, and its version keys both the
			// entry and its descriptions.
			String refVersion = OrgRefCodeProcess.getOrgVersion ( action, ipOrg, "REPORTREFTYPE", true );
			
			if ( refVersion == null )
				{
				throw new Exception ( "OrgVersion record not found for ipOrg " + ipOrg + ", REPORTREFTYPE" );
				}

			// translations
			boolean translatable = TranslationProcess.getMultiLanguage ( ipOrg );
			
			if ( newFilter )
				{// new Filter
				orcr = new OrgReferenceCodeBean ();
				orcr.setIpOrg ( ipOrg );
				orcr.setRefTypeCode( "REPORTREFTYPE" );
				orcr.setRefVersion( refVersion );
				
				// Generated with maxLen 0, which means 80, and with FILTER reserved.
				String refCode = OrgRefCodeProcess.generateRefCode ( 
						null, 
						model.getName (), 
						"REPORTREFTYPE", 
						ipOrg, 
						0 
						);
				
				orcr.setRefCode( refCode );
				
				orcrd = new OrgReferenceCodeDescBean ();
				
				orcrd.setIpOrg( ipOrg );
				orcrd.setRefTypeCode( "REPORTREFTYPE" );
				orcrd.setRefVersion( refVersion );
				orcrd.setRefCode ( refCode );
				orcrd.setLanguageCode ( defaultLanguage );
				}// new Filter
			else
				{
				OrgReferenceCodeBean valKey = new OrgReferenceCodeBean ();
				
				valKey.setIpOrg ( ipOrg );
				valKey.setRefTypeCode ( "REPORTREFTYPE" );
				valKey.setRefVersion ( refVersion );
				valKey.setRefCode ( model.getRefCode () );
				
				orcr = orcMgr.selectOrgReferenceCode ( action, valKey );
				
				if ( orcr == null )
					{
					throw new Exception ( "Org Reference Code not found: " + ipOrg + ", REPORTREFTYPE, " + model.getRefCode () );
					}
				
				OrgReferenceCodeDescBean refDescKey = new OrgReferenceCodeDescBean ();
				
				refDescKey.setIpOrg ( ipOrg );
				refDescKey.setRefTypeCode ( "REPORTREFTYPE" );
				refDescKey.setRefVersion ( refVersion );
				refDescKey.setRefCode ( model.getRefCode () );
				refDescKey.setLanguageCode ( defaultLanguage );
				
				orcrd = orcdMgr.selectOrgReferenceCodeDesc ( action, refDescKey );
				
				if ( orcrd == null )
					{// description is missing
					throw new Exception ( "Org Reference Code Desc not found: " + ipOrg + ", REPORTREFTYPE, " + model.getRefCode () + ", " + defaultLanguage );
					}// description is missing
				}
			
			orcr.setTrimValues(model.isTrimValues());
			orcrd.setShortDescription ( model.getName () );
			orcrd.setLongDescription ( model.getName () );
			
			// ============ REPORT TASK
			String refreshType = model.getRefreshType ();
			
			ReportTaskBean reportTask = null;
			TaskScheduleBean taskSchedule = null;
			TextEntityBean textEntity = null;
			
			// The existing task, its first REFCODEREFRESH schedule and its SQL text are loaded so
			// they can be reused or removed.
			if ( orcr.getReportTaskId () != null && !Const.ZERO.equals ( orcr.getReportTaskId () ) )
				{// get task
				reportTask = taskMgr.selectReportTask ( action, orcr.getReportTaskId () );
				if ( reportTask != null )
					{
					List<TaskScheduleBean> scheduleList = taskScheduleMgr.selectTaskSchedules( action, "REFCODEREFRESH", "REPORTTASKID", reportTask.getTaskId() );
					if (scheduleList.isEmpty())
						{
						taskSchedule = null;
						}
					else
						{
						taskSchedule = scheduleList.get( 0 );
						}
					
					if ( reportTask.getTextId () != null && !Const.ZERO.equals ( reportTask.getTextId () ) )
						{
						textEntity = TextProcess.loadText ( action, reportTask.getTextId () );
						}
					}
				}// get task
			
			// Any refresh type other than exactly AUTO or QUERY is treated as MANUAL, including
			// null or a lower-case value.
			if ( !"AUTO".equals ( refreshType ) && !"QUERY".equals ( refreshType ) )
				{
				refreshType = "MANUAL";
				}
				
			if ( "MANUAL".equals ( refreshType ) )
				{// manual update state
				// MANUAL detaches the task from the entry and deletes the task, its schedule and
				// its SQL text.
				orcr.setReportTaskId ( null );
					
				if ( reportTask != null )
					{// remove existing task
					taskMgr.deleteReportTask ( action, reportTask );
					
					if ( taskSchedule != null )
						{
						taskScheduleMgr.deleteTaskSchedule ( action, "REFCODEREFRESH", "REPORTTASKID", reportTask.getTaskId (), ipOrg);
						}
						
					if (textEntity != null)
						{
						ApplicationErrors errors = textProcess.hardDeleteText ( action, textEntity.getTextId () );
						
						if ( errors != null )
							{
							throw new ActionErrorsException ( errors );
							}
						}
					}// remove existing task
				}// manual update state
			else
				{// auto update state
				if ( reportTask == null )
					{
					// A new task takes its id from SeqManager.getNextObjectiveId, starts today,
					// runs to Const.HIGH_DATE and is OPEN.
					reportTask = new ReportTaskBean ();
					
					reportTask.setTaskId ( SeqManager.getNextObjectiveId ( action ) );
					reportTask.setTaskType( "ORGREFCODEREFRESH" );
					reportTask.setStartDate( new Date ( System.currentTimeMillis() ) );
					reportTask.setEndDate( Const.HIGH_DATE );
					reportTask.setStatusCode( "OPEN" );
					}
				
				orcr.setReportTaskId ( reportTask.getTaskId () );
				
				ReportViewSourceBean rvs = null;
				
				reportTask.setRunType( refreshType );
				// Replace-values maps to OVERWRITE, otherwise APPEND.
				reportTask.setRefreshCode( (model.isRefreshReplaceValues() ? "OVERWRITE" : "APPEND" ) );
				
				if ( "AUTO".equals ( refreshType ) )
					{// AUTO
					// AUTO syncs from a field template and needs no SQL, so any stored SQL text is
					// removed. The schedule time zone comes from the sync source.
					reportTask.setSubjectTypeCode ( "REPORTFIELDTEMPLATE" );
					reportTask.setSubjectId ( model.getSyncFieldTemplateId() );
					
					if ( textEntity != null )
						{
						textProcess.hardDeleteText ( action, textEntity.getTextId () );
						}
					
					reportTask.setTextId ( null );
					
					rvs = rvsMgr.selectReportViewSource ( action, model.getSyncSourceId() );
					}// AUTO
				else if ( "QUERY".equals ( refreshType ) )
					{// SQL
					// QUERY reads from a view source with stored SQL. The text is created on first
					// use and updated afterwards. The schedule time zone comes from the query
					// source.
					reportTask.setSubjectTypeCode ( "REPORTVIEWSOURCE" );
					reportTask.setSubjectId ( model.getQuerySourceId() );
					
					if ( textEntity == null )
						{// create the SQL text
						textEntity = new TextEntityBean ();
						textEntity.setSourceTypeCode( "REPORTTASK" );
						textEntity.setSourceId( reportTask.getTaskId () );
						textEntity.setIpPerson( sb.getPrsnBean().getIpPerson() );
						textEntity.setIpOrg( ipOrg );
						textEntity.setTextTypeCode( "SQL" );
						textEntity.setAccessCode( "OPEN" );
						
						ApplicationErrors errors = TextProcess.saveText ( action, null, model.getQuerySQL() , textEntity );
						
						if ( errors != null )
							{
							throw new ActionErrorsException ( errors );
							}
						}// create the SQL text
					else
						{
						ApplicationErrors errors = textProcess.updateText ( action, model.getQuerySQL() , textEntity );
						
						if ( errors != null )
							{
							throw new ActionErrorsException ( errors );
							}
						}
					
					reportTask.setTextId ( textEntity.getTextId () );
					
					rvs = rvsMgr.selectReportViewSource ( action, model.getQuerySourceId() );
					}// SQL
				
				reportTask.setRequestorId( sb.getPrsnBean().getIpPerson() );
				
				if ( model.getRefreshAdmin () == null )
					{
					reportTask.setAllocateToId( null );
					}
				else
					{
					reportTask.setAllocateToId( model.getRefreshAdmin ().getRecipientId () );
					}
				
				// Change status 1 updates and 2 inserts; any other status writes nothing.
				switch ( reportTask.getEBChangeStat () )
					{
					case EntityBean.EB_UPDATE :
						taskMgr.updateReportTask ( action, reportTask );
						break;
					case EntityBean.EB_INSERT :
						taskMgr.insertReportTask ( action, reportTask );
						break;
					}
				
				// copy the schedule data
				if ( taskSchedule == null )
					{
					// A new schedule gets a random UUID and is switched on. Its unit id is always
					// reset to the task id.
					taskSchedule = new TaskScheduleBean ();
					taskSchedule.setIpOrg(ipOrg);
					taskSchedule.setScheduleSubjectCode( "REFCODEREFRESH" );
					taskSchedule.setScheduleUnitCode( "REPORTTASKID" );
					taskSchedule.setScheduleIsOn( true );
					taskSchedule.setScheduleUUID( UUID.randomUUID ().toString() );
					}
				
				taskSchedule.setScheduleUnitId( reportTask.getTaskId () );
				
				// Create the schedule data from model
				ReportBroadcastProcess.applyFrequencyScheduleModel(  taskSchedule, model.getRefreshSchedule(), rvs.getLocalTimezoneCode () );
				
				switch ( taskSchedule.getEBChangeStat () )
					{// EBACTION
					case EntityBean.EB_UPDATE :
						taskScheduleMgr.updateTaskSchedule ( action, taskSchedule );
						break;
					case EntityBean.EB_INSERT :
						taskScheduleMgr.insertTaskSchedule ( action, taskSchedule );
						break;
					}// EBACTION
				}// auto update state
			
			// ============ REPORTTASK
			switch ( orcr.getEBChangeStat () )
				{// UPDATE
				case EntityBean.EB_UPDATE :
					{// 
					orcMgr.updateOrgReferenceCode ( action, orcr );
					}// 
				break;
				case EntityBean.EB_INSERT :
					{// 
					orcMgr.insertOrgReferenceCode ( action, orcr );
		            }// 
					break;
				}// UPDATE
			
			// Create the new Description for the model code
			switch ( orcrd.getEBChangeStat () )
				{// UPDATE
				case EntityBean.EB_UPDATE :
					{// 
					orcdMgr.updateOrgReferenceCodeDesc ( action, orcrd );
					}// 
				break;
				case EntityBean.EB_INSERT :
					{// 
					orcdMgr.insertOrgReferenceCodeDesc ( action, orcrd );
		            }// 
					break;
				}// UPDATE
			
			// overwrite all the translations for the Ref Code
			if (translatable)
				{// save translation
				// ======== TRANSLATE
				String refType = "REPORTREFTYPE";
				
				// Existing translations keyed by language. Each one kept is removed from the map,
				// so whatever remains afterwards is deleted.
				Map<String, OrgReferenceCodeDescBean> orcdBeans = orcdMgr.selectOrgReferenceCodeDescsByLanguage ( action, ipOrg, refType, refVersion, orcr.getRefCode() );

				for ( Map.Entry<String, String> availableTranslation : ( Set<Map.Entry<String, String>> ) ( Set ) model.getTranslatedNames ().entrySet () )
					{// fetch translation
					String value = availableTranslation.getValue ();
					
					// A blank translation is skipped before its row is taken out of the map, so an
					// existing translation that is now blank is deleted by the loop below.
					if ( UtilString.isNullOrEmpty( value ) )
						{// field is not set
						continue;
						}// field is not set
					
					// Language keys are upper-cased to match the map. The default language is
					// never written here, because its description comes from the model name.
					String languageCode = availableTranslation.getKey ().toUpperCase ();
					
					if ( languageCode.equalsIgnoreCase ( defaultLanguage ) )
						{// check default language is not overwritten
						continue;
						}// check default language is not overwritten
				
					OrgReferenceCodeDescBean record = orcdBeans.get ( languageCode );
					
					if ( record == null )
						{// new field
						OrgReferenceCodeDescBean rd = new OrgReferenceCodeDescBean ();
						
						rd.setIpOrg ( ipOrg );
						rd.setRefTypeCode ( refType );
						rd.setRefVersion ( refVersion );
						rd.setRefCode ( orcr.getRefCode () );
						rd.setLanguageCode ( languageCode );
						rd.setShortDescription ( availableTranslation.getValue () );
						rd.setLongDescription ( availableTranslation.getValue () );
						
						orcdMgr.insertOrgReferenceCodeDesc ( action, rd );
						}// new field
					else
						{// existing field == update if required
						record.setShortDescription ( availableTranslation.getValue () );
						record.setLongDescription ( availableTranslation.getValue () );
						
						// The row is written only when its change status reads EB_UPDATE after the new
						// texts are set.
						if ( record.getEBChangeStat () == EntityBean.EB_UPDATE )
							{// update required
							orcdMgr.updateOrgReferenceCodeDesc ( action, record );
							}// update required
						
						// remove from map
						orcdBeans.remove ( languageCode );
						}// existing field == update if required
					}// fetch translation
				
				// Existing translations == remove any unwanted ones
				for ( OrgReferenceCodeDescBean record : orcdBeans.values () )
					{// all for
					// The default-language row is never deleted, even when the model has no entry
					// for it.
					if ( record.getLanguageCode ().equalsIgnoreCase ( defaultLanguage ) )
						{// don't remove default translation
						continue;
						}// don't remove default translation

					orcdMgr.deleteOrgReferenceCodeDesc ( action, record );
					}// all for
				}// save translation
			
			// (1) the ref code of this ref type
			String actualRefCode = orcr.getRefCode ();
			
			// version of the ref type that holds the values
			String currentVersion = OrgRefCodeProcess.getOrgVersion ( action, ipOrg, actualRefCode, true);
			
			// (2) Remove the existing entries
			orcMgr.deleteOrgReferenceCodes ( action, ipOrg, actualRefCode );
			orcdMgr.deleteOrgReferenceCodeDescs ( action, ipOrg, actualRefCode );
			
			// All values and descriptions of this ref type were just deleted, so clean becomes the
			// complete list. existingCodes keeps only the first of any duplicate codes.
			Set<String> existingCodes = new HashSet<String> ();
			// (3) add the original array as a set of Org Reference Codes (Values and Translations)
			for ( int i = 0; i < clean.length (); i++ )
				{// for
				JSONObject current = clean.getJSONObject ( i );
				
				// Create the value
				String refCode = current.getString ( "refCode" );
				
				// Trimming happens before the duplicate check. With trimming on, " A" and "A" are
				// one code and only the first one is saved.
				if ( model.isTrimValues() )
					{
					refCode = refCode.trim();
					}
				
				if ( !existingCodes.contains( refCode ) )
					{
					existingCodes.add( refCode );
					
					OrgReferenceCodeBean valueBean = new OrgReferenceCodeBean ( );
			
					valueBean.setIpOrg ( ipOrg );
					valueBean.setRefTypeCode ( actualRefCode );
					valueBean.setRefCode ( refCode );
					valueBean.setRefVersion ( currentVersion );
					
					if ( model.isCustomSort () )
						{
						// Screen sort order
						try
							{
							// A missing or non-numeric sort or image is ignored and the value
							// stays unset.
							valueBean.setScreenSortOrder ( current.getInt ( "sort" ) );
							}
						catch ( Exception e2 )
							{
							}
						}
					
					// Colour is taken only when custom colours are on and the key is present.
					if ( model.isCustomColours () && current.has ( "colour" )  )
						{
						valueBean.setRefCodeColour ( current.getString ( "colour" ) );
						}
					
					if ( model.isCustomImages () )
						{
						try
							{
							valueBean.setRefCodeImage ( current.getInt ( "imageId" ) );
							}
						catch ( Exception e2 )
							{
							}
						}
				
					orcMgr.insertOrgReferenceCode ( action, valueBean );
				
					OrgReferenceCodeDescBean translation = new OrgReferenceCodeDescBean ( );
					
					// create the default language entry
					translation.setIpOrg ( ipOrg );
					translation.setRefTypeCode ( actualRefCode );
					translation.setRefCode ( valueBean.getRefCode () );
					translation.setRefVersion ( currentVersion );
					translation.setLanguageCode ( defaultLanguage );
					// name is required; a value without it throws JSONException and the whole save
					// fails.
					translation.setShortDescription ( current.getString ( "name" ) );
					translation.setLongDescription ( translation.getShortDescription () );
					
					if ( model.isCustomSort () )
						{
						try
							{
							translation.setScreenSortOrder ( current.getInt ( "sort" ) );
							}
						catch ( Exception e2 )
							{
							}
						}
					
					orcdMgr.insertOrgReferenceCodeDesc ( action, translation );
					
					// Create the translation entries
					if ( translatable )
						{
						JSONObject translatedNames = ( current.has ( "translatedNames" ) ? current.getJSONObject ( "translatedNames" ) : null );
						
						JSONObject translatedSorts = ( current.has ( "translatedSorts" ) ? current.getJSONObject ( "translatedSorts" ) : null );
						
						if ( translatedNames != null )
							{
							for ( String sCode : ( Set<String> ) translatedNames.keySet () )
								{
								String sName = translatedNames.getString ( sCode );
								
								// Blank names and the default language are skipped. The comparison
								// ignores case, and the code is upper-cased afterwards.
								if ( UtilString.isNullOrEmpty ( sName ) ||  sCode.equalsIgnoreCase ( defaultLanguage ) )
									{
									continue;
									}
								
								int sortOrder = 0;
								
								// Translated sort orders apply only with custom sort. Otherwise,
								// or when the entry is missing or not numeric, the sort is 0.
								if ( model.isCustomSort () && translatedSorts != null)
									{
									if (translatedSorts.has ( sCode ))
										{
										try
											{
											sortOrder = translatedSorts.getInt ( sCode );
											}
										catch ( Exception e2 )
											{
											}
										}
									}
								
								sCode = sCode.toUpperCase ();
								
								OrgReferenceCodeDescBean customExtensionDesc = new OrgReferenceCodeDescBean ( );
								
								customExtensionDesc.setIpOrg ( ipOrg );
								customExtensionDesc.setRefTypeCode ( actualRefCode );
								customExtensionDesc.setRefCode ( valueBean.getRefCode () );
								customExtensionDesc.setRefVersion ( currentVersion );
								customExtensionDesc.setLanguageCode ( sCode );
								customExtensionDesc.setShortDescription ( sName );
								customExtensionDesc.setLongDescription ( customExtensionDesc.getShortDescription () );
								customExtensionDesc.setScreenSortOrder ( sortOrder );
								
								orcdMgr.insertOrgReferenceCodeDesc ( action, customExtensionDesc );
								}
							}
						}
					}// insert value
				}// for
			
			action.commit();

			// Caches are refreshed only after the commit. The model is then reloaded through the
			// same action, which is still connected.
			OrgCache.getInstance().refreshRefCodeCaches( action );
			
			return loadRefCodeModel ( action, actualRefCode, ipOrg, null );
			}// 
		catch ( ActionErrorsException e )
			{// caught upstream
			throw e;
			}
		catch ( Exception e )
			{
			log.error ( "Error: " + e, e );
			throw new ActionErrorsException( "org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError( "error.process.save" ), e );
			}
		finally
			{// finally
			try
				{// 
				if ( action != null  )
					{
					action.disconnect ();
					}
				}
			catch ( Exception e )
				{// 
				log.error ( "Error: " + e, e );
				}// 
			}
		}// saveOrgRefCode ()

	}// class OrgRefCodeProcess
