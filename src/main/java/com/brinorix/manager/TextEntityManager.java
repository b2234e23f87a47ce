/*
 * Reads and writes rows of the TextEntity table through a caller-supplied DBAction, turning each
 * row into a TextEntityBean and each bean back into SQL text. Every bean-returning query selects
 * the same thirty columns in one fixed order, and the TextEntityBean constructor takes them by
 * position. The select lists, the INSERT column list and the constructor argument order must
 * therefore stay aligned. Most statements are assembled as strings, with values appended through
 * UtilString.toSQL, and two bind PreparedStatement placeholders instead. Shorter overloads fill
 * the omitted filters with null and delegate to the fullest variant. The counting methods return
 * maps keyed by the grouped id, and the class holds no instance fields, so all connection state
 * comes from the DBAction passed to each call.
 */
package com.brinorix.manager;

import com.brinorix.data.TextEntityBean;
import com.brinorix.mi.data.TextEntityParameterBean;
import com.brinorix.util.Const;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;
import com.brinorix.util.UtilString;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Data manager for the <code>TextEntity</code> database table.
 */
public class TextEntityManager {

    /**
     * Version control id string
     */
    private static final String RCS_VERSION_ID = "$Id: TextEntityManager.java,v 1.47 2013/12/16 22:36:23 jdoe Exp $";

    /**
     * Class-wide logger. Each method writes its generated SQL at debug level, and on failure it
     * logs the exception message and the SQL text before rethrowing the same exception.
     */
    private static final Logger LOGGER = Logger.getLogger(TextEntityManager.class.getName());

    /**
     * With no instance fields, construction does nothing beyond Object's constructor.
     */
    public TextEntityManager() {
        super();
    }

    /**
     * Selects the text entities whose last activity lies between the two
     * passed in values. Bookmark comments are excluded.
     *
     * @param action database action object passed in after initialized with a
     * database connection
     * @param lastActivityFrom lower bound of the last activity (inclusive)
     * @param lastActivityTo   upper bound of the last activity (inclusive)
     *
     * @return List of TextEntityBeans
     */
    public List<TextEntityBean> selectTextEntitiesBetweenDates(DBAction action,
                                                               BigDecimal lastActivityFrom,
                                                               BigDecimal lastActivityTo) throws Exception {
        // Delegates to the six-argument form with sourceId, sourceTypeCode and ipOrg all null, so
        // only the date window and the bookmark exclusion restrict the rows.
        return this.selectTextEntitiesBetweenDates(action,
                lastActivityFrom,
                lastActivityTo,
                null,
                null,
                null);
    }

    /**
     * Builds a SELECT with a mandatory LastActivityGMTDateTime window and adds an AND clause for
     * each of sourceId, sourceTypeCode and ipOrg that is not null. It runs the statement through
     * action.doSelect and returns every matching row as a bean, in result-set order. No ORDER BY
     * is added, so the database decides the order of the list. The list is created before the
     * query runs, so a query that matches nothing yields an empty list rather than null.
     */
    public List<TextEntityBean> selectTextEntitiesBetweenDates(DBAction action,
                                                               BigDecimal lastActivityFrom,
                                                               BigDecimal lastActivityTo,
                                                               Integer sourceId,
                                                               String sourceTypeCode,
                                                               Integer ipOrg) throws Exception {

        // 1024 is only the initial capacity, and the buffer grows for longer statements. The same
        // buffer is logged in the catch block, so the SQL built up to the point of failure can be
        // seen there.
        StringBuffer sql = new StringBuffer(1024);
        List<TextEntityBean> aRC = null;
        ResultSet rs = null;

        LOGGER.debug("Entering method selectTextEntities()");

        try {
            // initialize list for collection of returned beans
            aRC = new ArrayList<>();

            // The thirty columns listed here are read back by index in the loop below. The same
            // list is repeated in every bean-returning query of the class, so any column change
            // has to be made in each copy and in each constructor call.
            sql.append("SELECT TextId, SourceId, SourceTypeCode, LastUpdateGMTDateTime,\n");
            sql.append("   LastUpdateDate, LastUpdateTime, CommenterRoleCode, IpPerson,\n");
            sql.append("   IpOrg, ChannelCode, ParentTextId, AccessCode, DocumentId,\n");
            sql.append("   TextTypeCode, TextCodexCode, TextCodexChunks, SubjectLine,\n");
            sql.append("   AnnotationKey, StatusCode, StepCode, LastActivityGMTDateTime,\n");
            sql.append("   RelatedContentTypeCode, RelatedContentId, RelatedURL, RelatedURLTitle,\n");
            sql.append("   RelatedURLThumbnailURL, RelatedURLThumbnailWidth, RelatedURLThumbnailHeight,\n");
            sql.append("   DecisionType, DecisionDueDate\n");
            sql.append("FROM TextEntity\n");
            // Both bounds are inclusive, so a row whose LastActivityGMTDateTime equals either
            // bound is returned. Equal from and to values select exactly that instant, and a from
            // value greater than to selects nothing.
            sql.append("WHERE LastActivityGMTDateTime >= ");
            sql.append(UtilString.toSQL(lastActivityFrom));

            sql.append("\n");
            sql.append("AND LastActivityGMTDateTime <= ");
            sql.append(UtilString.toSQL(lastActivityTo));
            sql.append("\n");

            // A null argument adds no clause, so callers widen the search by passing null rather
            // than a wildcard. Each clause starts with AND because the WHERE clause above is
            // always present.
            if (sourceId != null) {
                sql.append("AND SourceId = ");
                sql.append(UtilString.toSQL(sourceId));
                sql.append("\n");
            }

            if (sourceTypeCode != null) {
                sql.append("AND SourceTypeCode = ");
                sql.append(UtilString.toSQL(sourceTypeCode));
                sql.append("\n");
            }

            if (ipOrg != null) {
                sql.append("AND IpOrg = ");
                sql.append(UtilString.toSQL(ipOrg));
                sql.append("\n");
            }

            // Bookmark comments are always dropped here. A comparison with NULL is not true in
            // SQL, so rows whose TextTypeCode is NULL are left out by this condition as well.
            sql.append("\nAND TextTypeCode != ");
            sql.append(UtilString.toSQL("BOOKMARK_COMMENT"));
            sql.append("\n");

            LOGGER.debug("TextEntity SELECT SQL: \n" + sql.toString() + "\n");

            // The statement text must be set before doSelect is called, because doSelect takes no
            // SQL argument of its own.
            action.setStmtString(sql.toString());
            // execute the selection
            rs = action.doSelect();

            // process the returned result set

            TextEntityBean rcBean = null;
            // Each row becomes one bean. Columns are read by position, so the indexes 1 to 30
            // below follow the SELECT list order, and adding or moving a column means editing both
            // places.
            while (rs.next()) {
                // Integer and BigDecimal columns go through ResultSetUtil on the raw getObject
                // value, while text and date columns use getString and getDate directly. Every
                // argument is positional, so the order must match the TextEntityBean constructor's
                // parameter list exactly.
                rcBean = new TextEntityBean(
                        ResultSetUtil.getInteger(rs.getObject(1)),//                 TextId
                        ResultSetUtil.getInteger(rs.getObject(2)),//                 SourceId
                        rs.getString(3),//                 SourceTypeCode
                        ResultSetUtil.getBigDecimal(rs.getObject(4)),//                 LastUpdateGMTDateTime
                        rs.getDate(5),//                 LastUpdateDate
                        ResultSetUtil.getInteger(rs.getObject(6)),//                 LastUpdateTime
                        rs.getString(7),//                 CommenterRoleCode
                        ResultSetUtil.getInteger(rs.getObject(8)),//                 IpPerson
                        ResultSetUtil.getInteger(rs.getObject(9)),//                 IpOrg
                        rs.getString(10), //                 ChannelCode
                        ResultSetUtil.getInteger(rs.getObject(11)),//                 ParentTextId
                        rs.getString(12), //                 AccessCode
                        ResultSetUtil.getInteger(rs.getObject(13)),//                 DocumentId
                        rs.getString(14), //                 TextTypeCode
                        rs.getString(15), //                 TextCodexCode
                        ResultSetUtil.getInteger(rs.getObject(16)), //TextCodexChunks
                        rs.getString(17), //                 SubjectLine
                        rs.getString(18),//                 AnnotationKey
                        rs.getString(19), //                 StatusCode
                        rs.getString(20), //                 StepCode
                        ResultSetUtil.getBigDecimal(rs.getObject(21)),//                 LastActivityGMTDateTime
                        rs.getString(22), //                 RelatedContentTypeCode
                        ResultSetUtil.getInteger(rs.getObject(23)),//                 RelatedContentID
                        rs.getString(24), //                 RelatedURL
                        rs.getString(25), //                 RelatedURLTitle
                        rs.getString(26), //                 RelatedURLThumbnailURL
                        ResultSetUtil.getInteger(rs.getObject(27)),//                 RelatedURLThumbnailWidth
                        ResultSetUtil.getInteger(rs.getObject(28)),//                 RelatedURLThumbnailHeight
                        rs.getString(29), //                 DecisionType
                        rs.getDate(30));//                 DecisionDueDate
                // Resets the changed flags of the bean to false
                rcBean.resetEBChangeStat();
                // Add the new data bean to the collection
                aRC.add(rcBean);
            }

            LOGGER.debug("Results Returned: " + aRC.size());
            LOGGER.debug("Method selectTextEntities() completed successfully");

        } catch (Exception e) {
            // The exception is logged together with the SQL and rethrown unchanged. The finally
            // block still runs and hands rs to closeResultSet, and rs is still null there if
            // doSelect never returned.
            LOGGER.error("Errors occured obtaining TextEntityBeans: " + e.getMessage());
            LOGGER.error("SQL Stmt: \n" + sql.toString());
            throw e;
        } finally {
            // Runs on success and on failure alike, so the result set is returned to the DBAction
            // for closing whether or not the loop finished.
            action.closeResultSet(rs);
        }

        return aRC;

    }

    public TextEntityBean selectTextEntity(DBAction action,
                                           Integer iPOrg,
                                           Integer sourceId,
                                           String sourceTypeCode,
                                           String textTypeCode,
                                           String statusCode) throws Exception {
        // Same lookup with no parent restriction: parentTextId is passed as null, so that
        // condition is left out.
        return this.selectTextEntity(action, iPOrg, sourceId, sourceTypeCode, textTypeCode, statusCode, null);
    }

    /**
     * Returns at most one TextEntity matching every non-null filter, or null when no row matches.
     * Only the first row is read, and with no ORDER BY the database decides which row that is when
     * several match. If every filter is null, only the bookmark exclusion remains, and the first
     * non-bookmark row of the whole table comes back.
     */
    public TextEntityBean selectTextEntity(DBAction action,
                                           Integer iPOrg,
                                           Integer sourceId,
                                           String sourceTypeCode,
                                           String textTypeCode,
                                           String statusCode,
                                           Integer parentTextId) throws Exception {

        StringBuffer sql = new StringBuffer(1024);
        TextEntityBean rtnBean = null;
        ResultSet rs = null;

        LOGGER.debug("Entering method selectTextEntity()");

        try {
            sql.append("SELECT TextId, SourceId, SourceTypeCode, LastUpdateGMTDateTime,\n");
            sql.append("   LastUpdateDate, LastUpdateTime, CommenterRoleCode, IpPerson, IpOrg,\n");
            sql.append("   ChannelCode, ParentTextId, AccessCode, DocumentId,\n");
            sql.append("   TextTypeCode, TextCodexCode, TextCodexChunks, SubjectLine,\n");
            sql.append("   AnnotationKey, StatusCode, StepCode, LastActivityGMTDateTime,\n");
            sql.append("   RelatedContentTypeCode, RelatedContentId, RelatedURL, RelatedURLTitle,\n");
            sql.append("   RelatedURLThumbnailURL, RelatedURLThumbnailWidth, RelatedURLThumbnailHeight,\n");
            sql.append("   DecisionType, DecisionDueDate\n");
            sql.append("FROM TextEntity\n");
            // first condition starts the WHERE clause, the following ones are joined with AND
            String terminal = "WHERE";
            // Example: with sourceId and statusCode set and the rest null, the text reads WHERE
            // SourceId = ..., then AND StatusCode = ..., and the bookmark clause below reuses AND.
            // With no filters set, the bookmark clause itself opens the WHERE.
            if (sourceId != null) {
                sql.append(terminal + " SourceId = ");
                sql.append(UtilString.toSQL(sourceId)).append("\n");
                terminal = "AND";
            }
            if (sourceTypeCode != null) {
                sql.append(terminal + " SourceTypeCode = ");
                sql.append(UtilString.toSQL(sourceTypeCode)).append("\n");
                terminal = "AND";
            }
            if (iPOrg != null) {
                sql.append(terminal + " IpOrg = ");
                sql.append(UtilString.toSQL(iPOrg)).append("\n");
                terminal = "AND";
            }
            if (textTypeCode != null) {
                sql.append(terminal + " TextTypeCode = ");
                sql.append(UtilString.toSQL(textTypeCode)).append("\n");
                terminal = "AND";
            }
            if (statusCode != null) {
                sql.append(terminal + " StatusCode = ");
                sql.append(UtilString.toSQL(statusCode)).append("\n");
                terminal = "AND";
            }
            if (parentTextId != null) {
                sql.append(terminal + " ParentTextId = ");
                sql.append(UtilString.toSQL(parentTextId)).append("\n");
                terminal = "AND";
            }
            // terminal still holds WHERE when no filter was added, which keeps the statement valid
            // in that case. Rows with a NULL TextTypeCode fail this comparison too.
            sql.append(terminal + " TextTypeCode != ");
            sql.append(UtilString.toSQL("BOOKMARK_COMMENT"));
            sql.append("\n");

            // The isDebugEnabled guard skips building the concatenated log string when debug
            // output is off. The SQL text is still kept in the buffer for the error log.
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("TextEntity SELECT SQL: \n" + sql.toString() + "\n");
            }

            action.setStmtString(sql.toString());
            // execute the selection
            rs = action.doSelect();

            // process the returned result set
            if (rs.next()) {
                // Only the first row is turned into a bean. Any further rows are never read before
                // the result set is closed.
                rtnBean = new TextEntityBean(
                        ResultSetUtil.getInteger(rs.getObject(1)),//                 TextId
                        ResultSetUtil.getInteger(rs.getObject(2)),//                 SourceId
                        rs.getString(3),//                 SourceTypeCode
                        ResultSetUtil.getBigDecimal(rs.getObject(4)),//                 LastUpdateGMTDateTime
                        rs.getDate(5),//                 LastUpdateDate
                        ResultSetUtil.getInteger(rs.getObject(6)),//                 LastUpdateTime
                        rs.getString(7),//                 CommenterRoleCode
                        ResultSetUtil.getInteger(rs.getObject(8)),//                 IpPerson
                        ResultSetUtil.getInteger(rs.getObject(9)),//                 IpOrg
                        rs.getString(10), //                 ChannelCode
                        ResultSetUtil.getInteger(rs.getObject(11)),//                 ParentTextId
                        rs.getString(12), //                 AccessCode
                        ResultSetUtil.getInteger(rs.getObject(13)),//                 DocumentId
                        rs.getString(14), //                 TextTypeCode
                        rs.getString(15), //                 TextCodexCode
                        ResultSetUtil.getInteger(rs.getObject(16)), //TextCodexChunks
                        rs.getString(17), //                 SubjectLine
                        rs.getString(18),//                 AnnotationKey
                        rs.getString(19), //                 StatusCode
                        rs.getString(20), //                 StepCode
                        ResultSetUtil.getBigDecimal(rs.getObject(21)),//                 LastActivityGMTDateTime
                        rs.getString(22), //                 RelatedContentTypeCode
                        ResultSetUtil.getInteger(rs.getObject(23)),//                 RelatedContentID
                        rs.getString(24), //                 RelatedURL
                        rs.getString(25), //                 RelatedURLTitle
                        rs.getString(26), //                 RelatedURLThumbnailURL
                        ResultSetUtil.getInteger(rs.getObject(27)),//                 RelatedURLThumbnailWidth
                        ResultSetUtil.getInteger(rs.getObject(28)),//                 RelatedURLThumbnailHeight
                        rs.getString(29), //                 DecisionType
                        rs.getDate(30));//                 DecisionDueDate
                // Resets the changed flags of the bean to false
                rtnBean.resetEBChangeStat();
            }

            LOGGER.debug("Method selectTextEntity() completed successfully");

        } catch (Exception e) {
            LOGGER.error("Errors occured obtaining TextEntityBean: " + e.getMessage());
            LOGGER.error("SQL Stmt: \n" + sql.toString());
            throw e;
        } finally {
            action.closeResultSet(rs);
        }

        // Null when no row matched the filters.
        return rtnBean;

    }

    /**
     * Selects a single {@link TextEntityBean} by its text id, using a
     * prepared statement.
     *
     * @param action      database action object passed in after initialized with a
     *                    database connection
     * @param _textId     text id
     *
     * @return the TextEntity data bean, or null if none was found
     */
    public TextEntityBean selectTextEntityByIdPS(DBAction action, Integer _textId) throws Exception {

        // Stays null unless a row is found, so an unknown id gives the caller null.
        TextEntityBean rtnBean = null;
        StringBuffer sql = new StringBuffer(1024);
        PreparedStatement statement = null; // for prepared statement
        ResultSet rs = null;

        LOGGER.debug("Entering method selectTextEntityById()");

        try {
            sql.append("SELECT TextId, SourceId, SourceTypeCode, LastUpdateGMTDateTime,\n");
            sql.append("   LastUpdateDate, LastUpdateTime, CommenterRoleCode, IpPerson,\n");
            sql.append("   IpOrg, ChannelCode,  ParentTextId, AccessCode, DocumentId,\n");
            sql.append("   TextTypeCode, TextCodexCode, TextCodexChunks, SubjectLine,\n");
            sql.append("   AnnotationKey, StatusCode, StepCode, LastActivityGMTDateTime,\n");
            sql.append("   RelatedContentTypeCode, RelatedContentId, RelatedURL, RelatedURLTitle,\n");
            sql.append("   RelatedURLThumbnailURL, RelatedURLThumbnailWidth, RelatedURLThumbnailHeight,\n");
            sql.append("   DecisionType, DecisionDueDate\n");
            sql.append("FROM TextEntity\n");
            // The id is bound through the single placeholder instead of being appended as text. No
            // TextTypeCode condition is added, so a bookmark comment with this id is returned like
            // any other row.
            sql.append("WHERE TextId = ?\n");

            LOGGER.debug("TextEntity SELECT SQL: \n" + sql.toString() + "\n");

            // The statement is obtained from the DBAction for the exact SQL text built above. The
            // text does not vary between calls, because the id is not part of it.
            statement = action.prepareStatement(sql.toString());
            // Locking the statement object keeps setInt and executeQuery together. Another thread
            // that locks the same statement instance cannot rebind the parameter between the two
            // calls.
            synchronized (statement) {
                // Unboxing a null _textId throws a NullPointerException here, which the catch
                // block logs with the SQL and rethrows. Unlike selectTextEntityById, there is no
                // early return for zero, so a zero id is sent to the database.
                statement.setInt(1, (_textId).intValue());
                // execute the selection
                rs = statement.executeQuery();

                // process the returned result set
                if (rs.next()) {
                    // Only the first row of the result becomes a bean, and any later rows are
                    // ignored.
                    rtnBean = new TextEntityBean(
                            ResultSetUtil.getInteger(rs.getObject(1)),//                 TextId
                            ResultSetUtil.getInteger(rs.getObject(2)),//                 SourceId
                            rs.getString(3),//                 SourceTypeCode
                            ResultSetUtil.getBigDecimal(rs.getObject(4)),//                 LastUpdateGMTDateTime
                            rs.getDate(5),//                 LastUpdateDate
                            ResultSetUtil.getInteger(rs.getObject(6)),//                 LastUpdateTime
                            rs.getString(7),//                 CommenterRoleCode
                            ResultSetUtil.getInteger(rs.getObject(8)),//                 IpPerson
                            ResultSetUtil.getInteger(rs.getObject(9)),//                 IpOrg
                            rs.getString(10), //                 ChannelCode
                            ResultSetUtil.getInteger(rs.getObject(11)),//                 ParentTextId
                            rs.getString(12), //                 AccessCode
                            ResultSetUtil.getInteger(rs.getObject(13)),//                 DocumentId
                            rs.getString(14), //                 TextTypeCode
                            rs.getString(15), //                 TextCodexCode
                            ResultSetUtil.getInteger(rs.getObject(16)), //TextCodexChunks
                            rs.getString(17), //                 SubjectLine
                            rs.getString(18),//                 AnnotationKey
                            rs.getString(19), //                 StatusCode
                            rs.getString(20), //                 StepCode
                            ResultSetUtil.getBigDecimal(rs.getObject(21)),//                 LastActivityGMTDateTime
                            rs.getString(22), //                 RelatedContentTypeCode
                            ResultSetUtil.getInteger(rs.getObject(23)),//                 RelatedContentID
                            rs.getString(24), //                 RelatedURL
                            rs.getString(25), //                 RelatedURLTitle
                            rs.getString(26), //                 RelatedURLThumbnailURL
                            ResultSetUtil.getInteger(rs.getObject(27)),//                 RelatedURLThumbnailWidth
                            ResultSetUtil.getInteger(rs.getObject(28)),//                 RelatedURLThumbnailHeight
                            rs.getString(29), //                 DecisionType
                            rs.getDate(30));//                 DecisionDueDate
                    // Resets the changed flags of the bean to false
                    rtnBean.resetEBChangeStat();
                }
            }

            LOGGER.debug("Method selectTextEntityByID() completed successfully");

        } catch (Exception e) {
            LOGGER.error("Errors occured obtaining TextEntityBean: " + e.getMessage());
            LOGGER.error("SQL Stmt: \n" + sql.toString());
            throw e;
        } finally {
            // Runs on every path, including the NullPointerException case in which rs is still
            // null when closeResultSet is called.
            action.closeResultSet(rs);
        }

        return rtnBean;

    }

    /**
     * Selects a single {@link TextEntityBean} by its text id.
     *
     * @param action      database action object passed in after initialized with a
     *                    database connection
     * @param _textId     text id
     *
     * @return the TextEntity data bean, or null if the id is null or zero or
     * no row was found
     */
    public TextEntityBean selectTextEntityById(DBAction action,
                                               Integer _textId) throws Exception {

        // prevent bogus ids from checking the database
        if (_textId == null || _textId.equals(Const.ZERO)) {
            // The guard returns before any SQL is built or logged, so neither a null id nor one
            // equal to Const.ZERO reaches the database. Callers cannot tell this case apart from
            // an id with no row, since both give null.
            return null;
        }

        StringBuffer sql = new StringBuffer(1024);
        TextEntityBean rtnBean = null;
        ResultSet rs = null;

        LOGGER.debug("Entering method selectTextEntityById()");

        try {
            sql.append("SELECT TextId, SourceId, SourceTypeCode, LastUpdateGMTDateTime,\n");
            sql.append("   LastUpdateDate, LastUpdateTime, CommenterRoleCode, IpPerson,\n");
            sql.append("   IpOrg, ChannelCode,  ParentTextId, AccessCode, DocumentId,\n");
            sql.append("   TextTypeCode, TextCodexCode, TextCodexChunks, SubjectLine,\n");
            sql.append("   AnnotationKey, StatusCode, StepCode, LastActivityGMTDateTime,\n");
            sql.append("   RelatedContentTypeCode, RelatedContentId, RelatedURL, RelatedURLTitle,\n");
            sql.append("   RelatedURLThumbnailURL, RelatedURLThumbnailWidth, RelatedURLThumbnailHeight,\n");
            sql.append("   DecisionType, DecisionDueDate\n");
            sql.append("FROM TextEntity\n");
            // The id is appended as text through UtilString.toSQL. Neither this lookup nor
            // selectTextEntityByIdPS filters on TextTypeCode, so bookmark comments can be fetched
            // by id.
            sql.append("WHERE TextId = ");
            sql.append(UtilString.toSQL(_textId));

            LOGGER.debug("TextEntity SELECT SQL: \n" + sql.toString() + "\n");

            action.setStmtString(sql.toString());
            // execute the selection
            rs = action.doSelect();
            // process the returned result set
            if (rs.next()) {
                // Row-to-bean mapping repeats the positional layout used by every other select in
                // the class.
                rtnBean = new TextEntityBean(
                        ResultSetUtil.getInteger(rs.getObject(1)),//                 TextId
                        ResultSetUtil.getInteger(rs.getObject(2)),//                 SourceId
                        rs.getString(3),//                 SourceTypeCode
                        ResultSetUtil.getBigDecimal(rs.getObject(4)),//                 LastUpdateGMTDateTime
                        rs.getDate(5),//                 LastUpdateDate
                        ResultSetUtil.getInteger(rs.getObject(6)),//                 LastUpdateTime
                        rs.getString(7),//                 CommenterRoleCode
                        ResultSetUtil.getInteger(rs.getObject(8)),//                 IpPerson
                        ResultSetUtil.getInteger(rs.getObject(9)),//                 IpOrg
                        rs.getString(10), //                 ChannelCode
                        ResultSetUtil.getInteger(rs.getObject(11)),//                 ParentTextId
                        rs.getString(12), //                 AccessCode
                        ResultSetUtil.getInteger(rs.getObject(13)),//                 DocumentId
                        rs.getString(14), //                 TextTypeCode
                        rs.getString(15), //                 TextCodexCode
                        ResultSetUtil.getInteger(rs.getObject(16)), //TextCodexChunks
                        rs.getString(17), //                 SubjectLine
                        rs.getString(18),//                 AnnotationKey
                        rs.getString(19), //                 StatusCode
                        rs.getString(20), //                 StepCode
                        ResultSetUtil.getBigDecimal(rs.getObject(21)),//                 LastActivityGMTDateTime
                        rs.getString(22), //                 RelatedContentTypeCode
                        ResultSetUtil.getInteger(rs.getObject(23)),//                 RelatedContentID
                        rs.getString(24), //                 RelatedURL
                        rs.getString(25), //                 RelatedURLTitle
                        rs.getString(26), //                 RelatedURLThumbnailURL
                        ResultSetUtil.getInteger(rs.getObject(27)),//                 RelatedURLThumbnailWidth
                        ResultSetUtil.getInteger(rs.getObject(28)),//                 RelatedURLThumbnailHeight
                        rs.getString(29), //                 DecisionType
                        rs.getDate(30));//                 DecisionDueDate
                // Resets the changed flags of the bean to false
                rtnBean.resetEBChangeStat();
            }

            LOGGER.debug("Method selectTextEntityByID() completed successfully");

        } catch (Exception e) {
            LOGGER.error("Errors occured obtaining TextEntityBean: " + e.getMessage());
            LOGGER.error("SQL Stmt: \n" + sql.toString());
            throw e;
        } finally {
            action.closeResultSet(rs);
        }

        return rtnBean;

    }

    /**
     * Selects an ArrayList of TextEntityBeans from the database. Uses a
     * PreparedStatement to pass in the input criteria.
     *
     * @param action      database action object passed in after initialized with a
     *                    database connection
     * @param sourceId    a source Id value
     * @param sourceTypeCode  a source type value string
     * @param ipOrg       organisation id
     * @param textTypeCode a text type value string, optional
     *
     * @return ArrayList of TextEntityBeans
     *
     * @throws java.lang.Exception
     */
    public ArrayList<TextEntityBean> selectTextEntitysPS(DBAction action,
                                                         Integer sourceId,
                                                         String sourceTypeCode,
                                                         Integer ipOrg,
                                                         String textTypeCode) throws Exception {

        // Builds a query with three mandatory placeholders and an optional fourth, binds them
        // under the statement's lock and returns the matching rows sorted by
        // LastUpdateGMTDateTime. Parameter positions are fixed: 1 is SourceId, 2 is
        // SourceTypeCode, 3 is IpOrg, and 4 is TextTypeCode, present only when textTypeCode is
        // given.
        StringBuffer sql = new StringBuffer(1024);
        PreparedStatement statement = null; // for prepared statement
        ResultSet rs = null;
        ArrayList<TextEntityBean> aRC = null;
        LOGGER.debug("Entering method selectTextEntitys()");

        try {
            sql.append("SELECT TextId, SourceId, SourceTypeCode, LastUpdateGMTDateTime,\n");
            sql.append("   LastUpdateDate, LastUpdateTime, CommenterRoleCode, IpPerson,\n");
            sql.append("   IpOrg, ChannelCode, ParentTextId, AccessCode, DocumentId,\n");
            sql.append("   TextTypeCode, TextCodexCode, TextCodexChunks, SubjectLine,\n");
            sql.append("   AnnotationKey, StatusCode, StepCode, LastActivityGMTDateTime,\n");
            sql.append("   RelatedContentTypeCode, RelatedContentId, RelatedURL, RelatedURLTitle,\n");
            sql.append("   RelatedURLThumbnailURL, RelatedURLThumbnailWidth, RelatedURLThumbnailHeight,\n");
            sql.append("   DecisionType, DecisionDueDate\n");
            sql.append("FROM TextEntity\n");
            // These three conditions are always present, so sourceId, sourceTypeCode and ipOrg are
            // required. A null sourceId or ipOrg fails when it is unboxed during binding.
            sql.append("WHERE SourceId = ?\n");
            sql.append("AND SourceTypeCode = ?\n");
            sql.append("AND IpOrg = ?\n");
            // The fourth placeholder exists only when textTypeCode is non-null, and the binding
            // block uses the same test. Changing one side without the other leaves a placeholder
            // unbound or binds an index the statement does not have.
            if (textTypeCode != null) {
                sql.append("AND TextTypeCode = ?\n");
            }
            // The bookmark literal is inlined rather than bound, so it uses no placeholder index.
            // If textTypeCode is itself BOOKMARK_COMMENT, the equality and this inequality
            // contradict each other and the list comes back empty.
            sql.append("AND TextTypeCode != ");
            sql.append(UtilString.toSQL("BOOKMARK_COMMENT"));
            sql.append("\n");
            // ORDER BY 4 sorts on the fourth selected column, LastUpdateGMTDateTime, in ascending
            // order. Reordering the SELECT list would change the sort key without any other
            // visible change.
            sql.append("ORDER BY 4\n");

            LOGGER.debug("TextEntity SELECT SQL: \n" + sql.toString() + "\n");

            statement = action.prepareStatement(sql.toString());
            // Binding and execution share one lock on the statement, so another user of the same
            // statement object cannot overwrite these parameters before executeQuery runs.
            synchronized (statement) {
                statement.setInt(1, (sourceId).intValue());
                statement.setString(2, sourceTypeCode);
                statement.setInt(3, (ipOrg).intValue());
                if (textTypeCode != null) {
                    statement.setString(4, textTypeCode);
                }
                rs = statement.executeQuery();

                // The list is created only after executeQuery succeeds. If execution throws, the
                // exception propagates and no partial list is returned.
                aRC = new ArrayList<>();

                // process the returned result set

                TextEntityBean rcBean = null;
                // Beans are appended in sorted row order, so index 0 holds the row with the
                // earliest LastUpdateGMTDateTime.
                while (rs.next()) {
                    rcBean = new TextEntityBean(
                            ResultSetUtil.getInteger(rs.getObject(1)),//                 TextId
                            ResultSetUtil.getInteger(rs.getObject(2)),//                 SourceId
                            rs.getString(3),//                 SourceTypeCode
                            ResultSetUtil.getBigDecimal(rs.getObject(4)),//                 LastUpdateGMTDateTime
                            rs.getDate(5),//                 LastUpdateDate
                            ResultSetUtil.getInteger(rs.getObject(6)),//                 LastUpdateTime
                            rs.getString(7),//                 CommenterRoleCode
                            ResultSetUtil.getInteger(rs.getObject(8)),//                 IpPerson
                            ResultSetUtil.getInteger(rs.getObject(9)),//                 IpOrg
                            rs.getString(10), //                 ChannelCode
                            ResultSetUtil.getInteger(rs.getObject(11)),//                 ParentTextId
                            rs.getString(12), //                 AccessCode
                            ResultSetUtil.getInteger(rs.getObject(13)),//                 DocumentId
                            rs.getString(14), //                 TextTypeCode
                            rs.getString(15), //                 TextCodexCode
                            ResultSetUtil.getInteger(rs.getObject(16)), //TextCodexChunks
                            rs.getString(17), //                 SubjectLine
                            rs.getString(18),//                 AnnotationKey
                            rs.getString(19), //                 StatusCode
                            rs.getString(20), //                 StepCode
                            ResultSetUtil.getBigDecimal(rs.getObject(21)),//                 LastActivityGMTDateTime
                            rs.getString(22), //                 RelatedContentTypeCode
                            ResultSetUtil.getInteger(rs.getObject(23)),//                 RelatedContentID
                            rs.getString(24), //                 RelatedURL
                            rs.getString(25), //                 RelatedURLTitle
                            rs.getString(26), //                 RelatedURLThumbnailURL
                            ResultSetUtil.getInteger(rs.getObject(27)),//                 RelatedURLThumbnailWidth
                            ResultSetUtil.getInteger(rs.getObject(28)),//                 RelatedURLThumbnailHeight
                            rs.getString(29), //                 DecisionType
                            rs.getDate(30));//                 DecisionDueDate
                    // Resets the changed flags of the bean to false
                    rcBean.resetEBChangeStat();
                    // Add the new data bean to the collection
                    aRC.add(rcBean);
                }
            }

            LOGGER.debug("Results Returned: " + aRC.size());
            LOGGER.debug("Method selectTextEntitys() completed successfully");

        } catch (Exception e) {
            LOGGER.error("Errors occured obtaining TextEntityBeans: " + e.getMessage());
            LOGGER.error("SQL Stmt: \n" + sql.toString());
            throw e;
        } finally {
            action.closeResultSet(rs);
        }
        return aRC;

    }

    /**
     * Selects an ArrayList of TextEntityBeans from the database.
     *
     * @param action database action object passed in after initialized with a
     * database connection
     * @param sourceId    a source Id value
     * @param sourceTypeCode  a source type value string
     * @param ipOrg       organisation id
     * @param textTypeCode a text type value string
     *
     * @return ArrayList of TextEntityBeans
     *
     * @throws java.lang.Exception
     */
    public ArrayList<TextEntityBean> selectTextEntities(DBAction action,
                                                        Integer sourceId,
                                                        String sourceTypeCode,
                                                        Integer ipOrg,
                                                        String textTypeCode) throws Exception {
        // Five-argument overload. Parent, access, status and decision filters are all passed as
        // null, so the full variant's default exclusion of DELETED rows applies.
        return this.selectTextEntities(action, sourceId, sourceTypeCode, ipOrg, textTypeCode, null, null, null, null);
    }

    public ArrayList<TextEntityBean> selectTextEntities(DBAction action,
                                                        Integer sourceId,
                                                        String sourceTypeCode,
                                                        Integer ipOrg,
                                                        String textTypeCode,
                                                        Integer parentTextId,
                                                        String accessCode,
                                                        String statusCode) throws Exception {
        // Adds parent, access and status filters but leaves decisionType null when delegating to
        // the nine-argument form.
        return this.selectTextEntities(action, sourceId, sourceTypeCode, ipOrg, textTypeCode, parentTextId, accessCode, statusCode, null);
    }

    /**
     * Full filter variant. IpOrg is always in the WHERE clause, each other non-null argument adds
     * an equality condition, and results are sorted by LastUpdateGMTDateTime. The status filter
     * has a default: when statusCode is null, every status except DELETED is kept, including rows
     * with no status.
     */
    public ArrayList<TextEntityBean> selectTextEntities(DBAction action,
                                                        Integer sourceId,
                                                        String sourceTypeCode,
                                                        Integer ipOrg,
                                                        String textTypeCode,
                                                        Integer parentTextId,
                                                        String accessCode,
                                                        String statusCode,
                                                        String decisionType) throws Exception {

        StringBuffer sql = new StringBuffer(1024);
        ResultSet rs = null;
        ArrayList<TextEntityBean> aRC = null;

        LOGGER.debug("Entering method selectTextEntitys()");

        try {
            sql.append("SELECT TextId, SourceId, SourceTypeCode, LastUpdateGMTDateTime,\n");
            sql.append("   LastUpdateDate, LastUpdateTime, CommenterRoleCode, IpPerson,\n");
            sql.append("   IpOrg, ChannelCode, ParentTextId, AccessCode, DocumentId,\n");
            sql.append("   TextTypeCode, TextCodexCode, TextCodexChunks, SubjectLine,\n");
            sql.append("   AnnotationKey, StatusCode, StepCode, LastActivityGMTDateTime,\n");
            sql.append("   RelatedContentTypeCode, RelatedContentId, RelatedURL, RelatedURLTitle,\n");
            sql.append("   RelatedURLThumbnailURL, RelatedURLThumbnailWidth, RelatedURLThumbnailHeight,\n");
            sql.append("   DecisionType, DecisionDueDate\n");
            sql.append("FROM TextEntity\n");
            // WHERE is opened unconditionally with IpOrg, so every optional clause below can start
            // with AND whichever arguments are null.
            sql.append("\nWHERE IpOrg = ");
            sql.append(UtilString.toSQL(ipOrg));
            if (sourceId != null) {
                sql.append("\nAND SourceId = ");
                sql.append(UtilString.toSQL(sourceId));
            }
            if (sourceTypeCode != null) {
                sql.append("\nAND SourceTypeCode = ");
                sql.append(UtilString.toSQL(sourceTypeCode));
            }
            if (textTypeCode != null) {
                sql.append("\nAND TextTypeCode = ");
                sql.append(UtilString.toSQL(textTypeCode));
            }
            if (parentTextId != null) {
                sql.append("\nAND ParentTextId = ");
                sql.append(UtilString.toSQL(parentTextId));
            }
            if (accessCode != null) {
                sql.append("\nAND AccessCode = ");
                sql.append(UtilString.toSQL(accessCode));
            }
            // A given statusCode replaces the default exclusion, so passing DELETED explicitly is
            // the only way to read deleted rows through this method.
            if (statusCode != null) {
                sql.append("\nAND StatusCode = ");
                sql.append(UtilString.toSQL(statusCode));
            } else {
                // without a requested status, leave out deleted entries
                sql.append("\nAND (StatusCode != ");
                // The parentheses keep the OR local. Without them, OR StatusCode IS NULL would
                // combine with the whole AND chain before it and admit NULL-status rows regardless
                // of organisation. The IS NULL branch is needed because != is never true against
                // NULL.
                sql.append(UtilString.toSQL("DELETED"));
                sql.append(" OR StatusCode IS NULL)");
            }
            if (decisionType != null) {
                sql.append("\nAND DecisionType = ");
                sql.append(UtilString.toSQL(decisionType));
            }
            // As in the other list queries, bookmark comments are dropped after all the caller's
            // filters.
            sql.append("\nAND TextTypeCode != ");
            sql.append(UtilString.toSQL("BOOKMARK_COMMENT"));
            sql.append("\n");
            sql.append("\nORDER BY 4\n");

            LOGGER.debug("TextEntity SELECT SQL: \n" + sql.toString() + "\n");

            action.setStmtString(sql.toString());
            // execute the selection
            rs = action.doSelect();
            aRC = new ArrayList<>();

            // process the returned result set

            TextEntityBean rcBean = null;
            while (rs.next()) {
                rcBean = new TextEntityBean(
                        ResultSetUtil.getInteger(rs.getObject(1)),//                 TextId
                        ResultSetUtil.getInteger(rs.getObject(2)),//                 SourceId
                        rs.getString(3),//                 SourceTypeCode
                        ResultSetUtil.getBigDecimal(rs.getObject(4)),//                 LastUpdateGMTDateTime
                        rs.getDate(5),//                 LastUpdateDate
                        ResultSetUtil.getInteger(rs.getObject(6)),//                 LastUpdateTime
                        rs.getString(7),//                 CommenterRoleCode
                        ResultSetUtil.getInteger(rs.getObject(8)),//                 IpPerson
                        ResultSetUtil.getInteger(rs.getObject(9)),//                 IpOrg
                        rs.getString(10), //                 ChannelCode
                        ResultSetUtil.getInteger(rs.getObject(11)),//                 ParentTextId
                        rs.getString(12), //                 AccessCode
                        ResultSetUtil.getInteger(rs.getObject(13)),//                 DocumentId
                        rs.getString(14), //                 TextTypeCode
                        rs.getString(15), //                 TextCodexCode
                        ResultSetUtil.getInteger(rs.getObject(16)), //TextCodexChunks
                        rs.getString(17), //                 SubjectLine
                        rs.getString(18),//                 AnnotationKey
                        rs.getString(19), //                 StatusCode
                        rs.getString(20), //                 StepCode
                        ResultSetUtil.getBigDecimal(rs.getObject(21)),//                 LastActivityGMTDateTime
                        rs.getString(22), //                 RelatedContentTypeCode
                        ResultSetUtil.getInteger(rs.getObject(23)),//                 RelatedContentID
                        rs.getString(24), //                 RelatedURL
                        rs.getString(25), //                 RelatedURLTitle
                        rs.getString(26), //                 RelatedURLThumbnailURL
                        ResultSetUtil.getInteger(rs.getObject(27)),//                 RelatedURLThumbnailWidth
                        ResultSetUtil.getInteger(rs.getObject(28)),//                 RelatedURLThumbnailHeight
                        rs.getString(29), //                 DecisionType
                        rs.getDate(30));//                 DecisionDueDate
                // Resets the changed flags of the bean to false
                rcBean.resetEBChangeStat();
                // Add the new data bean to the collection
                aRC.add(rcBean);
            }

            LOGGER.debug("Results Returned: " + aRC.size());
            LOGGER.debug("Method selectTextEntitys() completed successfully");

        } catch (Exception e) {
            LOGGER.error("Errors occured obtaining TextEntityBeans: " + e.getMessage());
            LOGGER.error("SQL Stmt: \n" + sql.toString());
            throw e;
        } finally {
            action.closeResultSet(rs);
        }

        return aRC;

    }

    /**
     * Selects an ArrayList of TextEntityBeans for several source ids.
     *
     * @param action  database action object passed in after initialized with a
     * database connection
     * @param sourceIds    source Id values
     * @param sourceTypeCode  a source type value string
     * @param ipOrg       organisation id, only used when a single source id is passed
     *
     * @return ArrayList of TextEntityBeans
     *
     * @throws java.lang.Exception
     */
    public ArrayList<TextEntityBean> selectTextEntitiesBySourceIds(DBAction action,
                                                                   Collection<Integer> sourceIds,
                                                                   String sourceTypeCode,
                                                                   Integer ipOrg) throws Exception {

        // Returns the rows for several source ids of one source type, sorted by
        // LastUpdateGMTDateTime. A null or empty collection returns a new empty list without
        // touching the database. A single id is routed to the five-argument selectTextEntities.
        StringBuffer sql = new StringBuffer(1024);
        ResultSet rs = null;
        ArrayList<TextEntityBean> aRC = null;

        // prevent null or bogus ids from checking the database
        if (sourceIds == null || sourceIds.size() == 0) {
            return new ArrayList<>();
        } else if (sourceIds.size() == 1) {
            // The single-id path applies ipOrg and the default exclusion of DELETED status from
            // selectTextEntities. The multi-id query below uses neither, so the two paths build
            // their results from different conditions.
            return this.selectTextEntities(action,
                    sourceIds.iterator().next(),
                    sourceTypeCode, ipOrg, null);
        }

        LOGGER.debug("Entering method selectTextEntities()");

        try {
            sql.append("SELECT TextId, SourceId, SourceTypeCode, LastUpdateGMTDateTime,\n");
            sql.append("   LastUpdateDate, LastUpdateTime, CommenterRoleCode, IpPerson,\n");
            sql.append("   IpOrg, ChannelCode, ParentTextId, AccessCode, DocumentId,\n");
            sql.append("   TextTypeCode, TextCodexCode, TextCodexChunks, SubjectLine,\n");
            sql.append("   AnnotationKey, StatusCode, StepCode, LastActivityGMTDateTime,\n");
            sql.append("   RelatedContentTypeCode, RelatedContentId, RelatedURL, RelatedURLTitle,\n");
            sql.append("   RelatedURLThumbnailURL, RelatedURLThumbnailWidth, RelatedURLThumbnailHeight,\n");
            sql.append("   DecisionType, DecisionDueDate\n");
            sql.append("FROM TextEntity\n");
            // The loop writes ', ' before every id except the first, so ids a, b and c become IN
            // (a, b, c) with no trailing separator. Duplicate ids are repeated in the list, which
            // does not change which rows match.
            sql.append("WHERE SourceId IN (");
            boolean firstId = true;
            for (Integer id : sourceIds) {
                if (!firstId) {
                    sql.append(", ");
                }
                sql.append(UtilString.toSQL(id));

                firstId = false;
            }
            sql.append(")\n");
            // SourceTypeCode is mandatory on this path, and ipOrg is not used at all.
            sql.append("AND SourceTypeCode = ");
            sql.append(UtilString.toSQL(sourceTypeCode));

            sql.append("\nAND TextTypeCode != ");
            sql.append(UtilString.toSQL("BOOKMARK_COMMENT"));
            sql.append("\n");
            // Sorting on column 4, LastUpdateGMTDateTime, interleaves rows of different source ids
            // by time instead of grouping them by id.
            sql.append("\nORDER BY 4\n");

            LOGGER.debug("TextEntity SELECT SQL: \n" + sql.toString() + "\n");

            action.setStmtString(sql.toString());
            // execute the selection
            rs = action.doSelect();
            aRC = new ArrayList<>();

            // process the returned result set

            TextEntityBean rcBean = null;
            while (rs.next()) {
                rcBean = new TextEntityBean(
                        ResultSetUtil.getInteger(rs.getObject(1)),//                 TextId
                        ResultSetUtil.getInteger(rs.getObject(2)),//                 SourceId
                        rs.getString(3),//                 SourceTypeCode
                        ResultSetUtil.getBigDecimal(rs.getObject(4)),//                 LastUpdateGMTDateTime
                        rs.getDate(5),//                 LastUpdateDate
                        ResultSetUtil.getInteger(rs.getObject(6)),//                 LastUpdateTime
                        rs.getString(7),//                 CommenterRoleCode
                        ResultSetUtil.getInteger(rs.getObject(8)),//                 IpPerson
                        ResultSetUtil.getInteger(rs.getObject(9)),//                 IpOrg
                        rs.getString(10), //                 ChannelCode
                        ResultSetUtil.getInteger(rs.getObject(11)),//                 ParentTextId
                        rs.getString(12), //                 AccessCode
                        ResultSetUtil.getInteger(rs.getObject(13)),//                 DocumentId
                        rs.getString(14), //                 TextTypeCode
                        rs.getString(15), //                 TextCodexCode
                        ResultSetUtil.getInteger(rs.getObject(16)), //TextCodexChunks
                        rs.getString(17), //                 SubjectLine
                        rs.getString(18),//                 AnnotationKey
                        rs.getString(19), //                 StatusCode
                        rs.getString(20), //                 StepCode
                        ResultSetUtil.getBigDecimal(rs.getObject(21)),//                 LastActivityGMTDateTime
                        rs.getString(22), //                 RelatedContentTypeCode
                        ResultSetUtil.getInteger(rs.getObject(23)),//                 RelatedContentID
                        rs.getString(24), //                 RelatedURL
                        rs.getString(25), //                 RelatedURLTitle
                        rs.getString(26), //                 RelatedURLThumbnailURL
                        ResultSetUtil.getInteger(rs.getObject(27)),//                 RelatedURLThumbnailWidth
                        ResultSetUtil.getInteger(rs.getObject(28)),//                 RelatedURLThumbnailHeight
                        rs.getString(29), //                 DecisionType
                        rs.getDate(30));//                 DecisionDueDate
                // Resets the changed flags of the bean to false
                rcBean.resetEBChangeStat();
                // Add the new data bean to the collection
                aRC.add(rcBean);
            }

            LOGGER.debug("Method selectTextEntities() completed successfully");
            LOGGER.debug(aRC.size() + " rows returned");

        } catch (Exception e) {
            LOGGER.error("Errors occured obtaining TextEntityBeans: " + e.getMessage());
            LOGGER.error("SQL Stmt: \n" + sql.toString());
            throw e;
        } finally {
            action.closeResultSet(rs);
        }

        return aRC;

    }

    /**
     * Insert an instance of the <code>TextEntityBean</code> into the database.
     * This method requires an existing database connection object.
     *
     * @param action database action object passed in after initialized with a
     * database connection
     * @param inBean data bean instance representing a database record ready for
     * insertion
     *
     * @throws java.lang.Exception
     */
    public void insertTextEntity(DBAction action,
                                 TextEntityBean inBean) throws Exception {

        // Writes one row with every column taken from the bean's getters, TextId included, so the
        // bean must already carry its id. Nothing is generated or read back, and the method
        // returns no row count.
        StringBuffer sql = new StringBuffer(1024);
        LOGGER.debug("Entering method insertTextEntity()");

        try {
            // The column list and the VALUES list must keep the same order and the same count,
            // thirty each. The values below follow the column names one for one, so inserting a
            // column means editing both lists together.
            sql.append("INSERT INTO  TextEntity (");
            sql.append("   TextId, SourceId, SourceTypeCode, LastUpdateGMTDateTime, ");
            sql.append("   LastUpdateDate, LastUpdateTime, CommenterRoleCode, IpPerson, IpOrg, ");
            sql.append("   ChannelCode,  ParentTextId, AccessCode, DocumentId, ");
            sql.append("   TextTypeCode, TextCodexCode, TextCodexChunks, SubjectLine, ");
            sql.append("   AnnotationKey, StatusCode, StepCode, LastActivityGMTDateTime, ");
            sql.append("   RelatedContentTypeCode, RelatedContentId, RelatedURL, RelatedURLTitle, ");
            sql.append("   RelatedURLThumbnailURL, RelatedURLThumbnailWidth, RelatedURLThumbnailHeight, ");
            sql.append("   DecisionType, DecisionDueDate) VALUES (");
            // The first value has no leading comma and every later value is prefixed with one,
            // giving exactly twenty-nine separators for thirty values.
            sql.append(UtilString.toSQL(inBean.getTextId()));
            sql.append(",").append(UtilString.toSQL(inBean.getSourceId()));
            sql.append(",").append(UtilString.toSQL(inBean.getSourceTypeCode()));
            sql.append(",").append(UtilString.toSQL(inBean.getLastUpdateGMTDateTime()));
            sql.append(",").append(UtilString.toSQL(inBean.getLastUpdateDate()));
            sql.append(",").append(UtilString.toSQL(inBean.getLastUpdateTime()));
            sql.append(",").append(UtilString.toSQL(inBean.getCommenterRoleCode()));
            sql.append(",").append(UtilString.toSQL(inBean.getIpPerson()));
            sql.append(",").append(UtilString.toSQL(inBean.getIpOrg()));
            sql.append(",").append(UtilString.toSQL(inBean.getChannelCode()));
            sql.append(",").append(UtilString.toSQL(inBean.getParentTextId()));
            sql.append(",").append(UtilString.toSQL(inBean.getAccessCode()));
            sql.append(",").append(UtilString.toSQL(inBean.getDocumentId()));
            sql.append(",").append(UtilString.toSQL(inBean.getTextTypeCode()));
            sql.append(",").append(UtilString.toSQL(inBean.getTextCodexCode()));
            sql.append(",").append(UtilString.toSQL(inBean.getTextCodexChunks()));
            sql.append(",").append(UtilString.toSQL(inBean.getSubjectLine()));
            sql.append(",").append(UtilString.toSQL(inBean.getAnnotationKey()));
            sql.append(",").append(UtilString.toSQL(inBean.getStatusCode()));
            sql.append(",").append(UtilString.toSQL(inBean.getStepCode()));
            sql.append(",").append(UtilString.toSQL(inBean.getLastActivityGMTDateTime()));
            sql.append(",").append(UtilString.toSQL(inBean.getRelatedContentTypeCode()));
            sql.append(",").append(UtilString.toSQL(inBean.getRelatedContentId()));
            sql.append(",").append(UtilString.toSQL(inBean.getRelatedURL()));
            sql.append(",").append(UtilString.toSQL(inBean.getRelatedURLTitle()));
            sql.append(",").append(UtilString.toSQL(inBean.getRelatedURLThumbnailURL()));
            sql.append(",").append(UtilString.toSQL(inBean.getRelatedURLThumbnailWidth()));
            sql.append(",").append(UtilString.toSQL(inBean.getRelatedURLThumbnailHeight()));
            sql.append(",").append(UtilString.toSQL(inBean.getDecisionType()));
            sql.append(",").append(UtilString.toSQL(inBean.getDecisionDueDate()));
            sql.append(")");

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("TextEntity INSERT SQL: \n" + sql.toString() + "\n");
            }

            action.setStmtString(sql.toString());
            // A failure in doInsert surfaces as an exception and is logged below with the
            // statement text. There is no finally block because no result set is opened.
            action.doInsert();

            LOGGER.debug("Method insertTextEntity() completed successfully");

        } catch (Exception e) {
            LOGGER.error("Errors occured inserting into TextEntity: " + e.getMessage());
            LOGGER.error("SQL Stmt: \n" + sql.toString());
            throw e;
        }
    }

    /**
     * Update a single instance of the <code>TextEntityBean</code> identified
     * by its text id. This method requires an existing database connection
     * object.
     *
     * @param action            database action object passed in after
     * initialized with a database connection
     * @param inBean data bean instance representing a database record ready to
     * be updated
     *
     * @return number of rows updated
     *
     * @throws java.lang.Exception
     */
    public int updateTextEntity(DBAction action,
                                TextEntityBean inBean) throws Exception {

        // Rewrites all twenty-nine non-key columns from the bean in one statement keyed by TextId.
        // It returns the row count reported by doUpdate, which is 0 when no row has that id. Every
        // column is written whether or not the bean marks it as changed, so a bean field left null
        // is still sent in the SET list.
        StringBuffer sql = new StringBuffer(1024);
        LOGGER.debug("Entering method updateTextEntity()");

        try {
            sql.append("UPDATE TextEntity ");
            sql.append("SET SourceId = ");
            sql.append(UtilString.toSQL(inBean.getSourceId()));
            sql.append(", SourceTypeCode = ");
            sql.append(UtilString.toSQL(inBean.getSourceTypeCode()));
            sql.append(", LastUpdateGMTDateTime = ");
            sql.append(UtilString.toSQL(inBean.getLastUpdateGMTDateTime()));
            sql.append(", LastUpdateDate = ");
            sql.append(UtilString.toSQL(inBean.getLastUpdateDate()));
            sql.append(", LastUpdateTime = ");
            sql.append(UtilString.toSQL(inBean.getLastUpdateTime()));
            sql.append(", CommenterRoleCode = ");
            sql.append(UtilString.toSQL(inBean.getCommenterRoleCode()));
            sql.append(", IpPerson = ");
            sql.append(UtilString.toSQL(inBean.getIpPerson()));
            sql.append(", IpOrg = ");
            sql.append(UtilString.toSQL(inBean.getIpOrg()));
            sql.append(", ChannelCode = ");
            sql.append(UtilString.toSQL(inBean.getChannelCode()));
            sql.append(", ParentTextId = ");
            sql.append(UtilString.toSQL(inBean.getParentTextId()));
            sql.append(", AccessCode = ");
            sql.append(UtilString.toSQL(inBean.getAccessCode()));
            sql.append(", DocumentId = ");
            sql.append(UtilString.toSQL(inBean.getDocumentId()));
            sql.append(", TextTypeCode = ");
            sql.append(UtilString.toSQL(inBean.getTextTypeCode()));
            sql.append(", TextCodexCode = ");
            sql.append(UtilString.toSQL(inBean.getTextCodexCode()));
            sql.append(", TextCodexChunks = ");
            sql.append(UtilString.toSQL(inBean.getTextCodexChunks()));
            sql.append(", SubjectLine = ");
            sql.append(UtilString.toSQL(inBean.getSubjectLine()));
            sql.append(", AnnotationKey = ");
            sql.append(UtilString.toSQL(inBean.getAnnotationKey()));
            sql.append(", StatusCode = ");
            sql.append(UtilString.toSQL(inBean.getStatusCode()));
            sql.append(", StepCode = ");
            sql.append(UtilString.toSQL(inBean.getStepCode()));
            sql.append(", LastActivityGMTDateTime = ");
            sql.append(UtilString.toSQL(inBean.getLastActivityGMTDateTime()));
            sql.append(", RelatedContentTypeCode = ");
            sql.append(UtilString.toSQL(inBean.getRelatedContentTypeCode()));
            sql.append(", RelatedContentId = ");
            sql.append(UtilString.toSQL(inBean.getRelatedContentId()));
            sql.append(", RelatedURL = ");
            sql.append(UtilString.toSQL(inBean.getRelatedURL()));
            sql.append(", RelatedURLTitle = ");
            sql.append(UtilString.toSQL(inBean.getRelatedURLTitle()));
            sql.append(", RelatedURLThumbnailURL = ");
            sql.append(UtilString.toSQL(inBean.getRelatedURLThumbnailURL()));
            sql.append(", RelatedURLThumbnailWidth = ");
            sql.append(UtilString.toSQL(inBean.getRelatedURLThumbnailWidth()));
            sql.append(", RelatedURLThumbnailHeight = ");
            sql.append(UtilString.toSQL(inBean.getRelatedURLThumbnailHeight()));
            sql.append(", DecisionType = ");
            sql.append(UtilString.toSQL(inBean.getDecisionType()));
            sql.append(", DecisionDueDate = ");
            sql.append(UtilString.toSQL(inBean.getDecisionDueDate()));
            // TextId appears only in the WHERE clause, so this method can never change a row's
            // key.
            sql.append(" WHERE TextId = ");
            sql.append(UtilString.toSQL(inBean.getTextId()));

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("TextEntity UPDATE SQL: \n" + sql.toString() + "\n");
            }

            action.setStmtString(sql.toString());
            // execute the update
            int result = action.doUpdate();
            // The row count is logged at debug level and returned. Callers can check for 0 to
            // detect a TextId that has no row.
            LOGGER.debug("Method updateTextEntity() completed successfully. Rows updated: " + result);
            return result;

        } catch (Exception e) {
            LOGGER.error("Errors occured updating TextEntity: " + e.getMessage());
            LOGGER.error("SQL Stmt: \n" + sql.toString());
            throw e;
        }
    }

    /**
     * Moves every TextEntity row of one source type from oldSourceId to newSourceId in a single
     * UPDATE and returns the number of rows affected. Rows of other source types with the same
     * SourceId stay as they are. If the two ids are equal, matching rows are rewritten with the
     * same value and still count toward the result.
     */
    public int updateCommentSourceId(DBAction action, Integer oldSourceId, Integer newSourceId, String sourceTypeCode) throws Exception {
        StringBuffer sql = new StringBuffer(1024);
        LOGGER.debug("Entering method updateReportComments()");

        try {
            sql.append("UPDATE TextEntity ");
            sql.append("SET SourceId = ").
                    append(UtilString.toSQL(newSourceId)).append("\n");
            // The type and the old id are required together. Dropping the SourceTypeCode condition
            // would move the rows of every type that share that numeric id.
            sql.append("WHERE SourceTypeCode = ").
                    append(UtilString.toSQL(sourceTypeCode)).append("\n");
            sql.append("AND SourceId = ").
                    append(UtilString.toSQL(oldSourceId)).append("\n");

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("TextEntity UPDATE SQL: \n" + sql.toString() + "\n");
            }

            action.setStmtString(sql.toString());
            // execute the update
            int result = action.doUpdate();
            LOGGER.debug("Method updateTextEntity() completed successfully");
            return result;
        } catch (Exception e) {
            LOGGER.error("Errors occured updating TextEntity: " + e.getMessage());
            LOGGER.error("SQL Stmt: \n" + sql.toString());
            throw e;
        }
    }

    /**
     * Delete a single instance of the <code>TextEntity</code> for the specified
     * text primary key. This method requires an existing database
     * connection object.
     *
     * @param action     database action object passed in after initialized with a
     *                   database connection
     * @param _textId primary input key identity
     *
     * @return number of rows deleted
     *
     * @throws java.lang.Exception
     */
    public int deleteTextEntityById(DBAction action,
                                    Integer _textId) throws Exception {

        // Removes the row with the given TextId and returns the count from doUpdate, where 0 means
        // no row had that id. Rows that reference this id through ParentTextId are not touched by
        // this statement.
        StringBuffer sql = new StringBuffer(1024);
        LOGGER.debug("Entering method deleteTextEntityById()");

        try {
            sql.append("DELETE FROM TextEntity\n");
            sql.append("WHERE TextId = ");
            sql.append(UtilString.toSQL(_textId));

            LOGGER.debug("TextEntity DELETE SQL: \n" + sql.toString() + "\n");

            // execute the delete
            action.setStmtString(sql.toString());
            // DELETE goes through doUpdate, the same call the update methods use to get an
            // affected-row count.
            int result = action.doUpdate();

            LOGGER.debug("Method deleteTextEntityById() completed successfully");
            return result;

        } catch (Exception e) {
            LOGGER.error("Errors occured deleting from TextEntity: " + e.getMessage());
            LOGGER.error("SQL Stmt: \n" + sql.toString());
            throw e;
        }
    }


    /**
     * Selects the {@link TextEntityBean} objects for the passed in text ids.
     *
     * @param action      database action object passed in after initialized with a
     *                    database connection
     * @param textIds      textId list
     *
     * @return Map of text id to TextEntityBean
     */
    public Map<Integer, TextEntityBean> selectTextEntitiesByTextIds(DBAction action,
                                                               Collection<Integer> textIds) throws Exception {

        // Returns a map from text id to bean for the given ids. The result's shape depends on
        // input size: an empty TreeMap for null or empty input, a one-entry HashMap from
        // selectTextEntityById for a single id, and a TreeMap in ascending text id order for two
        // or more.
        StringBuffer sql = new StringBuffer(1024);
        ResultSet rs = null;

        LOGGER.debug("Entering method selectTextEntities()");

        // prevent null or bogus ids from checking the database
        if (textIds == null || textIds.size() == 0) {
            return new TreeMap<>();
        } else if (textIds.size() == 1) {
            Integer textId = textIds.iterator().next();
            Map<Integer, TextEntityBean> resultMap = new HashMap<>();
            // This entry is added even when selectTextEntityById returns null, so a single
            // unknown, null or zero id yields a map holding one null value. On the multi-id path,
            // unknown ids simply have no key. The single-id lookup also keeps bookmark comments.
            resultMap.put(textId, selectTextEntityById(action, textId));
            return resultMap;
        }

        try {

            sql.append("SELECT TextId, SourceId, SourceTypeCode, LastUpdateGMTDateTime,\n");
            sql.append("   LastUpdateDate, LastUpdateTime, CommenterRoleCode, IpPerson,\n");
            sql.append("   IpOrg, ChannelCode, ParentTextId, AccessCode, DocumentId,\n");
            sql.append("   TextTypeCode, TextCodexCode, TextCodexChunks, SubjectLine,\n");
            sql.append("   AnnotationKey, StatusCode, StepCode, LastActivityGMTDateTime,\n");
            sql.append("   RelatedContentTypeCode, RelatedContentId, RelatedURL, RelatedURLTitle,\n");
            sql.append("   RelatedURLThumbnailURL, RelatedURLThumbnailWidth, RelatedURLThumbnailHeight,\n");
            sql.append("   DecisionType, DecisionDueDate\n");
            sql.append("FROM TextEntity\n");
            // Ids are joined as in selectTextEntitiesBySourceIds. Here a boolean set after the
            // first id switches the separator on.
            sql.append("WHERE TextId IN (\n");

            boolean separate = false;
            for (Integer sId : textIds) {
                if (separate) {
                    sql.append(", ");
                }
                sql.append(UtilString.toSQL(sId));
                separate = true;
            }

            sql.append(")\n");
            // Bookmark comments are excluded only on this multi-id path, so a bookmark id
            // requested alongside others gets no entry in the map.
            sql.append("\nAND TextTypeCode != ");
            sql.append(UtilString.toSQL("BOOKMARK_COMMENT"));
            sql.append("\n");

            LOGGER.debug("TextEntity SELECT SQL: \n" + sql.toString() + "\n");

            action.setStmtString(sql.toString());

            // execute the selection
            rs = action.doSelect();

            // process the returned result set
            Map<Integer, TextEntityBean> aRC = new TreeMap<>();

            TextEntityBean rcBean = null;
            // Each bean is keyed by getTextId, so the TreeMap iterates in ascending text id order
            // whatever the row order was.
            while (rs.next()) {
                rcBean = new TextEntityBean(
                        ResultSetUtil.getInteger(rs.getObject(1)),//                 TextId
                        ResultSetUtil.getInteger(rs.getObject(2)),//                 SourceId
                        rs.getString(3),//                 SourceTypeCode
                        ResultSetUtil.getBigDecimal(rs.getObject(4)),//                 LastUpdateGMTDateTime
                        rs.getDate(5),//                 LastUpdateDate
                        ResultSetUtil.getInteger(rs.getObject(6)),//                 LastUpdateTime
                        rs.getString(7),//                 CommenterRoleCode
                        ResultSetUtil.getInteger(rs.getObject(8)),//                 IpPerson
                        ResultSetUtil.getInteger(rs.getObject(9)),//                 IpOrg
                        rs.getString(10), //                 ChannelCode
                        ResultSetUtil.getInteger(rs.getObject(11)),//                 ParentTextId
                        rs.getString(12), //                 AccessCode
                        ResultSetUtil.getInteger(rs.getObject(13)),//                 DocumentId
                        rs.getString(14), //                 TextTypeCode
                        rs.getString(15), //                 TextCodexCode
                        ResultSetUtil.getInteger(rs.getObject(16)), //TextCodexChunks
                        rs.getString(17), //                 SubjectLine
                        rs.getString(18),//                 AnnotationKey
                        rs.getString(19), //                 StatusCode
                        rs.getString(20), //                 StepCode
                        ResultSetUtil.getBigDecimal(rs.getObject(21)),//                 LastActivityGMTDateTime
                        rs.getString(22), //                 RelatedContentTypeCode
                        ResultSetUtil.getInteger(rs.getObject(23)),//                 RelatedContentID
                        rs.getString(24), //                 RelatedURL
                        rs.getString(25), //                 RelatedURLTitle
                        rs.getString(26), //                 RelatedURLThumbnailURL
                        ResultSetUtil.getInteger(rs.getObject(27)),//                 RelatedURLThumbnailWidth
                        ResultSetUtil.getInteger(rs.getObject(28)),//                 RelatedURLThumbnailHeight
                        rs.getString(29), //                 DecisionType
                        rs.getDate(30));//                 DecisionDueDate
                // Resets the changed flags of the bean to false
                rcBean.resetEBChangeStat();
                // Add the new data bean to the map
                aRC.put(rcBean.getTextId(), rcBean);
            }

            LOGGER.debug("Method selectTextEntities() completed successfully");

            // Returned from inside the try block, and the finally block still runs afterwards to
            // release the result set.
            return aRC;

        } catch (Exception e) {
            LOGGER.error("Errors occured obtaining TextEntityBean: " + e.getMessage());
            LOGGER.error("SQL Stmt: \n" + sql.toString());
            throw e;
        } finally {
            action.closeResultSet(rs);
        }
    }

    /**
     * Lists the OPEN TextEntity rows of source type DISCUSSION or COMMENT whose SourceId is a
     * ReportInstanceId of the given report. The text rows carry the instance id, while the caller
     * passes the report id, and the join through ReportInstance connects the two. There is no
     * bookmark or DELETED filter and no ORDER BY, and the status must be exactly OPEN.
     */
    public ArrayList<TextEntityBean> selectDiscussionTextByReport(DBAction action, Integer reportId) throws Exception {
        StringBuffer sql = new StringBuffer(1024);
        ResultSet rs = null;

        LOGGER.debug("Entering method selectDiscussionTextByReport()");

        try {
            sql.append("SELECT t.TextId, t.SourceId, t.SourceTypeCode, t.LastUpdateGMTDateTime,\n");
            sql.append("   t.LastUpdateDate, t.LastUpdateTime, t.CommenterRoleCode, t.IpPerson,\n");
            sql.append("   t.IpOrg, t.ChannelCode, t.ParentTextId, t.AccessCode, t.DocumentId,\n");
            sql.append("   t.TextTypeCode, t.TextCodexCode, t.TextCodexChunks, t.SubjectLine,\n");
            sql.append("   t.AnnotationKey, t.StatusCode, t.StepCode, t.LastActivityGMTDateTime,\n");
            sql.append("   t.RelatedContentTypeCode, t.RelatedContentId, t.RelatedURL, t.RelatedURLTitle,\n");
            sql.append("   t.RelatedURLThumbnailURL, t.RelatedURLThumbnailWidth, t.RelatedURLThumbnailHeight,\n");
            sql.append("   t.DecisionType, t.DecisionDueDate\n");
            // Aliases t and i qualify every column, so the join condition and the report filter
            // each name their table explicitly.
            sql.append("FROM TextEntity t, ReportInstance i\n");
            sql.append("WHERE t.SourceTypeCode IN ('DISCUSSION', 'COMMENT')\n");
            // The report filter reaches the text rows only through this join. A text whose
            // SourceId has no ReportInstance row with the given ReportId is never returned.
            sql.append("AND t.SourceId = i.ReportInstanceId\n");
            sql.append("AND t.StatusCode = 'OPEN'\n");
            sql.append("AND i.ReportId = ");
            sql.append(UtilString.toSQL(reportId));

            LOGGER.debug("TextEntity SELECT SQL: \n" + sql.toString() + "\n");

            action.setStmtString(sql.toString());
            // execute the selection
            rs = action.doSelect();
            ArrayList<TextEntityBean> aRC = new ArrayList<>();

            // process the returned result set

            TextEntityBean rcBean = null;
            while (rs.next()) {
                rcBean = new TextEntityBean(
                        ResultSetUtil.getInteger(rs.getObject(1)),//                 TextId
                        ResultSetUtil.getInteger(rs.getObject(2)),//                 SourceId
                        rs.getString(3),//                 SourceTypeCode
                        ResultSetUtil.getBigDecimal(rs.getObject(4)),//                 LastUpdateGMTDateTime
                        rs.getDate(5),//                 LastUpdateDate
                        ResultSetUtil.getInteger(rs.getObject(6)),//                 LastUpdateTime
                        rs.getString(7),//                 CommenterRoleCode
                        ResultSetUtil.getInteger(rs.getObject(8)),//                 IpPerson
                        ResultSetUtil.getInteger(rs.getObject(9)),//                 IpOrg
                        rs.getString(10), //                 ChannelCode
                        ResultSetUtil.getInteger(rs.getObject(11)),//                 ParentTextId
                        rs.getString(12), //                 AccessCode
                        ResultSetUtil.getInteger(rs.getObject(13)),//                 DocumentId
                        rs.getString(14), //                 TextTypeCode
                        rs.getString(15), //                 TextCodexCode
                        ResultSetUtil.getInteger(rs.getObject(16)), //TextCodexChunks
                        rs.getString(17), //                 SubjectLine
                        rs.getString(18),//                 AnnotationKey
                        rs.getString(19), //                 StatusCode
                        rs.getString(20), //                 StepCode
                        ResultSetUtil.getBigDecimal(rs.getObject(21)),//                 LastActivityGMTDateTime
                        rs.getString(22), //                 RelatedContentTypeCode
                        ResultSetUtil.getInteger(rs.getObject(23)),//                 RelatedContentID
                        rs.getString(24), //                 RelatedURL
                        rs.getString(25), //                 RelatedURLTitle
                        rs.getString(26), //                 RelatedURLThumbnailURL
                        ResultSetUtil.getInteger(rs.getObject(27)),//                 RelatedURLThumbnailWidth
                        ResultSetUtil.getInteger(rs.getObject(28)),//                 RelatedURLThumbnailHeight
                        rs.getString(29), //                 DecisionType
                        rs.getDate(30));//                 DecisionDueDate
                // Resets the changed flags of the bean to false
                rcBean.resetEBChangeStat();
                // Add the new data bean to the collection
                aRC.add(rcBean);
            }

            LOGGER.debug("Method selectTextEntities() completed successfully");

            return aRC;

        } catch (Exception e) {
            LOGGER.error("Errors occured obtaining TextEntityBean: " + e.getMessage());
            LOGGER.error("SQL Stmt: \n" + sql.toString());
            throw e;
        } finally {
            action.closeResultSet(rs);
        }
    }

    /**
     * For each report instance id, count how many comments there are for now.
     * <p>
     *
     * @param action database action object passed in after initialized with a
     * database connection
     * @param sourceIds    List of SourceIds to fetch counts for.
     * @param ipOrg       organisation id
     *
     * @return <Integer, Integer> reportInstanceId to comment count map
     *
     * @throws java.lang.Exception
     */
    public Map<Integer, Integer> countReportComments(DBAction action,
                                                     Collection<Integer> sourceIds,
                                                     Integer ipOrg) throws Exception {

        // Counts comments per report instance with one grouped query over DISCUSSION_REPORT rows
        // in ipOrg. Ids with no qualifying rows get no map entry at all, so callers must treat an
        // absent key as zero. Example: ids 10 and 11, where only 10 has three qualifying comments,
        // give a map holding just 10 -> 3.
        StringBuffer sql = new StringBuffer(1024);
        ResultSet rs = null;
        Map<Integer, Integer> aRC = null;

        // prevent null or bogus ids from checking the database
        if (sourceIds == null || sourceIds.size() == 0) {
            // Returned before any SQL is built, so an empty IN list is never generated.
            return new HashMap<>();
        }

        LOGGER.debug("Entering method countReportComments()");

        try {
            sql.append("SELECT t.SourceId, COUNT(t.TextId)\n");
            sql.append("FROM TextEntity t\n");
            sql.append("WHERE t.IpOrg = ");
            sql.append(UtilString.toSQL(ipOrg));
            sql.append("\nAND t.SourceTypeCode = 'DISCUSSION_REPORT'\n");

            // The IS NULL branches are needed because != is never true against NULL in SQL.
            // Without them, comments with no role or no text type would not be counted.
            sql.append("AND (t.CommenterRoleCode IS NULL OR t.CommenterRoleCode != 'ANNOTATION')\n");
            // Unlike the storyboard count, BOOKMARK_COMMENT rows are not excluded here, so they
            // add to the count.
            sql.append("AND (t.TextTypeCode IS NULL OR t.TextTypeCode != 'DATEANNOTATION')\n");

            sql.append("AND t.SourceId IN (");
            boolean firstId = true;
            for (Integer id : sourceIds) {
                if (!firstId) {
                    sql.append(", ");
                }
                sql.append(UtilString.toSQL(id));

                firstId = false;
            }
            sql.append(")\n");

            // Grouping by SourceId gives one row for each id with at least one match.
            // COUNT(t.TextId) counts the rows in that group whose TextId is not NULL.
            sql.append("GROUP BY t.SourceId\n");

            LOGGER.debug("TextEntity SELECT SQL: \n" + sql.toString() + "\n");

            action.setStmtString(sql.toString());
            // execute the selection
            rs = action.doSelect();
            aRC = new HashMap<>();

            // process the returned result set

            while (rs.next()) {
                // Column 1 is the grouped id, used as the key, and column 2 is its count.
                // Duplicate ids in the input collapse into a single group.
                aRC.put(ResultSetUtil.getInteger(rs.getObject(1)), ResultSetUtil.getInteger(rs.getObject(2)));
            }

            LOGGER.debug("Method countReportComments() completed successfully");

        } catch (Exception e) {
            LOGGER.error("Errors occured obtaining TextEntityBeans: " + e.getMessage());
            LOGGER.error("SQL Stmt: \n" + sql.toString());
            throw e;
        } finally {
            action.closeResultSet(rs);
        }

        return aRC;

    }

    /**
     * For each storyboard id, count how many comments there are for now.
     * <p>
     *
     * @param action database action object passed in after initialized with a
     * database connection
     * @param sourceIds    List of storyboard ids to fetch counts for.
     * @param ipOrg       organisation id
     *
     * @return <Integer, Integer> storyboardId to comment count map
     *
     * @throws java.lang.Exception
     */
    public Map<Integer, Integer> countStoryboardComments(DBAction action,
                                                         Collection<Integer> sourceIds,
                                                         Integer ipOrg) throws Exception {

        // Counts DISCUSSION_SLIDE comments per storyboard by going from a text row to its slide
        // and from the slide to a Storyboard row. The slide's StoryboardId is matched against
        // Storyboard.VersionId, but the grouping is by Storyboard.StoryboardId. Comments on slides
        // of every version row of one storyboard therefore add up under one key. Example: version
        // rows 21 and 22 both carry StoryboardId 5, with two comments on a slide of 21 and one on
        // a slide of 22, giving 5 -> 3.
        StringBuffer sql = new StringBuffer(1024);
        ResultSet rs = null;
        Map<Integer, Integer> aRC = null;

        // prevent null or bogus ids from checking the database
        if (sourceIds == null || sourceIds.size() == 0) {
            return new HashMap<>();
        }

        LOGGER.debug("Entering method countStoryboardComments()");

        try {
            sql.append("SELECT sb.StoryboardId, COUNT(t.TextId)\n");
            sql.append("FROM TextEntity t, Slide s, Storyboard sb\n");
            sql.append("WHERE t.IpOrg = ");
            sql.append(UtilString.toSQL(ipOrg));
            sql.append("\nAND t.SourceTypeCode = 'DISCUSSION_SLIDE'\n");

            sql.append("AND (t.CommenterRoleCode IS NULL OR t.CommenterRoleCode != 'ANNOTATION')\n");
            // Both DATEANNOTATION and BOOKMARK_COMMENT are excluded here, while NULL text types
            // are kept. The inner parentheses keep the two inequalities joined by AND inside the
            // OR.
            sql.append("AND (t.TextTypeCode IS NULL OR (t.TextTypeCode != 'DATEANNOTATION' AND t.TextTypeCode != 'BOOKMARK_COMMENT'))\n");
            sql.append("AND t.SourceId = s.SlideId\n");
            // This links Slide.StoryboardId to Storyboard.VersionId, not to
            // Storyboard.StoryboardId. The IN list below filters on StoryboardId, so callers pass
            // storyboard ids rather than VersionId values.
            sql.append("AND s.StoryboardId = sb.VersionId\n");
            sql.append("AND sb.StoryboardId IN (");
            boolean firstId = true;
            for (Integer id : sourceIds) {
                if (!firstId) {
                    sql.append(", ");
                }
                sql.append(UtilString.toSQL(id));

                firstId = false;
            }
            sql.append(")\n");

            // Grouping is by Storyboard.StoryboardId, so the id passed in becomes the key of the
            // returned map.
            sql.append("GROUP BY sb.StoryboardId\n");

            LOGGER.debug("TextEntity SELECT SQL: \n" + sql.toString() + "\n");

            action.setStmtString(sql.toString());
            // execute the selection
            rs = action.doSelect();
            aRC = new HashMap<>();

            // process the returned result set

            while (rs.next()) {
                // Storyboards without a counted comment have no entry, so an absent key means
                // zero.
                aRC.put(ResultSetUtil.getInteger(rs.getObject(1)), ResultSetUtil.getInteger(rs.getObject(2)));
            }

            LOGGER.debug("Method countStoryboardComments() completed successfully");

        } catch (Exception e) {
            LOGGER.error("Errors occured obtaining TextEntityBeans: " + e.getMessage());
            LOGGER.error("SQL Stmt: \n" + sql.toString());
            throw e;
        } finally {
            action.closeResultSet(rs);
        }

        return aRC;

    }

    /**
     * For each discussion group id, count how many posts there are.
     * <p>
     *
     * @param action  database action object passed in after initialized with a
     * database connection
     * @param groupIds    List of groupIds to fetch counts for.
     * @param ipOrg       organisation id
     *
     * @return <Integer, Integer> groupId to post count map
     *
     * @throws java.lang.Exception
     */
    public Map<Integer, Integer> countDiscussionGroupPosts(DBAction action,
                                                           Collection<Integer> groupIds,
                                                           Integer ipOrg) throws Exception {

        // Counts posts per discussion group: rows in ipOrg with source type DISCUSSIONGROUP and
        // text type DISCUSSIONPOST, grouped by SourceId. No status filter is applied, so rows of
        // any status, DELETED included, are counted. Groups with no posts have no key in the map.
        StringBuffer sql = new StringBuffer(1024);
        ResultSet rs = null;
        Map<Integer, Integer> aRC = null;

        // prevent null or bogus ids from checking the database
        if (groupIds == null || groupIds.size() == 0) {
            return new HashMap<>();
        }

        LOGGER.debug("Entering method countDiscussionGroupPosts()");

        try {
            sql.append("SELECT t.SourceId, COUNT(t.TextId)\n");
            sql.append("FROM TextEntity t\n");
            sql.append("WHERE t.IpOrg = ");
            sql.append(UtilString.toSQL(ipOrg));
            sql.append("\nAND t.SourceTypeCode = 'DISCUSSIONGROUP'\n");

            // An equality test on TextTypeCode also drops rows whose type is NULL, so only rows
            // typed exactly DISCUSSIONPOST are counted.
            sql.append("AND t.TextTypeCode = 'DISCUSSIONPOST'\n");

            sql.append("AND t.SourceId IN (");
            boolean firstId = true;
            for (Integer id : groupIds) {
                if (!firstId) {
                    sql.append(", ");
                }
                sql.append(UtilString.toSQL(id));

                firstId = false;
            }
            sql.append(")\n");

            sql.append("GROUP BY t.SourceId\n");

            LOGGER.debug("TextEntity SELECT SQL: \n" + sql.toString() + "\n");

            action.setStmtString(sql.toString());
            // execute the selection
            rs = action.doSelect();
            aRC = new HashMap<>();

            // process the returned result set

            while (rs.next()) {
                aRC.put(ResultSetUtil.getInteger(rs.getObject(1)), ResultSetUtil.getInteger(rs.getObject(2)));
            }

            LOGGER.debug("Method countDiscussionGroupPosts() completed successfully");

        } catch (Exception e) {
            LOGGER.error("Errors occured obtaining TextEntityBeans: " + e.getMessage());
            LOGGER.error("SQL Stmt: \n" + sql.toString());
            throw e;
        } finally {
            action.closeResultSet(rs);
        }

        return aRC;

    }

    /**
     * Selects the minimum non-zero LastUpdateGMTDateTime value from the database.
     *
     * @param action      database action object passed in after initialized with a
     *                    database connection
     *
     * @return Minimum or oldest LastUpdateGMTDateTime value
     */
    public BigDecimal selectMinLastUpdateGMTDateTime(DBAction action) throws Exception {
        // Finds the smallest LastUpdateGMTDateTime across the whole table, ignoring zero values,
        // and returns it as a BigDecimal. No organisation, type or status filter applies.
        StringBuffer sql = new StringBuffer(1024);
        BigDecimal minLastUpdate = null;
        ResultSet rs = null;

        LOGGER.debug("Entering method selectMinLastUpdateGMTDateTime()");

        try {
            sql.append("SELECT MIN(LastUpdateGMTDateTime)\n");
            sql.append("FROM TextEntity\n");
            // Zero is excluded so that rows storing 0 in this column never become the minimum. For
            // example, stored values 0, 150 and 90 give 90.
            sql.append("WHERE LastUpdateGMTDateTime != 0");

            LOGGER.debug("TextEntity SELECT SQL: \n" + sql.toString() + "\n");

            action.setStmtString(sql.toString());
            // execute the selection
            rs = action.doSelect();

            // process the returned result set
            if (rs.next()) {
                // MIN without GROUP BY returns one row even when no row qualifies, with an SQL
                // NULL value in that case. That value goes to ResultSetUtil.getBigDecimal like any
                // other.
                minLastUpdate = ResultSetUtil.getBigDecimal(rs.getObject(1));
            }

            LOGGER.debug("Method selectMinLastUpdateGMTDateTime() completed successfully");

        } catch (Exception e) {
            LOGGER.error("Errors occured obtaining TextEntityBeans: " + e.getMessage());
            LOGGER.error("SQL Stmt: \n" + sql.toString());
            throw e;
        } finally {
            action.closeResultSet(rs);
        }

        return minLastUpdate;
    }

    /**
     * Selects the task text entities from the database, optionally filtered
     * by a task parameter.
     *
     * @param   action  database action object passed in after initialized with a
     * database connection
     * @param srcId    a source Id value
     * @param srcTypeCode  a source type value string
     * @param ipOrg       organisation id
     * @param property Property pertaining to text entity parameters
     * @param value  Value
     * @param ipPerson OwnerID
     * @param excludedValue Value to exclude when no value is given
     *
     * @return Map of text id to TextEntityBean
     *
     * @throws java.lang.Exception
     */
    public Map<Integer, TextEntityBean> selectTextEntitiesForTasks(DBAction action,
                                                                   Integer srcId,
                                                                   String srcTypeCode,
                                                                   Integer ipOrg,
                                                                   TextEntityParameterBean.Property property,
                                                                   Integer value,
                                                                   Integer ipPerson,
                                                                   Integer excludedValue) throws Exception {

        // Selects TASK text entities of one organisation, excluding DELETED status, with optional
        // filters on source, owner and one task parameter, and returns them keyed by text id. The
        // parameter filter is a subquery on TextEntityParameter limited to Type TASK and the given
        // property. With a value the parameter must equal it; without one it must differ from
        // excludedValue.
        StringBuffer sql = new StringBuffer(1024);
        ResultSet rs = null;
        Map<Integer, TextEntityBean> aRC = null;

        LOGGER.debug("Entering method selectTextEntitys()");

        try {
            sql.append("SELECT TextId, SourceId, SourceTypeCode, LastUpdateGMTDateTime,\n");
            sql.append("   LastUpdateDate, LastUpdateTime, CommenterRoleCode, IpPerson,\n");
            sql.append("   IpOrg, ChannelCode, ParentTextId, AccessCode, DocumentId,\n");
            sql.append("   TextTypeCode, TextCodexCode, TextCodexChunks, SubjectLine,\n");
            sql.append("   AnnotationKey, StatusCode, StepCode, LastActivityGMTDateTime,\n");
            sql.append("   RelatedContentTypeCode, RelatedContentId, RelatedURL, RelatedURLTitle,\n");
            sql.append("   RelatedURLThumbnailURL, RelatedURLThumbnailWidth, RelatedURLThumbnailHeight,\n");
            sql.append("   DecisionType, DecisionDueDate\n");
            sql.append("FROM TextEntity\n");
            sql.append("\nWHERE IpOrg = ");
            sql.append(UtilString.toSQL(ipOrg));
            // The whole subquery is skipped when property is null, and value and excludedValue
            // then have no effect.
            if (property != null) {
                sql.append("\n AND TextId IN (SELECT TextId FROM TextEntityParameter WHERE Type = ");
                sql.append(UtilString.toSQL(TextEntityParameterBean.Type.TASK.toString() ));
                sql.append("\n   AND Property = ");
                sql.append(UtilString.toSQL(property.toString() ));
                if (value != null) {
                    sql.append("\n   AND Value = ");
                    // value + "" turns the Integer into its decimal text, so the Value column is
                    // compared as a string. For example, 42 becomes the text 42 before
                    // UtilString.toSQL handles it.
                    sql.append(UtilString.toSQL(value + "" ));
                } else {
                    sql.append("\n   AND Value != ");
                    // With value null, the condition becomes an inequality. String concatenation
                    // turns a null excludedValue into the four letters null, which is then the
                    // text compared against. A row whose Value is NULL fails this comparison.
                    sql.append(UtilString.toSQL(excludedValue + "" ));
                }
                sql.append(") ");
                sql.append("\n");
            }
            if (srcId != null) {
                sql.append("\nAND SourceId = ");
                sql.append(UtilString.toSQL(srcId));
            }
            if (srcTypeCode != null) {
                sql.append("\nAND SourceTypeCode = ");
                sql.append(UtilString.toSQL(srcTypeCode));
            }
            // TextTypeCode is fixed to TASK, and no caller argument can change it.
            sql.append("\nAND TextTypeCode = ");
            sql.append(UtilString.toSQL("TASK"));

            if (ipPerson != null) {
                sql.append("\nAND IpPerson = ");
                sql.append(UtilString.toSQL(ipPerson));
            }

            // Same DELETED exclusion as in the list query, with NULL status kept. The parentheses
            // stop the OR from reaching across the earlier conditions.
            sql.append("\nAND (StatusCode != ");
            sql.append(UtilString.toSQL("DELETED"));
            sql.append(" OR StatusCode IS NULL)");

            sql.append("\nORDER BY 4\n");

            LOGGER.debug("TextEntity SELECT SQL: \n" + sql.toString() + "\n");

            action.setStmtString(sql.toString());

            // execute the selection
            rs = action.doSelect();
            // A HashMap keeps no insertion order. ORDER BY 4 only fixes the order in which rows
            // are read here, not the order callers see when they iterate the map.
            aRC = new HashMap<>();

            // process the returned result set

            TextEntityBean rcBean = null;
            while (rs.next()) {
                rcBean = new TextEntityBean(
                        ResultSetUtil.getInteger(rs.getObject(1)),//                 TextId
                        ResultSetUtil.getInteger(rs.getObject(2)),//                 SourceId
                        rs.getString(3),//                 SourceTypeCode
                        ResultSetUtil.getBigDecimal(rs.getObject(4)),//                 LastUpdateGMTDateTime
                        rs.getDate(5),//                 LastUpdateDate
                        ResultSetUtil.getInteger(rs.getObject(6)),//                 LastUpdateTime
                        rs.getString(7),//                 CommenterRoleCode
                        ResultSetUtil.getInteger(rs.getObject(8)),//                 IpPerson
                        ResultSetUtil.getInteger(rs.getObject(9)),//                 IpOrg
                        rs.getString(10), //                 ChannelCode
                        ResultSetUtil.getInteger(rs.getObject(11)),//                 ParentTextId
                        rs.getString(12), //                 AccessCode
                        ResultSetUtil.getInteger(rs.getObject(13)),//                 DocumentId
                        rs.getString(14), //                 TextTypeCode
                        rs.getString(15), //                 TextCodexCode
                        ResultSetUtil.getInteger(rs.getObject(16)), //TextCodexChunks
                        rs.getString(17), //                 SubjectLine
                        rs.getString(18),//                 AnnotationKey
                        rs.getString(19), //                 StatusCode
                        rs.getString(20), //                 StepCode
                        ResultSetUtil.getBigDecimal(rs.getObject(21)),//                 LastActivityGMTDateTime
                        rs.getString(22), //                 RelatedContentTypeCode
                        ResultSetUtil.getInteger(rs.getObject(23)),//                 RelatedContentID
                        rs.getString(24), //                 RelatedURL
                        rs.getString(25), //                 RelatedURLTitle
                        rs.getString(26), //                 RelatedURLThumbnailURL
                        ResultSetUtil.getInteger(rs.getObject(27)),//                 RelatedURLThumbnailWidth
                        ResultSetUtil.getInteger(rs.getObject(28)),//                 RelatedURLThumbnailHeight
                        rs.getString(29), //                 DecisionType
                        rs.getDate(30));//                 DecisionDueDate
                // Resets the changed flags of the bean to false
                rcBean.resetEBChangeStat();
                // Add the new data bean to the map
                aRC.put(rcBean.getTextId(), rcBean);
            }

            LOGGER.debug("Results Returned: " + aRC.size());
            LOGGER.debug("Method selectTextEntitys() completed successfully");

        } catch (Exception e) {
            LOGGER.error("Errors occured obtaining TextEntityBeans: " + e.getMessage());
            LOGGER.error("SQL Stmt: \n" + sql.toString());
            throw e;
        } finally {
            action.closeResultSet(rs);
        }

        return aRC;

    }

    /**
     * Selects the count of open or edited tasks assigned to the user or one of
     * the user's roles whose TASKSTATUS is ASSIGNED, INPROGRESS, UNASSIGNED or
     * REVIEW.
     *
     * @param   action  database action object passed in after initialized with a
     * database connection
     * @param   ipOrg      Organization id of user
     * @param   ipPerson   IpPerson id of user
     * @param   ipRoles     roles id of user
     *
     *
     * @return Integer Count of assigned tasks
     *
     * @throws java.lang.Exception
     */
    public Integer selectCountOfAssignedAndInprogressTasks(DBAction action, Integer ipOrg, Integer ipPerson, List<Integer> ipRoles) throws Exception {

        // Counts tasks in ipOrg whose status is OPEN or EDITED, whose TASKIPASSIGNED parameter
        // names the person or one of the given roles, and whose TASKSTATUS parameter holds one of
        // the values in the subquery. COUNT runs over joined parameter rows. A task with two
        // matching TASKIPASSIGNED rows, one for the person and one for a role, therefore adds two.
        StringBuffer sql = new StringBuffer(1024);
        ResultSet rs = null;

        LOGGER.debug("Entering method selectCountOfAssignedAndInprogressTasks()");
        try {
            sql.append("SELECT COUNT(tep.textId) from TextEntityParameter tep, TextEntity te\n");
            sql.append("WHERE tep.TextId = te.TextId\n");
            sql.append("AND te.IpOrg = ");
            sql.append(UtilString.toSQL(ipOrg));
            sql.append("\nAND tep.Type = 'TASK' AND tep.Property = 'TASKIPASSIGNED' AND (tep.Value = ");
            // ipPerson is converted with toString before it is passed to UtilString.toSQL, so a
            // null ipPerson throws a NullPointerException here. Ids are compared as text against
            // tep.Value.
            sql.append(UtilString.toSQL(ipPerson.toString()));

            // With no roles, only the person test is written. With roles 4 and 9, the clause reads
            // tep.Value = person OR tep.Value IN (4, 9), each id rendered from its string form,
            // with commas between ids but not after the last. A null ipRoles list fails at size().
            if(ipRoles.size() > 0) {
                sql.append(" OR tep.Value IN (");

                for(int i=0; i < ipRoles.size(); i++) {
                    sql.append(UtilString.toSQL(ipRoles.get(i).toString()));
                    if (i != ipRoles.size() - 1) {
                        sql.append(",");
                    }
                }
                sql.append(")");
            }

            // This closing parenthesis ends the group opened before tep.Value, so the OR between
            // person and roles stays inside it. The status and organisation conditions therefore
            // apply to every counted row.
            sql.append(") AND (te.StatusCode = 'OPEN' OR te.StatusCode = 'EDITED') \n");

            sql.append("AND tep.TextId IN \n");
            // The status check is a separate subquery because TASKSTATUS is stored as its own
            // parameter row. The outer tep row is the TASKIPASSIGNED one, so both properties
            // cannot be tested on the same alias.
            sql.append("(SELECT step.TextId from TextEntityParameter step WHERE step.type = 'TASK' AND step.Property = 'TASKSTATUS' AND (step.Value = 'ASSIGNED' OR step.Value = 'INPROGRESS' OR step.Value = 'UNASSIGNED' OR step.value = 'REVIEW'))\n");

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("selectCountOfAssignedAndInprogressTasks SQL: \n" + sql.toString() + "\n");
            }
            action.setStmtString(sql.toString());
            rs = action.doSelect();
            // COUNT always yields a row, so the Const.ZERO default stands only if rs.next()
            // returns false.
            Integer rc = Const.ZERO;
            if (rs.next()) {
                rc = ResultSetUtil.getInteger(rs.getObject(1));
            }

            LOGGER.debug("Method selectCountOfAssignedAndInprogressTasks() completed successfully");
            return rc;
        } catch (Exception e) {
            LOGGER.error("Errors occured in selectCountOfAssignedAndInprogressTasks " + e.getMessage());
            LOGGER.error("SQL Stmt: \n" + sql.toString());
            throw e;
        } finally {
            action.closeResultSet(rs);
        }
    }

}
