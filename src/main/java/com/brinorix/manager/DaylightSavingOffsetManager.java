/*
 * Reads and writes rows of the DaylightSavingOffset table, where each row pairs a TimezoneCode and
 * a StartGMTDateTime/EndGMTDateTime range with a LocalOffset. Every method builds one SQL string
 * in a StringBuffer from bean values rendered by UtilString.toSQL. It hands that string to the
 * caller's DBAction with setStmtString and then calls doSelect, doInsert or doUpdate on that same
 * action. The three select methods map result columns 1 to 4 into a new DaylightSavingOffsetBean
 * the same way. Failures are logged with the SQL text and rethrown, and the class keeps no state
 * between calls.
 */
package com.brinorix.manager;

import com.brinorix.data.DaylightSavingOffsetBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;
import com.brinorix.util.UtilString;

import java.sql.ResultSet;
import java.util.ArrayList;

import org.apache.log4j.Category;

/**
 * Has no instance fields, so any instance behaves like any other; all per-call state lives in the
 * local StringBuffer and ResultSet and in the DBAction passed in.
 */
public class DaylightSavingOffsetManager
{
    private static final String cvsRevision = "$Id: DaylightSavingOffsetManager.java,v 1.4 2006/04/11 01:30:37 jdoe Exp $";

    /**
     * Shared by every instance; the error paths always log the SQL text, while the normal paths
     * log it only when debug is enabled.
     */
    static Category logger = Category.getInstance( DaylightSavingOffsetManager.class.getName() );

    public DaylightSavingOffsetManager()
    {
    }
    
    /**
     * Looks up a row by all three of TimezoneCode, StartGMTDateTime and EndGMTDateTime, read from
     * the bean passed in; that bean's LocalOffset is ignored and the bean itself is not changed.
     * Returns a new bean built from the first row, or null when no row matches; if several rows
     * match, only the first is read.
     */
    public DaylightSavingOffsetBean selectDaylightSavingOffset (DBAction action, DaylightSavingOffsetBean bean) throws Exception
    {
        StringBuffer    sb  	= new StringBuffer(1024);	//StringBuffer for query
        // Declared outside the try so the finally block can reach it; it is still null there if
        // building the SQL or doSelect failed.
        ResultSet       rs	    = null;						//Results for return
        
        logger.debug("Entering method selectDaylightSavingOffset()");
        
        try
        {
            //Build query   
        	sb.append("SELECT TimezoneCode, StartGMTDateTime, EndGMTDateTime, LocalOffset");
        	sb.append("  FROM DaylightSavingOffset");
        	sb.append(" WHERE TimezoneCode = ");
        	sb.append(UtilString.toSQL(bean.getTimezoneCode())); 
        	sb.append("   AND StartGMTDateTime = ");
        	sb.append(UtilString.toSQL(bean.getStartGMTDateTime())); 
        	sb.append("   AND EndGMTDateTime = ");
        	sb.append(UtilString.toSQL(bean.getEndGMTDateTime())); 
            
            // The guard skips building the concatenated log message when debug output is off.
            if (logger.isDebugEnabled()) {   logger.debug("DaylightSavingOffset SELECT SQL: \n" + sb.toString() + "\n");  }
            
            // setStmtString comes first and doSelect is called on the same action right after, so
            // the string set here is the statement that call works with.
            action.setStmtString(sb.toString());
              
            rs = action.doSelect();

            DaylightSavingOffsetBean newBean = null;
            if (rs.next()) 
            {
            	// Columns are read by position in SELECT order: 1 is TimezoneCode as a String, 2
            	// and 3 are the GMT bounds converted to BigDecimal, and 4 is LocalOffset converted
            	// to Integer; reordering the SELECT list would put values into the wrong
            	// constructor arguments.
            	newBean = new DaylightSavingOffsetBean(rs.getString(1),
                                                       ResultSetUtil.getBigDecimal(rs.getObject(2)),
                                                       ResultSetUtil.getBigDecimal(rs.getObject(3)),
                                                       ResultSetUtil.getInteger(rs.getObject(4)));
            	// Called on the new bean before it is returned, the same step every select method
            	// in this class takes for each bean it builds.
            	newBean.resetEBChangeStat();
            	
	        }
            logger.debug("Method selectDaylightSavingOffset() completed successfully");
            
            return newBean;
        }
        catch (Exception e)
        {
            // The log shows whatever SQL was built before the failure, which may be only part of
            // the statement if a bean getter threw. The same exception is then rethrown, so
            // callers still see it.
            logger.error("Errors occured obtaining DaylightSavingOffsetBean: " + e.getMessage());
            logger.error("SQL Stmt: \n" + sb.toString());
            throw e;
        }
        finally
        {
           // Runs after success, after failure and after the return value is fixed, so the
           // ResultSet is passed back to the action in every case; the bean is already built from
           // the row by then.
           action.closeResultSet(rs);
        }
    }

    /**
     * Returns every row for the bean's TimezoneCode as a raw ArrayList of
     * DaylightSavingOffsetBean, or an empty list, never null, when none match. Only
     * getTimezoneCode is read from the bean.
     */
    public ArrayList selectDaylightSavingOffsets (DBAction action, DaylightSavingOffsetBean bean) throws Exception
    {
        StringBuffer    sb  	= new StringBuffer(1024);	//StringBuffer for query
        ResultSet       rs	    = null;						//Results for return
        
        logger.debug("Entering method selectDaylightSavingOffsets()");
        
        try
        {
            //Build query   
        	sb.append("SELECT TimezoneCode, StartGMTDateTime, EndGMTDateTime, LocalOffset");
        	sb.append("  FROM DaylightSavingOffset");
        	sb.append(" WHERE TimezoneCode = ");
        	sb.append(UtilString.toSQL(bean.getTimezoneCode())); 
        	// Ascending by default: rows with StartGMTDateTime 200 and 100 come back as 100, then
        	// 200.
        	sb.append(" ORDER BY StartGMTDateTime "); 
            
            if (logger.isDebugEnabled()) {   logger.debug("DaylightSavingOffset SELECT SQL: \n" + sb.toString() + "\n");  }
            
            action.setStmtString(sb.toString());
              
            rs = action.doSelect();

            ArrayList records = new ArrayList();
            // Reused only as a loop variable; each pass constructs a fresh bean, so every list
            // entry is a separate object.
            DaylightSavingOffsetBean newBean = null;
            
            while (rs.next()) 
            {
            	newBean = new DaylightSavingOffsetBean(rs.getString(1),
                                                       ResultSetUtil.getBigDecimal(rs.getObject(2)),
                                                       ResultSetUtil.getBigDecimal(rs.getObject(3)),
                                                       ResultSetUtil.getInteger(rs.getObject(4)));
            	newBean.resetEBChangeStat();
            	records.add(newBean);
	        }
            logger.debug("Method selectDaylightSavingOffsets() completed successfully");
            
            return records;
        }
        catch (Exception e)
        {
            logger.error("Errors occured obtaining DaylightSavingOffsetBeans: " + e.getMessage());
            logger.error("SQL Stmt: \n" + sb.toString());
            throw e;
        }
        finally
        {
           action.closeResultSet(rs);
        }
    }

    /**
     * Loads the whole table with no filter and returns an empty list for an empty table.
     */
    public ArrayList getAllDaylightSavingOffsets (DBAction action) throws Exception
    {
        StringBuffer    sb  	= new StringBuffer(1024);	//StringBuffer for query
        ResultSet       rs	    = null;						//Results for return
        
        logger.debug("Entering method getAllDaylightSavingOffsets()");
        
        try
        {
            //Build query   
        	sb.append("SELECT TimezoneCode, StartGMTDateTime, EndGMTDateTime, LocalOffset");
        	sb.append("  FROM DaylightSavingOffset");
        	// Sorts by code first, then start: rows (B,5), (A,9), (A,2) come back as (A,2), (A,9),
        	// (B,5).
        	sb.append(" ORDER BY TimezoneCode, StartGMTDateTime "); 
            
            if (logger.isDebugEnabled()) {   logger.debug("DaylightSavingOffset SELECT SQL: \n" + sb.toString() + "\n");  }
            
            action.setStmtString(sb.toString());
              
            rs = action.doSelect();

            ArrayList records = new ArrayList();
            DaylightSavingOffsetBean newBean = null;
            
            while (rs.next()) 
            {
            	newBean = new DaylightSavingOffsetBean(rs.getString(1),
                                                       ResultSetUtil.getBigDecimal(rs.getObject(2)),
                                                       ResultSetUtil.getBigDecimal(rs.getObject(3)),
                                                       ResultSetUtil.getInteger(rs.getObject(4)));
            	newBean.resetEBChangeStat();
            	records.add(newBean);
	        }
            logger.debug("Method getAllDaylightSavingOffsets() completed successfully");
            
            return records;
        }
        catch (Exception e)
        {
            logger.error("Errors occured obtaining getAllDaylightSavingOffsets: " + e.getMessage());
            logger.error("SQL Stmt: \n" + sb.toString());
            throw e;
        }
        finally
        {
           action.closeResultSet(rs);
        }
    }

    /**
     * Adds one row with all four columns taken from the bean and does not look for an existing row
     * with the same key first. No ResultSet is opened, so there is no finally block.
     */
    public void insertDaylightSavingOffset(DBAction action, DaylightSavingOffsetBean bean) throws Exception
    {
        StringBuffer            sb  				= new StringBuffer(1024); //StringBuffer for query
        
        logger.debug("Entering method insertDaylightSavingOffset()");
        
        try
        {
            sb.append("INSERT INTO  DaylightSavingOffset (");
            sb.append("  TimezoneCode, StartGMTDateTime, EndGMTDateTime, LocalOffset ) VALUES (");
            sb.append(UtilString.toSQL(bean.getTimezoneCode()));
            sb.append(",");
            sb.append(UtilString.toSQL(bean.getStartGMTDateTime()));
            sb.append(",");
            sb.append(UtilString.toSQL(bean.getEndGMTDateTime()));
            sb.append(",");
            sb.append(UtilString.toSQL(bean.getLocalOffset()));
            sb.append(")");
            
            if (logger.isDebugEnabled()) {   logger.debug("DaylightSavingOffset INSERT SQL: \n" + sb.toString() + "\n");  }
            
            action.setStmtString(sb.toString());
            
            action.doInsert();
            logger.debug("Method insertDaylightSavingOffset() completed successfully");
         }
         catch (Exception e)
         {
            logger.error("Errors occured inserting into DaylightSavingOffset: " + e.getMessage());
            logger.error("SQL Stmt: \n" + sb.toString());
            throw e;
         }
    }


    /**
     * Sets EndGMTDateTime and LocalOffset on rows keyed by TimezoneCode plus StartGMTDateTime and
     * returns doUpdate's result as the row count. EndGMTDateTime is not part of the key here,
     * unlike in selectDaylightSavingOffset, because it is one of the values being set.
     */
    public int updateDaylightSavingOffset(DBAction action, DaylightSavingOffsetBean bean) throws Exception
    {
        StringBuffer sb = new StringBuffer(1024);
        int         rows;
            
            logger.debug("Entering method updateDaylightSavingOffset()");
            
            try
            {
                sb.append("UPDATE DaylightSavingOffset ");
                sb.append("SET EndGMTDateTime = ");
                sb.append(UtilString.toSQL(bean.getEndGMTDateTime()));
                sb.append(", LocalOffset = ");
                sb.append(UtilString.toSQL(bean.getLocalOffset()));
                sb.append(" WHERE TimezoneCode = ");
                sb.append(UtilString.toSQL(bean.getTimezoneCode())); 
                sb.append(" AND StartGMTDateTime = ");
                sb.append(UtilString.toSQL(bean.getStartGMTDateTime())); 
                
                if (logger.isDebugEnabled()) {   logger.debug("DaylightSavingOffset UPDATE SQL: \n" + sb.toString() + "\n");  }
                
                action.setStmtString(sb.toString());
                rows = action.doUpdate();
                logger.debug("Method updateDaylightSavingOffset() completed successfully");
                
                return rows;
            }
            catch (Exception e)
            {
                logger.error("Errors occured updating DaylightSavingOffset: " + e.getMessage());
                logger.error("SQL Stmt: \n" + sb.toString());
                throw e;
            }
        }

    /**
     * Removes rows matching the same two-column key that updateDaylightSavingOffset uses, running
     * the DELETE through doUpdate and returning its result.
     */
    public int deleteDaylightSavingOffset(DBAction action, DaylightSavingOffsetBean bean) throws Exception
    {
        StringBuffer sb = new StringBuffer(1024);
        int         rows;
            
            logger.debug("Entering method deleteDaylightSavingOffset()");
            
            try
            {
                sb.append("DELETE FROM DaylightSavingOffset ");
                sb.append(" WHERE TimezoneCode = ");
                sb.append(UtilString.toSQL(bean.getTimezoneCode())); 
                sb.append("   AND StartGMTDateTime = ");
                sb.append(UtilString.toSQL(bean.getStartGMTDateTime())); 
                
                if (logger.isDebugEnabled()) {   logger.debug("DaylightSavingOffset DELETE SQL: \n" + sb.toString() + "\n");  }
                
                action.setStmtString(sb.toString());
                rows = action.doUpdate();
                logger.debug("Method deleteDaylightSavingOffset() completed successfully");
                
                return rows;
            }
            catch (Exception e)
            {
                logger.error("Errors occured deleting from DaylightSavingOffset: " + e.getMessage());
                logger.error("SQL Stmt: \n" + sb.toString());
                throw e;
            }
    }
}
