/*
 * Reads and writes rows of the TextData table, where one text (TextId) is stored as numbered
 * chunks (DataSeqNbr, DataChunk). Every method builds its SQL in a StringBuffer and hands it to
 * the caller's DBAction with setStmtString, then runs doSelect, doInsert or doUpdate, so the
 * statement text set last is the one executed. insertTextDataPS instead binds parameters on a
 * prepared statement. Rows read back become TextDataBean objects that are returned singly,
 * collected in lists ordered by TextId and DataSeqNbr, or appended to TextEntityBean lists by
 * loadTextDatas. The class keeps no instance state, and on any failure a method logs the message
 * and SQL and rethrows the same exception.
 */
package com.brinorix.manager;

import com.brinorix.data.TextDataBean;
import com.brinorix.data.TextEntityBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;
import com.brinorix.util.UtilString;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Category;

public class TextDataManager {

    private static final String cvsRevisionTag = "$Id: TextDataManager.java,v 1.14 2013/03/07 05:17:16 jdoe Exp $";
    /**
     * One static logger serves the whole class; most methods check isDebugEnabled before building
     * the SQL log line, so that string concatenation is skipped when debug output is off.
     */
    static Category logger = Category.getInstance(TextDataManager.class.getName());

/*
** selectTextData:
**
** Select a TextDataBean from the database based upon it's primary key.
**
** Returns: TextDataBean object or null if nothing found.
**
*/
    public TextDataBean selectTextData(DBAction dbAction, TextDataBean textDataBean) throws Exception {
        // Looks up the chunk whose TextId and DataSeqNbr both equal those of the given bean. Only
        // the two key fields of the argument are read, so its DataChunk may hold anything. Only
        // the first row is turned into a bean, and the result stays null when no row matches.
        StringBuffer sqlStmt = new StringBuffer(1024);
        ResultSet rs = null;
        TextDataBean textDataBeanResult = null;

        logger.debug("Entering method selectTextData()");

        try {
            sqlStmt.append("SELECT TextId, DataSeqNbr, DataChunk");
            sqlStmt.append("  FROM TextData");
            sqlStmt.append(" WHERE TextId = ");
            // Each key value passes through UtilString.toSQL before being appended, so the WHERE
            // clause carries literal values rather than JDBC parameters.
            sqlStmt.append(UtilString.toSQL(textDataBean.getTextId()));
            sqlStmt.append("   AND DataSeqNbr = ");
            sqlStmt.append(UtilString.toSQL(textDataBean.getDataSeqNbr()));

            if (logger.isDebugEnabled()) {
                logger.debug("TextData SELECT SQL: \n" + sqlStmt.toString() + "\n");
            }

            dbAction.setStmtString(sqlStmt.toString());
            rs = dbAction.doSelect();

            if ( rs.next() ) {
                textDataBeanResult = new TextDataBean(
                     ResultSetUtil.getInteger(rs.getObject(1))
                    ,ResultSetUtil.getInteger(rs.getObject(2))
                    ,rs.getString(3)
                );
                // resetEBChangeStat is called right after construction on every bean built from a
                // row in this class, so all freshly loaded beans leave in the same change state.
                textDataBeanResult.resetEBChangeStat();
            }

            logger.debug("Method selectTextData() completed successfully");
            return textDataBeanResult;

        } catch (Exception ex) {
            logger.error("Errors occured obtaining TextDataBean: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sqlStmt.toString());
            // The original exception is rethrown after logging, so callers see the database error
            // itself. The logged SQL text shows the literal values that were sent.
            throw ex;
        } finally {
            // This runs on success and on failure alike. rs is still null here if the statement
            // could not be built or doSelect threw, so closeResultSet receives null in that case.
            dbAction.closeResultSet(rs);
        }
    }

/*
** selectTextDatas:
**
** Select TextDataBeans from the database based upon a TextId.
** Returns: ArrayList of TextDataBean objects
**
*/
    public ArrayList selectTextDatas(DBAction dbAction, Integer textId, Integer dataSeqNbr) throws Exception {
        // Returns every chunk of textId, or only the chunk numbered dataSeqNbr when that argument
        // is not null. The list is empty, never null, when nothing matches. Example: if text 7 has
        // chunks 1, 2 and 3, then textId 7 with dataSeqNbr null yields all three in order, and
        // dataSeqNbr 2 yields only chunk 2.
        StringBuffer sqlStmt = new StringBuffer(1024);
        ResultSet rs = null;

        logger.debug("Entering method selectTextDatas()");

        try {
            sqlStmt.append("SELECT TextId, DataSeqNbr, DataChunk");
            sqlStmt.append("  FROM TextData");
            sqlStmt.append(" WHERE TextId = ");
            sqlStmt.append(UtilString.toSQL(textId));

            if ( dataSeqNbr != null ) {
                sqlStmt.append("   AND DataSeqNbr = ");
                sqlStmt.append(UtilString.toSQL(dataSeqNbr));
            }
            // ORDER BY 1,2 sorts by the first and second selected columns, TextId then DataSeqNbr,
            // so chunks come back in sequence order.
            sqlStmt.append(" ORDER BY 1,2 ");
            if (logger.isDebugEnabled()) {
                logger.debug("TextData SELECT SQL: \n" + sqlStmt.toString() + "\n");
            }

            dbAction.setStmtString(sqlStmt.toString());
            rs = dbAction.doSelect();
            ArrayList a = new ArrayList();
            ArrayList textFields = null;
            while ( rs.next() ) {
                TextDataBean t = new TextDataBean(
                     ResultSetUtil.getInteger(rs.getObject(1))
                    ,ResultSetUtil.getInteger(rs.getObject(2))
                    ,rs.getString(3)
                );
                t.resetEBChangeStat();
                a.add(t);
            }
            logger.debug("Results Returned: "+Integer.toString(a.size()));
            logger.debug("Method selectTextDatas() completed successfully");
            return a;

        } catch (Exception ex) {
            logger.error("Errors occured obtaining TextDataBeans: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sqlStmt.toString());
            throw ex;
        } finally {
            dbAction.closeResultSet(rs);
        }
    }

    /**
     * Runs the same query as the three-argument form called with dataSeqNbr null, but the result
     * is typed as ArrayList<TextDataBean>. It returns all chunks of textId in DataSeqNbr order, or
     * an empty list.
     */
    public ArrayList<TextDataBean> selectTextDatas(DBAction dbAction, Integer textId) throws Exception {
        StringBuffer sqlStmt = new StringBuffer(1024);
        ResultSet rs = null;

        logger.debug("Entering method selectTextDatas()");

        try {
            sqlStmt.append("SELECT TextId, DataSeqNbr, DataChunk");
            sqlStmt.append("  FROM TextData");
            sqlStmt.append(" WHERE TextId = ");
            sqlStmt.append(UtilString.toSQL(textId));
            sqlStmt.append(" ORDER BY 1,2 ");
            if (logger.isDebugEnabled()) {
                logger.debug("TextData SELECT SQL: \n" + sqlStmt.toString() + "\n");
            }

            dbAction.setStmtString(sqlStmt.toString());
            rs = dbAction.doSelect();
            ArrayList<TextDataBean> a = new ArrayList<TextDataBean>();
            ArrayList textFields = null;
            while ( rs.next() ) {
                TextDataBean t = new TextDataBean(
                        ResultSetUtil.getInteger(rs.getObject(1))
                    ,ResultSetUtil.getInteger(rs.getObject(2))
                    ,rs.getString(3)
                );
                t.resetEBChangeStat();
                a.add(t);
            }
            logger.debug("Method selectTextDatas() completed successfully");
            return a;

        } catch (Exception ex) {
            logger.error("Errors occured obtaining TextDataBeans: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sqlStmt.toString());
            throw ex;
        } finally {
            dbAction.closeResultSet(rs);
        }
    }


/*
** insertTextData:
**
** Insert a new entity row.
**
*/
    public void insertTextData(DBAction dbAction, TextDataBean textDataBean) throws Exception {
        // Inserts one chunk row from all three fields of the bean, each rendered by
        // UtilString.toSQL. Any database error is logged together with the statement and then
        // rethrown.
        StringBuffer sqlStmt = new StringBuffer(1024);

        logger.debug("Entering method insertTextData()");

        try {
            sqlStmt.append("INSERT INTO TextData (TextId, DataSeqNbr, DataChunk)\n");
            sqlStmt.append("   VALUES (");
                   sqlStmt.append(UtilString.toSQL(textDataBean.getTextId()));
            sqlStmt.append(", ");
                   sqlStmt.append(UtilString.toSQL(textDataBean.getDataSeqNbr()));
            sqlStmt.append(", ");
                   sqlStmt.append(UtilString.toSQL(textDataBean.getDataChunk()));
            sqlStmt.append(")\n");

            logger.debug("TextData INSERT SQL: \n" + sqlStmt.toString() + "\n");

            dbAction.setStmtString(sqlStmt.toString());
            dbAction.doInsert();
            logger.debug("Method insertTextData() completed successfully");

        } catch (Exception ex) {
            logger.error("Errors occured inserting into TextData: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sqlStmt.toString());
            throw ex;
        }
    }

    /**
     * Inserts the same row as insertTextData, but the three values are bound as JDBC parameters on
     * a statement from dbAction.prepareStatement instead of being written into the SQL text.
     */
    public void insertTextDataPS(DBAction dbAction, TextDataBean textDataBean) throws Exception {
        StringBuffer sqlStmt = new StringBuffer(1024);
        PreparedStatement ps = null;

        logger.debug("Entering method insertTextData()");

        try {
            sqlStmt.append("INSERT INTO TextData (TextId, DataSeqNbr, DataChunk)\n");
            sqlStmt.append("   VALUES (?, ?, ?)\n");

            logger.debug("TextData INSERT SQL: \n" + sqlStmt.toString() + "\n");

            ps = dbAction.prepareStatement(sqlStmt.toString());
            // Binding and executing happen under the statement's monitor. Another thread
            // synchronizing on the same PreparedStatement object therefore cannot change
            // parameters between the set calls and executeUpdate.
            synchronized (ps) {
                ps.setInt(1, textDataBean.getTextId());
                ps.setInt(2, textDataBean.getDataSeqNbr());
                ps.setString(3, textDataBean.getDataChunk());
                ps.executeUpdate();
            }
            logger.debug("Method insertTextData() completed successfully");

        } catch (Exception ex) {
            logger.error("Errors occured inserting into TextData: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sqlStmt.toString());
            throw ex;
        }
    }

/*
** copyTextDatas:
**
** Copy all TextData segments from the source textId
** to the destination textId.
**
*/
    public void copyTextDatas(DBAction dbAction, Integer srcTextId, Integer destTextId) throws Exception {
        // A single INSERT ... SELECT copies every row of srcTextId inside the database, keeping
        // each DataSeqNbr and DataChunk and replacing only TextId. Example: if source 4 has chunks
        // 1 and 2, the copy adds rows (destTextId, 1) and (destTextId, 2). A source with no rows
        // inserts nothing and does not fail.
        StringBuffer sqlStmt = new StringBuffer(1024);

        logger.debug("Entering method insertTextData()");

        try {
            sqlStmt.append("INSERT INTO TextData (\n");
            sqlStmt.append("   TextId, DataSeqNbr, DataChunk)\n");
            sqlStmt.append("SELECT ");
                   // destTextId sits in the select list as a constant, so it becomes the TextId of
                   // every copied row.
                   sqlStmt.append(UtilString.toSQL(destTextId));
            sqlStmt.append(", DataSeqNbr, DataChunk\n");
            sqlStmt.append("FROM TextData\n");
            sqlStmt.append("WHERE TextId = ");
                   sqlStmt.append(UtilString.toSQL(srcTextId));


            logger.debug("TextData INSERT SQL: \n" + sqlStmt.toString() + "\n");

            dbAction.setStmtString(sqlStmt.toString());
            dbAction.doInsert();
            logger.debug("Method copyTextDatas() completed successfully");

        } catch (Exception ex) {
            logger.error("Errors occured inserting into TextData: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sqlStmt.toString());
            throw ex;
        }
    }



/*
** updateTextData:
**
** Update only the columns of a TextData which can be changed
** through a normal entity operation.
**
*/
    public int updateTextData(DBAction dbAction, TextDataBean textDataBean) throws Exception {
        // Rewrites only DataChunk of the row keyed by the bean's TextId and DataSeqNbr; the key
        // columns are never changed here.
        StringBuffer sqlStmt = new StringBuffer(1024);
        int rowsUpdated = 0;

        logger.debug("Entering method updateTextData()");

        try {
            sqlStmt.append("UPDATE TextData ");
            sqlStmt.append("SET DataChunk = ");
                   sqlStmt.append(UtilString.toSQL(textDataBean.getDataChunk()));
            sqlStmt.append(" WHERE TextId = ");
                   sqlStmt.append(UtilString.toSQL(textDataBean.getTextId()));
            sqlStmt.append("   AND DataSeqNbr = ");
                   sqlStmt.append(UtilString.toSQL(textDataBean.getDataSeqNbr()));

            if (logger.isDebugEnabled()) {
                logger.debug("TextData UPDATE SQL: \n" + sqlStmt.toString() + "\n");
            }

            dbAction.setStmtString(sqlStmt.toString());
            // The count from doUpdate is returned to the caller, so 0 means no row had this key
            // and nothing was changed. A failure rethrows instead of returning.
            rowsUpdated = dbAction.doUpdate();
            logger.debug("Method updateTextData() completed successfully");

        } catch (Exception ex) {
            logger.error("Errors occured updating TextData: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sqlStmt.toString());
            throw ex;
        }
        return rowsUpdated;
    }


/*
** deleteTextData:
**
** Delete a TextData based upon it's primary key
**
*/
    public int deleteTextData(DBAction dbAction, TextDataBean textDataBean) throws Exception {
        // Removes the single chunk identified by the bean's TextId and DataSeqNbr. The other
        // chunks of that text keep their numbers, so a gap in DataSeqNbr can remain.
        StringBuffer sqlStmt = new StringBuffer(1024);
        int rowsDeleted = 0;

        logger.debug("Entering method deleteTextData()");

        try {
            sqlStmt.append("DELETE FROM TextData ");
            sqlStmt.append(" WHERE TextId = ");
                   sqlStmt.append(UtilString.toSQL(textDataBean.getTextId()));
            sqlStmt.append("   AND DataSeqNbr = ");
                   sqlStmt.append(UtilString.toSQL(textDataBean.getDataSeqNbr()));

            if (logger.isDebugEnabled()) {
                logger.debug("TextData DELETE SQL: \n" + sqlStmt.toString() + "\n");
            }

            dbAction.setStmtString(sqlStmt.toString());
            // The DELETE runs through doUpdate, and its result is the count returned to the
            // caller.
            rowsDeleted = dbAction.doUpdate();
            logger.debug("Method deleteTextData() completed successfully");

        } catch (Exception ex) {
            logger.error("Errors occured deleting from TextData: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sqlStmt.toString());
            throw ex;
        }
        return rowsDeleted;
    }

/*
** deleteTextDataByTextId:
**
** Delete all TextData entries of a TextId
**
*/
    public int deleteTextDataByTextId(DBAction dbAction, Integer textId) throws Exception {
        // Removes every chunk of textId in one statement and returns the count from doUpdate,
        // which is 0 when the text had no chunks.
        StringBuffer sqlStmt = new StringBuffer(1024);
        int rowsDeleted = 0;

        logger.debug("Entering method deleteTextDataByTextId()");

        try {
            sqlStmt.append("DELETE FROM TextData ");
            sqlStmt.append(" WHERE TextId = ");
                   sqlStmt.append(UtilString.toSQL(textId));

            logger.debug("TextData DELETE SQL: \n" + sqlStmt.toString() + "\n");

            dbAction.setStmtString(sqlStmt.toString());
            rowsDeleted = dbAction.doUpdate();
            logger.debug("Method deleteTextDataByTextId() completed successfully");

        } catch (Exception ex) {
            logger.error("Errors occured deleting from TextData: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sqlStmt.toString());
            throw ex;
        }
        return rowsDeleted;
    }

/*
** loadTextDatas:
**
** Select TextData from the database based upon a list
** of TextId. DataSeqNbr field is ignored for this query.
** The TextData rows are attached to the appropriate TextEntityBeans.
**
** Returns: nothing.
**
*/
    public void loadTextDatas(DBAction dbAction, Map textEntityList) throws Exception {
        // Fills in many TextEntityBeans with one query. The map's keys are the TextIds to load and
        // its values are the beans that receive the chunks. Keys must be Integer because they are
        // cast below, and values must be TextEntityBean. The beans are changed in place and
        // nothing is returned.
        StringBuffer sqlStmt = new StringBuffer(1024);
        ResultSet rs = null;
        boolean listFirst = true;

        logger.debug("Entering method loadTextDatas()");

        // An empty map would leave the IN list empty, which is not valid SQL, so the method
        // returns before building any statement.
        if (textEntityList == null || textEntityList.size() == 0) {
            return;
        }
        try {
            sqlStmt.append("SELECT TextId, DataSeqNbr, DataChunk\n");
            sqlStmt.append("FROM TextData\n");
            sqlStmt.append("WHERE TextId IN (");

            Iterator listIter = null;
            Integer textId = null;
            listIter = textEntityList.keySet().iterator();
            // listFirst puts a comma before every id except the first. Example: keys 3 and 5
            // produce an IN list holding the toSQL forms of 3 and 5, separated by one comma.
            while (listIter.hasNext()) {
                if (listFirst == false) {
                    sqlStmt.append(", ");
                }
                listFirst = false;
                textId = (Integer)listIter.next();
                sqlStmt.append(UtilString.toSQL(textId));
            }
            sqlStmt.append(")\n");
            // Sorting by TextId then DataSeqNbr means each entity's chunks are appended to its
            // list in sequence order.
            sqlStmt.append("ORDER BY TextId, DataSeqNbr\n");

            logger.debug("TextData SELECT SQL: \n" + sqlStmt.toString() + "\n");

            dbAction.setStmtString(sqlStmt.toString());
            rs = dbAction.doSelect();

            TextDataBean textDataBean = null;
            TextEntityBean textEntityBean = null;
            ArrayList textFields = null;
            while ( rs.next() ) {
                textDataBean = new TextDataBean(
                     ResultSetUtil.getInteger(rs.getObject(1))
                    ,ResultSetUtil.getInteger(rs.getObject(2))
                    ,rs.getString(3)
                );
                textDataBean.resetEBChangeStat();
                // The lookup uses the TextId read from the row. Because the IN list was built from
                // the map's keys, each returned TextId has an entry, provided the Integer from
                // ResultSetUtil.getInteger equals the key.
                textEntityBean = (TextEntityBean)textEntityList.get(textDataBean.getTextId());
                textFields = textEntityBean.getAttachedTextFields();
                // Chunks are added after whatever the attached list already holds, so calling this
                // twice with the same map adds each chunk twice.
                textFields.add(textDataBean);
                // resetEBChangeStat is called on the entity after every appended chunk, so it runs
                // once per row rather than once per entity.
                textEntityBean.resetEBChangeStat();
            }
            
            logger.debug("Method loadTextDatas() completed successfully");
        } catch (Exception ex) {
            logger.error("Errors occured obtaining TextEntityBean: " + ex.getMessage());
            logger.error("SQL Stmt: \n" + sqlStmt.toString());
            throw ex;
        } finally {
            dbAction.closeResultSet(rs);
        }
    }

}
