/*
 * Reads and writes OrgRole rows, each linking a role code to an organisation (IpOrg) with
 * mandatory, default and guest flags and an owning organisation (IpOwner). Each method that runs
 * SQL appends the statement to a StringBuffer, with values rendered through UtilString.toSQL,
 * hands it to the caller's DBAction with setStmtString, then runs it with doSelect, doInsert or
 * doUpdate. The list and guest lookups join OrgReferenceCodeDesc for English descriptions and
 * OrgVersion for the matching reference version, so a role appears there only when both of those
 * rows exist. On failure these methods log the message and the SQL text, then rethrow the same
 * exception.
 */
package com.brinorix.manager;

import com.brinorix.data.OrgRoleBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;
import com.brinorix.util.UtilString;

import java.sql.ResultSet;
import java.util.ArrayList;

import org.apache.log4j.Category;

/**
 * Manages the access to persistent storage operations for the OrgRole object
 */
public class OrgRoleManager {
	private final static String revisionTag = "$Id: OrgRoleManager.java,v 1.13 2011/12/07 03:58:56 devuser Exp $";
	static private Category	logger	= Category.getInstance( OrgRoleManager.class.getName() );

	/**
	 * Default Constructor for OrgRoleManager
	 */
	public OrgRoleManager() {
		super();
	}
	
	/**
	 * Method selectDefaultOrgRole() is used to either a "role" identified as the default role within
	 * a chosen organization. The role code chosen may be specific to that organization or that of a parent.
	 * A parent identified here is that whose inventory is available for use by the organization in
	 * question.
	 * @param	action	DBAction database access object
	 * @param 	ipOrg	Integer organization identifer
	 * @return	String
	 * @throws	Exception
	 */
	public	String	selectDefaultOrgRole(  DBAction action, Integer ipOrg ) 
		throws Exception {
		// Passes a null owner, which the three-argument form turns into IpOwner = ipOrg, so only
		// default roles the organisation owns itself are considered; for example, ipOrg 42 puts 42
		// in both the IpOrg and the IpOwner condition.
		return( selectDefaultOrgRole(action, ipOrg, null) );
	}
	
	/**
	 * Returns the RoleCode of a row for ipOrg whose DefaultFlag is true and whose IpOwner is
	 * ipOwner, or ipOrg when ipOwner is null. With no matching row it logs a warning and returns
	 * null; with several, the query has no ORDER BY, so the database decides which code comes
	 * back.
	 */
	public	String	selectDefaultOrgRole(  DBAction action, Integer ipOrg, Integer ipOwner ) 
		throws Exception {
			
	   StringBuffer 	stmt = new StringBuffer( 1024 );
	   ResultSet		rs = null;

	   logger.debug( "Entering method selectDefaultOrgRole()" );

		try{
			stmt.append( "SELECT RoleCode FROM OrgRole\n" );
			stmt.append( "WHERE IpOrg = "       		);
			stmt.append( UtilString.toSQL( ipOrg )		);
			stmt.append( "\nAND DefaultFlag = "		);
			stmt.append( UtilString.toSQL( Boolean.TRUE )			);
			// Both branches add the owner condition, so the query always filters on IpOwner; only
			// the value compared differs.
			if( ipOwner != null ){
				stmt.append( "\nAND IpOwner = "			);
				stmt.append( UtilString.toSQL( ipOwner ) );
			}else{
				stmt.append( "\nAND IpOwner = "			);
				stmt.append( UtilString.toSQL(  ipOrg ) );
			}
		
			if ( logger.isDebugEnabled() ){
				logger.debug( "OrgRole SELECT SQL: \n" + stmt.toString() + "\n");
			}
			 
			action.setStmtString( stmt.toString() );
			rs = action.doSelect();
			 
			// Only the first row is read. The return expression reads column 1 before the finally
			// block closes the result set, so the value is taken while rs is still open.
			if( rs.next() ){
				logger.debug( "Method selectDefaultOrgRole() completed successfully" );					
				return( rs.getString( 1 ) );
			}
			
			logger.warn( "Method selectDefaultOrgRole() didn't return any details" );					

			return( null );
			}catch( Exception e ) {
		 		   logger.error( "Errors occured obtaining OrgRoleBean: " + e.getMessage() );
				   logger.error( "SQL Stmt: \n" + stmt.toString() );
				   throw e;
			} finally{
			   // Runs on the found, not-found and error paths alike, so the result set is released
			   // however the method leaves.
			   action.closeResultSet( rs );
			}
	}		
		
	/**
	 *	Method selectOrgRoles() retrieves all OrgRole records for a given organisation 
	 */
	public ArrayList<OrgRoleBean> selectOrgRoles(  DBAction action, Integer ipOrg ) 
		throws Exception
	{
		StringBuffer 	stmt = new StringBuffer( 1024 );
		ResultSet		rs = null;
		OrgRoleBean		orgRole = null;
		
		logger.debug( "Entering method selectOrgRoles()" );

		try{
		   // Joins each OrgRole row to OrgReferenceCodeDesc rows of type 'ROLE' in 'EN' whose
		   // RefCode is the role code, limited to the RefVersion that OrgVersion lists for that
		   // org and object under status 'L'. Because these are inner joins, a role without such a
		   // description and version row is left out.
		   stmt.append( "SELECT a.IpOrg, a.RoleCode, a.MandatoryFlag, a.DefaultFlag, a.GuestFlag"	);
		   stmt.append( "      ,d.ShortDescription, d.LongDescription, d.LanguageCode, a.IpOwner"	);
		   stmt.append( "  FROM OrgRole a, "														);
		   stmt.append( "       OrgVersion v, OrgReferenceCodeDesc d"								);
		   stmt.append( "   WHERE a.IpOrg         = d.IpOrg"										);
		   stmt.append( "   AND d.RefTypeCode   = 'ROLE'"										);
		   stmt.append( "   AND d.LanguageCode  = 'EN'"												);
		   stmt.append( "   AND a.RoleCode      = d.RefCode"										);
		   stmt.append( "   AND v.IpOrg         = d.IpOrg"										);
		   stmt.append( "   AND v.ObjectName    = d.RefTypeCode"									);
		   stmt.append( "   AND v.ObjectVersion = d.RefVersion"									);
		   stmt.append( "   AND v.ObjectStatus  = 'L'"												);
			// A null ipOrg drops the organisation filter, so roles of every organisation that meet
			// the join conditions come back in one list.
			if( ipOrg != null ){
			   stmt.append( "   AND a.IpOrg = "	   											);
			   stmt.append( UtilString.toSQL( ipOrg )												);
			}
			// Column 6 of the select list is d.ShortDescription, so results are sorted by the
			// English short description, not by role code; reordering the select list would change
			// the sort.
			stmt.append( " ORDER BY 6 " 														);
			 
		 
		    if ( logger.isDebugEnabled() )
		    {
				logger.debug( "OrgRole SELECT SQL: \n" + stmt.toString() + "\n");
		    }
		 
			action.setStmtString( stmt.toString() );
			rs = action.doSelect();
			 
			ArrayList<OrgRoleBean> orgRoles = new ArrayList<OrgRoleBean>();
			
			Object keys[] = null;
			
			while( rs.next() ){
				
				// Arguments follow the select list position by position: org, role code, the three
				// flags, short and long description, language code, owner. Adding or moving a
				// selected column means adjusting these indexes too. An empty result set yields an
				// empty list.
				orgRole = new OrgRoleBean(
				ResultSetUtil.getInteger( rs.getObject( 1 ) )
				,  		rs.getString( 2 )  
				, ResultSetUtil.getBoolean( rs.getObject( 3 ) )
				, ResultSetUtil.getBoolean( rs.getObject( 4 ) )
				, ResultSetUtil.getBoolean( rs.getObject( 5 ) )
				,		  rs.getString( 6 )
				,		  rs.getString( 7 )
				,		  rs.getString( 8 )
				, ResultSetUtil.getInteger( rs.getObject( 9 ) )
				);
				
				orgRole.resetEBChangeStat();
				
				orgRoles.add( orgRole );
			}
			
			logger.debug( "Method selectOrgRoles() completed successfully" );
			
			return( orgRoles );
	   } catch( Exception e ) {
		   logger.error( "Errors occured obtaining OrgRoleBeans: " + e.getMessage() );
		   logger.error( "SQL Stmt: \n" + stmt.toString() );
		   throw e;
	   } finally{
		   action.closeResultSet( rs );
	   }
	}

	/**
	 * Method insertOrgRole() inserts the bean instance as an OrgRole record in OoBEE persistent storage. An insert
	 * will result in the creation of one record within a table.
	 * @param action Performs database access
	 * @param orgRole Object of the OrgRoleBean methods to access data
	 */
	public void	insertOrgRole(  DBAction action, OrgRoleBean orgRole ) 
		throws Exception
	{
		StringBuffer 	stmt = new StringBuffer( 1024 );
		
		logger.debug( "Entering method insertOrgRole()" );

		try{
		   // The column list and the VALUES list must stay in the same order. Only the six OrgRole
		   // columns are written; the bean's descriptions are not stored here, since the select
		   // methods read them from OrgReferenceCodeDesc.
		   stmt.append( "INSERT INTO  OrgRole (");
		   stmt.append( "  IpOrg, RoleCode, MandatoryFlag, DefaultFlag, GuestFlag, IpOwner ) VALUES (" 											);
		   stmt.append( UtilString.toSQL( orgRole.getIpOrg() ) 		);
		   stmt.append( "," 														);
		   stmt.append( UtilString.toSQL( orgRole.getRoleCode() ) 		);
		   stmt.append( "," 														);
		   stmt.append( UtilString.toSQL( orgRole.getMandatoryFlag() ) 	);
		   stmt.append( "," 														);
		   stmt.append( UtilString.toSQL( orgRole.getDefaultFlag() ) 	);
		   stmt.append( "," 														);
		   stmt.append( UtilString.toSQL( orgRole.getGuestFlag() ) 	);
		   stmt.append( "," 														);
		   stmt.append( UtilString.toSQL( orgRole.getIpOwner() ) 	);
		   stmt.append( ")" 														);
		 
		 
	       
	       if ( logger.isDebugEnabled() )
	       {
					logger.debug( "OrgRole INSERT SQL: \n" + stmt.toString() + "\n");
	       }
		 
		   action.setStmtString( stmt.toString() );
		   action.doInsert();
		   
		   logger.debug( "Method insertOrgRole() completed successfully" );
			   
	   } catch( Exception e ) {
		   logger.error( "Errors occured inserting into OrgRole: " + e.getMessage() );
		   logger.error( "SQL Stmt: \n" + stmt.toString() );
		   throw e;
	   }
	}

	/**
	 * Copies every OrgRole row of sourceOrgId to newOrgId in one INSERT ... SELECT, replacing only
	 * IpOrg and keeping RoleCode, the flags and IpOwner. A source row owned by 10 and copied to
	 * org 20 ends up with IpOrg 20 and IpOwner 10, so selectDefaultOrgRole(action, 20) without an
	 * owner, which looks for IpOwner 20, does not match it. A source with no rows inserts nothing.
	 */
	public void insertCopyForNewOrg( DBAction action, Integer sourceOrgId, Integer newOrgId ) throws Exception	{

		StringBuffer 	stmt = new StringBuffer( 1024 );
		
		logger.debug( "Entering method insertCopyForNewOrg()" );

		try{
		   stmt.append( "INSERT INTO OrgRole (" 									);
		   stmt.append( "  IpOrg, RoleCode, MandatoryFlag, DefaultFlag, GuestFlag, IpOwner) "	);
		   stmt.append( "  SELECT "													);
		   stmt.append( UtilString.toSQL( newOrgId )				);
		   stmt.append( ", RoleCode, MandatoryFlag, DefaultFlag, GuestFlag, IpOwner "		);
		   stmt.append( "  FROM OrgRole WHERE IpOrg = "								);
		   stmt.append( UtilString.toSQL( sourceOrgId )				);
		 
		    if ( logger.isDebugEnabled() )
		    {
				logger.debug( "OrgRole INSERT SQL: \n" + stmt.toString() + "\n");
		    }
		 
			action.setStmtString( stmt.toString() );
			action.doInsert();
		   
		    logger.debug( "Method insertCopyForNewOrg() completed successfully" );
			   
	   } catch( Exception e ) {
		   logger.error( "Errors occured inserting into OrgRole: " + e.getMessage() );
		   logger.error( "SQL Stmt: \n" + stmt.toString() );
		   throw e;
	   }
		
	}
	/**
	 * Method updateOrgRole() sets the mandatory, default and guest flags of this OrgRoleBean instance in OoBEE 
	 * persistant storage
	 * @param action	Performs database access 
	 */
	public void	updateOrgRole(  DBAction action, OrgRoleBean orgRole )
		throws Exception
	{

		StringBuffer 	stmt = new StringBuffer( 1024 );
		
		logger.debug( "Entering method updateOrgRole()" );

		try{
		   // Only the three flags change; IpOrg and RoleCode pick the row, and IpOwner is left as
		   // stored, so changing an org or role code needs a delete and an insert. No result is
		   // read, so a bean that matches no row passes through without any signal from this code.
		   stmt.append( "UPDATE OrgRole "											);
		   stmt.append( "SET MandatoryFlag = "										);
		   stmt.append( UtilString.toSQL( orgRole.getMandatoryFlag()	) 	);
		   stmt.append( ",DefaultFlag = "											);
		   stmt.append( UtilString.toSQL( orgRole.getDefaultFlag()		) 	);
		   stmt.append( ", GuestFlag = "											);
		   stmt.append( UtilString.toSQL( orgRole.getGuestFlag()		) 	);
		   stmt.append( " WHERE IpOrg = "											);
		   stmt.append( UtilString.toSQL( orgRole.getIpOrg() 			) 	);
		   stmt.append( " AND RoleCode = "										);
		   stmt.append( UtilString.toSQL( orgRole.getRoleCode() 		) 	);
		 
		 
		   if ( logger.isDebugEnabled() ) {
				logger.debug( "OrgRole UPDATE SQL: \n" + stmt.toString() + "\n");
		   }
		 
		   action.setStmtString( stmt.toString() );
		   action.doInsert();
		   
		   logger.debug( "Method updateOrgRole() completed successfully" );
			   
		} catch( Exception e ) {
		   logger.error( "Errors occured inserting into OrgRole: " + e.getMessage() );
		   logger.error( "SQL Stmt: \n" + stmt.toString() );
		   throw e;
		}		
		
		
	}

	/**
	 * Method deleteOrgRole() deletes the  OrgRoleBean instance from OoBEE persistent storage
	 * @param action	DBAction database permanence storage access operations
	 * @param orgRole	OrgRoleBean record to be deleted
	 */
	public int	deleteOrgRole(  DBAction action, OrgRoleBean orgRole ) 
		throws Exception
	{
		StringBuffer 	stmt = new StringBuffer( 1024 );

		logger.debug( "Entering method deleteOrgRole()" );

		try{
		   // Deletes by IpOrg and RoleCode only; the bean's flags and IpOwner play no part in
		   // choosing the row.
		   stmt.append( "DELETE FROM OrgRole "			);
		   stmt.append( " WHERE IpOrg = "				);
		   stmt.append( UtilString.toSQL( orgRole.getIpOrg() ) );
		   stmt.append( "   AND RoleCode = "			);
		   stmt.append( UtilString.toSQL( orgRole.getRoleCode() ) );
		 
	       if ( logger.isDebugEnabled() ){
			   logger.debug( "OrgRole DELETE SQL: \n" + stmt.toString() + "\n");
	       }

		   action.setStmtString( stmt.toString() );
		   // The value from doUpdate is passed back unchanged so the caller can check it.
		   int rc = action.doUpdate();
		   
		   logger.debug( "Method deleteOrgRole() completed successfully" );
		   
		   return( rc );
			   
	   } catch( Exception e ) {
		   logger.error( "Errors occured deleting from OrgRole: " + e.getMessage() );
		   logger.error( "SQL Stmt: \n" + stmt.toString() );
		   throw e;
	   }

	}
		
/**
 * Method selectGuestRole() is used to either a "role" identified as the default guest role within
 * a chosen organization. The role code chosen must to that organization; it must belong to the org.
 * @param	action	DBAction database access object
 * @param 	ipOrg	Integer organization identifer
 * @return	OrgRoleBean
 * @throws	Exception
 */
public	OrgRoleBean	selectGuestRole(  DBAction action, Integer ipOrg ) 
	throws Exception {
		
   StringBuffer 	stmt = new StringBuffer( 1024 );
   ResultSet		rs = null;

   logger.debug( "Entering method selectGuestRole()" );

	try{
		// Uses the same join as selectOrgRoles, fixed to one organisation and to rows whose
		// GuestFlag is true. Unlike selectDefaultOrgRole there is no IpOwner condition, so a guest
		// role of any owner qualifies, provided its English description and 'L' version rows
		// exist.
		stmt.append( "SELECT a.IpOrg, a.RoleCode, a.MandatoryFlag, a.DefaultFlag, a.GuestFlag,\n"	);
		stmt.append( "       d.ShortDescription, d.LongDescription, d.LanguageCode, a.IpOwner \n"	);
		stmt.append( "FROM OrgRole a, OrgVersion v, OrgReferenceCodeDesc d\n"						);
		stmt.append( "WHERE a.IpOrg = "				);
		stmt.append( UtilString.toSQL( ipOrg )		);
		stmt.append( "\nAND a.IpOrg = d.IpOrg\n"										);
		stmt.append( "AND d.RefTypeCode = 'ROLE'\n"								);
		stmt.append( "AND d.LanguageCode = 'EN'\n"									);
		stmt.append( "AND a.RoleCode = d.RefCode\n"									);
		stmt.append( "AND v.IpOrg = d.IpOrg\n"										);
		stmt.append( "AND v.ObjectName = d.RefTypeCode\n"							);
		stmt.append( "AND v.ObjectVersion = d.RefVersion\n"							);
		stmt.append( "AND v.ObjectStatus  = 'L'\n"									);
		stmt.append( "AND a.GuestFlag = "											);
		stmt.append( UtilString.toSQL( Boolean.TRUE )			);
		
		
		logger.debug( "OrgRole SELECT SQL: \n" + stmt.toString() + "\n");
		 
		action.setStmtString( stmt.toString() );
		rs = action.doSelect();
		 
		OrgRoleBean orgRole = null;
		
		// Only the first matching row becomes a bean; with several guest roles the database picks
		// which, as there is no ORDER BY. With none, orgRole stays null and null is returned.
		if( rs.next() ){
			orgRole = new OrgRoleBean(
			ResultSetUtil.getInteger( rs.getObject( 1 ) )
			,  		rs.getString( 2 )  
			, ResultSetUtil.getBoolean( rs.getObject( 3 ) )
			, ResultSetUtil.getBoolean( rs.getObject( 4 ) )
			, ResultSetUtil.getBoolean( rs.getObject( 5 ) )
			,		  rs.getString( 6 )
			,		  rs.getString( 7 )
			,		  rs.getString( 8 )
			, ResultSetUtil.getInteger( rs.getObject( 9 ) )
			);
		}
		
		logger.debug( "Method selectDefaultOrgRole() completed successfully" );					

		return( orgRole );
	}catch( Exception e ) {
   		   logger.error( "Errors occured obtaining OrgRoleBean: " + e.getMessage() );
		   logger.error( "SQL Stmt: \n" + stmt.toString() );
		   throw e;
	} finally{
	   action.closeResultSet( rs );
	}
}		

	
}
