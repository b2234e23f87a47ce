/*
 * Reads and writes rows of the BinaryClassGroupMember table by building SQL text in a StringBuffer
 * and handing it to a DBAction supplied by the caller. Each method runs in the same order: build
 * the statement, log it at debug level, pass it to setStmtString, then call doSelect, doInsert or
 * doUpdate. The three select methods map the eight columns of each result row into a
 * BinaryClassGroupMemberBean. Insert, update and delete take their values from a bean passed in.
 * On any exception a method logs the message and the statement text, then rethrows the exception
 * unchanged.
 */
package com.brinorix.manager;

import com.brinorix.data.BinaryClassGroupMemberBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;
import com.brinorix.util.UtilString;

import java.sql.ResultSet;
import java.util.ArrayList;

import org.apache.log4j.Category;

/**
 * Holds no instance state, so one instance can serve any number of calls; besides the shared
 * logger, each method works only with the DBAction and the bean or UUID it is given.
 */
public class BinaryClassGroupMemberManager {
    private static final String cvsIdTag = "$Id: $";
    /**
     * Shared by all methods; debug messages trace entry, completion and row counts, while error
     * messages record the SQL that failed.
     */
    static Category log = Category.getInstance(BinaryClassGroupMemberManager.class.getName());

    // SQL Action Methods

    // SELECT

    public BinaryClassGroupMemberBean selectBinaryClassGroupMember(DBAction dbAction, BinaryClassGroupMemberBean binarycg) throws Exception {
        // Declared before the try block so the catch block can log whatever part of the statement
        // was built before the failure.
        StringBuffer selectStmt = new StringBuffer(1024);
        // Kept null until doSelect returns, so the finally block can pass it to closeResultSet
        // whatever step failed.
        ResultSet rs = null;
        BinaryClassGroupMemberBean gbb;

        log.debug("Entering method selectBinaryClassGroupMember()");

        try {
            // Unlike the list variant, this method always appends the BinaryMemberId condition, so
            // the bean must carry both key values.
            selectStmt.append("" +
                "SELECT BinaryId, BinaryMemberId, BinaryMemberUUID, FileTypeCode,\n" +
                "   FileName, FileSize, FileMimeType, DocumentId\n" +
                "FROM BinaryClassGroupMember\n" +
                "WHERE BinaryId = ").append(UtilString.toSQL(binarycg.getBinaryId()));
            selectStmt.append(
                "   AND BinaryMemberId = ").append(UtilString.toSQL(binarycg.getBinaryMemberId()));

            // The guard keeps the concatenated log string from being built when debug logging is
            // off.
            if (log.isDebugEnabled())
                log.debug("BinaryClassGroupMember SELECT SQL: \n" +
                    selectStmt.toString() + "\n");

            dbAction.setStmtString(selectStmt.toString());
            rs = dbAction.doSelect();

            // Stays null when no row matches, so callers receive null rather than an exception for
            // a missing member.
            gbb =
                null;
            // Only the first row is read; any further rows the query returns are ignored.
            if (rs.next()) {
                // Column positions 1 to 8 follow the SELECT list. Columns 1, 2, 6 and 8 (BinaryId,
                // BinaryMemberId, FileSize, DocumentId) go through ResultSetUtil.getInteger, and
                // the rest are read as strings. Reordering the SELECT list means changing these
                // indices too.
                gbb =
                    new BinaryClassGroupMemberBean(ResultSetUtil.getInteger(rs.getObject(1)), ResultSetUtil.getInteger(rs.getObject(2)),
                        rs.getString(3), rs.getString(4),
                        rs.getString(5), ResultSetUtil.getInteger(rs.getObject(6)),
                            rs.getString(7), ResultSetUtil.getInteger(rs.getObject(8)));
                // Called on every bean built from a row, here and in both list methods, before the
                // bean leaves this class.
                gbb.resetEBChangeStat();
            }
        } catch (Exception e) {
            log.error("Errors occured obtaining BinaryClassGroupMemberBean: " +
                e.getMessage());
            log.error("SQL Stmt: \n" + selectStmt.toString());

            throw e;
        } finally {
            // Runs on success and on failure, so the result set from doSelect is handed back to
            // the DBAction in every case.
            dbAction.closeResultSet(rs);
        }
        log.debug("Method selectBinaryClassGroupMember() completed successfully");
        return gbb;
    }

    /**
     * Returns an empty list, never null, when no rows match; the bean only supplies the filter
     * values.
     */
    public ArrayList<BinaryClassGroupMemberBean> selectBinaryClassGroupMembers(DBAction dbAction,
        BinaryClassGroupMemberBean binarycg) throws Exception {
        StringBuffer selectStmt = new StringBuffer(1024);
        ResultSet rs = null;
        ArrayList<BinaryClassGroupMemberBean> gbbArr;
        BinaryClassGroupMemberBean gbb = null;

        log.debug("Entering method selectBinaryClassGroupMembers()");
        try {
            selectStmt.append("" +
                "SELECT BinaryId, BinaryMemberId, BinaryMemberUUID, FileTypeCode,\n" +
                "   FileName, FileSize, FileMimeType, DocumentId\n" +
                "FROM BinaryClassGroupMember\n" +
                "WHERE BinaryId = ").append(UtilString.toSQL(binarycg.getBinaryId()));
            // Example: a bean with BinaryId 7 and a null BinaryMemberId yields only the BinaryId
            // condition, so every member row of binary 7 is returned; with a member id set, only
            // rows with that id come back.
            if (binarycg.getBinaryMemberId() != null) 
	            selectStmt.append(
	                "   AND BinaryMemberId = ").append(UtilString.toSQL(binarycg.getBinaryMemberId()));

            if (log.isDebugEnabled())
                log.debug("BinaryClassGroupMember SELECT SQL: \n" +
                    selectStmt.toString() + "\n");

            dbAction.setStmtString(selectStmt.toString());
            rs = dbAction.doSelect();
            // Created only after doSelect succeeds; on an exception the method rethrows before
            // gbbArr is read.
            gbbArr =
                new ArrayList<BinaryClassGroupMemberBean>();

            gbb =
                null;
            while (rs.next()) {
                gbb =
                    new BinaryClassGroupMemberBean(ResultSetUtil.getInteger(rs.getObject(1)), ResultSetUtil.getInteger(rs.getObject(2)),
                        rs.getString(3), rs.getString(4),
                        rs.getString(5), ResultSetUtil.getInteger(rs.getObject(6)),
                            rs.getString(7), ResultSetUtil.getInteger(rs.getObject(8)));
                gbb.resetEBChangeStat();
                gbbArr.add(gbb);
            }
        } catch (Exception e) {
            log.error("Errors occured obtaining BinaryClassGroupMemberBeans: " +
                e.getMessage());
            log.error("SQL Stmt: \n" + selectStmt.toString());

            throw e;
        } finally {
            dbAction.closeResultSet(rs);
        }
        log.debug("Method selectBinaryClassGroupMembers() completed successfully");
        // The count is the number of beans added in the loop, one for each row read.
        log.debug(gbbArr.size() + " rows returned");
        return gbbArr;
    }

    /**
     * Finds members through their parent BinaryClassGroup row by its BinaryUUID instead of by
     * numeric id, and returns an empty list when nothing matches.
     */
    public ArrayList<BinaryClassGroupMemberBean> selectBinaryClassGroupMembers(DBAction dbAction,
        String binaryUUID) throws Exception {
        StringBuffer selectStmt = new StringBuffer(1024);
        ResultSet rs = null;
        ArrayList<BinaryClassGroupMemberBean> gbbArr;
        BinaryClassGroupMemberBean gbb = null;

        log.debug("Entering method selectBinaryClassGroupMembers()");
        try {
            // The a. prefixes take all eight columns from the member table, so the same positional
            // mapping as in the other selects applies; the joined table only filters.
            selectStmt.append("" +
                "SELECT a.BinaryId, a.BinaryMemberId, a.BinaryMemberUUID, a.FileTypeCode,\n" +
                "   a.FileName, a.FileSize, a.FileMimeType, a.DocumentId\n" +
                "FROM BinaryClassGroupMember a \n" +
                "INNER JOIN BinaryClassGroup b ON (a.BinaryId = b.BinaryId) \n" +
                "WHERE b.BinaryUUID = ").append(UtilString.toSQL(binaryUUID));

            if (log.isDebugEnabled())
                log.debug("BinaryClassGroupMember SELECT SQL: \n" +
                    selectStmt.toString() + "\n");

            dbAction.setStmtString(selectStmt.toString());
            rs = dbAction.doSelect();
            gbbArr =
                new ArrayList<BinaryClassGroupMemberBean>();

            gbb =
                null;
            while (rs.next()) {
                gbb =
                    new BinaryClassGroupMemberBean(ResultSetUtil.getInteger(rs.getObject(1)), ResultSetUtil.getInteger(rs.getObject(2)),
                        rs.getString(3), rs.getString(4),
                        rs.getString(5), ResultSetUtil.getInteger(rs.getObject(6)),
                            rs.getString(7), ResultSetUtil.getInteger(rs.getObject(8)));
                gbb.resetEBChangeStat();
                gbbArr.add(gbb);
            }
        } catch (Exception e) {
            log.error("Errors occured obtaining BinaryClassGroupMemberBeans: " +
                e.getMessage());
            log.error("SQL Stmt: \n" + selectStmt.toString());

            throw e;
        } finally {
            dbAction.closeResultSet(rs);
        }
        log.debug("Method selectBinaryClassGroupMembers() completed successfully");
        log.debug(gbbArr.size() + " rows returned");
        return gbbArr;
    }

    // INSERT
    public void insertBinaryClassGroupMember(DBAction dbAction,
        BinaryClassGroupMemberBean binarycg) throws java.lang.Exception {
        StringBuffer insertStmt = new StringBuffer(1024);

        log.debug("Entering method insertBinaryClassGroupMember()");

        try {
            // The column list and the VALUES list must stay in the same order, because values are
            // matched to columns by position only.
            insertStmt.append("" +
                "INSERT INTO BinaryClassGroupMember (");
            insertStmt.append(
                "   BinaryId, BinaryMemberId, BinaryMemberUUID, FileTypeCode,\n" +
                "   FileName, FileSize, FileMimeType, DocumentId ) VALUES (\n");
            // Each value goes through UtilString.toSQL and is followed by a single comma, except
            // the last, which is followed by the closing parenthesis.
            insertStmt.append(
                UtilString.toSQL(binarycg.getBinaryId()));
            insertStmt.append(",");
            insertStmt.append(
                UtilString.toSQL(binarycg.getBinaryMemberId()));
            insertStmt.append(",");
            insertStmt.append(
                UtilString.toSQL(binarycg.getBinaryMemberUUID()));
            insertStmt.append(",");
            insertStmt.append(
                UtilString.toSQL(binarycg.getFileTypeCode()));
            insertStmt.append(",");
            insertStmt.append(
                UtilString.toSQL(binarycg.getFileName()));
            insertStmt.append(",");
            insertStmt.append(
                UtilString.toSQL(binarycg.getFileSize()));
            insertStmt.append(",");
            insertStmt.append(
                UtilString.toSQL(binarycg.getFileMimeType()));
            insertStmt.append(",");
            insertStmt.append(
                UtilString.toSQL(binarycg.getDocumentId()));
            insertStmt.append(")");
            if (log.isDebugEnabled())
                log.debug("BinaryClassGroupMember INSERT SQL: \n" +
                    insertStmt.toString() + "\n");

            dbAction.setStmtString(insertStmt.toString());
            // Nothing is returned; the caller learns of a failure only through the rethrown
            // exception.
            dbAction.doInsert();
        } catch (Exception e) {
            log.error("Errors occured inserting into BinaryClassGroupMember: " +
                e.getMessage());
            log.error("SQL Stmt: \n" + insertStmt.toString());

            throw e;
        }
        log.debug("Method insertBinaryClassGroupMember() completed successfully");
    }

    // UPDATE
    public int updateBinaryClassGroupMember(DBAction dbAction,
        BinaryClassGroupMemberBean binarycg) throws Exception {
        StringBuffer updateStmt = new StringBuffer(1024);
        int retValue = 0;

        log.debug("Entering method updateBinaryClassGroupMember()");
        try {
            // Only the six non-key columns are set. BinaryId and BinaryMemberId pick the row in
            // the WHERE clause and cannot be changed by this method.
            updateStmt.append("" +
                "UPDATE BinaryClassGroupMember \n" +
                "SET BinaryMemberUUID = ").append(UtilString.toSQL(binarycg.getBinaryMemberUUID()));
            updateStmt.append(", FileTypeCode = ").append(UtilString.toSQL(binarycg.getFileTypeCode()));
            updateStmt.append(", FileName = ").append(UtilString.toSQL(binarycg.getFileName()));
            updateStmt.append(", FileSize = ").append(UtilString.toSQL(binarycg.getFileSize()));
            updateStmt.append(", FileMimeType = ").append(UtilString.toSQL(binarycg.getFileMimeType()));
            updateStmt.append(", DocumentId = ").append(UtilString.toSQL(binarycg.getDocumentId()));
            updateStmt.append("\n" +
                "WHERE BinaryId = ").append(UtilString.toSQL(binarycg.getBinaryId()));
            updateStmt.append(
                "   AND BinaryMemberId = ").append(UtilString.toSQL(binarycg.getBinaryMemberId()));

            if (log.isDebugEnabled())
                log.debug("BinaryClassGroupMember UPDATE SQL: \n" +
                    updateStmt.toString() + "\n");

            dbAction.setStmtString(updateStmt.toString());
            // The count from doUpdate is returned to the caller; 0 means no row matched the key,
            // which is not treated as an error here.
            retValue = dbAction.doUpdate();
        } catch (Exception e) {
            log.error("Errors occured updating BinaryClassGroupMember: " +
                e.getMessage());
            log.error("SQL Stmt: \n" + updateStmt.toString());

            throw e;
        }
        log.debug("Method updateBinaryClassGroupMember() completed successfully");
        log.debug(retValue + " rows updated");

        return retValue;
    }

    // DELETE
    public int deleteBinaryClassGroupMember(DBAction dbAction,
        BinaryClassGroupMemberBean binarycg) throws Exception {
        StringBuffer deleteStmt = new StringBuffer(1024);
        int retValue = 0;

        log.debug("Entering method deleteBinaryClassGroupMember()");
        try {
            // Both key columns are always appended, so the bean must carry BinaryId and
            // BinaryMemberId; the other bean fields are ignored.
            deleteStmt.append("" +
                "DELETE FROM BinaryClassGroupMember\n" +
                "WHERE BinaryId = ").append(UtilString.toSQL(binarycg.getBinaryId()));
            deleteStmt.append(
                "   AND BinaryMemberId = ").append(UtilString.toSQL(binarycg.getBinaryMemberId()));

            if (log.isDebugEnabled())
                log.debug("BinaryClassGroupMember DELETE SQL: \n" +
                    deleteStmt.toString() + "\n");

            dbAction.setStmtString(deleteStmt.toString());
            // Deletes also run through doUpdate, and the count it returns is logged as rows
            // deleted and returned; 0 means no row matched the key.
            retValue = dbAction.doUpdate();
        } catch (Exception e) {
            log.error("Errors occured deleting from BinaryClassGroupMember: " +
                e.getMessage());
            log.error("SQL Stmt: \n" + deleteStmt.toString());

            throw e;
        }
        log.debug("Method deleteBinaryClassGroupMember() completed successfully");
        log.debug(retValue + " rows deleted");

        return retValue;
    }

}
