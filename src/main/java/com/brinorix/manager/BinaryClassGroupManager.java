/*
 * Reads and writes rows of the BinaryClassGroup table, keyed by the single column BinaryId, by
 * building SQL text from bean getters and running it through a caller-supplied DBAction. The
 * select methods map the eleven columns, in select-list order, into new BinaryClassGroupBean
 * objects and call resetEBChangeStat on each. One returns the first match; the other returns a
 * list that may cover the whole table. Insert and update write every column from the bean, while
 * delete goes through doUpdate. On failure, every method logs the message and SQL text and
 * rethrows the original exception.
 */
package com.brinorix.manager;

import com.brinorix.data.BinaryClassGroupBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;
import com.brinorix.util.UtilString;

import java.sql.ResultSet;
import java.util.ArrayList;

import org.apache.log4j.Category;

/**
 *
 * Purpose: Provide access to the BinaryClassGroup table.
 *
 */
public class BinaryClassGroupManager 
{
    private static final String revisionTag = "$Id: $";

    /**
     * One static logger shared by every instance and named after this class.
     */
    static Category logger = Category.getInstance(BinaryClassGroupManager.class.getName());

    /**
     * Looks up a group by the bean's BinaryId only, ignoring its other fields, and returns a new
     * bean from the first matching row, or null when none matches. Unlike selectBinaryClassGroups,
     * a null argument bean is not accepted here and fails at the getter inside the try.
     */
    public BinaryClassGroupBean selectBinaryClassGroup(DBAction action, 
                                                       BinaryClassGroupBean binaryclassgroupbean) throws Exception
    {
        // Declared outside the try so the catch can log the SQL text assembled so far.
        StringBuffer sqlStmt = new StringBuffer(1024);
        ResultSet    rs      = null;

        logger.debug("Entering method selectBinaryClassGroup()");

        try
        {
            sqlStmt.append("SELECT BinaryId, BinaryUUID, BinaryGroupName, BinaryGroupDescription,\n");
            sqlStmt.append("   BinaryGroupTypeCode, BinaryGroupStatus, OwnerTypeCode, IpOwner, IpCreator,\n");
            sqlStmt.append("   IpLastModifier, CreationTimestamp\n");
            sqlStmt.append("FROM BinaryClassGroup\n");
            sqlStmt.append("WHERE BinaryId = ");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupbean.getBinaryId()));

            if (logger.isDebugEnabled())
            {
                logger.debug("BinaryClassGroup SELECT SQL: \n" + sqlStmt.toString() + "\n");
            }

            action.setStmtString(sqlStmt.toString());

            rs = action.doSelect();

            BinaryClassGroupBean returnbinaryclassgroupbean = null;

            if (rs.next())
            {
                // Columns 1 and 8 to 10 are integers read through ResultSetUtil.getInteger, column
                // 11 is a Timestamp, and columns 2 to 7 are strings; this order matches both the
                // select list and the constructor's parameters.
                returnbinaryclassgroupbean =
                        new BinaryClassGroupBean(ResultSetUtil.getInteger(rs.getObject(1)), rs.getString(2),
                                                 rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6),
                                                 rs.getString(7), ResultSetUtil.getInteger(rs.getObject(8)),
                                                 ResultSetUtil.getInteger(rs.getObject(9)),
                                                 ResultSetUtil.getInteger(rs.getObject(10)), rs.getTimestamp(11));

                // Applied to every bean this class loads, in both select methods.
                returnbinaryclassgroupbean.resetEBChangeStat();
            }

            logger.debug("Method selectBinaryClassGroup() completed successfully");

            return returnbinaryclassgroupbean;
        }
        catch (Exception e)
        {
            logger.error("Errors occured obtaining BinaryClassGroupBean: " + e.getMessage());
            logger.error("SQL Stmt: \n" + sqlStmt.toString());

            throw e;
        }
        finally
        {
            // Runs on every exit, with rs still null when doSelect was never reached.
            action.closeResultSet(rs);
        }
    }

    /**
     * Lists groups in result-set order. The WHERE clause is added only when both the bean and its
     * BinaryId are non-null, so passing null, or a bean with no id, returns every row of the
     * table; otherwise only rows with that id are returned.
     */
    public ArrayList<BinaryClassGroupBean> selectBinaryClassGroups(DBAction action, 
                                                                   BinaryClassGroupBean binaryclassgroupbean) throws Exception
    {
        StringBuffer sqlStmt = new StringBuffer(1024);
        ResultSet    rs      = null;

        logger.debug("Entering method selectBinaryClassGroups()");

        try
        {
            sqlStmt.append("SELECT BinaryId, BinaryUUID, BinaryGroupName, BinaryGroupDescription,\n");
            sqlStmt.append("   BinaryGroupTypeCode, BinaryGroupStatus, OwnerTypeCode, IpOwner, IpCreator,\n");
            sqlStmt.append("   IpLastModifier, CreationTimestamp\n");
            sqlStmt.append("FROM BinaryClassGroup\n");
            // Checking the bean before calling its getter lets null mean no filter instead of
            // throwing.
            if ( ( null != binaryclassgroupbean ) && ( null != binaryclassgroupbean.getBinaryId() ) )
            {
                sqlStmt.append("WHERE BinaryId = ");
                sqlStmt.append(UtilString.toSQL(binaryclassgroupbean.getBinaryId()));
            }
            if (logger.isDebugEnabled())
            {
                logger.debug("BinaryClassGroup SELECT SQL: \n" + sqlStmt.toString() + "\n");
            }

            action.setStmtString(sqlStmt.toString());

            rs = action.doSelect();

            // Returned even when empty, so callers get an empty list rather than null when nothing
            // matches.
            ArrayList<BinaryClassGroupBean> binaryclassgroupbeans = new ArrayList<BinaryClassGroupBean>();

            BinaryClassGroupBean returnbinaryclassgroupbean = null;

            while (rs.next())
            {
                returnbinaryclassgroupbean =
                        new BinaryClassGroupBean(ResultSetUtil.getInteger(rs.getObject(1)), rs.getString(2),
                                                 rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6),
                                                 rs.getString(7), ResultSetUtil.getInteger(rs.getObject(8)),
                                                 ResultSetUtil.getInteger(rs.getObject(9)),
                                                 ResultSetUtil.getInteger(rs.getObject(10)), rs.getTimestamp(11));

                returnbinaryclassgroupbean.resetEBChangeStat();

                binaryclassgroupbeans.add(returnbinaryclassgroupbean);
            }

            logger.debug("Method selectBinaryClassGroups() completed successfully");
            logger.debug(binaryclassgroupbeans.size() + " rows returned");

            return binaryclassgroupbeans;
        }
        catch (Exception e)
        {
            logger.error("Errors occured obtaining BinaryClassGroupBeans: " + e.getMessage());
            logger.error("SQL Stmt: \n" + sqlStmt.toString());

            throw e;
        }
        finally
        {
            action.closeResultSet(rs);
        }
    }

    /**
     * Inserts one row with all eleven columns taken from the bean, including BinaryId and
     * CreationTimestamp, so the caller supplies both. No result set is opened, so no finally block
     * is needed.
     */
    public void insertBinaryClassGroup(DBAction action, 
                                       BinaryClassGroupBean binaryclassgroupbean) throws Exception
    {
        StringBuffer sqlStmt = new StringBuffer(1024);

        logger.debug("Entering method insertBinaryClassGroup()");

        try
        {
            sqlStmt.append("INSERT INTO BinaryClassGroup (");
            sqlStmt.append("   BinaryId, BinaryUUID, BinaryGroupName, BinaryGroupDescription,\n");
            sqlStmt.append("   BinaryGroupTypeCode, BinaryGroupStatus, OwnerTypeCode, IpOwner, IpCreator,\n");
            sqlStmt.append("   IpLastModifier, CreationTimestamp ) VALUES (\n");
            // Values follow the order of the column list above, separated by commas; a new column
            // must be added to both lists at the same position.
            sqlStmt.append(UtilString.toSQL(binaryclassgroupbean.getBinaryId()));
            sqlStmt.append(",");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupbean.getBinaryUUID()));
            sqlStmt.append(",");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupbean.getBinaryGroupName()));
            sqlStmt.append(",");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupbean.getBinaryGroupDescription()));
            sqlStmt.append(",");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupbean.getBinaryGroupTypeCode()));
            sqlStmt.append(",");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupbean.getBinaryGroupStatus()));
            sqlStmt.append(",");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupbean.getOwnerTypeCode()));
            sqlStmt.append(",");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupbean.getIpOwner()));
            sqlStmt.append(",");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupbean.getIpCreator()));
            sqlStmt.append(",");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupbean.getIpLastModifier()));
            sqlStmt.append(",");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupbean.getCreationTimestamp()));
            sqlStmt.append(")");

            if (logger.isDebugEnabled())
            {
                logger.debug("BinaryClassGroup INSERT SQL: \n" + sqlStmt.toString() + "\n");
            }

            action.setStmtString(sqlStmt.toString());

            action.doInsert();

            logger.debug("Method insertBinaryClassGroup() completed successfully");
        }
        catch (Exception e)
        {
            logger.error("Errors occured inserting into BinaryClassGroup: " + e.getMessage());
            logger.error("SQL Stmt: \n" + sqlStmt.toString());

            throw e;
        }
    }

    /**
     * Rewrites all ten non-key columns from the bean for the row with its BinaryId and returns the
     * int from doUpdate as the row count. A bean holding only changed fields would overwrite the
     * rest with toSQL's rendering of the unset ones.
     */
    public int updateBinaryClassGroup(DBAction action, 
                                      BinaryClassGroupBean binaryclassgroupbean) throws Exception
    {
        StringBuffer sqlStmt = new StringBuffer(1024);

        logger.debug("Entering method updateBinaryClassGroup()");

        try
        {
            sqlStmt.append("UPDATE BinaryClassGroup \n");
            sqlStmt.append("SET BinaryUUID = ");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupbean.getBinaryUUID()));
            sqlStmt.append(", BinaryGroupName = ");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupbean.getBinaryGroupName()));
            sqlStmt.append(", BinaryGroupDescription = ");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupbean.getBinaryGroupDescription()));
            sqlStmt.append(", BinaryGroupTypeCode = ");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupbean.getBinaryGroupTypeCode()));
            sqlStmt.append(", BinaryGroupStatus = ");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupbean.getBinaryGroupStatus()));
            sqlStmt.append(", OwnerTypeCode = ");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupbean.getOwnerTypeCode()));
            sqlStmt.append(", IpOwner = ");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupbean.getIpOwner()));
            sqlStmt.append(", IpCreator = ");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupbean.getIpCreator()));
            sqlStmt.append(", IpLastModifier = ");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupbean.getIpLastModifier()));
            sqlStmt.append(", CreationTimestamp = ");
            // CreationTimestamp is part of the SET list, so the stored creation time becomes
            // whatever the bean holds.
            sqlStmt.append(UtilString.toSQL(binaryclassgroupbean.getCreationTimestamp()));
            sqlStmt.append("\n");
            // BinaryId appears only in the WHERE clause, so the key itself is never changed here.
            sqlStmt.append("WHERE BinaryId = ");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupbean.getBinaryId()));

            if (logger.isDebugEnabled())
            {
                logger.debug("BinaryClassGroup UPDATE SQL: \n" + sqlStmt.toString() + "\n");
            }

            action.setStmtString(sqlStmt.toString());

            int rowsAffected = action.doUpdate();

            logger.debug("Method updateBinaryClassGroup() completed successfully");
            logger.debug(rowsAffected + " rows updated");

            return rowsAffected;
        }
        catch (Exception e)
        {
            logger.error("Errors occured updating BinaryClassGroup: " + e.getMessage());
            logger.error("SQL Stmt: \n" + sqlStmt.toString());

            throw e;
        }
    }

    /**
     * Deletes the group with the bean's BinaryId through doUpdate and returns its int as the
     * number of rows removed. Nothing here touches the member or item rows that refer to this
     * group through BinaryId.
     */
    public int deleteBinaryClassGroup(DBAction action, 
                                      BinaryClassGroupBean binaryclassgroupbean) throws Exception
    {
        StringBuffer sqlStmt = new StringBuffer(1024);

        logger.debug("Entering method deleteBinaryClassGroup()");

        try
        {
            sqlStmt.append("DELETE FROM BinaryClassGroup\n");
            sqlStmt.append("WHERE BinaryId = ");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupbean.getBinaryId()));

            if (logger.isDebugEnabled())
            {
                logger.debug("BinaryClassGroup DELETE SQL: \n" + sqlStmt.toString() + "\n");
            }

            action.setStmtString(sqlStmt.toString());

            int rowsDeleted = action.doUpdate();

            logger.debug("Method deleteBinaryClassGroup() completed successfully");
            logger.debug(rowsDeleted + " rows deleted");

            return rowsDeleted;
        }
        catch (Exception e)
        {
            logger.error("Errors occured deleting from BinaryClassGroup: " + e.getMessage());
            logger.error("SQL Stmt: \n" + sqlStmt.toString());

            throw e;
        }
    }
}
