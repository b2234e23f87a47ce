/*
 * Reads and writes rows of the Version table, which holds an ObjectVersion string, an ObjectDate
 * and an ObjectTime for each ObjectName and ObjectStatus pair. Each method builds its SQL text in
 * a StringBuffer with values rendered by UtilString.toSQL, passes it to the caller's DBAction with
 * setStmtString, and then runs doSelect, doInsert or doUpdate. ObjectName and ObjectStatus
 * together pick the row in every lookup, update and delete. Rows read back become VersionBean
 * objects, and errors are logged with the SQL and rethrown unchanged.
 */
package com.brinorix.manager;

import com.brinorix.data.VersionBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;
import com.brinorix.util.UtilString;

import java.sql.ResultSet;
import java.util.ArrayList;

import org.apache.log4j.Category;

public class VersionManager {

    private static final String cvsRevisionTag = "$Id: VersionManager.java,v 1.3 2006/03/29 02:05:28 jdoe Exp $";
    /**
     * A static logger is shared by every method; the SQL debug text is built only when
     * isDebugEnabled is true.
     */
    static Category logger = Category.getInstance(VersionManager.class.getName());

/*
** selectVersion:
**
** Select a VersionBean from the database based upon it's primary key.
**
** Returns: VersionBean object or null if nothing found.
**
*/
    public VersionBean selectVersion(DBAction dbAction, VersionBean versionBean) throws Exception {
        // Only ObjectName and ObjectStatus of the argument are read. The first matching row
        // becomes the result, and null means no match. Columns are read by position, so the
        // constructor arguments follow the SELECT list: name, status, version, date, then time
        // converted by ResultSetUtil.getInteger.
        StringBuffer sqlStmt = new StringBuffer(1024);
        ResultSet rs = null;
        VersionBean versionBeanResult = null;

        logger.debug("Entering method selectVersion()");

        try {
            sqlStmt.append("SELECT ObjectName, ObjectStatus, ObjectVersion, ObjectDate");
            sqlStmt.append(", ObjectTime");
            sqlStmt.append("  FROM Version");
            sqlStmt.append(" WHERE ObjectName = ");
            sqlStmt.append(UtilString.toSQL(versionBean.getObjectName()));
            sqlStmt.append("   AND ObjectStatus = ");
            sqlStmt.append(UtilString.toSQL(versionBean.getObjectStatus()));

            if (logger.isDebugEnabled()) {
                logger.debug("Version SELECT SQL: \n" + sqlStmt.toString() + "\n");
            }

            dbAction.setStmtString(sqlStmt.toString());
            rs = dbAction.doSelect();

            if ( rs.next() ) {
                versionBeanResult = new VersionBean(
                     rs.getString(1)
                    ,rs.getString(2)
                    ,rs.getString(3)
                    ,rs.getDate(4)
                    ,ResultSetUtil.getInteger(rs.getObject(5))
                );
                versionBeanResult.resetEBChangeStat();
            }

            logger.debug("Method selectVersion() completed successfully");
            return versionBeanResult;

        } catch (Exception ex) {
            logger.error("Errors occured obtaining VersionBean: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sqlStmt.toString());
            throw ex;
        } finally {
            // Closes the result set after both success and failure; rs is still null if doSelect
            // was never reached or threw.
            dbAction.closeResultSet(rs);
        }
    }

/*
** selectVersions:
**
** select a list of VersionBean
**
*/
    public ArrayList selectVersions(DBAction dbAction, VersionBean versionBean ) throws Exception {
        // Runs the same key lookup as selectVersion but returns every matching row in a list,
        // which is empty rather than null when none match. No ORDER BY is given, so the list
        // follows whatever order the database returns.
        StringBuffer sqlStmt = new StringBuffer(1024);
        ResultSet rs = null;

        logger.debug("Entering method selectVersions()");

        try {
            sqlStmt.append("SELECT ObjectName, ObjectStatus, ObjectVersion, ObjectDate");
            sqlStmt.append(", ObjectTime");
            sqlStmt.append("  FROM Version");
            sqlStmt.append(" WHERE ObjectName = ");
            sqlStmt.append(UtilString.toSQL(versionBean.getObjectName()));
            sqlStmt.append("   AND ObjectStatus = ");
            sqlStmt.append(UtilString.toSQL(versionBean.getObjectStatus()));


            if (logger.isDebugEnabled()) {
                logger.debug("Version SELECT SQL: \n" + sqlStmt.toString() + "\n");
            }

            dbAction.setStmtString(sqlStmt.toString());
            rs = dbAction.doSelect();
            ArrayList a = new ArrayList();
            while ( rs.next() ) {
                // Reassigning the parameter only changes the local variable, so the caller's
                // VersionBean is not modified here and each row gets a new bean.
                versionBean = new VersionBean(
                     rs.getString(1)
                    ,rs.getString(2)
                    ,rs.getString(3)
                    ,rs.getDate(4)
                    ,ResultSetUtil.getInteger(rs.getObject(5))
                );
                versionBean.resetEBChangeStat();
                a.add(versionBean);
            }
            logger.debug("Method selectVersions() completed successfully");
            return a;

        } catch (Exception ex) {
            logger.error("Errors occured obtaining VersionBeans: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sqlStmt.toString());
            throw ex;
        } finally {
            dbAction.closeResultSet(rs);
        }
    }

/*
** insertVersion:
**
** Insert a new entity row.
**
*/
    public void insertVersion (DBAction dbAction, VersionBean versionBean) throws Exception {
        // Writes all five fields of the bean as one new row. The VALUES list must stay in the same
        // order as the column list above it, because the two are matched by position.
        StringBuffer sqlStmt = new StringBuffer(1024);

        logger.debug("Entering method insertVersion()");

        try {
            sqlStmt.append("INSERT INTO  Version (");
            sqlStmt.append("  ObjectName, ObjectStatus, ObjectVersion, ObjectDate"); 
            sqlStmt.append(", ObjectTime ) VALUES (");
            sqlStmt.append(UtilString.toSQL(versionBean.getObjectName()));sqlStmt.append(",");
            sqlStmt.append(UtilString.toSQL(versionBean.getObjectStatus()));sqlStmt.append(",");
            sqlStmt.append(UtilString.toSQL(versionBean.getObjectVersion()));sqlStmt.append(",");
            sqlStmt.append(UtilString.toSQL(versionBean.getObjectDate()));sqlStmt.append(",");
            sqlStmt.append(UtilString.toSQL(versionBean.getObjectTime()));
            sqlStmt.append(")");

            if (logger.isDebugEnabled()) {
                logger.debug("Version INSERT SQL: \n" + sqlStmt.toString() + "\n");
            }

            dbAction.setStmtString(sqlStmt.toString());
            dbAction.doInsert();
            logger.debug("Method insertVersion() completed successfully");

        } catch (Exception ex) {
            logger.error("Errors occured inserting into Version: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sqlStmt.toString());
            // The same exception object is rethrown, so callers can still inspect the driver's
            // error after it is logged.
            throw ex;
        }
    }

/*
** updateVersion:
**
** Update only the columns of a Version which can be changed
** through a normal entity operation.
**
*/
    public int updateVersion(DBAction dbAction, VersionBean versionBean) throws Exception {
        // Overwrites ObjectVersion, ObjectDate and ObjectTime of the row keyed by ObjectName and
        // ObjectStatus and leaves the key columns alone. It returns the count from doUpdate, so 0
        // means no row with that key existed and nothing was written. No row is inserted in that
        // case.
        StringBuffer sqlStmt = new StringBuffer(1024);
        int rowsUpdated = 0;

        logger.debug("Entering method updateVersion()");

        try {
            sqlStmt.append("UPDATE Version ");
            sqlStmt.append("SET ObjectVersion = ");
                   sqlStmt.append(UtilString.toSQL(versionBean.getObjectVersion()));
            sqlStmt.append(", ObjectDate = ");
                   sqlStmt.append(UtilString.toSQL(versionBean.getObjectDate()));
            sqlStmt.append(", ObjectTime = ");
                   sqlStmt.append(UtilString.toSQL(versionBean.getObjectTime()));
            sqlStmt.append(" WHERE ObjectName = ");
                   sqlStmt.append(UtilString.toSQL(versionBean.getObjectName()));
            sqlStmt.append("   AND ObjectStatus = ");
                   sqlStmt.append(UtilString.toSQL(versionBean.getObjectStatus()));

            if (logger.isDebugEnabled()) {
                logger.debug("Version UPDATE SQL: \n" + sqlStmt.toString() + "\n");
            }

            dbAction.setStmtString(sqlStmt.toString());
            rowsUpdated = dbAction.doUpdate();
            logger.debug("Method updateVersion() completed successfully");

        } catch (Exception ex) {
            logger.error("Errors occured updating Version: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sqlStmt.toString());
            throw ex;
        }
        return rowsUpdated;
    }

/*
** deleteVersion:
**
** Delete a Version based upon it's primary key
**
*/
    public int deleteVersion(DBAction dbAction, VersionBean versionBean) throws Exception {
        // Removes the row for the bean's ObjectName and ObjectStatus, reading only those two
        // fields of the argument. The DELETE runs through doUpdate and its count is returned.
        StringBuffer sqlStmt = new StringBuffer(1024);
        int rowsDeleted = 0;

        logger.debug("Entering method deleteVersion()");

        try {
            sqlStmt.append("DELETE FROM Version ");
            sqlStmt.append(" WHERE ObjectName = ");
                   sqlStmt.append(UtilString.toSQL(versionBean.getObjectName()));
            sqlStmt.append("   AND ObjectStatus = ");
                   sqlStmt.append(UtilString.toSQL(versionBean.getObjectStatus()));

            if (logger.isDebugEnabled()) {
                logger.debug("Version DELETE SQL: \n" + sqlStmt.toString() + "\n");
            }

            dbAction.setStmtString(sqlStmt.toString());
            rowsDeleted = dbAction.doUpdate();
            logger.debug("Method deleteVersion() completed successfully");

        } catch (Exception ex) {
            logger.error("Errors occured deleting from Version: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sqlStmt.toString());
            throw ex;
        }
        return rowsDeleted;
    }

}
