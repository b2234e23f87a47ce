/*
 * Reads and writes OrgVersion rows, which record for an organisation (IpOrg) and object name the
 * ObjectVersion held under a given ObjectStatus, together with ObjectDate and ObjectTime. IpOrg,
 * ObjectName and ObjectStatus together pick the rows for the bean-based select, update and delete
 * methods. The OrgRole queries join these rows on ObjectName = RefTypeCode and ObjectVersion =
 * RefVersion with status 'L', so the version stored here decides which role descriptions they see.
 * Most methods build SQL text through UtilString.toSQL and run it through DBAction; the
 * deleteOrgVersion overload taking an id and a name binds its values in a prepared statement
 * instead.
 */
package com.brinorix.manager;

import com.brinorix.data.OrgVersionBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;
import com.brinorix.util.UtilString;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;

import org.apache.log4j.Category;

public class OrgVersionManager {
	private final static String revisionTag = "$Id: OrgVersionManager.java,v 1.5 2006/03/29 02:05:23 devuser Exp $";
	static private Category	logger	= Category.getInstance( OrgVersionManager.class.getName() );

	public OrgVersionManager() {
		super();
	}
	
	/**
	 *	Method selectOrgVersion() retrieves the OrgVersion record matching the bean's organisation,
	 *	object name and object status
	 */
	public OrgVersionBean selectOrgVersion(  DBAction action, OrgVersionBean object ) 
		throws Exception
	{
		StringBuffer 	stmt = new StringBuffer( 1024 );
		ResultSet		rs = null;
		
		logger.debug( "Entering method selectOrgVersion()" );

		try{
		   stmt.append( "SELECT IpOrg, ObjectName, ObjectStatus, ObjectVersion" );
		   stmt.append( ", ObjectDate, ObjectTime" );
		   stmt.append( "  FROM OrgVersion" );
		   stmt.append( " WHERE IpOrg = "	);
		   stmt.append( UtilString.toSQL( object.getIpOrg() ) );
		   stmt.append( "   AND ObjectName = "	);
		   stmt.append( UtilString.toSQL( object.getObjectName() ) );
		   stmt.append( "   AND ObjectStatus = "	);
		   stmt.append( UtilString.toSQL( object.getObjectStatus()) );
		 
		 
		    if ( logger.isDebugEnabled() )
		    {
				logger.debug( "OrgVersion SELECT SQL: \n" + stmt.toString() + "\n");
		    }
		 
			action.setStmtString( stmt.toString() );
			rs = action.doSelect();
			 
			OrgVersionBean orgVer = null;
			
			// Only the first row becomes a bean; if the key matches several rows the database
			// decides which, and no match returns null.
			if( rs.next() )
			{
				 // Columns map in select order: ObjectVersion is read as a String, ObjectDate
				 // through getDate as a java.sql.Date, ObjectTime as an Integer. insertOrgVersion
				 // writes the same six columns in the same order.
				 orgVer = new OrgVersionBean(
					ResultSetUtil.getInteger( rs.getObject( 1 ) )
					,  		  rs.getString( 2 )  
					,		  rs.getString( 3 )
					,		  rs.getString( 4 )
					,		  rs.getDate( 5 )
					, ResultSetUtil.getInteger( rs.getObject( 6 ) )
				   );
				 
				 orgVer.resetEBChangeStat();
			}
			
			logger.debug( "Method selectOrgVersion() completed successfully" );
			
			return( orgVer );
	   } catch( Exception e ) {
		   logger.error( "Errors occured obtaining OrgVersionBean: " + e.getMessage() );
		   logger.error( "SQL Stmt: \n" + stmt.toString() );
		   throw e;
	   } finally{
		   // Closes rs whether a row was found, none was found or the query failed.
		   action.closeResultSet( rs );
	   }
	}

	/**
	 * Runs the same query as selectOrgVersion but returns every matching row as an OrgVersionBean
	 * in an untyped ArrayList, in whatever order the database gives; no match yields an empty
	 * list, and callers must cast each element.
	 */
	public ArrayList selectOrgVersions(  DBAction action, OrgVersionBean object ) 
		throws Exception
	{
		StringBuffer 	stmt = new StringBuffer( 1024 );
		ResultSet		rs = null;
		
		logger.debug( "Entering method selectOrgVersions()" );

		try{
		   stmt.append( "SELECT IpOrg, ObjectName, ObjectStatus, ObjectVersion" );
		   stmt.append( ", ObjectDate, ObjectTime" );
		   stmt.append( "  FROM OrgVersion" );
		   stmt.append( " WHERE IpOrg = "	);
		   stmt.append( UtilString.toSQL( object.getIpOrg() ) );
		   stmt.append( "   AND ObjectName = "	);
		   stmt.append( UtilString.toSQL( object.getObjectName() ) );
		   stmt.append( "   AND ObjectStatus = "	);
		   stmt.append( UtilString.toSQL( object.getObjectStatus()) );
		 
		 
		    if ( logger.isDebugEnabled() )
		    {
				logger.debug( "OrgVersion SELECT SQL: \n" + stmt.toString() + "\n");
		    }
		 
			action.setStmtString( stmt.toString() );
			rs = action.doSelect();
			 
			ArrayList orgVersions = new ArrayList();
			OrgVersionBean orgVer = null;
			
			Object keys[] = null;
			
			while( rs.next() )
			{
				 orgVer = new OrgVersionBean(
					ResultSetUtil.getInteger( rs.getObject( 1 ) )
					,  		  rs.getString( 2 )  
					,		  rs.getString( 3 )
					,		  rs.getString( 4 )
					,		  rs.getDate( 5 )
					, ResultSetUtil.getInteger( rs.getObject( 6 ) )
				   );
				 
				 orgVer.resetEBChangeStat();
				 
				 orgVersions.add( orgVer );
			}
			
			logger.debug( "Method selectOrgVersions() completed successfully" );
			
			return( orgVersions );
	   } catch( Exception e ) {
		   logger.error( "Errors occured obtaining OrgVersionBeans: " + e.getMessage() );
		   logger.error( "SQL Stmt: \n" + stmt.toString() );
		   throw e;
	   } finally{
		   action.closeResultSet( rs );
	   }
	}

	/**
	 * Inserts one row from all six bean fields; the column list and the VALUES list must stay in
	 * the same order. The method does not look for an existing row with the same org, name and
	 * status first.
	 */
	public void	insertOrgVersion(  DBAction action, OrgVersionBean object ) 
		throws Exception
	{
		StringBuffer 	stmt = new StringBuffer( 1024 );
		
		logger.debug( "Entering method insertOrgVersion()" );

		try{
		   stmt.append( "INSERT INTO  OrgVersion (" );
		   stmt.append( "  IpOrg, ObjectName, ObjectStatus, ObjectVersion" );
		   stmt.append( ", ObjectDate, ObjectTime )" );
		   stmt.append( " VALUES ("  );
		   stmt.append( UtilString.toSQL( object.getIpOrg() ) 			);
		   stmt.append( ","											);
		   stmt.append( UtilString.toSQL( object.getObjectName() ) 		);
		   stmt.append( ","											);
		   stmt.append( UtilString.toSQL( object.getObjectStatus() ) 	);
		   stmt.append( ","											);
		   stmt.append( UtilString.toSQL( object.getObjectVersion() ) 	);
		   stmt.append( ","											);
		   stmt.append( UtilString.toSQL( object.getObjectDate() ) 	);
		   stmt.append( ","											);
		   stmt.append( UtilString.toSQL( object.getObjectTime() ) 	);
		   stmt.append( ")"											);
		 
		 
	       if ( logger.isDebugEnabled() )
	       {
					logger.debug( "OrgVersion INSERT SQL: \n" + stmt.toString() + "\n");
	       }
		 
		   action.setStmtString( stmt.toString() );
		   action.doInsert();
		   
		   logger.debug( "Method insertOrgVersion() completed successfully" );
			   
	   } catch( Exception e ) {
		   logger.error( "Errors occured inserting into OrgVersion: " + e.getMessage() );
		   logger.error( "SQL Stmt: \n" + stmt.toString() );
		   throw e;
	   }
	}

	/**
	 * @param action
	 * @param sourceOrgId
	 * @param newOrgId
	 * @throws Exception
	 */
	public void insertCopyForNewOrg(DBAction action, Integer sourceOrgId, Integer newOrgId) throws Exception	{
		StringBuffer stmt = new StringBuffer( 1024 );
		
		logger.debug( "Entering method insertCopyForNewOrg()" );

		try{
		   // Copies the source organisation's version rows to newOrgId in one INSERT ... SELECT,
		   // replacing IpOrg and keeping name, status, version, date and time as they were; a
		   // source with no rows copies nothing.
		   stmt.append( "INSERT INTO OrgVersion (\n" );
		   stmt.append( "   IpOrg, ObjectName, ObjectStatus, ObjectVersion,\n" );
		   stmt.append( "   ObjectDate, ObjectTime)\n" );
		   stmt.append( "SELECT " 	);
		   stmt.append( UtilString.toSQL( newOrgId ) 					);
		   stmt.append( ", ObjectName, ObjectStatus, ObjectVersion,\n" 	);
		   stmt.append( "   ObjectDate, ObjectTime\n" 	);
		   stmt.append( "FROM OrgVersion\n" );
		   stmt.append( "WHERE IpOrg = " );
		   stmt.append( UtilString.toSQL( sourceOrgId ) );
		   // Rows for the ten object names listed are not copied, so the new org starts with no
		   // version rows for them. 'ROLE' is not excluded, so the versions that selectOrgRoles
		   // and selectGuestRole join on carry over, though those queries also need
		   // OrgReferenceCodeDesc rows under the new org id.
		   stmt.append( "\nAND ObjectName NOT IN\n" );
		   stmt.append( "   ('CONTENTCAT', 'CONTENTSUB', 'DOCUMENTCAT', 'DOCTYPE',\n" );
		   stmt.append( "    'KBASECAT', 'KBASESUBCAT', 'RPTCATEGORY', 'RPTSUBCATEGORY',\n" );
		   stmt.append( "    'DEMOG', 'DEMOGTYPE')\n" );
		 
	       if ( logger.isDebugEnabled() )
	       {
					logger.debug( "OrgVersion INSERT SQL: \n" + stmt.toString() + "\n");
	       }
		 
		   action.setStmtString( stmt.toString() );
		   action.doInsert();
		   
		   logger.debug( "Method insertCopyForNewOrg() completed successfully" );
			   
	   } catch( Exception e ) {
		   logger.error( "Errors occured inserting into OrgVersion: " + e.getMessage() );
		   logger.error( "SQL Stmt: \n" + stmt.toString() );
		   throw e;
	   }
		
	}		

	/**
	 * @param action
	 * @param object
	 */
	public  int updateOrgVersion(DBAction action, OrgVersionBean object ) 
	throws Exception
	{
		StringBuffer 	stmt = new StringBuffer( 1024 );

		logger.debug( "Entering method updateOrgVersion()" );

		try{
		   // Sets version, date and time on the row picked by org, name and status; those three
		   // key fields cannot be changed here, so this method cannot move a row to another
		   // status.
		   stmt.append( "UPDATE OrgVersion ");
		   stmt.append( "SET ObjectVersion = "			);
		   stmt.append( UtilString.toSQL( object.getObjectVersion() ) 	);
		   stmt.append( ", ObjectDate = "			);
		   stmt.append( UtilString.toSQL( object.getObjectDate() ) 	);
		   stmt.append( ", ObjectTime = "			);
		   stmt.append( UtilString.toSQL( object.getObjectTime() ) 	);
		   stmt.append( " WHERE IpOrg = "			);
		   stmt.append( UtilString.toSQL( object.getIpOrg() 			) 	);
		   stmt.append( "   AND ObjectName = "			);
		   stmt.append( UtilString.toSQL( object.getObjectName() 		) 	);
		   stmt.append( "   AND ObjectStatus = "	);
		   stmt.append( UtilString.toSQL( object.getObjectStatus() ) 	);
		 
		 
		   if ( logger.isDebugEnabled() )
		   {
					logger.debug( "OrgVersion UPDATE SQL: \n" + stmt.toString() + "\n");
		   }
		 
		   action.setStmtString( stmt.toString() );
		   // The value from doUpdate is handed back unchanged; a key matching no row leaves the
		   // table as it was.
		   int rc = action.doUpdate();
		   
		   logger.debug( "Method updateOrgVersion() completed successfully" );
			   
		   return( rc );
	   } catch( Exception e ) {
		   logger.error( "Errors occured updating OrgVersion: " + e.getMessage() );
		   logger.error( "SQL Stmt: \n" + stmt.toString() );
		   throw e;
	   }

	}

	/**
	 * @param action
	 * @param object
	 */
	public  int deleteOrgVersion(DBAction action, OrgVersionBean object ) 
	throws Exception
	{
		StringBuffer 	stmt = new StringBuffer( 1024 );

		logger.debug( "Entering method deleteOrgVersion()" );

		try{
		   // All three key fields must match, so rows of the same object under other statuses
		   // remain; the overload below removes them whatever their status.
		   stmt.append( "DELETE FROM OrgVersion "			);
		   stmt.append( " WHERE IpOrg = "				);
		   stmt.append( UtilString.toSQL( object.getIpOrg() ) );
		   stmt.append( "   AND ObjectName = "			);
		   stmt.append( UtilString.toSQL( object.getObjectName() ) );
		   stmt.append( "   AND ObjectStatus = "	);
		   stmt.append( UtilString.toSQL( object.getObjectStatus() ) );
		 
	       if ( logger.isDebugEnabled() )
	       {
			   logger.debug( "OrgVersion DELETE SQL: \n" + stmt.toString() + "\n");
	       }

		   action.setStmtString( stmt.toString() );
		   int rc = action.doUpdate();
		   
		   logger.debug( "Method deleteOrgVersion() completed successfully" );
		   
		   return( rc );
			   
	   } catch( Exception e ) {
		   logger.error( "Errors occured deleting from OrgVersion: " + e.getMessage() );
		   logger.error( "SQL Stmt: \n" + stmt.toString() );
		   throw e;
	   }

	}

	/**
	 * Deletes every version row (whatever its status) of one object of an organisation, for when
	 * the object itself, e.g. a report reference type, is removed.
	 *
	 * @param action
	 * @param ipOrg			the organisation
	 * @param objectName	the object, a reference type code
	 * @return the number of rows deleted, 0 when there were none
	 */
	public int deleteOrgVersion(DBAction action, Integer ipOrg, String objectName)
	throws Exception
	{
		// Placeholders are bound by position, 1 the org and 2 the object name. ObjectStatus is not
		// in the condition, so every status row of that object is removed.
		String sql = "DELETE FROM OrgVersion WHERE IpOrg = ? AND ObjectName = ?";

		try{
			PreparedStatement ps = action.prepareStatement( sql );
			int rc;

			// Binding and executing under one lock on the statement object stops two threads that
			// receive the same PreparedStatement from interleaving their parameters between
			// setObject and executeUpdate.
			synchronized ( ps )
			{
				// setObject with Types.INTEGER binds a null ipOrg as SQL NULL; since IpOrg = NULL
				// is never true in SQL, such a call deletes nothing and returns 0.
				ps.setObject( 1, ipOrg, Types.INTEGER );
				ps.setString( 2, objectName );
				// executeUpdate returns the number of rows removed, which is both logged and
				// returned.
				rc = ps.executeUpdate();
			}

			if ( logger.isDebugEnabled() )
			{
				logger.debug( rc + " OrgVersion rows deleted for " + ipOrg + "/" + objectName );
			}

			return( rc );
		} catch( Exception e ) {
			logger.error( "Errors occured deleting OrgVersion rows: " + e.getMessage() );
			// The logged text shows the placeholders, not the bound values, because sql holds the
			// unbound statement.
			logger.error( "SQL Stmt: \n" + sql );
			throw e;
		}
	}
}
