/*
 * Reads and writes rows of the OrgLevel table, alone or joined to Organisation on IpOrgSubClass =
 * IpOrg, through a DBAction the caller supplies. Each method builds one SQL text in a
 * StringBuffer, passing every value through UtilString.toSQL. It hands that text to the DBAction
 * with setStmtString, then runs doSelect, doInsert or doUpdate, so setStmtString must come before
 * each execute call. Query results become OrgLevelBean or RefCodeUtilBean objects, and the
 * hierarchy lookups keep only rows whose date window covers the current day. No per-call state is
 * kept beyond the shared static logger, and every failure is logged with its SQL and rethrown
 * unchanged.
 */
package com.brinorix.manager;

import com.brinorix.data.OrgLevelBean;
import com.brinorix.data.RefCodeUtilBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;
import com.brinorix.util.UtilString;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * This class provides all Database functions used by the application to perform
 * create, update, or delete functions for a OrgLevel object.
 *
 * @version     $Revision: 1.7 $
 */
public class OrgLevelManager {
    private static final String cvsId = "$Id: OrgLevelManager.java,v 1.7 2012/02/15 00:52:58 jdoe Exp $";
    /**
     * One log4j Category is shared by all instances; most methods check isDebugEnabled before
     * building the long SQL debug message.
     */
    static Category logger = Category.getInstance(OrgLevelManager.class.getName());

    /**
     * This method will retrieve a OrgLevel row.
     *
     * @param <code>DBAction</code> the action object to use.
     * @param bean a OrgLevelBean object containing key values for the query.
     * @return A OrgLevelBean object populated with data from the database
     * or null if no row is found matching the criteria provided.
     * @throws Exception if there is an error
     */
    public OrgLevelBean selectOrgLevel(DBAction action, OrgLevelBean bean)
            throws Exception {
        // Declared outside the try so the catch block can log whatever part of the statement was
        // built before the failure.
        StringBuffer sqlStmt = new StringBuffer(1024);
        // Starts as null and is declared before the try so the finally block can reach it; it is
        // still null if the failure happens before doSelect returns.
        ResultSet rs = null;

        logger.debug("Entering method selectOrgLevel()");
        try {
            // The three WHERE columns (IpOrgClass, OrgLevelCode, OrgLevelIndex) are the same ones
            // that updateOrgLevel and deleteOrgLevel use to pick out a single row.
            sqlStmt.append("SELECT IpOrgClass, OrgLevelCode, OrgLevelIndex, " +
                "IpOrgSubClass");
            sqlStmt.append(", StartDate, EndDate");
            sqlStmt.append("  FROM OrgLevel");
            sqlStmt.append(" WHERE IpOrgClass = " +
                UtilString.toSQL(bean.getIpOrgClass()));
            sqlStmt.append("   AND OrgLevelCode = " +
                UtilString.toSQL(bean.getOrgLevelCode()));
            sqlStmt.append("   AND OrgLevelIndex = " +
                UtilString.toSQL(bean.getOrgLevelIndex()));

            if (logger.isDebugEnabled()) {
                logger.debug("OrgLevel SELECT SQL: \n" + sqlStmt.toString() + "\n");
            }
            // The statement text must be set on the action before doSelect runs it.
            action.setStmtString(sqlStmt.toString());
            rs = action.doSelect();

            OrgLevelBean tempBean = null;
            // Only the first row is read; if no row matches, tempBean stays null and the method
            // returns null.
            if (rs.next()) {
                // Columns are read by position, so the constructor arguments depend on the SELECT
                // list order: class, code, index, sub-class, start date, end date.
                tempBean = new OrgLevelBean(
                ResultSetUtil.getInteger(rs.getObject(1)), rs.getString(2),
                    ResultSetUtil.getInteger(rs.getObject(3)), 
                    ResultSetUtil.getInteger(rs.getObject(4)), rs.getDate(5), 
                    rs.getDate(6));
                // Called on every bean built from a row, before it is returned to the caller.
                tempBean.resetEBChangeStat();
            }

            logger.debug("Method selectOrgLevel() completed successfully");
            return tempBean;
        }
        catch (Exception ex) {
            // The original exception is rethrown after logging, so callers see the same exception
            // type and message.
            logger.error("Errors occured obtaining OrgLevelBean: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sqlStmt.toString());
            throw ex;
        }
        finally {
            // Runs on success and on failure, so the result set is handed back to the action on
            // both paths.
            action.closeResultSet(rs);
        }
    }

    /**
     * Return a list of all Organisations permitted to a given Org Class 
     * @param ipOrgClass the Org Class to look up
     */
    public ArrayList<RefCodeUtilBean> selectOrgChildren(DBAction action, Integer ipOrgClass)
        throws Exception {
        StringBuffer sqlStmt = new StringBuffer(1024);
        ResultSet rs = null;

        // Computed once so both date bounds compare against the same day. The window is half-open:
        // a row whose StartDate is today is kept, and a row whose EndDate is today is dropped.
        java.sql.Date today = new java.sql.Date(System.currentTimeMillis());

        logger.debug("Entering method selectOrgChildren()");
        try {
            sqlStmt.append("SELECT c.IpOrg, c.OrgName, c.IndustryCode") ;
            sqlStmt.append("  FROM OrgLevel b, Organisation c ");
            sqlStmt.append(" WHERE b.IpOrgClass = " +
                UtilString.toSQL(ipOrgClass));
            // Only the levels coded Own or Children are returned, so the list covers the class's
            // own organisations plus those below it.
            sqlStmt.append("   AND b.OrgLevelCode IN ('Own', 'Children')");
            sqlStmt.append("   AND b.StartDate <= " +
                UtilString.toSQL(today));
            sqlStmt.append("   AND b.EndDate > " +
                UtilString.toSQL(today));
            // The join turns each OrgLevel sub-class into the Organisation row whose IpOrg matches
            // it.
            sqlStmt.append("   AND b.IpOrgSubClass = c.IpOrg");
            // Ascending index order; selectOrgParents uses the reverse order.
            sqlStmt.append(" ORDER BY OrgLevelIndex");

            if (logger.isDebugEnabled()) {
                logger.debug("OrgLevel SELECT SQL: \n" + sqlStmt.toString() + "\n");
            }
            action.setStmtString(sqlStmt.toString());
            rs = action.doSelect();
            
            // An empty list, never null, is returned when no row matches.
            ArrayList<RefCodeUtilBean> array = new ArrayList<RefCodeUtilBean>();
            RefCodeUtilBean newBean = null;
            while (rs.next()) {
            	// IpOrg, OrgName and IndustryCode fill the second to fourth constructor arguments;
            	// the first and last are left null here.
            	newBean = new RefCodeUtilBean(null,rs.getString(1),rs.getString(2),rs.getString(3),null);
            	array.add(newBean);
            }

            logger.debug("Method selectOrgChildren() completed successfully");
            return array;
        }
        catch (Exception ex) {
            logger.error("Errors occured obtaining Org Children: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sqlStmt.toString());
            throw ex;
        }
        finally {
            action.closeResultSet(rs);
        }
    }

    /**
     * Return ArrayList of all parental Organisations permitted to a given Org Class 
     * @param ipOrgClass the Org Class to look up
     */
    public ArrayList<RefCodeUtilBean> selectOrgParents(DBAction action, Integer ipOrgClass)
        throws Exception {
        StringBuffer sqlStmt = new StringBuffer(1024);
        ResultSet rs = null;

        java.sql.Date today = new java.sql.Date(System.currentTimeMillis());

        logger.debug("Entering method selectOrgParents()");
        try {
            sqlStmt.append("SELECT c.IpOrg, c.OrgName, c.IndustryCode") ;
            sqlStmt.append("  FROM OrgLevel b, Organisation c ");
            sqlStmt.append(" WHERE b.IpOrgClass = " +
                UtilString.toSQL(ipOrgClass));
            // Own and Parent levels only, so the list covers the class's own organisations plus
            // those above it.
            sqlStmt.append("   AND b.OrgLevelCode IN ('Own', 'Parent')");
            sqlStmt.append("   AND b.StartDate <= " +
                UtilString.toSQL(today));
            sqlStmt.append("   AND b.EndDate > " +
                UtilString.toSQL(today));
            sqlStmt.append("   AND b.IpOrgSubClass = c.IpOrg");
            // Descending index order, the reverse of selectOrgChildren.
            sqlStmt.append(" ORDER BY OrgLevelIndex Desc");

            if (logger.isDebugEnabled()) {
                logger.debug("OrgLevel SELECT SQL: \n" + sqlStmt.toString() + "\n");
            }
            action.setStmtString(sqlStmt.toString());
            rs = action.doSelect();
            
            // An empty list, never null, is returned when no row matches.
            ArrayList<RefCodeUtilBean> array = new ArrayList<RefCodeUtilBean>();
            RefCodeUtilBean newBean = null;
            while (rs.next()) {
            	newBean = new RefCodeUtilBean(null,rs.getString(1),rs.getString(2),rs.getString(3),null);
            	array.add(newBean);
            }

            logger.debug("Method selectOrgParents() completed successfully");
            return array;
        }
        catch (Exception ex) {
            logger.error("Errors occured obtaining Org Parents: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sqlStmt.toString());
            throw ex;
        }
        finally {
            action.closeResultSet(rs);
        }
    }

    /**
     * Return full Hierarchy of Organisations for a given Org Class,
     * including each Organisation's OrgLevelCode.
     * @param ipOrgClass the Org Class to look up
     */
    public ArrayList<RefCodeUtilBean> selectOrgLevels(DBAction action, Integer ipOrgClass)
        throws Exception {
        StringBuffer sqlStmt = new StringBuffer(1024);
        ResultSet rs = null;

        java.sql.Date today = new java.sql.Date(System.currentTimeMillis());

        logger.debug("Entering method selectOrgLevels()");
        try {
            // No OrgLevelCode filter is applied, so every level is returned; the code is selected
            // so each entry can carry it.
            sqlStmt.append("SELECT c.IpOrg, c.OrgName, c.IndustryCode, b.OrgLevelCode") ;
            sqlStmt.append("  FROM OrgLevel b, Organisation c ");
            sqlStmt.append(" WHERE b.IpOrgClass = " +
                UtilString.toSQL(ipOrgClass));
            sqlStmt.append("   AND b.StartDate <= " +
                UtilString.toSQL(today));
            sqlStmt.append("   AND b.EndDate > " +
                UtilString.toSQL(today));
            sqlStmt.append("   AND b.IpOrgSubClass = c.IpOrg");
            // Rows are grouped by OrgLevelCode in descending text order, then by OrgLevelIndex
            // descending within each code.
            sqlStmt.append(" ORDER BY OrgLevelCode Desc, OrgLevelIndex Desc");

            if (logger.isDebugEnabled()) {
                logger.debug("OrgLevel SELECT SQL: \n" + sqlStmt.toString() + "\n");
            }
            action.setStmtString(sqlStmt.toString());
            rs = action.doSelect();
            
            ArrayList<RefCodeUtilBean> array = new ArrayList<RefCodeUtilBean>();
            RefCodeUtilBean newBean = null;
            while (rs.next()) {
            	// The fifth argument here receives OrgLevelCode, which the Children and Parents
            	// queries leave null.
            	newBean = new RefCodeUtilBean(null,rs.getString(1),rs.getString(2),rs.getString(3), rs.getString(4));
            	array.add(newBean);
            }

            logger.debug("Method selectOrgLevels() completed successfully");
            return array;
        }
        catch (Exception ex) {
            logger.error("Errors occured obtaining Org Levels: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sqlStmt.toString());
            throw ex;
        }
        finally {
            action.closeResultSet(rs);
        }
    }

    /**
     * This method will return a list of OrgLevel objects matching the key
     * values occupied 
     * @param <code>DBAction</code> the action object to use.
     * @param bean a OrgLevelBean object containing key values for the query.
     * @return A ArrayList contiaining 0 or more OrgLevelBean objects 
     * populated with data from the database.
     * @throws Exception if there is an error
     */
    public ArrayList<OrgLevelBean> selectOrgLevels(DBAction action, OrgLevelBean bean)
        throws Exception {
        StringBuffer sqlStmt = new StringBuffer(1024);
        ResultSet rs = null;

        logger.debug("Entering method selectOrgLevels()");
        try {
            sqlStmt.append("SELECT IpOrgClass, OrgLevelCode, OrgLevelIndex, " +
                "IpOrgSubClass,\n");
            sqlStmt.append("   StartDate, EndDate\n");
            sqlStmt.append("FROM OrgLevel\n");
            // Unlike selectOrgLevel, there is no OrgLevelIndex condition, so every index under the
            // given class and code is returned, which can be zero or more rows.
            sqlStmt.append("WHERE IpOrgClass = " +
                UtilString.toSQL(bean.getIpOrgClass()));
            sqlStmt.append("\nAND OrgLevelCode = " +
                UtilString.toSQL(bean.getOrgLevelCode()));
            

            // This SQL is logged without the isDebugEnabled check that the other methods use.
            logger.debug("OrgLevel SELECT SQL: \n" + sqlStmt.toString() + "\n");
            action.setStmtString(sqlStmt.toString());
            rs = action.doSelect();

            OrgLevelBean tempBean = null;
            ArrayList<OrgLevelBean> tempArray = new ArrayList<OrgLevelBean>();
            // Each row builds a bean in the same column order as selectOrgLevel.
            while (rs.next()) {
            tempBean = new OrgLevelBean(
            ResultSetUtil.getInteger(rs.getObject(1)), rs.getString(2),
                ResultSetUtil.getInteger(rs.getObject(3)), 
                ResultSetUtil.getInteger(rs.getObject(4)), 
                rs.getDate(5), rs.getDate(6));
                tempBean.resetEBChangeStat();
                tempArray.add(tempBean);
            }

            logger.debug("Method selectOrgLevel() completed successfully");
            logger.debug(tempArray.size() + " rows returned");
            // The list is empty, not null, when nothing matches.
            return tempArray;
        }
        catch (Exception ex) {
            logger.error("Errors occured obtaining OrgLevelBean: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sqlStmt.toString());
            throw ex;
        }
        finally {
            action.closeResultSet(rs);
        }
    }

    /**
     * This method will retrieve all organisation hierarchies currently available
     * This data will only contain names and references (i.e. id's) of each Org
     *
     * @param <code>DBAction</code> the action object to use.
     * @return a Map from each IpOrgClass to the List of orgs in its hierarchy.
     * @throws Exception if there is an error
     */
    public Map<Integer, ArrayList<RefCodeUtilBean>> selectAllHierarchies(DBAction action)
    throws Exception {
    	StringBuffer sqlStmt = new StringBuffer(1024);
    	ResultSet rs = null;

    	// The same half-open day window as the single-class lookups, computed once per call.
    	java.sql.Date today = new java.sql.Date(System.currentTimeMillis());

    	logger.debug("Entering method selectAllHierarchies()");
    	try {
    		// There is no IpOrgClass filter, so every class's current hierarchy comes back in one
    		// result set, with the class in column one.
    		sqlStmt.append("SELECT b.IpOrgClass, c.IpOrg, c.OrgName, c.IndustryCode, b.OrgLevelCode") ;
    		sqlStmt.append("  FROM OrgLevel b, Organisation c ");
    		sqlStmt.append(" WHERE b.StartDate <= " +
    				UtilString.toSQL(today));
    		sqlStmt.append("   AND b.EndDate > " +
    				UtilString.toSQL(today));
    		sqlStmt.append("   AND b.IpOrgSubClass = c.IpOrg");
    		// The grouping loop below relies on IpOrgClass ascending being the first sort key;
    		// without it, rows of one class could be split into several lists, and each later list
    		// would overwrite the earlier one in the map.
    		sqlStmt.append(" ORDER BY IpOrgClass Asc, OrgLevelCode Desc, OrgLevelIndex Desc");

    		if (logger.isDebugEnabled()) {
    			logger.debug("OrgLevel SELECT SQL: \n" + sqlStmt.toString() + "\n");
    		}
    		action.setStmtString(sqlStmt.toString());
    		rs = action.doSelect();

    		Map<Integer, ArrayList<RefCodeUtilBean>> orgHierMap = new HashMap<Integer, ArrayList<RefCodeUtilBean>>(130);
    		ArrayList<RefCodeUtilBean> array = new ArrayList<RefCodeUtilBean>();
    		RefCodeUtilBean newBean = null;
    		// lastIndex of 0 marks that no row has been seen yet, so the first row never triggers
    		// a map entry.
    		int newIndex = 0; 
    		int lastIndex = 0; 
    		// rows are ordered by IpOrgClass, so a change of class closes the current list
    		while (rs.next()) {
    			// getInt returns 0 for a SQL NULL, which would look the same as the "no row yet"
    			// marker.
    			newIndex = rs.getInt(1);
    			newBean = new RefCodeUtilBean(null,rs.getString(2),rs.getString(3),rs.getString(4), rs.getString(5));
    			// On a change of class, the finished list is stored under the previous class and a
    			// new list is started with this row. For example, with classes 5, 5, 7: the first
    			// two rows go into one list, and the third stores 5 mapped to those two rows and
    			// starts a list holding only the third row.
    			if (newIndex != lastIndex && lastIndex != 0) {
    				orgHierMap.put(new Integer(lastIndex), array);
    				array = new ArrayList<RefCodeUtilBean>();
    				array.add(newBean);
    			} else {
    				array.add(newBean);
    			}
    			// Updated after every row so the next comparison is against the class just read.
    			lastIndex = newIndex;
    		}
    		// Stores the last group, which the loop never reaches a class change for. With classes
    		// 5, 5, 7 this adds 7 mapped to one row; with no rows at all, it adds key 0 mapped to
    		// an empty list.
    		orgHierMap.put(new Integer(lastIndex), array);

    		logger.debug("Method selectAllHierarchies() completed successfully");
    		return orgHierMap;
    	}
    	catch (Exception ex) {
    		logger.error("Errors occured obtaining Org Levels: " + ex.getMessage());
    		logger.error("SQL Stmt: \n" + sqlStmt.toString());
    		throw ex;
    	}
    	finally {
    		action.closeResultSet(rs);
    	}
    }

    /**
     * This method will insert a row into the OrgLevel table using the 
     * data in the OrgLevelBean passed to the method.
     *
     * @param <code>DBAction</code> the action object to use.
     * @param bean an OrgLevelBean object containing the data to insert.
     * @throws Exception if there is an error
     */
    public void insertOrgLevel(DBAction action, OrgLevelBean bean)
        throws Exception {
        StringBuffer sqlStmt = new StringBuffer(1024);
        logger.debug("Entering method insertOrgLevel()");

        try {
            // The column list and the VALUES list must stay in the same order; both run class,
            // code, index, sub-class, start date, end date.
            sqlStmt.append("INSERT INTO  OrgLevel (" );
            sqlStmt.append("  IpOrgClass, OrgLevelCode, OrgLevelIndex, IpOrgSubClass");
            sqlStmt.append(", StartDate, EndDate ");
            sqlStmt.append(") VALUES ("   );
            sqlStmt.append(UtilString.toSQL(bean.getIpOrgClass()) + ",");
            sqlStmt.append(UtilString.toSQL(bean.getOrgLevelCode()) + ",");
            sqlStmt.append(UtilString.toSQL(bean.getOrgLevelIndex()) + ",");
            sqlStmt.append(UtilString.toSQL(bean.getIpOrgSubClass()));
            sqlStmt.append("," + UtilString.toSQL(bean.getStartDate()));
            sqlStmt.append("," + UtilString.toSQL(bean.getEndDate()));
            sqlStmt.append(")");


            if (logger.isDebugEnabled()) {
                logger.debug("OrgLevel INSERT SQL: \n" + sqlStmt.toString() + "\n");
            }
            // There is no finally block here because no result set is opened; on failure the
            // exception is logged and rethrown.
            action.setStmtString(sqlStmt.toString());
            action.doInsert();

            logger.debug("Method insertOrgLevel() completed successfully");
        }
        catch (Exception ex) {
            logger.error("Errors occured inserting into OrgLevel: " + 
                ex.getMessage());
            logger.error("SQL Stmt: \n" + sqlStmt.toString());
            throw ex;
        }
    }

    /**
     * This method will update a row in the OrgLevel table using the 
     * data in the OrgLevelBean passed to the method.
     *
     * @param <code>DBAction</code> the action object to use.
     * @param bean an OrgLevelBean object containing the data to update.
     * @return the number of rows updated.
     * @throws Exception if there is an error
     */
    public int updateOrgLevel(DBAction action, OrgLevelBean bean)
        throws Exception {
        StringBuffer sqlStmt = new StringBuffer(1024);

        logger.debug("Entering method updateOrgLevel()");

        try {
            sqlStmt.append("UPDATE OrgLevel ");
            // Only sub-class and the two dates are changed; the three key columns are used only in
            // the WHERE clause to choose the row.
            sqlStmt.append("SET IpOrgSubClass = " + UtilString.toSQL(bean.getIpOrgSubClass()));
            sqlStmt.append(", StartDate = " + UtilString.toSQL(bean.getStartDate()));
            sqlStmt.append(", EndDate = " + UtilString.toSQL(bean.getEndDate()));

            sqlStmt.append(" WHERE IpOrgClass = " +
                UtilString.toSQL(bean.getIpOrgClass()));
            sqlStmt.append("   AND OrgLevelCode = " +
                UtilString.toSQL(bean.getOrgLevelCode()));
            sqlStmt.append("   AND OrgLevelIndex = " +
                UtilString.toSQL(bean.getOrgLevelIndex()));

            if (logger.isDebugEnabled()) {
                logger.debug("OrgLevel UPDATE SQL: \n" + sqlStmt.toString() + "\n");
            }
            action.setStmtString(sqlStmt.toString());
            // Returns the count reported by doUpdate, which is 0 when no row has the given key.
            int rowsAffected = action.doUpdate();

            logger.debug("Method updateOrgLevel() completed successfully");

            return rowsAffected;
        }
        catch (Exception ex) {
            logger.error("Errors occured updating OrgLevel: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sqlStmt.toString());
            throw ex;
        }
    }

    /**
     * This method will delete the row in the OrgLevel table for the 
     * data in the OrgLevelBean passed to the method.
     *
     * @param <code>DBAction</code> the action object to use.
     * @param bean an OrgLevelBean object containing the data to delete.
     * @return the number of rows deleted.
     * @throws Exception if there is an error
     */
    public int deleteOrgLevel(DBAction action, OrgLevelBean bean)
        throws Exception {
        StringBuffer sqlStmt = new StringBuffer(1024);

        logger.debug("Entering method deleteOrgLevel()");

        try {
            sqlStmt.append("DELETE FROM OrgLevel ");
            // The same three-column key as selectOrgLevel and updateOrgLevel, so at most the rows
            // sharing that key are removed.
            sqlStmt.append(" WHERE IpOrgClass = " +
                UtilString.toSQL(bean.getIpOrgClass()));
            sqlStmt.append("   AND OrgLevelCode = " +
                UtilString.toSQL(bean.getOrgLevelCode()));
            sqlStmt.append("   AND OrgLevelIndex = " +
                UtilString.toSQL(bean.getOrgLevelIndex()));

            if (logger.isDebugEnabled()) {
                logger.debug("OrgLevel DELETE SQL: \n" + sqlStmt.toString() + "\n");
            }
            action.setStmtString(sqlStmt.toString());
            // The DELETE runs through doUpdate, and its row count is returned to the caller.
            int rowsAffected = action.doUpdate();

            logger.debug("Method deleteOrgLevel() completed successfully");

            return rowsAffected;
        }
        catch (Exception ex) {
            logger.error("Errors occured deleting from OrgLevel: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sqlStmt.toString());
            throw ex;
        }
    }
    

}
