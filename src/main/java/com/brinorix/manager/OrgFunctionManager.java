package com.brinorix.manager;

import com.brinorix.data.OrgFunctionBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;
import com.brinorix.util.UtilString;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Category;

/**
 * <B>This class is responsible for providing database transactions
 * for the OrgFunction data table.</B>
 *
 */
public class OrgFunctionManager
{


    /**
     *  Identifies the CVS Source revision version tag
     */
    private final static String  cvsRevisionTag = "$Id: OrgFunctionManager.java,v 1.10 2011/03/03 02:35:30 devuser Exp $";

    /**
     * Defines the logger for this class.
     */
    private static final org.apache.log4j.Category logger = org.apache.log4j.Category.getInstance (OrgFunctionManager.class.getName ());

    /**
     * Obtains the OrgFunction class resource from the database
     * using the given DBAction based upon the keys provided
     * in the given OrgFunctionBean.
     *
     * @param action the database action to obtain a database connection from.
     * @param orgFunctionObj the bean containing the ID of the requested resource.
     * @return orgFunction the bean with the requested ID resource information populated,
     *         or null if no record was found.
     * @exception Exception any errors that might have occurred during processing.
     */
    public OrgFunctionBean selectOrgFunction (DBAction action, OrgFunctionBean orgFunctionObj)
        throws Exception
    {
        StringBuffer stmtSelect = new StringBuffer (1024);
        ResultSet results = null;
        logger.debug ("Entering method selectOrgFunction()");

        try
        {

            // Build SQL to retrieve the resource
            stmtSelect.append ("SELECT IpOrg, FunctionTypeCode, FunctionCode, FunctionExecuteLink,\n");
            stmtSelect.append ("   FunctionName, MenuFlag, SecureFlag\n");
            stmtSelect.append ("FROM OrgFunction\n");
            stmtSelect.append ("WHERE IpOrg = ");
            // Each key value is written into the statement text through UtilString.toSQL rather
            // than bound as a parameter. The logged statement is therefore the exact text sent to
            // the database.
            stmtSelect.append (UtilString.toSQL (orgFunctionObj.getIpOrg ()));
            stmtSelect.append ("\nAND FunctionTypeCode = ");
            stmtSelect.append (UtilString.toSQL (orgFunctionObj.getFunctionTypeCode ()));
            stmtSelect.append ("\nAND FunctionCode = ");
            stmtSelect.append (UtilString.toSQL (orgFunctionObj.getFunctionCode ()));
            // The guard keeps the statement string from being built for the log message when debug
            // output is off.
            if (logger.isDebugEnabled ())
            {
                logger.debug ("OrgFunction SELECT SQL: " + "\n" + stmtSelect.toString () + "\n");
            }

            // Retrieve the search results as given by the search
            action.setStmtString (stmtSelect.toString ());
            // The result set is assigned here so the finally block can close it on both the normal
            // and the exception path. If doSelect throws, it is still null at that point.
            results = action.doSelect ();
            OrgFunctionBean returnBean = null;
            // The three WHERE columns are used as the record's identifying key. Only the first row
            // is read, and null is returned when none matches.
            if (results.next())
            {
                // Descriptions are not part of this query, so the three description arguments are
                // passed as null.
                returnBean = new OrgFunctionBean (
                        ResultSetUtil.getInteger (results.getObject (1)),
                        results.getString (2),
                        results.getString (3),
                        results.getString (4),
                        results.getString (5),
                        ResultSetUtil.getBoolean (results.getObject (6)),
                        ResultSetUtil.getBoolean (results.getObject (7)),
                        null,
                        null,
                        null
                    );

                // Reset the entity change status flags of the freshly loaded bean
                returnBean.resetEBChangeStat ();
            }

            logger.debug ("Method selectOrgFunction() completed successfully");
            return returnBean;
        }
        catch (Exception e)
        {
            // Log that an error occurred during this transaction
            logger.error ("Errors occured obtaining OrgFunctionBean: " + e.getMessage());
            // Logging the full statement alongside the message lets the failing SQL be read from
            // the error log. The same exception is then rethrown unchanged to the caller.
            logger.error ("SQL Stmt: " + "\n" + stmtSelect.toString ());
            throw e;
        }
        finally
        {
            // Close the current results allocated
            action.closeResultSet (results);
        }

    }


    /**
     * Obtains a list of all OrgFunction beans for specified organization.
     *
     * @param action the database action to obtain a database connection from.
     * @param orgFunctionObj the bean representing the organization to search with.
     * @return orgFunctionObjs the collection of OrgFunction records in the given organization.
     * @exception Exception any errors that might have occurred during processing.
     */
    public ArrayList selectOrgFunctions (DBAction action, OrgFunctionBean orgFunctionObj)
        throws Exception
    {
        // Delegates with the fixed language code "EN". The result is copied out of the map's
        // values, so its order follows the HashMap and not the ORDER BY in the query. It holds at
        // most one bean per function code.
        return new ArrayList (this.selectOrgFunctions (action,orgFunctionObj,"EN").values());
    }


    /**
     * Obtains a list of all OrgFunction beans for specified organization.
     *
     * @param action the database action to obtain a database connection from.
     * @param orgFunctionObj the bean representing the organization to search with.
     * @param languageCode the language code to use for the function names.
     * @return orgFunctionObjs the OrgFunction records in the given organization, keyed by function code.
     * @exception Exception any errors that might have occurred during processing.
     */
    public HashMap<String,OrgFunctionBean> selectOrgFunctions (DBAction action, OrgFunctionBean orgFunctionObj, String languageCode)
        throws Exception
    {
        StringBuffer stmtSelect = new StringBuffer (1024);
        ResultSet results = null;
        logger.debug ("Entering method selectOrgFunctions()");
        HashMap<String,OrgFunctionBean> orgFunctionObjs = new HashMap<String,OrgFunctionBean>();

        try
        {

            // Build the SQL to retrieve the search results
            stmtSelect.append ("SELECT f.IpOrg, f.FunctionTypeCode, f.FunctionCode, f.FunctionExecuteLink, \n");
            stmtSelect.append ("f.FunctionName, f.MenuFlag, f.SecureFlag, d.ShortDescription,\n");
            stmtSelect.append ("d.LongDescription, d.LanguageCode\n");
            // OrgFunction rows come back only when they join to a ReferenceCodeDesc row in the
            // requested language. That row must also sit under the Version row matching the
            // literals below. Functions without such a description are left out, not returned with
            // empty descriptions.
            stmtSelect.append ("FROM OrgFunction f, ReferenceCodeDesc d, Version v\n");
            stmtSelect.append ("WHERE f.IpOrg = ");
            stmtSelect.append (UtilString.toSQL (orgFunctionObj.getIpOrg ()));
            stmtSelect.append ("\nAND v.ObjectName     = 'SECFN'\n");
            stmtSelect.append ("AND v.ObjectStatus   = 'L'\n");
            // The Version row links the reference type and version to the description table, so
            // descriptions come only from the version that meets both literal conditions above.
            stmtSelect.append ("AND v.ObjectName     = d.RefTypeCode\n");
            stmtSelect.append ("AND v.ObjectVersion  = d.RefVersion\n");
            stmtSelect.append ("AND f.FunctionCode   = d.RefCode\n");
            stmtSelect.append ("AND d.LanguageCode = ");
            stmtSelect.append (UtilString.toSQL (languageCode));
            // The ordering reaches the ResultSet only. The HashMap built from it does not keep it.
            stmtSelect.append ("\n ORDER BY f.FunctionCode\n");
            if (logger.isDebugEnabled ())
            {
                logger.debug ("OrgFunction SELECT SQL: " + "\n" + stmtSelect.toString () + "\n");
            }

            // Retrieve the search results as given by the search
            action.setStmtString (stmtSelect.toString ());
            results = action.doSelect ();
            HashMap<String,OrgFunctionBean> orgFunctionBeans = new HashMap<String,OrgFunctionBean>();
            OrgFunctionBean returnBean = null;
            while (results.next())
            {
                // The ten-argument constructor carries the short description, long description and
                // language code from the joined description row.
                returnBean = new OrgFunctionBean (
                        ResultSetUtil.getInteger (results.getObject (1)),
                        results.getString (2),
                        results.getString (3),
                        results.getString (4),
                        results.getString (5),
                        ResultSetUtil.getBoolean (results.getObject (6)),
                        ResultSetUtil.getBoolean (results.getObject (7)),
                        results.getString (8),
                        results.getString (9),
                        results.getString (10)
                    );

                // Reset the entity change status flags of the freshly loaded bean
                returnBean.resetEBChangeStat ();
                // Rows are keyed by function code alone. A later row with the same code but a
                // different FunctionTypeCode replaces the earlier one, so only the last such row
                // in result order is kept.
                orgFunctionBeans.put (returnBean.getFunctionCode(), returnBean);

            }

            // Return the associated search result set
            logger.debug ("Method selectOrgFunctions() completed successfully");
            return orgFunctionBeans;
        }
        catch (Exception e)
        {
            // Log that an error occurred during this transaction
            logger.error ("Errors occured obtaining OrgFunctionBeans: " + e.getMessage());
            logger.error ("SQL Stmt: " + "\n" + stmtSelect.toString ());
            throw e;
        }
        finally
        {
            // Close the current results allocated
            action.closeResultSet (results);
        }

    }


    /**
     * Obtains a list of OrgFunction beans for the
     * specified organization.  Descriptions are not included
     * for this query.
     *
     * @param action the database action to obtain a database connection from.
     * @param ipOrgInt the organization ID to search for.
     * @return orgFunctionObjs the collection of OrgFunction records in the given organization.
     * @exception Exception any errors that might have occurred during processing.
     */
    public ArrayList<OrgFunctionBean> selectOrgFunctions (DBAction action, Integer ipOrgInt)
        throws Exception
    {
        StringBuffer stmtSelect = new StringBuffer (1024);
        ResultSet results = null;
        logger.debug ("Entering method selectOrgFunctions()");

        try
        {

            // Build the SQL to retrieve the search results
            stmtSelect.append ("SELECT IpOrg, FunctionTypeCode, FunctionCode, FunctionExecuteLink,\n");
            stmtSelect.append ("   FunctionName, MenuFlag, SecureFlag\n");
            stmtSelect.append ("FROM OrgFunction\n");
            stmtSelect.append ("WHERE IpOrg = ");
            // Filters by organization only. Every function type and code for that organization is
            // returned, and an organization with no rows gives an empty list.
            stmtSelect.append (UtilString.toSQL (ipOrgInt));
            if (logger.isDebugEnabled ())
            {
                logger.debug ("OrgFunction SELECT SQL: " + "\n" + stmtSelect.toString () + "\n");
            }

            // Retrieve the search results as given by the search
            action.setStmtString (stmtSelect.toString ());
            results = action.doSelect ();
            ArrayList<OrgFunctionBean> orgFunctionBeans = new ArrayList<OrgFunctionBean>();
            OrgFunctionBean returnBean = null;
            while (results.next())
            {
                // This query has no description join, so the seven-argument constructor is used
                // and the description fields are not supplied.
                returnBean = new OrgFunctionBean (
                        ResultSetUtil.getInteger (results.getObject (1)),
                        results.getString (2),
                        results.getString (3),
                        results.getString (4),
                        results.getString (5),
                        ResultSetUtil.getBoolean (results.getObject (6)),
                        ResultSetUtil.getBoolean (results.getObject (7))
                    );

                // Reset the entity change status flags of the freshly loaded bean
                returnBean.resetEBChangeStat ();
                orgFunctionBeans.add (returnBean);
            }

            // Return the associated search result set
            logger.debug ("Method selectOrgFunctions() completed successfully");
            // The count is logged so an empty result can be told apart from a failed call when
            // reading debug logs.
            logger.debug (orgFunctionBeans.size () + " records returned");
            return orgFunctionBeans;
        }
        catch (Exception e)
        {
            // Log that an error occurred during this transaction
            logger.error ("Errors occured obtaining OrgFunctionBeans: " + e.getMessage());
            logger.error ("SQL Stmt: " + "\n" + stmtSelect.toString ());
            throw e;
        }
        finally
        {
            // Close the current results allocated
            action.closeResultSet (results);
        }

    }


    /**
     * Inserts an OrgFunction record into the database table for the given IpOrg ID.
     *
     * @param action the database action to obtain a database connection from.
     * @param orgFunctionObj the OrgFunction entity bean data to insert.
     * @exception Exception any errors that might have occurred during processing.
     */
    public void insertOrgFunction (DBAction action, OrgFunctionBean orgFunctionObj)
        throws Exception
    {
        // Insert, update and delete open no ResultSet, so these methods have no finally block to
        // close one.
        StringBuffer stmtInsert = new StringBuffer (1024);
        logger.debug ("Entering method insertOrgFunction()");

        try
        {

            // Build SQL to insert the record
            stmtInsert.append ("INSERT INTO OrgFunction (IpOrg, FunctionTypeCode,\n");
            stmtInsert.append ("   FunctionCode, FunctionExecuteLink, FunctionName,\n");
            stmtInsert.append ("   MenuFlag, SecureFlag) VALUES (\n");
            // The values are appended in the same order as the column list above. Reordering
            // either list without the other would store values in the wrong columns.
            stmtInsert.append (UtilString.toSQL (orgFunctionObj.getIpOrg ()));
            stmtInsert.append (",");
            stmtInsert.append (UtilString.toSQL (orgFunctionObj.getFunctionTypeCode ()));
            stmtInsert.append (",");
            stmtInsert.append (UtilString.toSQL (orgFunctionObj.getFunctionCode ()));
            stmtInsert.append (",");
            stmtInsert.append (UtilString.toSQL (orgFunctionObj.getFunctionExecuteLink ()));
            stmtInsert.append (",");
            stmtInsert.append (UtilString.toSQL (orgFunctionObj.getFunctionName ()));
            stmtInsert.append (",");
            stmtInsert.append (UtilString.toSQL (orgFunctionObj.getMenuFlag ()));
            stmtInsert.append (",");
            stmtInsert.append (UtilString.toSQL (orgFunctionObj.getSecureFlag ()));
            stmtInsert.append (")\n");
            if (logger.isDebugEnabled ())
            {
                logger.debug ("OrgFunction INSERT SQL: " + "\n" + stmtInsert.toString () + "\n");
            }

            // Insert the new record
            action.setStmtString (stmtInsert.toString ());
            action.doInsert();
            logger.debug ("Method insertOrgFunction() completed successfully");
        }
        catch (Exception e)
        {
            // Log that an error occurred during this transaction
            logger.error ("Errors occured inserting into OrgFunction: " + e.getMessage());
            logger.error ("SQL Stmt: " + "\n" + stmtInsert.toString ());
            throw e;
        }

    }


    /**
     * Inserts copies of the OrgFunction records of one organization
     * for another organization.
     *
     * @param action the database action to obtain a database connection from.
     * @param fromIpOrgInt the organization ID to copy from.
     * @param toIpOrgInt the organization ID to copy to.
     * @exception Exception any errors that might have occurred during processing.
     */
    public void insertCopyForNewOrg (DBAction action, Integer fromIpOrgInt, Integer toIpOrgInt)
        throws Exception
    {
        StringBuffer stmtSelect = new StringBuffer (1024);
        logger.debug ("Entering method insertCopyForNewOrg()");

        try
        {

            // Build SQL to insert the copied records
            stmtSelect.append ("INSERT INTO OrgFunction (IpOrg, FunctionTypeCode,\n");
            stmtSelect.append ("   FunctionCode, FunctionExecuteLink, FunctionName,\n");
            stmtSelect.append ("   MenuFlag, SecureFlag)\n");
            stmtSelect.append ("SELECT ");
            // The target ID is written as a constant in the select list, so every copied row gets
            // it in place of the source IpOrg.
            stmtSelect.append (UtilString.toSQL (toIpOrgInt));
            stmtSelect.append (", FunctionTypeCode, FunctionCode,\n");
            stmtSelect.append ("   FunctionExecuteLink, FunctionName, MenuFlag, SecureFlag\n");
            stmtSelect.append ("FROM OrgFunction WHERE IpOrg = ");
            stmtSelect.append (UtilString.toSQL (fromIpOrgInt));
            if (logger.isDebugEnabled ())
            {
                logger.debug ("OrgFunction INSERT SQL: " + "\n" + stmtSelect.toString () + "\n");
            }

            // Insert the new copy records
            action.setStmtString (stmtSelect.toString ());
            action.doInsert();
            logger.debug ("Method insertCopyForNewOrg() completed successfully");
        }
        catch (Exception e)
        {
            // Log that an error occurred during this transaction
            logger.error ("Errors occured inserting into OrgFunction: " + e.getMessage());
            logger.error ("SQL Stmt: " + "\n" + stmtSelect.toString ());
            throw e;
        }

    }


    /**
     * Updates the given OrgFunction record into the database table.
     *
     * @param action the database action to obtain a database connection from.
     * @param orgFunctionObj the OrgFunction entity bean data to save.
     * @return result the number of records updated.
     * @exception Exception any errors that might have occurred during processing.
     */
    public int updateOrgFunction (DBAction action, OrgFunctionBean orgFunctionObj)
        throws Exception
    {
        StringBuffer stmtUpdate = new StringBuffer (1024);
        logger.debug ("Entering method updateOrgFunction()");

        try
        {

            // Build SQL to update the record
            stmtUpdate.append ("UPDATE OrgFunction ");
            // Only the non-key columns are changed. IpOrg, FunctionTypeCode and FunctionCode are
            // used solely to find the row and cannot be altered through this method.
            stmtUpdate.append ("SET FunctionExecuteLink = ");
            stmtUpdate.append (UtilString.toSQL (orgFunctionObj.getFunctionExecuteLink ()));
            stmtUpdate.append (", FunctionName = ");
            stmtUpdate.append (UtilString.toSQL (orgFunctionObj.getFunctionName ()));
            stmtUpdate.append (", MenuFlag = ");
            stmtUpdate.append (UtilString.toSQL (orgFunctionObj.getMenuFlag ()));
            stmtUpdate.append (", SecureFlag = ");
            stmtUpdate.append (UtilString.toSQL (orgFunctionObj.getSecureFlag ()));
            stmtUpdate.append (" WHERE IpOrg = ");
            stmtUpdate.append (UtilString.toSQL (orgFunctionObj.getIpOrg ()));
            stmtUpdate.append ("   AND FunctionTypeCode = ");
            stmtUpdate.append (UtilString.toSQL (orgFunctionObj.getFunctionTypeCode ()));
            stmtUpdate.append ("   AND FunctionCode = ");
            stmtUpdate.append (UtilString.toSQL (orgFunctionObj.getFunctionCode ()));
            if (logger.isDebugEnabled ())
            {
                logger.debug ("OrgFunction UPDATE SQL: " + "\n" + stmtUpdate.toString () + "\n");
            }

            // Update the record
            action.setStmtString (stmtUpdate.toString ());
            // Returns the row count reported by the action. A result of 0 means no row matched the
            // three key values.
            int result = action.doUpdate();
            logger.debug ("Method updateOrgFunction() completed successfully");
            return result;
        }
        catch (Exception e)
        {
            // Log that an error occurred during this transaction
            logger.error ("Errors occured updating OrgFunction: " + e.getMessage());
            logger.error ("SQL Stmt: " + "\n" + stmtUpdate.toString ());
            throw e;
        }

    }


    /**
     * Deletes an OrgFunction record from the database table.
     *
     * @param action the database action to obtain a database connection from.
     * @param orgFunctionObj the OrgFunction entity to be deleted.
     * @return result the number of records deleted.
     * @exception Exception any errors that might have occurred during processing.
     */
    public int deleteOrgFunction (DBAction action, OrgFunctionBean orgFunctionObj)
        throws Exception
    {
        StringBuffer stmtDelete = new StringBuffer (1024);
        logger.debug ("Entering method deleteOrgFunction()");

        try
        {

            // Build SQL to delete the record
            stmtDelete.append ("DELETE FROM OrgFunction ");
            stmtDelete.append (" WHERE IpOrg = ");
            stmtDelete.append (UtilString.toSQL (orgFunctionObj.getIpOrg ()));
            stmtDelete.append ("   AND FunctionTypeCode = ");
            stmtDelete.append (UtilString.toSQL (orgFunctionObj.getFunctionTypeCode ()));
            stmtDelete.append ("   AND FunctionCode = ");
            stmtDelete.append (UtilString.toSQL (orgFunctionObj.getFunctionCode ()));
            if (logger.isDebugEnabled ())
            {
                logger.debug ("OrgFunction DELETE SQL: " + "\n" + stmtDelete.toString () + "\n");
            }

            // Delete the record
            action.setStmtString (stmtDelete.toString ());
            // The delete runs through doUpdate so the number of affected rows can be returned to
            // the caller. A result of 0 means no row matched the key.
            int result = action.doUpdate();
            logger.debug ("Method deleteOrgFunction() completed successfully");
            return result;
        }
        catch (Exception e)
        {
            // Log that an error occurred during this transaction
            logger.error ("Errors occured deleting from OrgFunction: " + e.getMessage());
            logger.error ("SQL Stmt: " + "\n" + stmtDelete.toString ());
            throw e;
        }

    }


}
