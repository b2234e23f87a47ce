/*
 * Reads and writes rows of the BinaryClassGroupItem table by building SQL text from bean getters
 * and running it through a caller-supplied DBAction: the statement string is set first, then run
 * by doSelect, doInsert or doUpdate. Rows are identified by the three columns BinaryId,
 * BinaryMemberId and MemberItemId. The select methods map each row's eight item columns, in
 * select-list order, into a new BinaryClassGroupItemBean and call resetEBChangeStat on it. One
 * query joins the member and group tables to return open items of open groups, grouped by the
 * group's BinaryUUID. On failure, each method logs the message and SQL text and rethrows; the
 * class keeps no per-call state besides local variables.
 */
package com.brinorix.manager;

import com.brinorix.data.BinaryClassGroupItemBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;
import com.brinorix.util.UtilString;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;

/**
 *
 * Purpose: Provide access to the BinaryClassGroupItem table.
 *
 */
public class BinaryClassGroupItemManager 
{
    private static final String revisionTag = "$Id: $";

    /**
     * One static logger shared by every instance and named after this class; the SQL-dumping debug
     * lines below are built only when debug is enabled.
     */
    static Category logger = Category.getInstance(BinaryClassGroupItemManager.class.getName());

    /**
     * Looks up one item by the three key values taken from the given bean, ignoring its other
     * fields, and returns a new bean built from the first matching row, or null when no row
     * matches. A null argument bean fails at the first getter inside the try, so it is logged and
     * rethrown like any other error.
     */
    public BinaryClassGroupItemBean selectBinaryClassGroupItem(DBAction action, 
                                                               BinaryClassGroupItemBean binaryclassgroupitembean) 
        throws Exception
    {
        // Declared before the try so the catch block can log whatever SQL text had been built when
        // the failure happened.
        StringBuffer sqlStmt = new StringBuffer(1024);
        // Kept outside the try so the finally block can reach it; it is still null if the failure
        // came before doSelect returned.
        ResultSet    rs      = null;

        logger.debug("Entering method selectBinaryClassGroupItem()");

        try
        {
            sqlStmt.append("SELECT BinaryId, BinaryMemberId, MemberItemId, MemberItemUUID,\n");
            sqlStmt.append("   MemberItemStatus, MemberItemType, ItemClassName, ItemInterfaceName\n");
            sqlStmt.append("FROM BinaryClassGroupItem\n");
            sqlStmt.append("WHERE BinaryId = ");
            // UtilString.toSQL renders each key value as the literal text placed after the equals
            // sign.
            sqlStmt.append(UtilString.toSQL(binaryclassgroupitembean.getBinaryId()));
            sqlStmt.append("   AND BinaryMemberId = ");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupitembean.getBinaryMemberId()));
            sqlStmt.append("   AND MemberItemId = ");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupitembean.getMemberItemId()));

            // The guard avoids building the concatenated log string when debug logging is off.
            if (logger.isDebugEnabled())
            {
                logger.debug("BinaryClassGroupItem SELECT SQL: \n" + sqlStmt.toString() + "\n");
            }

            // The statement is handed to the DBAction and then run by the separate doSelect call,
            // so these two calls must stay in this order.
            action.setStmtString(sqlStmt.toString());

            rs = action.doSelect();

            BinaryClassGroupItemBean returnbinaryclassgroupitembean = null;

            // Only the first row is read; further matching rows are ignored, and with no row the
            // null assigned above is returned.
            if (rs.next())
            {
                // Columns 1 to 3 are the integer key columns, read through
                // ResultSetUtil.getInteger on the raw object, and columns 4 to 8 are strings; this
                // order must match both the select list and the constructor's parameter order.
                returnbinaryclassgroupitembean = new BinaryClassGroupItemBean(ResultSetUtil.getInteger(rs.getObject(1)),
                                                                              ResultSetUtil.getInteger(rs.getObject(2)),
                                                                              ResultSetUtil.getInteger(rs.getObject(3)),
                                                                              rs.getString(4),
                                                                              rs.getString(5),
                                                                              rs.getString(6),
                                                                              rs.getString(7),
                                                                              rs.getString(8));

                // Every bean built from a database row gets this call before it leaves any select
                // method in this class.
                returnbinaryclassgroupitembean.resetEBChangeStat();
            }

            logger.debug("Method selectBinaryClassGroupItem() completed successfully");

            return returnbinaryclassgroupitembean;
        }
        catch (Exception e)
        {
            // The same exception is rethrown after logging, so callers see the original failure;
            // the logged SQL may be partial if a getter failed mid-build.
            logger.error("Errors occured obtaining BinaryClassGroupItemBean: " + e.getMessage());
            logger.error("SQL Stmt: \n" + sqlStmt.toString());

            throw e;
        }
        finally
        {
            // Runs on success and failure alike, with rs null when doSelect was never reached.
            action.closeResultSet(rs);
        }
    }

    /**
     * Uses the same three-column WHERE clause as selectBinaryClassGroupItem but collects every
     * matching row, in result-set order, into a raw ArrayList of BinaryClassGroupItemBean. When
     * nothing matches, the list comes back empty rather than null.
     */
    public ArrayList selectBinaryClassGroupItems(DBAction action, 
                                                 BinaryClassGroupItemBean binaryclassgroupitembean) 
        throws Exception
    {
        StringBuffer sqlStmt = new StringBuffer(1024);
        ResultSet    rs      = null;

        logger.debug("Entering method selectBinaryClassGroupItems()");

        try
        {
            sqlStmt.append("SELECT BinaryId, BinaryMemberId, MemberItemId, MemberItemUUID,\n");
            sqlStmt.append("   MemberItemStatus, MemberItemType, ItemClassName, ItemInterfaceName\n");
            sqlStmt.append("FROM BinaryClassGroupItem\n");
            sqlStmt.append("WHERE BinaryId = ");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupitembean.getBinaryId()));
            sqlStmt.append("   AND BinaryMemberId = ");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupitembean.getBinaryMemberId()));
            sqlStmt.append("   AND MemberItemId = ");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupitembean.getMemberItemId()));

            if (logger.isDebugEnabled())
            {
                logger.debug("BinaryClassGroupItem SELECT SQL: \n" + sqlStmt.toString() + "\n");
            }

            action.setStmtString(sqlStmt.toString());

            rs = action.doSelect();

            ArrayList binaryclassgroupitembeans = new ArrayList();

            BinaryClassGroupItemBean returnbinaryclassgroupitembean = null;

            // Each row becomes a fresh bean; the variable is only a holder, and the list keeps
            // every instance.
            while (rs.next())
            {
                returnbinaryclassgroupitembean = new BinaryClassGroupItemBean(ResultSetUtil.getInteger(rs.getObject(1)),
                                                                              ResultSetUtil.getInteger(rs.getObject(2)),
                                                                              ResultSetUtil.getInteger(rs.getObject(3)),
                                                                              rs.getString(4),
                                                                              rs.getString(5),
                                                                              rs.getString(6),
                                                                              rs.getString(7),
                                                                              rs.getString(8));

                returnbinaryclassgroupitembean.resetEBChangeStat();

                binaryclassgroupitembeans.add(returnbinaryclassgroupitembean);
            }

            logger.debug("Method selectBinaryClassGroupItems() completed successfully");
            logger.debug(binaryclassgroupitembeans.size() + " rows returned");

            return binaryclassgroupitembeans;
        }
        catch (Exception e)
        {
            logger.error("Errors occured obtaining BinaryClassGroupItemBeans: " + e.getMessage());
            logger.error("SQL Stmt: \n" + sqlStmt.toString());

            throw e;
        }
        finally
        {
            action.closeResultSet(rs);
        }
    }
    
    /**
     * Returns the open items of every open group, keyed by the group's BinaryUUID, optionally
     * limited to groups whose IpOwner is in ipOwnerSet. The item joins to BinaryClassGroupMember
     * on BinaryMemberId and from there to BinaryClassGroup on the member's BinaryId, so an item
     * appears only when both its member and group rows exist. A null or empty ipOwnerSet applies
     * no owner filter.
     */
    public Map<String, List<BinaryClassGroupItemBean>> selectAllBinaryClassGroupItems( DBAction action, 
            Collection<Integer> ipOwnerSet) 
    throws Exception
	{
		StringBuffer sqlStmt = new StringBuffer(1024);
		ResultSet    rs      = null;
		
logger.debug("Entering method selectBinaryClassGroupItems()");
		
		try
		{
			// Column 9, the group's BinaryUUID from c, is read only as the map key and is not
			// stored in the bean.
			sqlStmt.append("SELECT  a.BinaryId, a.BinaryMemberId, a.MemberItemId, a.MemberItemUUID, \n");
			sqlStmt.append(" a.MemberItemStatus, a.MemberItemType, a.ItemClassName, a.ItemInterfaceName, \n");
			sqlStmt.append(" c.BinaryUUID \n");
			sqlStmt.append("FROM BinaryClassGroupItem a \n");
			sqlStmt.append("INNER JOIN BinaryClassGroupMember b ON (a.BinaryMemberId = b.BinaryMemberId) \n");
			sqlStmt.append("INNER JOIN BinaryClassGroup c ON (b.BinaryId = c.BinaryId) \n");
			// Both item and group status must equal the literal OPEN; rows with any other status,
			// or a null status, are left out.
			sqlStmt.append("WHERE a.MemberItemStatus = 'OPEN' \n");
			sqlStmt.append("AND c.BinaryGroupStatus = 'OPEN' \n");
			if ( ( null != ipOwnerSet ) && ( ipOwnerSet.size() > 0 ) )
            {
                // The leading -1 is a fixed first list entry, so every owner id can be appended
                // with a preceding comma; for ipOwnerSet {3, 7} this yields IN ( -1 ,3,7 ). Rows
                // whose IpOwner is -1 match this list as well.
                sqlStmt.append(" AND c.IpOwner IN ( -1 " );
                for ( Integer ipOwner : ipOwnerSet  )
                {
                    sqlStmt.append( "," );
                    // Each Integer is appended through its toString; a null element appends the
                    // word null, which matches no row in an IN list.
                    sqlStmt.append( ipOwner );
                }
                sqlStmt.append(" ) ");
            }
			
			if (logger.isDebugEnabled())
			{
logger.debug("BinaryClassGroupItem SELECT SQL: \n" + sqlStmt.toString() + "\n");
			}
			
			action.setStmtString(sqlStmt.toString());
			
			rs = action.doSelect();
			
			// HashMap keeps no order, so callers must not rely on the order of groups; within one
			// group, the items keep result-set order.
			Map<String, List<BinaryClassGroupItemBean>> binaryclassgroupitembeans = new HashMap<String, List<BinaryClassGroupItemBean>>();
			
			BinaryClassGroupItemBean returnbinaryclassgroupitembean = null;
			
			String uuid = null;
			
			while (rs.next())
			{
		        // HashMap accepts a null key, so items whose group has a null BinaryUUID are
		        // grouped together under null.
		        uuid = rs.getString( 9 );
				
		        returnbinaryclassgroupitembean = new BinaryClassGroupItemBean(ResultSetUtil.getInteger(rs.getObject(1)),
		                                                                      ResultSetUtil.getInteger(rs.getObject(2)),
		                                                                      ResultSetUtil.getInteger(rs.getObject(3)),
		                                                                      rs.getString(4),
		                                                                      rs.getString(5),
		                                                                      rs.getString(6),
		                                                                      rs.getString(7),
		                                                                      rs.getString(8));
				
				returnbinaryclassgroupitembean.resetEBChangeStat();
				
				// Get-or-create: the first row for a uuid starts a new list, and later rows append
				// to it. For rows (G1,a), (G2,b), (G1,c) the result is G1 -> [a, c] and G2 -> [b].
				List<BinaryClassGroupItemBean> itemList = binaryclassgroupitembeans.get( uuid );	
							
				if( null == itemList )
				{
					itemList = new ArrayList<BinaryClassGroupItemBean>();
				}
				
				itemList.add( returnbinaryclassgroupitembean );
				
				// The put is needed only for a newly created list; for an existing one it replaces
				// the entry with the same list.
				binaryclassgroupitembeans.put( uuid, itemList );
			}
			
logger.debug("Method selectBinaryClassGroupItems() completed successfully");
logger.debug(binaryclassgroupitembeans.size() + " rows returned");
			
			return binaryclassgroupitembeans;
		}
		catch (Exception e)
		{
			logger.error("Errors occured obtaining BinaryClassGroupItemBeans: " + e.getMessage());
			logger.error("SQL Stmt: \n" + sqlStmt.toString());
			
			throw e;
		}
		finally
		{
			action.closeResultSet(rs);
		}
	}

    /**
     * Inserts one row from every field of the bean, including the three key columns, so the caller
     * must supply the key values. No result set is opened, which is why there is no finally block.
     */
    public void insertBinaryClassGroupItem(DBAction action, 
                                           BinaryClassGroupItemBean binaryclassgroupitembean) 
        throws Exception
    {
        StringBuffer    sqlStmt = new StringBuffer(1024);

        logger.debug("Entering method insertBinaryClassGroupItem()");

        try
        {
            sqlStmt.append("INSERT INTO BinaryClassGroupItem (");
            sqlStmt.append("   BinaryId, BinaryMemberId, MemberItemId, MemberItemUUID,\n");
            sqlStmt.append("   MemberItemStatus, MemberItemType, ItemClassName, ItemInterfaceName ) VALUES (\n");
            // Values are appended in the same order as the column list above, separated by commas;
            // adding or moving a column means changing both lists together.
            sqlStmt.append(UtilString.toSQL(binaryclassgroupitembean.getBinaryId()));
            sqlStmt.append(",");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupitembean.getBinaryMemberId()));
            sqlStmt.append(",");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupitembean.getMemberItemId()));
            sqlStmt.append(",");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupitembean.getMemberItemUUID()));
            sqlStmt.append(",");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupitembean.getMemberItemStatus()));
            sqlStmt.append(",");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupitembean.getMemberItemType()));
            sqlStmt.append(",");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupitembean.getItemClassName()));
            sqlStmt.append(",");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupitembean.getItemInterfaceName()));
            sqlStmt.append(")");

            if (logger.isDebugEnabled())
            {
                logger.debug("BinaryClassGroupItem INSERT SQL: \n" + sqlStmt.toString() + "\n");
            }

            action.setStmtString(sqlStmt.toString());

            // Any exception from doInsert is logged together with the full statement and then
            // rethrown.
            action.doInsert();

            logger.debug("Method insertBinaryClassGroupItem() completed successfully");
        }
        catch (Exception e)
        {
            logger.error("Errors occured inserting into BinaryClassGroupItem: " + e.getMessage());
            logger.error("SQL Stmt: \n" + sqlStmt.toString());

            throw e;
        }
    }

    /**
     * Overwrites all five non-key columns of the row matching the bean's three key values with the
     * bean's values, whether or not they changed, and returns the int from doUpdate as the row
     * count.
     */
    public int updateBinaryClassGroupItem(DBAction action, 
                                          BinaryClassGroupItemBean binaryclassgroupitembean) throws Exception
    {
        StringBuffer sqlStmt = new StringBuffer(1024);

        logger.debug("Entering method updateBinaryClassGroupItem()");

        try
        {
            sqlStmt.append("UPDATE BinaryClassGroupItem \n");
            sqlStmt.append("SET MemberItemUUID = ");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupitembean.getMemberItemUUID()));
       		// Every non-key column is set from the bean, so a field left unset in the bean still
       		// overwrites the stored value with toSQL's rendering of it.
       		sqlStmt.append(", MemberItemStatus = ");
       		sqlStmt.append(UtilString.toSQL(binaryclassgroupitembean.getMemberItemStatus()));
       		sqlStmt.append(", MemberItemType = ");
       		sqlStmt.append(UtilString.toSQL(binaryclassgroupitembean.getMemberItemType()));
       		sqlStmt.append(", ItemClassName = ");
       		sqlStmt.append(UtilString.toSQL(binaryclassgroupitembean.getItemClassName()));
       		sqlStmt.append(", ItemInterfaceName = ");
       		sqlStmt.append(UtilString.toSQL(binaryclassgroupitembean.getItemInterfaceName()));
            sqlStmt.append("\n");
            // The key columns appear only in the WHERE clause, so this method cannot change an
            // item's key.
            sqlStmt.append("WHERE BinaryId = ");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupitembean.getBinaryId()));
            sqlStmt.append("   AND BinaryMemberId = ");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupitembean.getBinaryMemberId()));
            sqlStmt.append("   AND MemberItemId = ");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupitembean.getMemberItemId()));

            if (logger.isDebugEnabled())
            {
                logger.debug("BinaryClassGroupItem UPDATE SQL: \n" + sqlStmt.toString() + "\n");
            }

            action.setStmtString(sqlStmt.toString());

            int rowsAffected = action.doUpdate();

            logger.debug("Method updateBinaryClassGroupItem() completed successfully");
            logger.debug(rowsAffected + " rows updated");

            return rowsAffected;
        }
        catch (Exception e)
        {
            logger.error("Errors occured updating BinaryClassGroupItem: " + e.getMessage());
            logger.error("SQL Stmt: \n" + sqlStmt.toString());

            throw e;
        }
    }

    /**
     * Removes the row with the bean's three key values, ignoring its other fields; deletion runs
     * through doUpdate, whose int result is returned as the number of rows removed.
     */
    public int deleteBinaryClassGroupItem(DBAction action, 
                                          BinaryClassGroupItemBean binaryclassgroupitembean) throws Exception
    {
        StringBuffer sqlStmt = new StringBuffer(1024);

        logger.debug("Entering method deleteBinaryClassGroupItem()");

        try
        {
            sqlStmt.append("DELETE FROM BinaryClassGroupItem\n");
            sqlStmt.append("WHERE BinaryId = ");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupitembean.getBinaryId()));
            sqlStmt.append("   AND BinaryMemberId = ");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupitembean.getBinaryMemberId()));
            sqlStmt.append("   AND MemberItemId = ");
            sqlStmt.append(UtilString.toSQL(binaryclassgroupitembean.getMemberItemId()));

            if (logger.isDebugEnabled())
            {
                logger.debug("BinaryClassGroupItem DELETE SQL: \n" + sqlStmt.toString() + "\n");
            }

            action.setStmtString(sqlStmt.toString());

            int rowsDeleted = action.doUpdate();

            logger.debug("Method deleteBinaryClassGroupItem() completed successfully");
            logger.debug(rowsDeleted + " rows deleted");

            return rowsDeleted;
        }
        catch (Exception e)
        {
            logger.error("Errors occured deleting from BinaryClassGroupItem: " + e.getMessage());
            logger.error("SQL Stmt: \n" + sqlStmt.toString());

            throw e;
        }
    }
}
